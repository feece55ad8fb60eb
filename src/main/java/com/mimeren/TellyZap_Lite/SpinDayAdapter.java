/*
 * Supplies DayItem rows to a spinner, using the platform's simple spinner layout for the closed
 * view and the drop-down layout for the open list.
 */
package com.mimeren.TellyZap_Lite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class SpinDayAdapter extends ArrayAdapter<DayItem> {

	private List<DayItem> items;

	public SpinDayAdapter(Context context, List<DayItem> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.items = items;
	}

	 /**
	  * getCount and getMyObjItem read the list held by this class, and getItemId returns the
	  * position itself as the id.
	  */
	 @Override
	 public int getCount() {
	  return items.size();
	 }
	 
	 public DayItem getMyObjItem(int i)
	 {
	  return items.get(i);
	 }

	 @Override
	 public long getItemId(int i) {
	  return i;
	 }

	 @Override
	 public View getView(int index, View convertView, ViewGroup parent) {
	  
	  // ArrayAdapter fills the text view with each item's toString.
	  return super.getView(index, convertView, parent);
	 }
	}
