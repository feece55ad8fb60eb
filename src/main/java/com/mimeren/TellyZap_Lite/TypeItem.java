package com.mimeren.TellyZap_Lite;

/**
 * Holds one row of the types (genres) table: name is the option's value, descr its visible text.
 */
public class TypeItem {
	int id;
	String name;
	String descr;

	public TypeItem(){
	}

	public TypeItem(String _name, String _descr){
		name = _name;
		descr = _descr;
	}

	/**
	 * The spinner shows this: the option's visible text.
	 */
	@Override
	public String toString() {
		return descr;
	}

}
