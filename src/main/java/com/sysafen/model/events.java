/*
 * Plain holder for one event's name, date and two ids, all null until set.
 */
package com.sysafen.model;

public class events {
	public String name = null;
	public String date = null;
	public String mongo_id = null;
	public String client_id = null;

}
