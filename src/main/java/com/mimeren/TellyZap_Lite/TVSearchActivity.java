/*
 * Lets the user pick a channel, genre, day and time slot, then downloads a schedule page for those
 * choices and stores each listing in the local database before opening the programme list.
 * onCreate fills the three spinners from the database, and their listeners keep the chosen names
 * in fields; day and time are also saved to preferences. onResume reads the channel from
 * preferences, looks it up, and enables searching only when one is stored. The search runs on a
 * worker thread, which clears and refills the programme table and then hands the outcome back to
 * the UI thread.
 */
package com.mimeren.TellyZap_Lite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.List;

public class TVSearchActivity extends Activity{
	
	private List<TypeItem> typeItems;
	private List<TimeItem> timeItems;
	private List<DayItem> dayItems;
	private SpinTypeAdapter typeAdapter;
	private SpinDayAdapter dayAdapter;
	private SpinTimeAdapter timeAdapter;
	private Button searchButton;
	private ProgressDialog dialog;
	/**
	 * Written by the worker thread and read by the Runnable it posts to the UI thread; true once
	 * at least one programme was inserted.
	 */
	private boolean hasPrograms=false;
	
	/**
	 * Names of the current spinner choices, set by the listeners; the search builds its query from
	 * them.
	 */
	private String selectedTime=null;
	private String selectedDay=null;
	private String selectedType=null;
	
	/**
	 * Loaded in onResume from the stored channel index; stays null until a channel has been
	 * chosen.
	 */
	private ChannelItem selectedChannel=null;
	
	private static final String LOGTAG="TellyZap_Lite - TVSearch";
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
		//removing app title from tab
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//window full-screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//setting tvsearch.xml as content view
        setContentView(R.layout.tvsearch);

