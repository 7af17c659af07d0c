package com.factory.bean;

public class FrameLay {
	/**
	 * Two public static strings, a base address and a relative path, that any code can reassign.
	 */
	public static String MYNAME = "https://www.visitor-app.example/";
	public static String CHKOT = "apps/checkout.php";

}
