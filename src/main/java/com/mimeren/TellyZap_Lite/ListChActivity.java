/*
 * Full-screen channel picker. It loads every channel once, closes the database right away and
 * shows the rows through ChannelAdapter. A tap passes the row position to
 * Utility.setSelectedChannel and closes the screen, so the list order must stay the order
 * getAllChannels returned. An ad banner is requested last.
 */
package com.mimeren.TellyZap_Lite;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.List;

public class ListChActivity extends Activity {
	private ListView listv;
    private List<ChannelItem> channelItems;
    private ChannelAdapter aa;
    private static final String LOGTAG = "TellyZap_Lite - ListChannels";
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Window features must be requested before setContentView, or the framework throws.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                       WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  setContentView(R.layout.chlist);
	  
	  Log.i(LOGTAG, "Preparing programme list..");
	  
	  DBHelper db = new DBHelper(this);
	  channelItems = db.getAllChannels();
	  aa = new ChannelAdapter(this, R.layout.channels, channelItems);
	  // Closing the database here is fine because the adapter holds only plain ChannelItem
	  // objects, not a cursor.
	  db.cleanup();
	  	  	
	  listv = (ListView)findViewById(R.id.list);	  
	  listv.setAdapter(aa);
	  listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
          public void onItemClick(AdapterView<?> parent, View v,
              int pos, long id) {
        	  // Hands over the list position, not the channel's database id; for example, the
        	  // third row gives pos 2.
        	  Utility.setSelectedChannel(getApplicationContext(), R.layout.channels, pos);
          		finish();
          }
      });
	  	  
	  AdView  adView = (AdView)this.findViewById(R.id.ad);
	  adView.loadAd(new AdRequest());
	}

	
}