        //Setting channel selection button's event handler
        ImageButton channelButton=(ImageButton)findViewById(R.id.channelButton);
        // Opens the channel list; the choice made there comes back through preferences and is
        // picked up in onResume.
        channelButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					Intent myIntent = new Intent(getBaseContext(), ListChActivity.class);
					startActivity(myIntent);
				}
			});

        //reading type recs from DB
        DBHelper db=new DBHelper(this);
        // One helper serves all three reads and is closed only after the last of them.
        typeItems=db.getAllTypes();
        Spinner typespinner=(Spinner)findViewById(R.id.typeSpinner);
        typeAdapter=new SpinTypeAdapter(this,typeItems);
        typespinner.setAdapter(typeAdapter);
        
        typespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				SpinTypeAdapter listAdapter=(SpinTypeAdapter)adapterView.getAdapter();
				// Keeps the item's name, not its position, since the name goes straight into the
				// query.
				selectedType=listAdapter.getMyObjItem(position).name;
				Log.i(LOGTAG,"Target genre selected");
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

        //reading day recs from DB
        dayItems=db.getAllDays();
        Spinner dayspinner=(Spinner)findViewById(R.id.daySpinner);
        dayAdapter=new SpinDayAdapter(this,dayItems);
        dayspinner.setAdapter(dayAdapter);
        
        dayspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				SpinDayAdapter listAdapter=(SpinDayAdapter)adapterView.getAdapter();
				selectedDay=listAdapter.getMyObjItem(position).name;
				// Also saved to preferences so the chosen day is kept outside this activity.
				Utility.setSelectedDay(getApplicationContext(), 0, selectedDay);
				Log.i(LOGTAG,"Target day selected");
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
        
        //reading time recs from DB
    	timeItems=db.getAllTimes();
    	
    	// Closed only after the type, day and time lists have all been read.
    	db.cleanup();
    	
    	Spinner timespinner = (Spinner)findViewById(R.id.timeSpinner);
    	timeAdapter = new SpinTimeAdapter(this,timeItems);
    	timespinner.setAdapter(timeAdapter);
		timespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				SpinTimeAdapter listAdapter=(SpinTimeAdapter)adapterView.getAdapter();
				selectedTime=listAdapter.getMyObjItem(position).name;
				// Saved the same way as the day.
				Utility.setSelectedTime(getApplicationContext(), 0, selectedTime);
				Log.i(LOGTAG,"Target time slot selected");
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		//Setting search button's event handler
		searchButton=(Button)findViewById(R.id.SearchButton);
		searchButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// An indeterminate dialog shown on the UI thread; the worker dismisses it when
				// done.
				dialog = ProgressDialog.show(TVSearchActivity.this, "", 
	                    "Loading. Please wait...", true);
				// Network and database work run off the UI thread; only the result handling is
				// posted back.
				Thread t=new Thread() {
					public void run() {
						
						Log.i(LOGTAG,"Retrieving programme schedule..");
						try{
							String url;
							// Reset on each search so an earlier success cannot open the list
							// after a failed one.
							hasPrograms=false;
							int curtyp=0;
							String appsDate="";
							// spaces in the day name are escaped as %20
							while(true)
							{
								// Example: "Next Monday" finds a space at 4, appends "Next%20" and
								// moves to 5; the next search fails, so "Monday" is appended and
								// the loop ends with "Next%20Monday".
								int found=selectedDay.indexOf(" ", curtyp);
								if (found > -1 )
								{
									appsDate+=selectedDay.substring(curtyp, found)+"%20";
									curtyp=found+1;
								}
								else
									appsDate+=selectedDay.substring(curtyp, selectedDay.length());
								if(found == -1)
									break;
							}
							// Only the day is escaped; the type and time names are appended
							// unchanged.
							url=TVSearchActivity.this.getString(R.string.queryBaseURL)
								+"?channelID="+selectedChannel.getCode()
								+"&programme="+selectedType
								+"&programme_day="+appsDate
								+"&programme_time="+selectedTime;

							// On a failed download this returns the exception's message, which
							// holds no tags, so no programmes are found.
							String resultHTML=Utility.getFullHTML(url);
							int curs=0;
							String prtimetag=TVSearchActivity.this.getString(R.string.prTimeTag);
							String prnametag=TVSearchActivity.this.getString(R.string.prNameTag);
							String prdescrtag=TVSearchActivity.this.getString(R.string.prDescrTag);
							DBHelper db=new DBHelper(TVSearchActivity.this.getBaseContext());
							// Old rows are cleared first so the table holds only this search's
							// results.
							db.deleteAllProgs();
							while(true)
							{           			
			        			// Each match of the time tag starts one record; the name and
			        			// description are taken from the tags that follow it.
			        			int found=resultHTML.indexOf(prtimetag, curs);
			        			if (found > -1 )
			        			{
				        			// The text between the next '>' and the next '<' counted from
				        			// the tag's position is the field's value.
				        			int sttag=resultHTML.indexOf('>',found);
				        			int endtag=resultHTML.indexOf('<',found);
				        			String _time=resultHTML.substring(sttag+1, endtag);
				        			int insidetag=resultHTML.indexOf(prnametag,found);
				        			sttag=resultHTML.indexOf('>',insidetag);
				        			endtag=resultHTML.indexOf('<',insidetag+1);
				        			String _name=resultHTML.substring(sttag+1, endtag);
				        			// The description tag is searched from the end of the name, so
				        			// it must come after the name.
				        			insidetag=resultHTML.indexOf(prdescrtag,endtag);
				        			sttag=resultHTML.indexOf('>',insidetag);
				        			endtag=resultHTML.indexOf('<',insidetag+1);
				        			String _descr=resultHTML.substring(sttag+1, endtag);
				        			ProgrammeItem newPr=new ProgrammeItem(_time,_name,_descr);
				        			db.insertProgramme(newPr);
				        			hasPrograms=true;
				        			// Moving one past the match lets the next search find the
				        			// following time tag.
				        			curs=found+1;
			        			}
				        		if(found==-1)
			        				break;
							}
						    db.cleanup();
						}catch(Exception e) {
							Log.e(LOGTAG,e.toString());
						}
			            runOnUiThread(new Runnable() {
			              public void run() 
			              {
			
						    // The toast appears when nothing was inserted; otherwise the list
						    // activity reads the freshly filled table.
						    if (!hasPrograms)
						    	Toast.makeText(getBaseContext(),
			            				"No TV Programs found with the above options!",
			            				Toast.LENGTH_LONG).show();
						   
						    else
						    {
						    	Intent myIntent = new Intent(TVSearchActivity.this, ListPrActivity.class);
						        startActivity(myIntent);	    		
							        
							}
						  }
						});
			            // dismiss the progress dialog
			            dialog.dismiss();
		            }
		        };
		        t.start();
			}
		});

	}

	@Override
	public void onResume() 
	{
	    super.onResume();
	    // -1 means no channel has been stored yet.
	    int chan=Utility.getSelectedChannel(getApplicationContext());
    	ImageButton chv=(ImageButton)findViewById(R.id.channelButton);
    	if(chan>-1)
    	{
    		Log.i(LOGTAG,"Channel Logo found");
    		searchButton.setEnabled(true);
		    DBHelper db=new DBHelper(this);
    		// The stored index is shifted by one before lookup: a stored 0 reads channel 1.
    		selectedChannel=db.getChannel(chan+1);
    		// The logo source is a path appended to a fixed host prefix and loaded into the
    		// channel button.
    		ImageLoader.getInstance().load(chv, "http://entertainment.ie"+
					selectedChannel.getLogoSource(), true);
    		db.cleanup();
    	}
    	else
    	{
    		// Without a channel the button shows a placeholder, and search stays disabled so the
    		// query never runs without one.
    		chv.setImageResource(R.drawable.question48x48);
    		searchButton.setEnabled(false);
    	}
    }                              
}
