/*
 * Shows the programmes from the database for the selected channel and day, and lets the user
 * long-press one to send it by SMS or email or to add it to a calendar. onCreate reads the
 * selected channel, day and time band from Utility, loads programmes through DBHelper into a
 * ProgrammeAdapter, and registers the list for context menus. The SMS and email items store the
 * pressed programme in prgContexted and open the contact picker. onActivityResult then reads the
 * picked contact's phone numbers or email addresses and sends the message. The calendar item works
 * out start and end times from the day text and the programme times, then inserts an event
 * straight into the calendar provider.
 */
package com.mimeren.TellyZap_Lite;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.telephony.gsm.SmsManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListPrActivity extends Activity {
	
    private static final int SMS_ID = 0;
    private static final int EMAIL_ID = 1;
    private static final int CALENDAR_ID = 2;
    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell an SMS pick
     * from an email pick.
     */
    private static final int PICK_CONTACT_PHONE = 666;
    private static final int PICK_CONTACT_EMAIL = 999;

    private ProgrammeAdapter adapter;
	private List<ProgrammeItem> programmeItems;
	private ListView prlist;

    /**
     * Programme the context menu was opened on. It is set before a picker starts and read when the
     * picker's result arrives, so it must be set by the time onActivityResult runs.
     */
    private ProgrammeItem prgContexted = null;
    /**
     * Channel name, day text and time-band key from onCreate, used to build message text and
     * calendar dates.
     */
    private String chContexted = null;
    private String dayContexted = null;
    private String timeContexted = null;

    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.proglist);
        
        //Retrieve all programs.
        DBHelper db = new DBHelper(this);
        int ch = Utility.getSelectedChannel(this);
        dayContexted = Utility.getSelectedDay(this);
        timeContexted = Utility.getSelectedTime(this);
        
        TextView title = (TextView)findViewById(R.id.chListTitle);
        // getChannel is called with ch+1, so a selected index of 0 reads channel 1.
        chContexted = db.getChannel(ch+1).name;
        title.setText(chContexted + "\n" + dayContexted);

        programmeItems = db.getAllProgrammes();
        // A contact pick may return to a new activity, which gets the programme it was for.
        if (savedInstanceState != null)
        	prgContexted = (ProgrammeItem)savedInstanceState.getSerializable("prgContexted");

        adapter = new ProgrammeAdapter(this, R.layout.programs, programmeItems);
        // cleanup runs only after the list has been read into programmeItems and handed to the
        // adapter.
        db.cleanup();

        prlist = (ListView)findViewById(R.id.prList);
        prlist.setAdapter(adapter);

        registerForContextMenu(prlist);

        AdView adView = (AdView)findViewById(R.id.ad);
        adView.loadAd(new AdRequest());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // ProgrammeItem must be Serializable for this put and for the matching read in onCreate.
        outState.putSerializable("prgContexted", prgContexted);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The SMS and calendar items appear only when their preferences are on (both default to
        // off); the email item is always added.
        if (prefs.getBoolean("bEnableSMS", false))
           	menu.add(0, SMS_ID, 0, "SMS this to a friend");
       	menu.add(0, EMAIL_ID, 0, "Email this to a friend");
       	if (prefs.getBoolean("bSendToCalendar", false))
       		menu.add(0, CALENDAR_ID, 0, "Set Calendar reminder");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes other than the two picker codes are ignored.
        switch (requestCode)
        {
        	case PICK_CONTACT_PHONE:
        		if (resultCode == Activity.RESULT_OK)
        		{
        			Uri contactData = data.getData();
        			Cursor c =  getContentResolver().query(contactData, null, null, null, null);
        			if (c.moveToFirst())
        			{
        				// The picked contact's row id is used to find its phone numbers; for
        				// example, id 42 selects every phone row whose person id is 42.
        				int id = c.getColumnIndex(Contacts.People._ID);
        				int did = c.getInt(id);
     
        				Cursor d = getContentResolver().query(Contacts.Phones.CONTENT_URI, null,Contacts.Phones.PERSON_ID +"="+ did, null, null);
        				if (d.moveToFirst())
        			   	{
        					int cc = d.getColumnIndex(Contacts.Phones.TYPE);
        					int nn = d.getColumnIndex(Contacts.Phones.NUMBER);
        			        	
        					// Every phone row is visited, but only mobile numbers get the SMS, so
        					// a contact with two mobiles is sent two messages. If a send fails,
        					// moving to the last row makes moveToNext return false and ends the
        					// loop.
        					do
        					{
        						int cctype = d.getInt(cc);
        						String nnnum = d.getString(nn);
        						switch (cctype)
        						{
        							case Contacts.Phones.TYPE_MOBILE:
        							{
        								// Produces text such as "day - 21:45 - channel - name -
        								// description".
        								String msgbody = dayContexted + " - "+ prgContexted.time +" - "+ chContexted +" - "+ prgContexted.name + " - " + prgContexted.descr;
        								boolean sentok = sendSMS(nnnum, msgbody);
        								if (sentok)
            								//Show a message to indicate that the SMS was sent successfully. 
            								Toast.makeText(this, "SMS Sent!", Toast.LENGTH_LONG).show();
        								else
        								{
         									Toast.makeText(this, "There was an error sending your message..", Toast.LENGTH_LONG).show();
         									d.moveToLast();
        								}
        							}
        							break;
        							default:
        								break;
        						}
        					}
        					while (d.moveToNext());
                    	}
        				
        				d.close();
                 	}
        			
        			c.close();
        		}
        	break;

        	case PICK_CONTACT_EMAIL:
        		if (resultCode == Activity.RESULT_OK)
        		{
        			Uri contactData = data.getData();
        			Cursor c =  getContentResolver().query(contactData, null, null, null, null);
        			if (c.moveToFirst())
        			{
        				int id = c.getColumnIndex(Contacts.People._ID);
        				int did = c.getInt(id);
     
        				Cursor e = getContentResolver().query(Contacts.ContactMethods.CONTENT_EMAIL_URI, null, Contacts.ContactMethods.PERSON_ID +"="+ did, null, null);
        				if (e.moveToFirst())
        			   	{
        					int prim = e.getColumnIndex(Contacts.ContactMethods.ISPRIMARY);
        					int ee = e.getColumnIndex(Contacts.ContactMethods.DATA);
        			        	
        					do
        					{
        						int isprim = e.getInt(prim);
        						String address[] = { e.getString(ee) };
        						// Addresses whose primary flag is 0 are skipped. The first address
        						// with a non-zero flag opens one email chooser, and moveToLast
        						// then stops the loop. If no address is primary, nothing is sent.
        						switch (isprim)
        						{
        							default:
            						{
                 						String subject = dayContexted + " - "+ prgContexted.time +" - "+ chContexted +" - "+ prgContexted.name;
                 						String msgbody = prgContexted.descr;
                 						sendEmail(address, subject, msgbody);
                 						e.moveToLast();
             						}
             						break;
        							case 0:
        								break;
        						}	
        					}
        					while (e.moveToNext());
                    	}
        				
        				e.close();
                 	}
        			
        			c.close();
        		}
        	break;
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;
        // info.position is the list index of the long-pressed row; the next row's programme gives
        // the event's end time.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
        switch (item.getItemId())
        {
        	case SMS_ID:
        	{
        		prgContexted = (ProgrammeItem)prlist.getAdapter().getItem(info.position);

        		Intent selIntent = new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);

        		startActivityForResult(selIntent, PICK_CONTACT_PHONE);
        	}
            break;

        	case EMAIL_ID:
        	{  
        		prgContexted = (ProgrammeItem)prlist.getAdapter().getItem(info.position);

        		Intent selIntent = new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
        		startActivityForResult(selIntent, PICK_CONTACT_EMAIL);
        	}
        	break;
        	
        	case CALENDAR_ID:
        	{
        		prgContexted = (ProgrammeItem)prlist.getAdapter().getItem(info.position);

        		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ListPrActivity.this);
        		// The calendar id comes from preferences, and null means none has been chosen yet.
        		String calId = prefs.getString("iSelectedCalendar", null);
        		if (calId == null)
        			Toast.makeText(ListPrActivity.this, "Please select a calendar first!", Toast.LENGTH_LONG).show();
        		else
        		{
        			//Let's parse the day.. it is in the format "dd Month yyyy"
        			int sze  = dayContexted.length();
        			// The day is taken as exactly two characters, and the month as starting at
        			// index 3. For a five-letter month, spacepos is 8 and the year is everything
        			// after it.
        			String dd = dayContexted.substring(0, 2);
        			int spacepos = dayContexted.indexOf(" ", 3);
        			String MM = dayContexted.substring(3, spacepos);
        			
        			String yy = dayContexted.substring(spacepos+1, sze);
        			String[] months = {"January",  "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"  };
        			//Zero-based month index, as Calendar expects.
        			int pos = -1;
        			// The loop stops at the first matching name; for example, "March" gives 2.
        			do
        				pos++;
        			while (!months[pos].equals(MM));
        			
        			//Get the hours and minutes.
        			int colpos = prgContexted.time.indexOf(":");
        			// A time such as "21:45" splits at the colon into 21 and 45; one-digit hours
        			// such as "6:05" also work.
        			String shh = prgContexted.time.substring(0, colpos);
        			String smm = prgContexted.time.substring(colpos+1, prgContexted.time.length());
        			
        			int idd = Integer.parseInt(dd);
        			int ihh = Integer.parseInt(shh);
        			int imm = Integer.parseInt(smm);
        			
        			Calendar timeStart = Calendar.getInstance();
        			if ((timeContexted.equals("time4")) | (timeContexted.equals("time3")))    //Add days to 'idd' if we're looking at programs between 00:00 and 06:00
        			{
        				if (ihh < 6)
        					idd++;
        			}
        			// Only year, month, day, hour and minute are set, so seconds and milliseconds
        			// keep their values from getInstance.
        			timeStart.set(Integer.parseInt(yy), pos, idd, ihh, imm);
        			
        			ContentResolver cr = getContentResolver();
        			ContentValues cv = new ContentValues();
        			// Keys are column names of the platform calendar events provider.
        			cv.put("calendar_id", calId);
        			cv.put("title", prgContexted.name);
        			cv.put("description", prgContexted.descr);
        			cv.put("dtstart", timeStart.getTimeInMillis());
        			
        			// The last row has no following programme, so its event lasts one hour.
        			if (info.position == (prlist.getCount()-1))
        				timeStart.add(Calendar.HOUR, 1);
        			else
        			{
        				// The next programme's start becomes the end time. For example, a start at
        				// 23:30 and a next start at 00:15 gives 15 < 1410, so the end moves to the
        				// next day.
        				ProgrammeItem nextprg = (ProgrammeItem)prlist.getAdapter().getItem(info.position+1);
            			colpos = nextprg.time.indexOf(":");
            			ihh = Integer.parseInt(nextprg.time.substring(0, colpos));
            			imm = Integer.parseInt(nextprg.time.substring(colpos+1, nextprg.time.length()));
            			// The next programme starts on the start's day, or on the day after when
            			// its time comes before the start's, past midnight.
            			if (ihh * 60 + imm < timeStart.get(Calendar.HOUR_OF_DAY) * 60 + timeStart.get(Calendar.MINUTE))
            				idd++;
            			timeStart.set(Integer.parseInt(yy), pos, idd, ihh, imm);
        			}

        			// dtstart was already stored as millis, so reusing timeStart for the end does
        			// not change it.
        			cv.put("dtend", timeStart.getTimeInMillis());
        			cv.put("eventLocation", chContexted);        		

        			Uri base = null;
        			//Froyo and later.
        			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
        				base = Uri.parse("content://calendar/events");
        			else
        				base = Uri.parse("content://com.android.calendar/events");
        			// The toast is shown once insert returns.
        			cr.insert(base, cv);
        			Toast.makeText(ListPrActivity.this, "A reminder was added to your Calendar!", Toast.LENGTH_LONG).show();
        		}
        	}
        	break;

        	default:
            // Ids not handled here go to the superclass, and its result is returned.
            result = super.onContextItemSelected(item);
        }

        return result;
    }
        
	/**
	 * Sends a plain-text ACTION_SEND through a chooser, so the user picks the mail app; the
	 * recipient array fills EXTRA_EMAIL.
	 */
	private void sendEmail(String address[], String subject, String msg)
	{
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_EMAIL, address);
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		send.putExtra(Intent.EXTRA_TEXT, msg);
		send.setType("text/plain");
		startActivity(Intent.createChooser(send, "Send Email using .."));
	}

	/**
	 * Returns true once SmsManager accepts the send call without an IllegalArgumentException. No
	 * sent or delivery intents are passed, so delivery is not confirmed.
	 */
	private boolean sendSMS(String phoneNumber, String message)
	{
		boolean sentok = false;
		
		SmsManager sms = SmsManager.getDefault();
		// divideMessage splits the text into SMS-sized parts. Unless multipart sending is enabled,
		// only the first part is sent and the rest is dropped.
		ArrayList<String> msgparts = sms.divideMessage(message);
		
		try
		{		
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ListPrActivity.this);
			if (prefs.getBoolean("bMultiPartSMS", false))
				sms.sendMultipartTextMessage(phoneNumber, null, msgparts, null, null);
			else
				sms.sendTextMessage(phoneNumber, null, msgparts.get(0), null, null);
			
			sentok = true;
		}
		catch (IllegalArgumentException e)
		{
			//Invalid number or message: report failure to the caller.
		}

		return sentok;
	}

}
