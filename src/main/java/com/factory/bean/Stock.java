package com.factory.bean;

public class Stock {
	/**
	 * Every field starts as "", so the adapter's text and filter calls never meet null unless a
	 * field is set to null.
	 */
	public String stockname = "", drivername = "", id = "", vehicleno = "",
			stockqty = "", stockamt = "", gaurdid = "", checkin = "",
			adddate = "", buildrid = "", stockimage = "", loadimage = "",
			stockbadqty = "", reason = "", unitStock = "";
}
