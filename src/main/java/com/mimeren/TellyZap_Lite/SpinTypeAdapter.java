package com.mimeren.TellyZap_Lite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter for programme types using the platform's spinner item and dropdown layouts;
 * count and items come from the list passed in.
 */
public class SpinTypeAdapter extends ArrayAdapter<TypeItem> {

	private List<TypeItem> yourobjs;

	public SpinTypeAdapter(Context context, List<TypeItem> yourobjs) {
		super(context, android.R.layout.simple_spinner_item, yourobjs);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.yourobjs = yourobjs;
	}

	 @Override
	 public int getCount() {
	  return yourobjs.size();
	 }
	 
	 public TypeItem getMyObjItem(int i)
	 {
	  return yourobjs.get(i);
	 }

	 @Override
	 public long getItemId(int i) {
	  return i;
	 }

	 @Override
	 public View getView(int index, View cellRenderer, ViewGroup parent) {
	  
	  return super.getView(index, cellRenderer, parent);
	 }
	}
