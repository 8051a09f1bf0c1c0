/*
 * Holds one list entry's strings, all set by a single constructor.
 */
package com.Smart.dream.types;

public class SectionListItem {

	public String item;
	public String channel;
	public String desc;
	public String logo;
	public String logoh;
	public String typeid;
	public String points;
	public String section;
	public String allowattach;
	/**
	 * The arguments come in a different order from the fields: points and section come before
	 * logoh, typeid and allowattach.
	 */
	public SectionListItem(String item,String channel,String desc,String logo,String points,String section,String logoh,String typeid,String allowattach) {
		this.item = item;
		this.channel = channel;
		this.desc = desc;
		this.logo = logo;
		this.points = points;
		this.section = section;
		this.logoh=logoh;
		this.typeid=typeid;
		this.allowattach=allowattach;
	}
	
	/**
	 * Returns item itself, so a null item throws NullPointerException here.
	 */
	@Override
	public String toString() {
		return item.toString();
	}
	
}
