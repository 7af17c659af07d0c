/*
 * Holds two public static folder prefixes; apps_cat is the prefix joined into the endpoint paths
 * in MyJava.
 */
package com.pelravex;

public class MyJavaApps {

	public static String apps_cat="factory_services/";

	public static String apps_cat2="office_service/";

}
