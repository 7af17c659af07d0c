package com.factory.bean;

public class FGuard {
	/**
	 * These fields are static, so one shared set of values exists for the whole app. They stay
	 * null until assigned.
	 */
	public static String factory_gaurd_id, factory_id, fname, lname,contact_no;

}
