package com.mimeren.TellyZap_Lite;

/**
 * Holds one row of the days table: name is the option's value ("dd Month yyyy"), descr its
 * visible text.
 */
public class DayItem {
	int id;
	String name;
	String descr;

	public DayItem(){
	}

	/**
	 * The spinner shows this: the option's visible text.
	 */
	@Override
	public String toString() {
		return descr;
	}

}
