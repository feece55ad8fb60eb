/*
 * Binds each ProgrammeItem's name, time and description into three text views of a row layout
 * given by resource id, for display in a list.
 */
package com.mimeren.TellyZap_Lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ProgrammeAdapter extends ArrayAdapter<ProgrammeItem> {

    int resource;
     
	public ProgrammeAdapter(Context _context, int _resource,List<ProgrammeItem> _items) {
		super(_context, _resource, _items);
		resource=_resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row wraps the inflated layout in a new LinearLayout, because inflate with
		// attachToRoot true adds the layout as its child. A recycled convertView is cast back to
		// LinearLayout on the assumption that it is such a wrapper.
		LinearLayout ProgrammesView;
		
		ProgrammeItem item = getItem(position);
		String _prName =  item.getName();
		String _prTime =  item.getTime();
		String _prDescr = item.getDescr();
		
		if(convertView==null){
			// Checks if an existing view is being reused, otherwise inflates the view
			ProgrammesView= new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resource, ProgrammesView, true);
		}else{
			ProgrammesView = (LinearLayout) convertView;
		}
		
		TextView nameView = (TextView)ProgrammesView.findViewById(R.id.prtitle);
		TextView timeView = (TextView)ProgrammesView.findViewById(R.id.prtime);
		TextView descrView = (TextView)ProgrammesView.findViewById(R.id.prdescr);
		
		nameView.setText(_prName);
		timeView.setText(_prTime);
		descrView.setText(_prDescr);

		
		return ProgrammesView;
	}

}
