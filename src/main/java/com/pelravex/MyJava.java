/*
 * Holds public static path strings: one upload folder name and several endpoint paths. Each
 * endpoint path is built when the class is first loaded, by joining the MyJavaApps.apps_cat
 * prefix, a fixed name and MyExeFile.point.
 */
package com.pelravex;

import com.factory.adapter.MyExeFile;

public class MyJava {
	
	public static String myupld="factoryupload/";
	/**
	 * These strings are built once, when the class is first loaded, so changing
	 * MyJavaApps.apps_cat or MyExeFile.point afterwards does not change them.
	 */
	public static String signupld=MyJavaApps.apps_cat+"signature"+MyExeFile.point;
	public static String stafflist=MyJavaApps.apps_cat+"staff_list"+MyExeFile.point;
	public static String staffcheckout=MyJavaApps.apps_cat+"staff_checkout"+MyExeFile.point;
	public static String emplist=MyJavaApps.apps_cat+"employee_list"+MyExeFile.point;
	public static String emplist_2=MyJavaApps.apps_cat+"emp_checkin"+MyExeFile.point;
	public static String livestock=MyJavaApps.apps_cat+"live_stock"+MyExeFile.point;
	public static String adstock=MyJavaApps.apps_cat+"add_stock"+MyExeFile.point;
	public static String imgupld=MyJavaApps.apps_cat+"imageupload"+MyExeFile.point;
	public static String stockedit=MyJavaApps.apps_cat+"update_stock_details"+MyExeFile.point;
	
}
