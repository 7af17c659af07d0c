package com.factory.bean;

public class UserInfo {

	/**
	 * Holds one user's visit details as strings; isCheckedIn starts true until changed.
	 */
	public String id = "", user_id = "", visitor_no = "", visitor_name = "",
			v_type = "", fname = "", flat_no = "", wing = "", image = "",
			code = "", contact_no = "";

	public boolean isCheckedIn = true;

}
