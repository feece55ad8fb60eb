package com.mimeren.TellyZap_Lite;

/**
 * One entry of the site's channel codes: the channel's name and the code that a search sends.
 */
public class CodeItem {
	String name;
	String code;

	public CodeItem(String _name, String _code){
		name = _name;
		code = _code;
	}

}
