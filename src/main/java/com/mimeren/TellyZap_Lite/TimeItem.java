package com.mimeren.TellyZap_Lite;

/**
 * Holds one row of the time slots table: name is the option's value (time1, time2..), descr its
 * visible text.
 */
public class TimeItem {
	int id;
	String name;
	String descr;

	public TimeItem(){
	}

	/**
	 * The spinner shows this: the option's visible text.
	 */
	@Override
	public String toString() {
		return descr;
	}

}
