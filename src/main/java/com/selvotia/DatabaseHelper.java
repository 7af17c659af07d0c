/*
 * Defines the schema of the local "checking_detail" database at version 1 and creates its six
 * tables on first open. When the version number rises, it drops every table and recreates them, so
 * all stored rows are lost.
 */
package com.selvotia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	 public static String DATABASE_FACTORY = "checking_detail";
	 /**
	  * _id is an INTEGER PRIMARY KEY and therefore the rowid; syncAttendance skips it as column 0.
	  */
	 public static final String SQL_EMPLOYEE_ATTENDANCE = "CREATE TABLE emp_attendance(_id INTEGER PRIMARY KEY,"
			+ "emp_id TEXT,emp_checkintime text,emp_checkouttime text,"
			+ "isupload INTEGER)";
	 
	 private String SQL_FAC_GUARD = "Create table guard_details ( _id integer primary key autoincrement ,"
	 		+"org_id text ,guard_id text ,fname text ,lname text ,contact_no text);";
	 private String SQL_FAC_STAFF = "Create table factory_stafflist ( _id integer primary key autoincrement ,"
		 		+"factuser_id INTEGER ,fact_id INTEGER ,fname text ,contact_no text ,"
		 		+ "image text ,address text ,code text ,status text );";
	 
	 private String SQL_FAC_EMPLOYEE = "Create table factory_employee_details ( _id integer primary key autoincrement ,"
				+"fact_staff_id text ,fact_id text ,fname text ,lname text ,email text ,"
				+ "contact_no text ,alternate_no text ,image text ,code text ,status text , unique_id text );";
	 
	 private String SQL_DENIED_ADMIN = "Create table table_denied_admin ( _id integer primary key autoincrement ,"
				+"visitor_name text ,visitor_no text ,fact_id text ,"
				+ "factuser_id text  );";
	 
	 /**
	  * Same layout as table_denied_admin.
	  */
	 private String SQL_DENIED_USER = "Create table table_denied_user ( _id integer primary key autoincrement ,"
				+"visitor_name text ,visitor_no text ,fact_id text ,"
				+ "factuser_id text  );";
	 
	public DatabaseHelper( Context context) {
		// Raising the version number here makes onUpgrade run on existing installs.
		super(context, DATABASE_FACTORY, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(SQL_FAC_GUARD);
		db.execSQL(SQL_FAC_STAFF);
		db.execSQL(SQL_FAC_EMPLOYEE);
		db.execSQL(SQL_DENIED_ADMIN);
		db.execSQL(SQL_DENIED_USER);
		db.execSQL(SQL_EMPLOYEE_ATTENDANCE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS guard_details");
		db.execSQL("DROP TABLE IF EXISTS factory_employee_details");
		db.execSQL("DROP TABLE IF EXISTS factory_stafflist");
		db.execSQL("DROP TABLE IF EXISTS table_denied_admin");
		db.execSQL("DROP TABLE IF EXISTS table_denied_user");
		db.execSQL("DROP TABLE IF EXISTS emp_attendance");
		onCreate(db);
	}
}
