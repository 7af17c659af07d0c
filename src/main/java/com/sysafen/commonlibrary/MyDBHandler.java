/*
 * Keeps a local SQLite store of employees, attendance punches, visitor deny lists, visitor types
 * and two sets of form definitions (custom fields and FB fields, each with spinner options).
 * onCreate builds all nine tables once, when the database file is first created. Each public
 * method then gets the helper's database connection, runs one query or write, and returns a
 * primitive, a List, a JSONArray or a live Cursor. Attendance rows are opened and closed by
 * addEmployeeAttendance, read for upload by syncAttendance and wiped by employeeAttendanceDelete.
 * The add methods only append rows and each table has a delete-all method, so reloading a table
 * means deleting it before adding again.
 */
package com.sysafen.commonlibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.sysafen.model.employee;
import com.sysafen.model.visitor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getWritableDatabase hands back the helper's cached connection and reopens it if a method has
 * closed it, so the db.close() calls scattered below do not stop later calls from working.
 */
public class MyDBHandler extends SQLiteOpenHelper {

	/**
	 * Passed to the superclass constructor, so onCreate runs only when no database file exists
	 * yet; onUpgrade is called only if this number is raised.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "employee.db";


	/**
	 * TABLES AND COLUMNS
	 */

	// employee table
	private static final String TABLE_EMPLOYEES = "employee_table";
	/**
	 * Shared by the attendance table (TEXT) and the employee deny-list table (INTEGER); the same
	 * name means different things in each.
	 */
	public static final String COLUMN_EMP_ID = "emp_id";
	private static final String COLUMN_EMP_MONGOID = "emp_id";
	/**
	 * Primary key of every table built here; Android's CursorAdapter needs a column named "_id",
	 * and fetchAllEmployees returns it.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_EMPLOYEES_NAME = "name";
	public static final String COLUMN_EMPLOYEES_MOBILE = "mobile";
	public static final String COLUMN_EMPLOYEES_DESIGNATION = "designation";
	public static final String COLUMN_EMPLOYEES_EMAIL = "email";
	public static final String COLUMN_EMPLOYEES_GCM_ID = "gcm_id";
	public static final String COLUMN_EMPLOYEES_IMAGE = "image";
	public static final String COLUMN_EMPLOYEES_STATUS = "emp_status";
	/**
	 * Holds the server-side employee id; getEmpContact looks up the mobile number by this column.
	 */
	public static final String COLUMN_EMPLOYEES_MONGOID = "emp_mongoid";
	public static final String COLUMN_EMPLOYEES_UNIQUE_CODE = "emp_unique_code";

	//employee attendance
	private static final String TABLE_EMPLOYEES_ATTENDANCE = "employee_attendance";
	/**
	 * 0 marks an attendance row that has not been uploaded yet; syncAttendance reads only rows
	 * with this value.
	 */
	private static final String COLUMN_ISUPLOAD = "isUpload";
	/**
	 * Stored as DATETIME text; the open/closed test in addEmployeeAttendance compares checkOutTime
	 * with the empty string, so an open row must hold '' rather than NULL to be found.
	 */
	private static final String COLUMN_CHECKINTIME = "checkInTime";
	private static final String COLUMN_CHECKOUTTIME = "checkOutTime";

	// table for custom field
	private static final String TABLE_CUSTOM_FIELD="TABLE_CUSTOM_FIELD";

	// table for custom field spinner
	private static final String TABLE_CUSTOM_SPINNER="TABLE_CUSTOM_SPINNER";

	// company deny list
	private static final String TABLE_COMPANY_DENYLIST = "tbl_company_deny_list";
	/**
	 * Used as the mobile column in both deny-list tables, so the two tables and
	 * isCompanyDenied/isEmployeeDenied share one column name.
	 */
	public static final String COLUMN_VISITOR_MOBILE = "mobile";

	// employee deny list
	private static final String TABLE_EMP_DENYLIST = "tbl_emp_deny_list";


