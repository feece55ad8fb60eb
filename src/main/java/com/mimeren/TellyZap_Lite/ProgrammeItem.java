package com.mimeren.TellyZap_Lite;

/**
 * Holds one programme's time, name and description; being Serializable, it can be put into a
 * Bundle or Intent extra.
 */
public class ProgrammeItem implements java.io.Serializable {
	
	String name;
	String descr;
	String time;
	
	public ProgrammeItem(){
	}
	
	public String getName(){
		return name;
	}
	public String getDescr(){
		return descr;
	}
	public String getTime(){
		return time;
	}
	
	/**
	 * Takes time first, then name and description.
	 */
	public ProgrammeItem (String _time, String _name, String _descr){
		name = _name;
		descr = _descr;
		time = _time;
	}
	 
	@Override
	public String toString() {
		return time + " " + name + " " + descr;
	}

}
