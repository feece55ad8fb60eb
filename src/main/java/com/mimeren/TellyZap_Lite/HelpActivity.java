/*
 * Shows the help and about screen and puts the installed package's versionName after the word
 * "Version". If the package cannot be looked up, it shows "Version Not Found" instead.
 */
package com.mimeren.TellyZap_Lite;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class HelpActivity extends Activity {
	private static final String LOGTAG = "TellyZap_Lite - Help";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);

	  
	  setContentView(R.layout.helpabout);
	  
	  TextView ver = (TextView) findViewById(R.id.hlpVer);
	  String version = null;
	  try {
	    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	  } catch (PackageManager.NameNotFoundException e) {
	    Log.w(LOGTAG, e.toString());
	    version = "Not Found";
	  }
	  ver.setText("Version " + version);
	}
}