	// EMPLOYEE TABLE CREATION
	public static final String CREATE_EMPLOYEE_TABLE = "CREATE TABLE "
			+ TABLE_EMPLOYEES + "(" + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_EMPLOYEES_MONGOID
			+ " " + "TEXT," + COLUMN_EMPLOYEES_NAME + " TEXT,"
			+ COLUMN_EMPLOYEES_MOBILE + " TEXT,"
			+ COLUMN_EMPLOYEES_DESIGNATION + " TEXT,"
			+ COLUMN_EMPLOYEES_IMAGE + " TEXT,"
			+ COLUMN_EMPLOYEES_EMAIL + " TEXT ," 
			+ COLUMN_EMPLOYEES_GCM_ID + " TEXT,"
			+ COLUMN_EMPLOYEES_STATUS + " INT,"
			+ COLUMN_EMPLOYEES_UNIQUE_CODE + " TEXT " + ")";

	//EMPLOYEE ATTENDANCE TABLE CREATION
	public static final String CREATE_EMPLOYEE_ATTENDANCE_TABLE = "CREATE TABLE "
			+ TABLE_EMPLOYEES_ATTENDANCE + "(" + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_EMP_ID + " " + "TEXT," 
			+ COLUMN_CHECKINTIME + " DATETIME," + COLUMN_CHECKOUTTIME +  " DATETIME," 
			+ COLUMN_ISUPLOAD + " INTEGER)";					
	
	// CREATE_COMPANY_DENYLIST_TABLE
	public static final String CREATE_COMPANY_DENYLIST_TABLE = "CREATE TABLE "
			+ TABLE_COMPANY_DENYLIST + "(" + COLUMN_ID + " INTEGER PRIMARY KEY," 
			+ COLUMN_VISITOR_MOBILE + " TEXT" + ")";					

	//  CREATE_EMP_DENYLIST_TABLE
	public static final String CREATE_EMP_DENYLIST_TABLE = "CREATE TABLE "
			+ TABLE_EMP_DENYLIST + "(" + COLUMN_ID + " INTEGER PRIMARY KEY," 
			+ COLUMN_VISITOR_MOBILE + " TEXT,"
			+ COLUMN_EMP_ID + " INTEGER" + ")";

	// CREATE_CUSTOM_FIELD
	public static String CREATE_CUSTOM_FIELD = "CREATE TABLE "
			+ TABLE_CUSTOM_FIELD + "(" + "ID INT , INPUTTYPE TEXT , FIELDNAME TEXT , VALIDATE INT )";	

	/**
	 * No key on this table or the other form tables below, so adding the same ID twice stores two
	 * rows; the validate lookups then keep whichever row the cursor returns last.
	 */
	public static String CREATE_CUSTOM_SPINNER = "CREATE TABLE "
			+ TABLE_CUSTOM_SPINNER + "(" + "ID INT , SPINNER_ID INT , FIELDNAME TEXT  )";

	/**
	 * One-column table; getVisitorsTpeData returns column 0, which is NAME.
	 */
	public static String CREATE_VISITORS_TYPE = "CREATE TABLE "
			+ "TABLE_VISITORS_TYPE" + "(" + "NAME TEXT )";	



	/**
	 * Same layout as TABLE_CUSTOM_FIELD, so addFBField and getFBForm work just like their
	 * custom-field counterparts.
	 */
	public static String CREATE_FB_FIELD = "CREATE TABLE "
			+ "TABLE_FB_FIELD" + "(" + "ID INT , INPUTTYPE TEXT , FIELDNAME TEXT , VALIDATE INT )";	

