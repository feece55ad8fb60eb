/*
 * Plain holder for one channel: database id, name, logo path and code. The fields are
 * package-visible, and DBHelper fills them directly after calling the empty constructor.
 */
package com.mimeren.TellyZap_Lite;

public class ChannelItem {
	int id;
	String name;
	String logosrc;
	String code;
	
	public ChannelItem(){
    }
    
	public int getId() {
        return id;
	}
	
    public String getName() {
        return name;
    }
    
    public String getLogoSource() {
        return logosrc;
    }
    
    public String getCode() {
        return code;
    }
	
	public ChannelItem(int _id, String _name, String _logosrc, String _code){
    	super();

    	id = _id;    	
        name = _name;
        logosrc = _logosrc;
        code = _code;
    }
	
	/**
	 * With id 3, for example, this gives "(3) " followed by the name, the logo path and the code,
	 * separated by spaces.
	 */
	public String toString(){
        return "(" + id + ") " + name + " " + logosrc + " " + code;
        
    }

}
