package com.factory.bean;

/**
 * Factory employee shown in the host picker; fields default to empty strings. box is true
 * while the employee is ticked in the list.
 */
public class Employee {

	/**
	 * Setters store whatever they are given, including null, which FactoryEmployeeAdapter would
	 * then print as "null" in a name.
	 */
	public String employee_id = "", fname = "", lname = "", contact_no = "",
			altmobile = "", image = "", email = "";

	public boolean box = false;

	public String getEmployee_id() {
		return employee_id;
	}

	public void setEmployee_id(String employee_id) {
		this.employee_id = employee_id;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getContact_no() {
		return contact_no;
	}

	public void setContact_no(String contact_no) {
		this.contact_no = contact_no;
	}

	public void setAltmobile(String altmobile) {
		this.altmobile = altmobile;
	}

	/**
	 * There is no getter for image; FactoryEmployeeAdapter reads the field directly.
	 */
	public void setImage(String image) {
		this.image = image;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isBox() {
		return box;
	}

	public void setBox(boolean box) {
		this.box = box;
	}
}
