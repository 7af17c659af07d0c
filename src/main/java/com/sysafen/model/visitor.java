/*
 * Visitor data holder with public fields, a few accessors and a helper that packs check-in details
 * into a JSONObject.
 */
package com.sysafen.model;

import org.json.JSONException;
import org.json.JSONObject;

public class visitor {

	public String name, chkincode, id, mobile, empToVisit, visitorImage,
			empMobile, purpose, type, callFrom, whencheckedin;

	public JSONObject json = null;

	/**
	 * This is a method, not a constructor, and it never touches the instance fields. Each argument
	 * is stored under the key of the same name. Android's org.json drops a key whose value is
	 * null, so null arguments are absent from the result.
	 */
	public JSONObject visitor(String name, String mobile, String email,
			String empname, String empid, String address, String imagename,
			String comingfrom, String signature_name, String callFrom)
			throws JSONException {
		JSONObject jsonvalue = new JSONObject();
		jsonvalue.put("name", name);
		jsonvalue.put("mobile", mobile);
		jsonvalue.put("email", email);
		jsonvalue.put("empname", empname);
		jsonvalue.put("empid", empid);
		jsonvalue.put("address", address);
		jsonvalue.put("imagename", imagename);
		jsonvalue.put("comingfrom", comingfrom);
		jsonvalue.put("signature_name", signature_name);
		jsonvalue.put("callFrom", callFrom);
		return jsonvalue;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setChkincode(String chkincode) {
		this.chkincode = chkincode;
	}

	public String getChkincode() {
		return chkincode;
	}

	/**
	 * getempid and setEmpid read and write the id field, so they share state with direct uses of
	 * id. updateOffice stores an employee id there.
	 */
	public String getempid() {
		return id;
	}

	public void setEmpid(String empid) {
		this.id = empid;
	}



}
