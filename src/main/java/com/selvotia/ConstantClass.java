/*
 * Wraps the SQLite database from DatabaseHelper, opening it before each operation and in most
 * methods closing it before returning. The tables it touches are attendance, factory employees,
 * factory staff, and the admin and user deny lists. Methods that return a Cursor move it to the
 * first row before returning it. Callers then walk getCount rows and close the cursor themselves.
 * Attendance rows alternate between an open check-in and a stamped check-out, and syncAttendance
 * exports the rows whose isupload is 0 as JSON.
 */
package com.selvotia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.sysafen.model.employee;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConstantClass {
	/**
	 * Set by open(); every query below reads this shared field, so open() must run first in each
	 * method.
	 */
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	Context context;
	
	public ConstantClass(Context c)
	{
		context = c;
		dbHelper = new DatabaseHelper(c);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		database.close();
	}
	
	/**
	 * An open attendance row is one whose emp_checkouttime is the empty string. With none open, a
	 * new row is inserted with the employee's own times. With one open, its check-out is set to
	 * the current time. Example: inserting with an empty check-out leaves the row open, so the
	 * next call for that employee stamps it. Inserting with a non-empty check-out leaves nothing
	 * open, so the next call inserts again.
	 */
	public void addEmployeeAttendance(employee Employee) {
		open();
		String query = "SELECT emp_id FROM emp_attendance WHERE emp_id =? AND emp_checkouttime=''" ;
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(Employee.getEmployeeMongoid()) });
		Log.d("query", "query= "+query);
		if(!cursor.moveToFirst()){
			Log.d("d","Employee.getCheckinTime( "+Employee.getCheckinTime());
			Log.d("d","Employee.getCheckoutTime( "+Employee.getCheckoutTime());
			
            ContentValues values = new ContentValues();
            values.put("emp_id", Employee.getEmployeeMongoid());
            values.put("emp_checkintime", Employee.getCheckinTime());
            values.put("emp_checkouttime", Employee.getCheckoutTime());
            values.put("isupload", Employee.getIsUpload());
            // Inserting Row
            database.insert("emp_attendance", null, values);
		}else{	
			Log.d("TAG", "updating data "+cursor.moveToFirst());
			Date date = new Date();
			String updateQuery = "UPDATE emp_attendance SET emp_checkouttime=? WHERE emp_id=? AND emp_checkouttime=''";
			Log.d("TAG", "updateQuery= "+updateQuery);
			// Timestamp.toString writes the time as yyyy-mm-dd hh:mm:ss.fffffffff in the device's
			// time zone.
			database.execSQL(updateQuery, new Object[] { new Timestamp(date.getTime()).toString(), String.valueOf(Employee.getEmployeeMongoid()) });
		}
		cursor.close();
		close();
	}
	
	/**
	 * Builds one JSON object per row with isupload 0, keyed by column name with every value read
	 * as a string. An empty table gives an empty array.
	 */
	public JSONArray syncAttendance() throws JSONException {
		open();
		String query = "SELECT * FROM emp_attendance WHERE isupload ='0'";
		JSONArray jsonArray = new JSONArray();
		Cursor cursor = database.rawQuery(query, null);
		
		
		Log.d("TAG", "cursor.getColumnCount()= "+cursor.getColumnCount());
		
		if (cursor.moveToFirst()){
			cursor.moveToFirst();
	 		
		    while (cursor.isAfterLast() == false) 
		    {
		        JSONObject jsonEmployee = new JSONObject();
		        
		        // Start from 1 to skip the primary key
			    for( int i=1 ;  i< cursor.getColumnCount(); i++ )  
			    {

			    	Log.d("d","cursor.getColumnName(i) "+cursor.getColumnName(i) + " cursor.getString(i) "+cursor.getString(i));
			    	jsonEmployee.put(cursor.getColumnName(i) , cursor.getString(i));
			     }
			    jsonArray.put(jsonEmployee);  
			    cursor.moveToNext();
		      	}
		    
		    
			 Log.d("TAG", "jsonArray "+jsonArray.length());
			 Log.d("TAG", "jsonArray "+jsonArray.toString());
			 
	  }
	  cursor.close();
	  close();
	  return jsonArray;
	}
	
	/**
	 * Removes every attendance row and reports true only when at least one row was deleted.
	 */
	public boolean employeeAttendanceDelete() {
		open();
        return database.delete("emp_attendance", null, null) > 0;
	}
	
	 public void AddEmployee(String userid,String factory_id ,String email,String fname,String lname,String contact,String alternative_no,String img,String status,String unique_id) {
		 open();
		 // The insert runs in a transaction; setTransactionSuccessful before endTransaction
		 // commits it. A failed insert returns -1 and raises nothing.
		 database.beginTransaction();
	       ContentValues values = new ContentValues();
	       values.put("fact_staff_id", userid);
	       values.put("fact_id", factory_id);
	       values.put("email", email);
	       values.put("fname", fname);
	       values.put("lname", lname);
	       values.put("contact_no", contact);
	       values.put("alternate_no", alternative_no);
	       values.put("image", img);
	       values.put("status", status);
	       values.put("unique_id", unique_id);
	       Log.d("result", "add db employee->"+values);
	       database.insert("factory_employee_details", null, values);
	       database.setTransactionSuccessful();
	       database.endTransaction();
	 	 	close();
	 }
	 
	 /**
	  * Trims ucode before matching, so ucode must not be null. Returns the status of the last
	  * matching row, or "" when none match.
	  */
	 public String getEmpStatus(String ucode){
		 open();
		String sql = "select status  from factory_employee_details where unique_id =? ";
		Cursor cursor = database.rawQuery(sql, new String[] { ucode.trim() });
		String status = "";
		Log.d("result_", "inside constant emp status from db sql -->"+sql +"--count->"+cursor.getCount());
		if (cursor.moveToFirst()) {
			 do {
				 status = cursor.getString(0) ;
				 Log.d("result_", "inside database status from Cc -->"+status);
			 }  while (cursor.moveToNext());
			 }
		cursor.close();
		close();
		return status;
	 }
	 
	 public void updateEmpflag(int status,String uniqueCode) {
		 open();
		// The int status is written into the SQL as a quoted literal, so 1 becomes status = '1';
		// only uniqueCode is a bound parameter.
		String sql_ =  " update   factory_employee_details  set status = '"+status+"' where unique_id=?";
		Log.d("result", "database-values->"+uniqueCode +"--id -->"+status +"sql -->"+sql_) ;
	 	 SQLiteStatement statement = database.compileStatement(sql_);
		statement.bindString(1, String.valueOf(uniqueCode));
		statement.execute();
		Log.d("newlog", "inside update cc-->"+sql_ +"--Count->"+sql_ );
		close();
	 }
	 
	 public void AddStaff(int staff_id,int fact_id ,String fname,String contact,String image,String address,String code,String checkin_status) {
		 open();
		 database.beginTransaction();
	       ContentValues values = new ContentValues();
	       values.put("factuser_id", staff_id);
	       values.put("fact_id", fact_id);
	       values.put("fname", fname);
	       values.put("contact_no", contact);
	       values.put("image", image);
	       values.put("address", address);
	       values.put("code", code);
	       values.put("status", checkin_status);
	       Log.d("result", "addstaff  above insert database-->"+values);
	       long ress  = database.insert("factory_stafflist", null, values);
	       Log.d("result", "addstaff database-->"+ress);
	       database.setTransactionSuccessful();
	       database.endTransaction();
	       close();
	 }

	 
	 /**
	  * Returns all staff rows sorted by fname ignoring case.
	  */
	 public Cursor getFacStaff() {
		open();
		Cursor cursor = database.query("factory_stafflist", null, null,
				null,
				null, null, "fname COLLATE NOCASE ASC ");
		cursor.moveToFirst();
		int count = cursor.getCount();
		close();
		return cursor;
	}
	 
	 public Cursor getFacStaffDetails() {
			open();
			
			String sql_ ="select factuser_id , fact_id , fname , contact_no , image , code , status  from factory_stafflist" ;
			Cursor cursor = database.rawQuery(sql_, null);
			Log.d("newlog", "inside db-->"+cursor);
			cursor.moveToFirst();
			int count = cursor.getCount();
			Log.d("newlog", "inside db-->"+cursor +"--Count->"+count );
			close();
			return cursor;
		}
	 
	 /**
	  * Updates the status of the staff rows whose factuser_id matches; the affected row count is
	  * only logged.
	  */
	 public void StatusFacStaff(String values,String id) {
		 open();
		 Log.d("result", "database-values->"+values +"--id -->"+id) ;
		 ContentValues newValues = new ContentValues();
		 newValues.put("status", values);
		 long status = database.update("factory_stafflist", newValues, "factuser_id = ? ",	new String[] { id });
		 Log.d("result", "database-values status->"+status) ;
		 close();
	 }
	 
	 public void StatusFacStaffUpdate(String values,int id) {
		 open();
		 Log.d("result", "database-values->"+values +"--id -->"+id) ;
		 // The id is placed into the SQL quoted, so 7 gives factuser_id='7', while the new status
		 // is bound as parameter 1.
		 String sql_ =  " update   factory_stafflist  set status = ? where factuser_id='"+ id +"'";
		 Log.d("result", "database-values->"+values +"--id -->"+id +"sql -->"+sql_) ;
	 	 SQLiteStatement statement = database.compileStatement(sql_);
		statement.bindString(1, String.valueOf(values));
		statement.execute();
		Log.d("newlog", "inside db-->"+sql_ +"--Count->"+sql_ );
		close();
		 close();
	 }
	 
	 /**
	  * NOCASE applies only to lname; fname sorts with the default binary collation, so "Bob" comes
	  * before "alice".
	  */
	 public Cursor getFactoryEmployee() {
		 open();
			Cursor cursor = database.query("factory_employee_details", null, null,
					null,
					null, null, "fname,lname COLLATE NOCASE ASC ");
			cursor.moveToFirst();
			int count = cursor.getCount();
			Log.d("dbhelper", "Get Resident -->"+count);
			close();
			return cursor;
		}
	 
	 /**
	  * Stores fname as visitor_name, contact as visitor_no, admin_id as fact_id and user_id as
	  * factuser_id.
	  */
	 public void addDenyAdmin(String fname, String contact, String admin_id, String user_id) {
		 open();
		 database.beginTransaction();
	       ContentValues values = new ContentValues();
	       values.put("visitor_name", fname);
	       values.put("visitor_no", contact);
	       values.put("fact_id", admin_id);
	       values.put("factuser_id", user_id);
	       Log.d("database", "insert deny admin-->"+values);
	       database.insert("table_denied_admin", null, values);
	       database.setTransactionSuccessful();
	       database.endTransaction();
	       close();
	 }
	 
	 /**
	  * Uses the same column mapping as addDenyAdmin; SearchActivity later reads factuser_id from
	  * these rows as the denying employee's id.
	  */
	 public void addDenyUser(String fname, String contact, String admin_id, String user_id) {
		 open();
		 database.beginTransaction();
	       ContentValues values = new ContentValues();
	       values.put("visitor_name", fname);
	       values.put("visitor_no", contact);
	       values.put("fact_id", admin_id);
	       values.put("factuser_id", user_id);
	       Log.d("database", "insert deny user-->"+values);
	       database.insert("table_denied_user", null, values);
	       database.setTransactionSuccessful();
	       database.endTransaction();
	       close();
	 }
	 
	/**
	 * Each Delete method empties its whole table with no filter.
	 */
	public void DeleteFactoryEmployee() {
		open();
		database.delete("factory_employee_details", null, null);
		close();
	}
	
	public void DeleteFactoryStaff() {
		open();
		database.delete("factory_stafflist", null, null);
		close();
	}
	
	public void DeleteDenyAdmin() {
		open();
		database.delete("table_denied_admin", null, null);
		close();
	}
	
	public void DeleteDenyUser() {
		open();
		database.delete("table_denied_user", null, null);
		close();
	}
	
	public Cursor getDenyAdmin(String mobile) {
		open();
		Cursor cursor = database.query(false, "table_denied_admin", null,"visitor_no = ? ",
				new String[] { mobile }, null, null, null, null);
		cursor.moveToFirst();
		int count = cursor.getCount();
		close();
		return cursor;
	}
	
	 /**
	  * Matches visitor_no exactly, so the number must be stored in the same form as the mobile
	  * passed in.
	  */
	 public Cursor getDenyUser(String mobile) {
			open();
			Cursor cursor = database.query(false, "table_denied_user", null,"visitor_no = ? ",
					new String[] { mobile }, null, null, null, null);
			cursor.moveToFirst();
			int count = cursor.getCount();
			close();
			return cursor;
		}
	 

	 /**
	  * Returns complete employee rows whose fact_staff_id equals userId, not just the name
	  * columns.
	  */
	 public Cursor getEmployeeName(String userId) {
			open();
			Cursor cursor = database.query(false, "factory_employee_details", null,"fact_staff_id = ? ",
					new String[] { userId }, null, null, null, null);
			cursor.moveToFirst();
			int count = cursor.getCount();
			close();
			return cursor;
		}

}
