package com.factory.bean;

/**
 * Holds one previous visitor's record as public strings, each starting empty rather than null.
 */
public class PreviousVisitors {

	public String client_id = "", visitior_name = "", visitior_no = "",
			visitior_from = "", visitor_type = "", user_id = "", id = "",
			image = "", vehicle_no = "", plot_no = "", wings = "", guard_id = "";
}
