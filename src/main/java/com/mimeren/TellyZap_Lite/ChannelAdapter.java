/*
 * Builds one list row per ChannelItem, showing the channel name and, when the logo preference is
 * on, a logo loaded from a fixed base address joined with the item's logo path. Rows passed back
 * in as convertView are reused, so each call first clears the logo left from the channel the row
 * showed before.
 */
package com.mimeren.TellyZap_Lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ChannelAdapter extends ArrayAdapter<ChannelItem> {
	 /**
	  * Field initializers run after the super constructor returns, so getContext() already gives
	  * the context passed to the constructor.
	  */
	 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
	            getContext());
	/**
	 * Layout id inflated into each new row; it must contain views with the ids chname and chlogo,
	 * or the lookups below return null.
	 */
	int resource;
	private String LogoBaseURL = "http://entertainment.ie";
	   
	public ChannelAdapter(Context _context, int _resource, List<ChannelItem> _items) {
		super(_context, _resource, _items);
		resource = _resource;		
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ChannelsView;
		ChannelItem item = getItem(position);
		String chName = item.getName();
		String chlogo = item.getLogoSource();
		
		
        // A new row inflates the layout with attachToRoot true, so the layout becomes a child of a
        // fresh LinearLayout. A recycled row is cast straight to LinearLayout, so convertView must
        // be a row built here.
        if (convertView == null) {
          ChannelsView = new LinearLayout(getContext());
          LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          vi.inflate(resource, ChannelsView, true);
        } else {
          ChannelsView = (LinearLayout) convertView;
        }
 
        // Get the text field(s) to populate.
        TextView nameView = (TextView) ChannelsView.findViewById(R.id.chname);
        ImageView logoView = (ImageView) ChannelsView.findViewById(R.id.chlogo);
 
        // Set the text.
        nameView.setText(chName);
        // A recycled row drops the logo of the channel it showed before.
        logoView.setImageDrawable(null);
        // The logo loads only when "bLogosEnabled" is true (it defaults to false) and the item has
        // a logo path. That path is appended to LogoBaseURL as it stands, with no separator added.
        if(prefs.getBoolean("bLogosEnabled", false) && chlogo != null)
        {
        	ImageLoader.getInstance().load(logoView, LogoBaseURL + chlogo, true);
        }
        return ChannelsView;
	}
}
