/*
 * Holds one expected visitor's details as public strings, each starting empty.
 */
package com.factory.bean;

public class ExpectedVisitor {

	public String client_id = "", visitor_name = "", visitor_no = "",
			visitor_type = "", user_id = "", id = "", image = "", code = "";
}
