package com.factory.adapter;

/**
 * Extension of the server scripts, appended to every factory script name.
 */
public class MyExeFile {
	/**
	 * Keeps the leading dot, as it is appended directly to a script name.
	 */
	public static final String point = ".php";
}
