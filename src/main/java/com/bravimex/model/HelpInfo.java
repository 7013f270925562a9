/*
 * Help text entry for one country and section; fields use the JSON key names directly.
 */
package com.bravimex.model;

public class HelpInfo {
	
	public int id;

	public int country_id;
	public int section_id;
	public int order;	
	public String section_name;
	public String help_text;

}