	public static String CREATE_FB_SPINNER = "CREATE TABLE "
			+ "TABLE_FB_SPINNER" + "(" + "ID INT , SPINNER_ID INT , FIELDNAME TEXT  )";

	
	
	
	/**
	 * The name and version arguments are not used: the helper always opens DATABASE_NAME at
	 * DATABASE_VERSION, whatever the caller passes.
	 */
	public MyDBHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Called only when the database file is new; the tables have no foreign keys, so the order
		// of these statements does not matter.
		db.execSQL(CREATE_EMPLOYEE_ATTENDANCE_TABLE);
		db.execSQL(CREATE_EMPLOYEE_TABLE);
		db.execSQL(CREATE_COMPANY_DENYLIST_TABLE);
		db.execSQL(CREATE_EMP_DENYLIST_TABLE);
		db.execSQL(CREATE_CUSTOM_FIELD);
		db.execSQL(CREATE_CUSTOM_SPINNER);
		db.execSQL(CREATE_VISITORS_TYPE);
		db.execSQL(CREATE_FB_FIELD);
		db.execSQL(CREATE_FB_SPINNER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	
	/**
	 * THIS FUNCTION WILL INSERT DATA IN THE TABLE TABLE_EMPLOYEES_ATTENDANCE
	 */
	
	public void addEmployeeAttendance(employee Employee) {

		// Finds this employee's open attendance row, that is, one whose checkOutTime is still the
		// empty string.
		String query = "SELECT " + COLUMN_EMP_ID + " FROM " + TABLE_EMPLOYEES_ATTENDANCE + " WHERE " + COLUMN_EMP_ID + "" 
				+ " =? AND " + COLUMN_CHECKOUTTIME + "=''" ;
		SQLiteDatabase db = this.getWritableDatabase();
		// The id is bound as a string, so it matches the TEXT emp_id column; for example, an id of
		// 42 is sent as "42".
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(Employee.getEmployeeMongoid()) });			
		Log.d("query", "query= " + query);
		// If the employee has no open attendance row a new one is inserted, otherwise its check-out time is set
		if (!cursor.moveToFirst()) 
		{
			 // No open row: this punch counts as a check-in, and the times and upload flag come
			 // from the employee object as given.
			 ContentValues values = new ContentValues();
             values.put(COLUMN_EMP_ID, Employee.getEmployeeMongoid());
             values.put(COLUMN_CHECKINTIME, Employee.getCheckinTime());
             values.put(COLUMN_CHECKOUTTIME, Employee.getCheckoutTime());
             values.put(COLUMN_ISUPLOAD, Employee.getIsUpload());
             db.insert(TABLE_EMPLOYEES_ATTENDANCE, null, values);
		}
		else 
		{
			// An open row exists: this punch counts as a check-out. Calling moveToFirst again
			// inside the log line does not change which branch ran.
			Log.d("TAG", "updating data " + cursor.moveToFirst());
			Date date = new Date();
			// The check-out time is the current time from Timestamp.toString, in the form
			// yyyy-mm-dd hh:mm:ss.fffffffff. It goes into the SQL text directly, while the id is
			// bound as a parameter.
			String updateQuery = "UPDATE " + TABLE_EMPLOYEES_ATTENDANCE + " SET " 
			+ COLUMN_CHECKOUTTIME + "='" + new Timestamp(date.getTime()).toString() + "'"
			+ " WHERE " + COLUMN_EMP_ID + "=?"  
			+ " AND " + COLUMN_CHECKOUTTIME + "=''";          
			Log.d("TAG", "updateQuery= " + updateQuery);
			// Closes every open row for this id at once; if two open rows exist, both get the same
			// check-out time.
			db.execSQL(updateQuery, new Object[] { String.valueOf(Employee.getEmployeeMongoid()) });
		}
		db.close();
		cursor.close();
	}

	
	
	
	
	
	/**
	 * THIS FUNCTION WILL INSERT DATA IN THE EMPLOYEE TABLE
	 */
	public void addEmployee(employee Employee) {
		// Only the MONGOID column is filled from the employee id; _id is assigned by SQLite.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
	try{
		values.put(COLUMN_EMPLOYEES_MONGOID, Employee.getEmployeeMongoid());
		values.put(COLUMN_EMPLOYEES_NAME, Employee.getEmployeeName());
		values.put(COLUMN_EMPLOYEES_MOBILE, Employee.getEmployeeMobile());
		values.put(COLUMN_EMPLOYEES_IMAGE, Employee.getEmployeeImage());
		values.put(COLUMN_EMPLOYEES_DESIGNATION, Employee.getEmployeeDesignation());
		values.put(COLUMN_EMPLOYEES_EMAIL, Employee.getEmp_email());
		values.put(COLUMN_EMPLOYEES_GCM_ID, Employee.getEmp_gcm_id());
		values.put(COLUMN_EMPLOYEES_STATUS, Employee.getEmp_status());
		values.put(COLUMN_EMPLOYEES_UNIQUE_CODE, Employee.getEmp_unique_code());

		Log.d("result", "INSIDE database-insert->"+values);
		// insert returns -1 instead of throwing when a row cannot be written, so the catch below
		// only sees exceptions raised elsewhere.
		db.insert(TABLE_EMPLOYEES, null, values);
		db.close();
	}catch (Exception e) {
		e.printStackTrace();
	}
	}

	
	
	/**
	 * table for company deny list
	 */
	public void add_company_deny_list(visitor Visitor) {
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			ContentValues values = new ContentValues();
			Log.d("d", "add_company_deny_list mobile "+Visitor.mobile);
			// Only the mobile number is stored; duplicates are allowed, and isCompanyDenied only
			// checks that at least one row exists.
			values.put(COLUMN_VISITOR_MOBILE, Visitor.mobile);
			db.insert(TABLE_COMPANY_DENYLIST, null, values);
			db.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public boolean isCompanyDenied(String mobile) {
		boolean val = false;
		SQLiteDatabase db = this.getWritableDatabase();
		Log.d("d", "query Select * from " + TABLE_COMPANY_DENYLIST+" where "+COLUMN_VISITOR_MOBILE+"="+mobile);
		// Any number of matching rows gives true; an unmatched or null mobile gives false
		// (String.valueOf turns null into the text "null").
		Cursor cursor = db.rawQuery("Select * from " + TABLE_COMPANY_DENYLIST+" where "+COLUMN_VISITOR_MOBILE+"=?", new String[] { String.valueOf(mobile) });
		if(cursor.getCount()>0) {
			val = true;
		}
		cursor.close();
		return val;
	}

	
	
	/**
	 * table for employee deny list
	 */
	public void add_emp_deny_list(visitor Visitor) {
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_VISITOR_MOBILE, Visitor.mobile);
			// Visitor.id is stored in emp_id, pairing a denied mobile with one employee.
			values.put(COLUMN_EMP_ID, Visitor.id);
			db.insert(TABLE_EMP_DENYLIST, null, values);
			db.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isEmployeeDenied(String mobile,int emp_id) {
		boolean val = false;
		SQLiteDatabase db = this.getWritableDatabase();
		Log.d("d", "query Select * from " + TABLE_EMP_DENYLIST+" where "+COLUMN_VISITOR_MOBILE+"="+mobile+" and "+COLUMN_EMP_ID+"="+emp_id);
		try {
			// Only the mobile is bound; emp_id is placed in the SQL as an integer literal. For
			// example, mobile "98" and emp_id 7 match rows where mobile='98' and emp_id=7.
			Cursor cursor = db.rawQuery("Select * from " + TABLE_EMP_DENYLIST+" where "+COLUMN_VISITOR_MOBILE+"=? and "+COLUMN_EMP_ID+"="+emp_id, new String[] { String.valueOf(mobile) });
			if(cursor.getCount()>0) {
				val = true;
			}
			cursor.close();
			Log.d("d", "val = "+val);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return val;
	}
	
	
	/**
	 * THIS FUNCTION WILL RETURN A CURSOR CONTAING THE EMPLOYEE DETAILS
	 */
	public Cursor fetchAllEmployees() {
		SQLiteDatabase db = this.getWritableDatabase();
		// The status and unique-code columns are left out of this projection; the caller owns the
		// returned cursor and must close it.
		Cursor mCursor = db.query(TABLE_EMPLOYEES, new String[] { COLUMN_ID,
				COLUMN_EMPLOYEES_MONGOID, COLUMN_EMPLOYEES_NAME, COLUMN_EMPLOYEES_MOBILE, COLUMN_EMPLOYEES_IMAGE,
				COLUMN_EMPLOYEES_DESIGNATION, COLUMN_EMPLOYEES_EMAIL, COLUMN_EMPLOYEES_GCM_ID },
				null, null, null, null, null);
		// The cursor is returned already moved to the first row; on an empty table moveToFirst
		// returns false and the cursor has no current row.
		if (mCursor != null)  mCursor.moveToFirst();  
		return mCursor;
	}
	
	
	
	public JSONArray syncAttendance() throws JSONException {		
		// isUpload is an INTEGER column, so SQLite converts the text '0' to the number 0 before
		// comparing, and the filter matches rows stored as 0.
		String query = "SELECT * FROM " + TABLE_EMPLOYEES_ATTENDANCE + " WHERE " + COLUMN_ISUPLOAD + " ='0'";
		JSONArray jsonArray = new JSONArray();
         SQLiteDatabase db = this.getWritableDatabase();
         Cursor cursor = db.rawQuery(query, null);
         Log.d("TAG", "cursor.getColumnCount()= " + cursor.getColumnCount());
         if (cursor.moveToFirst()) {
		  cursor.moveToFirst();
		  while (cursor.isAfterLast() == false) {
			JSONObject jsonEmployee = new JSONObject();
			// Starts at column 1 to skip _id, so each object has the keys emp_id, checkInTime,
			// checkOutTime and isUpload, all as strings. Rows are not marked as uploaded here.
			for (int i = 1; i < cursor.getColumnCount(); i++) {
			jsonEmployee.put(cursor.getColumnName(i), cursor.getString(i));
			}
	       jsonArray.put(jsonEmployee);
		   cursor.moveToNext();
		}            
		Log.d("TAG", "jsonArray " + jsonArray.length());
		Log.d("TAG", "jsonArray "+ jsonArray.toString());
	}
	db.close();
	cursor.close();
	return jsonArray;
    }
	
	public boolean employeeAttendanceDelete() 
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes every attendance row, sent or not; returns true only if at least one row was
		// removed, so an empty table gives false.
		return db.delete(TABLE_EMPLOYEES_ATTENDANCE, null, null) > 0;
	}
	
	public boolean deleteCompanyEmployee() 
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Same pattern as employeeAttendanceDelete: true means at least one row was removed.
		return db.delete(TABLE_EMPLOYEES, null, null) > 0;
	}

	public boolean deleteCompanyDenyList() 
	{
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLE_COMPANY_DENYLIST, null, null) > 0;
	}

	public boolean deleteEmployeeDenyList() 
	{
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLE_EMP_DENYLIST, null, null) > 0;
	}

	public String getEmpContact(String emp_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "select " + COLUMN_EMPLOYEES_MOBILE + " from " + TABLE_EMPLOYEES + " where "
				+ COLUMN_EMPLOYEES_MONGOID + "=? ";      
		Log.d("result", "db employee mobile no--emp_id"+emp_id);
		String mobile = "";
		// The loop keeps the mobile of the last matching row; with no match the method returns the
		// empty string.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(emp_id) });
		if (cursor.moveToFirst()) {
			do {
				mobile = cursor.getString(0);
				Log.d("result", "inside database mobile from db -->"+mobile);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mobile;
	}

	
		public String getEmpStatus(String ucode) {
			SQLiteDatabase db = this.getWritableDatabase();
			String sql = "select " + COLUMN_EMPLOYEES_STATUS + "  from " + TABLE_EMPLOYEES + " where "
					+ COLUMN_EMPLOYEES_UNIQUE_CODE + " =? ";  
			// The status is read as a string, so a stored 1 comes back as "1"; no match returns
			// "", and several matches return the last one.
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(ucode) });
			Log.d("result_", "inside emp status from db sql -->"+sql+"--count->"+cursor.getCount());
			String status = "";
			if (cursor.moveToFirst()) {
				do {
					status = cursor.getString(0);
					Log.d("result_", "inside database status from db -->"+status);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return status;
		}
		
		/**
		 * Sets the status of every employee row with this unique code.
		 */
		public void updateEmpflag(int status,String uniqueCode) 
		{
        SQLiteDatabase db = this.getWritableDatabase();
		// The status is quoted in the SQL text, but the INT column converts '2' back to 2, so
		// getEmpStatus sees "2".
		String sql_ = " update   " + TABLE_EMPLOYEES + "  set "
				+ COLUMN_EMPLOYEES_STATUS + " = '" + status + "' where "
				+ COLUMN_EMPLOYEES_UNIQUE_CODE + "=?";
		Log.d("result", "database-values->"+uniqueCode+"--id -->"+status+"sql -->"+sql_);
		SQLiteStatement statement = db.compileStatement(sql_);
		statement.bindString(1, String.valueOf(uniqueCode));
		statement.execute();
		Log.d("newlog","inside db-->"+sql_+"--Count->"+sql_);
		// Closes the helper's shared connection; the next call to getWritableDatabase opens it
		// again.
		this.close();
	}
		
			public void addCustomField(String label, String inputtype,String fieldname,
					String required) 
			{
				SQLiteDatabase db = this.getWritableDatabase();
				// Values go by position into ID, INPUTTYPE, FIELDNAME and VALIDATE, so label fills
				// ID and required fills VALIDATE.
				String sql_ = " insert into " + TABLE_CUSTOM_FIELD + " values( ? , ?, ?, ?)";
				SQLiteStatement statement = db.compileStatement(sql_);
				// Everything is bound as text; the INT columns store numeric text such as "3" as
				// the integer 3, and a null argument becomes the text "null".
				statement.bindAllArgsAsStrings(new String[] { String.valueOf(label), String.valueOf(inputtype),
						String.valueOf(fieldname), String.valueOf(required) });
				statement.execute();
		}
			
			
			public void addCustomSpinner(String label, String dropdown_id,String dropdown_option) 
			{
				SQLiteDatabase db = this.getWritableDatabase();
				// Positional insert into ID, SPINNER_ID and FIELDNAME: dropdown_id is the group
				// key that getSpinnerData filters on, and dropdown_option is the text it returns.
				String sql_ = " insert into " + TABLE_CUSTOM_SPINNER + " values( ? , ?, ? )";
				SQLiteStatement statement = db.compileStatement(sql_);
				statement.bindAllArgsAsStrings(new String[] { String.valueOf(label), String.valueOf(dropdown_id),
						String.valueOf(dropdown_option) });
				statement.execute();
		}
	
			public JSONArray getCustomForm() throws JSONException {		
				String query = " SELECT * FROM " + TABLE_CUSTOM_FIELD + " ";
				JSONArray jsonArray = new JSONArray();
		         SQLiteDatabase db = this.getWritableDatabase();
		         Cursor cursor = db.rawQuery(query, null);
		         Log.d("TAG", "cursor.getColumnCount()= " + cursor.getColumnCount());
		         if (cursor.moveToFirst()) {
				        cursor.moveToFirst();
				            while (cursor.isAfterLast() == false) {
								JSONObject jsonEmployee = new JSONObject();
								// Starts at column 0 (unlike syncAttendance), so each object has
								// the keys ID, INPUTTYPE, FIELDNAME and VALIDATE with string
								// values.
								for (int i = 0; i < cursor.getColumnCount(); i++) {
									jsonEmployee.put(cursor.getColumnName(i), cursor.getString(i));
									
								}
						       jsonArray.put(jsonEmployee);
							   cursor.moveToNext();
					}      
		            }
				db.close();
				cursor.close();
				return jsonArray;
		    }
			
			public List<String> getSpinnerData(int dropdown_id){
		        List<String> list = new ArrayList<String>();
		        // The quoted id is converted to a number by the INT column, so dropdown_id 5
		        // matches rows stored with SPINNER_ID 5.
		        String selectQuery = "SELECT  * FROM   "+TABLE_CUSTOM_SPINNER+" where "+"SPINNER_ID='"+dropdown_id+"'";
		        SQLiteDatabase db = this.getReadableDatabase();
		        Cursor cursor = db.rawQuery(selectQuery, null);
		        if (cursor.moveToFirst()){
		            do{
		                // Column 2 is FIELDNAME, the option text. The query has no ORDER BY, so
		                // options come back in whatever order SQLite returns them.
		                list.add(cursor.getString(2));
		            }while (cursor.moveToNext());
		        }
		        cursor.close();
		        db.close();
		        return list;
		    }
			
			
			public int getValidateField(int fieldId) 
			{
				SQLiteDatabase db = this.getWritableDatabase();
				String sql = "select " + "VALIDATE" + "  from " + TABLE_CUSTOM_FIELD + " where "
						+ "ID"+ " ='" + fieldId + "' ";  
				Cursor cursor = db.rawQuery(sql, null);
				Log.d("result_", "inside emp status from db sql -->"+sql+"--count->"+cursor.getCount());
				// Stays 0 when no row matches, so a missing field cannot be told apart from one
				// stored with VALIDATE 0.
				int validate = 0;
				if (cursor.moveToFirst()) {
					do {
						validate = cursor.getInt(0);
						Log.d("result_", "inside database status from db -->"+validate);
					} while (cursor.moveToNext());
				}
				cursor.close();
				return validate;
			}
			
			public boolean deleteCustomFieldData() {
		        SQLiteDatabase db = this.getWritableDatabase();
		        // Returns true only if rows existed; to reload the form, call this before
		        // addCustomField.
		        return db.delete(TABLE_CUSTOM_FIELD, null, null) > 0;

		       	}
			
			public boolean deleteCustomSpinnerData() {
		        SQLiteDatabase db = this.getWritableDatabase();
		        return db.delete(TABLE_CUSTOM_SPINNER, null, null) > 0;

		       	}
			
			public void addVisitorsType(String label) 
			{
				SQLiteDatabase db = this.getWritableDatabase();
				// Appends a name with no duplicate check, so loading the same list twice without
				// deleteVisitorsType lists each type twice.
				String sql_ = " insert into " + "TABLE_VISITORS_TYPE" + " values( ?)";
				SQLiteStatement statement = db.compileStatement(sql_);
				statement.bindString(1, String.valueOf(label));
				statement.execute();
		}
			
			public List<String> getVisitorsTpeData(){
		        List<String> list = new ArrayList<String>();
		        String selectQuery = "SELECT  * FROM   "+"TABLE_VISITORS_TYPE"+" ";
		        SQLiteDatabase db = this.getReadableDatabase();
		        Cursor cursor = db.rawQuery(selectQuery, null);
		        if (cursor.moveToFirst()){
		            do{
		                // Column 0 is NAME, the only column of this table.
		                list.add(cursor.getString(0));
		            }while (cursor.moveToNext());
		        }
		        cursor.close();
		        db.close();
		        return list;
		    }
			
			public boolean deleteVisitorsType() {
		        SQLiteDatabase db = this.getWritableDatabase();
		        // The table name is written out here because, unlike the employee tables, there is
		        // no constant for it.
		        return db.delete("TABLE_VISITORS_TYPE", null, null) > 0;
		       	}
			
			
			
			public void addFBField(String label, String inputtype,String fieldname,
					String required) 
			{
				SQLiteDatabase db = this.getWritableDatabase();
				String sql_ = " insert into " + "TABLE_FB_FIELD" + " values( ? , ?, ?, ?)";
				SQLiteStatement statement = db.compileStatement(sql_);
				// Same binding as addCustomField: label goes to ID and required to VALIDATE, all
				// bound as text.
				statement.bindAllArgsAsStrings(new String[] { String.valueOf(label), String.valueOf(inputtype),
						String.valueOf(fieldname), String.valueOf(required) });
				statement.execute();
		}
			
			
			public void addFBSpinner(String label, String dropdown_id,String dropdown_option) 
			{
				SQLiteDatabase db = this.getWritableDatabase();
				String sql_ = " insert into " + "TABLE_FB_SPINNER" + " values( ? , ?, ? )";
				SQLiteStatement statement = db.compileStatement(sql_);
				// Same layout as addCustomSpinner; getFBData filters on dropdown_id and returns
				// dropdown_option.
				statement.bindAllArgsAsStrings(new String[] { String.valueOf(label), String.valueOf(dropdown_id),
						String.valueOf(dropdown_option) });
				statement.execute();
		}
			
	
			public JSONArray getFBForm() throws JSONException {		
				String query = " SELECT * FROM " + "TABLE_FB_FIELD" + " ";
				JSONArray jsonArray = new JSONArray();
		         SQLiteDatabase db = this.getWritableDatabase();
		         Cursor cursor = db.rawQuery(query, null);
		         Log.d("TAG", "cursor.getColumnCount()= " + cursor.getColumnCount());
		         if (cursor.moveToFirst()) {
				        cursor.moveToFirst();
				            while (cursor.isAfterLast() == false) {
								JSONObject jsonEmployee = new JSONObject();
								// Every column is copied, so the objects match getCustomForm's
								// shape: ID, INPUTTYPE, FIELDNAME, VALIDATE.
								for (int i = 0; i < cursor.getColumnCount(); i++) {
									jsonEmployee.put(cursor.getColumnName(i), cursor.getString(i));
									
								}
						       jsonArray.put(jsonEmployee);
							   cursor.moveToNext();
					}      
		            }
				db.close();
				cursor.close();
				return jsonArray;
		    }
			
			public List<String> getFBData(int dropdown_id){
		        List<String> list = new ArrayList<String>();
		        // Same filter as getSpinnerData, run against the FB spinner table; the quoted id
		        // is converted by the INT column.
		        String selectQuery = "SELECT  * FROM   "+"TABLE_FB_SPINNER"+" where "+"SPINNER_ID='"+dropdown_id+"'";
		        SQLiteDatabase db = this.getReadableDatabase();
		        Cursor cursor = db.rawQuery(selectQuery, null);
		        if (cursor.moveToFirst()){
		            do{
		                // Column 2 is FIELDNAME, the option text, returned without sorting.
		                list.add(cursor.getString(2));
		            }while (cursor.moveToNext());
		        }
		        cursor.close();
		        db.close();
		        return list;
		    }
			
			
			public int getValidateFBField(int fieldId) 
			{
				SQLiteDatabase db = this.getWritableDatabase();
				String sql = "select " + "VALIDATE" + "  from " + "TABLE_FB_FIELD" + " where "
						+ "ID"+ " ='" + fieldId + "' ";  
				Cursor cursor = db.rawQuery(sql, null);
				Log.d("result_", "inside emp status from db sql -->"+sql+"--count->"+cursor.getCount());
				// 0 is the result when no FB field has this ID; with several matches the last row
				// read wins.
				int validate = 0;
				if (cursor.moveToFirst()) {
					do {
						validate = cursor.getInt(0);
						Log.d("result_", "inside database status from db -->"+validate);
					} while (cursor.moveToNext());
				}
				cursor.close();
				return validate;
			}
			
			public boolean deleteFBFieldData() {
		        SQLiteDatabase db = this.getWritableDatabase();
		        // True only when at least one FB field row was removed; an empty table gives
		        // false.
		        return db.delete("TABLE_FB_FIELD", null, null) > 0;

		       	}
			
			public boolean deleteFBSpinnerData() {
		        SQLiteDatabase db = this.getWritableDatabase();
		        // Clears all FB spinner options; like the other delete methods, it leaves the
		        // connection open.
		        return db.delete("TABLE_FB_SPINNER", null, null) > 0;

		       	}
								
}
