/*
 * Shows the fullscreen start menu with buttons to the search and help screens plus a banner ad,
 * and keeps a local database of listing data current. On each resume it checks for a mobile or
 * Wi-Fi connection. Without one, the search button and the Refresh item are disabled. With one, it
 * refreshes when the stored last-refresh date is not today. A refresh runs on a worker thread: it
 * downloads one HTML page and cuts tagged blocks out of it. It then parses programme types, days,
 * time slots, channels and channel codes, stores each set in turn and records the refresh time.
 */
package com.mimeren.TellyZap_Lite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity {
	static final int DIALOG_NO_CONNECTION = 0;
	static final int DIALOG_GAMEOVER_ID = 1;
	/**
	 * Created by RefreshIt and dismissed at the end of its worker thread.
	 */
	private ProgressDialog dialog;
	private Button mnuTV;
	/**
	 * Menu.NONE is 0 and Menu.FIRST is 1, so the three items get ids 0, 1 and 2, which
	 * onOptionsItemSelected switches on.
	 */
	private final int MENU_SETTINGS = Menu.NONE;
	private final int MENU_REFRESH = Menu.FIRST;
	private final int MENU_QUIT = Menu.FIRST + 1;
    /**
     * Written by the refresh worker thread with the whole downloaded page; every block is cut from
     * this one string.
     */
    private String fullHTML = "";
	private final static String LOGTAG = "TellyZap_Lite - Main";
                
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
		menu.add(0, MENU_SETTINGS, 0, "Settings").setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_REFRESH, 0, "Refresh").setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, MENU_QUIT, 0, "Quit").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
    	
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Refresh is enabled only while the search button is, and onResume enables that button
        // only when a connection was found, so the menu cannot start a refresh while offline.
        menu.findItem(MENU_REFRESH).setEnabled(mnuTV.isEnabled());
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {  
        case MENU_SETTINGS:
        	Intent myIntent = new Intent(this, EditPrefs.class);
			startActivity(myIntent);
        	return true;
        // There is no return after RefreshIt, so control falls through to default and the
        // superclass handler's result is returned for Refresh.
        case MENU_REFRESH:
        	RefreshIt();
        default:
        	return super.onOptionsItemSelected(item);
        case MENU_QUIT:
        	finish();
        	return true;
        }
    }
	
	@Override
	public void onResume(){
		super.onResume(); 
        Log.i(LOGTAG, "Checking connection..");
        // Without a connection RefreshIt is not called, so the database keeps whatever it last
        // held.
        if (!checkConnections()){
			Toast.makeText(this, "Please connect!", Toast.LENGTH_LONG).show();

        	mnuTV.setEnabled(false);
        }else{
        	mnuTV.setEnabled(true);

        	Calendar rightNow = Calendar.getInstance();
        	long rightNowms = rightNow.getTimeInMillis();
        	long lastms = Utility.getLastStarted(this);
        	Calendar lastCal = Calendar.getInstance();
        	lastCal.setTimeInMillis(lastms);
        	// Both times use the device's short date format, so two moments on the same calendar
        	// day give equal strings; e.g. a last refresh at 08:00 and a resume at 20:00 that day
        	// match, and no refresh runs.
        	String lastdate = DateFormat.getDateFormat(this).format(new Date(lastms));
        	String nowdate = DateFormat.getDateFormat(this).format(new Date(rightNowms));
        	// refresh once per day, or when never refreshed before
        	if ((nowdate.matches(lastdate)==false) | (lastms==-1)){
        		RefreshIt();
        	}
        }
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mainmenu);
        Log.i(LOGTAG, "Starting application");
        // Kept in a field because onResume and onPrepareOptionsMenu set or read its enabled state,
        // and onCreate always runs before them in the activity lifecycle.
        mnuTV = (Button) findViewById(R.id.mnuTV);
        mnuTV.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Perform action on click
            	Intent searchIntent = new Intent(MainActivity.this, TVSearchActivity.class);
            	MainActivity.this.startActivity(searchIntent);
            }
          });
        Button mnuHelp = (Button) findViewById(R.id.mnuHelp);
        mnuHelp.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Perform action on click
            	Intent helpIntent = new Intent(MainActivity.this, HelpActivity.class);
            	MainActivity.this.startActivity(helpIntent);
            }
          });
        
        // load ad 
        AdView adView = (AdView) findViewById(R.id.ad);
        // Requested once per creation; a later resume does not load a new ad.
        adView.loadAd(new AdRequest());

        
    }
    
    private void RefreshIt() {
        // This overload makes the dialog indeterminate and not cancelable, so the user waits until
        // the worker dismisses it.
        dialog = ProgressDialog.show(this, "", 
                "Loading. Please wait...", true);
        final DBHelper db = new DBHelper(this);
        // ResetDB runs on the calling thread before the worker starts, so it happens even if the
        // download later fails.
        db.ResetDB();
    	// Download, parsing and inserts run off the main thread so the UI stays responsive while
    	// the dialog shows.
    	new Thread() {
                public void run() {
                    	try{
                    		// get types
                    		fullHTML = Utility.getFullHTML(getString(R.string.TVURL));
                    		String block = Utility.getBlock(fullHTML,getString(R.string.typeTag),getString(R.string.typeTagEnd));
                    		block = Utility.removeTag(block, getString(R.string.remTagOpen), getString(R.string.remTagClose));
                    		List <TypeItem> types = getTypeValue(block);
                    		int cnt = 0;
                    		// The do-while reads types.get(0) before checking the size, so an
                    		// empty parse result throws IndexOutOfBoundsException; the catch below
                    		// logs it, and the later sections and the timestamp update are
                    		// skipped.
                    		do{
                    			db.insertType(types.get(cnt));
                    			cnt=cnt + 1;
                    		}while(cnt < types.size());
                    		
                    		cnt = 0;
                    		// get days
                    		block = Utility.getBlock(fullHTML,getString(R.string.daysTag),getString(R.string.daysTagEnd));
                    		block = Utility.removeTag(block, getString(R.string.remTagOpen), getString(R.string.remTagClose));
                    		List <DayItem> days = getDayValue(block);
                    		cnt = 0;
                    		do{
                    			db.insertDay(days.get(cnt));
                    			cnt=cnt + 1;
                    		}while(cnt < days.size());
                    		
                    		cnt = 0;
                    		// get time slots
                    		block = Utility.getBlock(fullHTML,getString(R.string.timesTag),getString(R.string.timesTagEnd));
                    		block = Utility.removeTag(block, getString(R.string.remTagOpen), getString(R.string.remTagClose));
                    		List <TimeItem> times = getTimeValue(block);
                    		cnt = 0;
                    		do{
                    			db.insertTime(times.get(cnt));
                    			cnt=cnt + 1;
                    		}while(cnt < times.size());
                    		
                    		cnt = 0;
                    		// get logo names
                    		block = Utility.getBlock(fullHTML,getString(R.string.iconsTag),getString(R.string.iconsTagEnd));
                    		block = Utility.removeTag(block, getString(R.string.remTagOpen), getString(R.string.remTagClose));
                    		// Channels must be stored before the codes section, because the code
                    		// loop looks each channel up by name and updates that stored row.
                    		List <ChannelItem> channels = getIconsPath(block);
                    		
                    		cnt = 0;
                    		do{
                    			db.insertChannel(channels.get(cnt));
                    			cnt=cnt + 1;
                    		}while(cnt < channels.size());
                    		
                    		cnt = 0;
                    		// get codes
                    		block = Utility.getBlock(fullHTML,getString(R.string.codesTag),getString(R.string.timesTagEnd));
                    		block = Utility.removeTag(block, getString(R.string.remTagOpen), getString(R.string.remTagClose));
                    		List <CodeItem> codes = getCodeValue(block);
                    		
                    		do{
                    			// Each code entry is matched to a stored channel by its parsed
                    			// name, and the code is copied onto that row.
                    			ChannelItem ch = db.getChannel(codes.get(cnt).name);
                    			ch.code = codes.get(cnt).code;
                    			db.updateChannel(ch);
                    			cnt=cnt + 1;
                    		}while(cnt < codes.size());

                    		Calendar rightNow = Calendar.getInstance();
                        	long rightNowms = rightNow.getTimeInMillis();
                    		//store the update
                    		Utility.setLastStarted(getBaseContext(), 0, rightNowms);
                    		Log.i(LOGTAG, "Database refreshed @ " + rightNowms);
                    		db.cleanup();                    		
                    	}
                    	catch(Exception e)
                    	{
                    		// Any failure in the download, parsing or a database call ends the
                    		// refresh here; it is only logged and is not shown to the user.
                    		Log.e(LOGTAG, e.toString());
                    		db.cleanup();
                    	}
                    	runOnUiThread(new Runnable() {
                    		public void run() {

                    		}
                    	});
                    	// dismiss the progressdialog
                    	dialog.dismiss();
                }
        }.start();

    }

    
    /**
     * Returns true if either the mobile or the Wi-Fi network reports CONNECTED; other states such
     * as CONNECTING count as offline.
     */
    private Boolean checkConnections(){  	
        // check for internet connections
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // devices without a radio of a type return null for it
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || 
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
        		return true;
        }
        return false;
    }
    
    // parse channel titles and logo paths
    private List<ChannelItem> getIconsPath(String block){
    	
    	// Each pass takes the text from the next title marker to the next end marker and reads two
    	// quoted values from it: the first is the channel name, the second the logo path. For
    	// example, a segment x "A" y "b.png" z gives name A and path b.png.
    	String titleTag = getString(R.string.titleTag);
    	String imgsrcTagEnd = getString(R.string.imgsrcTagEnd);
    	ArrayList<ChannelItem> ret = new ArrayList<ChannelItem>();
    	
    	String _title = "";
    	String _imgsrcPath ="";
		Log.i(LOGTAG, "Parsing Logo info..");

    	int curs = 0;
    	int found;
    	do{
    		found = block.indexOf(titleTag, curs);
    		if (found > -1){
    			// curs2 is searched from curs, not from found; if no end marker follows, it is -1
    			// and substring throws, which ends the whole refresh through its catch.
    			int curs2 = block.indexOf(imgsrcTagEnd, curs);
    			String myChan = block.substring(found, curs2);
    			
    			// extract title
    			int firstQuote = myChan.indexOf('\"',0);
    			int secondQuote = myChan.indexOf('\"',firstQuote +1);
    			_title = myChan.substring(firstQuote + 1,secondQuote);
    			
    			// extract image path
    			firstQuote = myChan.indexOf('\"',secondQuote +1);
    			secondQuote = myChan.indexOf('\"',firstQuote +1);
    			_imgsrcPath = myChan.substring(firstQuote + 1,secondQuote);

				ChannelItem channelitem = new ChannelItem();
				channelitem.name=_title;
		    	channelitem.logosrc=_imgsrcPath;
		    	ret.add(channelitem);

    			// Moving past the end marker makes the next search start after this entry; the
    			// loop stops when no title marker remains, so an empty block yields an empty list.
    			curs = curs2 + 1;
    		}
    	}while(found > -1);

    	return ret;
    }     

    
    // parse channel codes from option entries
    private List<CodeItem> getCodeValue(String block){
    	
    	// Each segment runs from an opening option marker to the close marker. Its first quoted
    	// value is the channel code, and the text after the following '>' is the channel name. For
    	// example, <option value="12">One gives code 12 and name One.
    	String codeTag = getString(R.string.optionTagOpen);
    	String codeTagClose = getString(R.string.optionTagClose);
    	ArrayList<CodeItem> ret = new ArrayList<CodeItem>();
    	
    	String _code = "";
    	String _name ="";
		Log.i(LOGTAG, "Parsing codes..");

    	int curs = 0;
    	int found;
    	do{
    		found = block.indexOf(codeTag, curs);
    		if (found > -1){
    			int curs2 = block.indexOf(codeTagClose, curs);
    			String myChan = block.substring(found, curs2);
    			
    			// extract code
    			int firstQuote = myChan.indexOf('\"',0);
    			int secondQuote = myChan.indexOf('\"',firstQuote +1);
    			_code = myChan.substring(firstQuote + 1,secondQuote);
    			
    			int namepos = myChan.indexOf(">", secondQuote);
    			_name = myChan.substring(namepos + 1);
    			CodeItem codeitem = new CodeItem(_name, _code);
    			ret.add(codeitem);
    			// The next search starts one past the close marker, so each entry is read once.
    			curs = curs2 + 1;
    		}
    	}while(found > -1);
		return ret;
    }   
        
    // parse programme types from option entries
    private List<TypeItem> getTypeValue(String block){
    	
    	// Same scan as getCodeValue: the quoted value becomes the type's name and the text after
    	// '>' its description, in TypeItem's constructor order.
    	String optionTag = getString(R.string.optionTagOpen);
    	String optionTagClose = getString(R.string.optionTagClose);
    	ArrayList<TypeItem> ret = new ArrayList<TypeItem>();
    	
    	String _name = "";
    	String _descr ="";
		Log.i(LOGTAG, "Parsing channel info..");

    	int curs = 0;
    	int found;
    	do{
    		found = block.indexOf(optionTag, curs);
    		if (found > -1){
    			int curs2 = block.indexOf(optionTagClose, curs);
    			String myOption = block.substring(found, curs2);
    			
    			// extract name
    			int firstQuote = myOption.indexOf('\"',0);
    			int secondQuote = myOption.indexOf('\"',firstQuote +1);
    			_name = myOption.substring(firstQuote + 1,secondQuote);
    			
    			int namepos = myOption.indexOf(">", secondQuote);
    			_descr = myOption.substring(namepos + 1);
    			TypeItem typeitem = new TypeItem(_name, _descr);
    			ret.add(typeitem);
    			curs = curs2 + 1;
    		}
    	}while(found > -1);
    	return ret;
    } 

    
    // parse week days from option entries
    private List<DayItem> getDayValue(String block){
    	
    	// Same option scan: the quoted value goes into the day's name field and the visible text
    	// after '>' into descr.
    	String optionTag = getString(R.string.optionTagOpen);
    	String optionTagClose = getString(R.string.optionTagClose);
    	ArrayList<DayItem> ret = new ArrayList<DayItem>();
    	
    	String _id = "";
    	String _name ="";
		Log.i(LOGTAG, "Parsing week days..");

    	int curs = 0;
    	int found;
    	do{
    		found = block.indexOf(optionTag, curs);
    		if (found > -1){
    			int curs2 = block.indexOf(optionTagClose, curs);
    			String myOption = block.substring(found, curs2);
    			
    			// extract id
    			int firstQuote = myOption.indexOf('\"',0);
    			int secondQuote = myOption.indexOf('\"',firstQuote +1);
    			_id = myOption.substring(firstQuote + 1,secondQuote);
    			
    			int namepos = myOption.indexOf(">", secondQuote);
    			_name = myOption.substring(namepos + 1);
    			DayItem dayitem = new DayItem();
    			dayitem.name = _id;
    			dayitem.descr = _name;
    			ret.add(dayitem);
    			curs = curs2 + 1;
    		}
    	}while(found > -1);
    	return ret;
    }    
    
    // parse time slots from option entries
    private List<TimeItem> getTimeValue(String block){
    	
    	// Same option scan: the quoted value goes into the time slot's name field and the visible
    	// text after '>' into descr.
    	String optionTag = getString(R.string.optionTagOpen);
    	String optionTagClose = getString(R.string.optionTagClose);
    	ArrayList<TimeItem> ret = new ArrayList<TimeItem>();
    	
    	String _id = "";
    	String _name ="";
		Log.i(LOGTAG, "Parsing time slots..");

    	int curs = 0;
    	int found;
    	do{
    		found = block.indexOf(optionTag, curs);
    		if (found > -1){
    			int curs2 = block.indexOf(optionTagClose, curs);
    			String myOption = block.substring(found, curs2);
    			
    			// extract id
    			int firstQuote = myOption.indexOf('\"',0);
    			int secondQuote = myOption.indexOf('\"',firstQuote +1);
    			_id = myOption.substring(firstQuote + 1,secondQuote);
    			
    			int namepos = myOption.indexOf(">", secondQuote);
    			_name = myOption.substring(namepos + 1);
    			TimeItem timeitem = new TimeItem();
    			timeitem.name = _id;
    			timeitem.descr = _name;
    			ret.add(timeitem);
    			curs = curs2 + 1;
    		}
    	}while(found > -1);
    	return ret;
    }    
}
