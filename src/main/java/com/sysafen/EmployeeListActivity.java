/*
 * Shows the employees stored in the local database as a searchable list and returns the one the
 * user taps to the calling activity as its result. onCreate reads an optional visitor_mobile
 * extra, then initalizeEmployeeList loads each cursor row into emp_core_arraylist and copies the
 * rows into cache_emp_arraylist. The search box rebuilds emp_core_arraylist from that cache.
 * Listadapter renders emp_core_arraylist directly, so the click handler's positions index the same
 * list the user sees. A tap shows a toast when the visitor was denied by that employee; otherwise
 * the employee's fields go back in the result intent.
 */
package com.sysafen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sysafen.commonlibrary.MyDBHandler;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.commonlibrary.fonts;
import com.sysafen.model.employee;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class EmployeeListActivity extends Activity {

	public ListView listviewEmployee;

	/**
	 * The list currently shown; the adapter and the click handler both index into it, and the
	 * search handler clears and refills it in place.
	 */
	ArrayList<employee> emp_core_arraylist = new ArrayList<employee>();
	/**
	 * Full copy of the loaded employees, filled once after the cursor is read; each search filters
	 * from here so earlier filters never shrink the pool.
	 */
	ArrayList<employee> cache_emp_arraylist = new ArrayList<employee>();

	ImageView imgback;
	TextView tvBack;
	TextView tvNoEmployee;

	EditText etSearch;

	MyDBHandler dbHandler = new MyDBHandler(EmployeeListActivity.this, null,null, 1);
	Cursor mCursor;
	/**
	 * Stays empty when no visitor_mobile extra was passed, which makes the click handler skip the
	 * denial check.
	 */
	String visitor_mobile = "";

	ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_employee_list);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String tmp_visitor_mobile = bundle.getString("visitor_mobile", null);

			if(tmp_visitor_mobile != null)
			{
				visitor_mobile= bundle.getString("visitor_mobile");
			}
		}


		initalizeEmployeeList();

	}

	private void initalizeEmployeeList() {

		tvBack = (TextView) findViewById(R.id.txtTittle);
		imgback = (ImageView) findViewById(R.id.imgBack);
		tvNoEmployee = (TextView) findViewById(R.id.textViewNoEmployee);
		listviewEmployee = (ListView) findViewById(R.id.listViewEmployee);

		listviewEmployee.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

		etSearch = (EditText) findViewById(R.id.editTextSearch);
		etSearch.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start,int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				// An empty query restores the full cached list instead of matching every row
				// against an empty string.
				if(s.toString().length() == 0)
				{
					emp_core_arraylist.clear();
					emp_core_arraylist.addAll(cache_emp_arraylist);
				}
				else
				{
					emp_core_arraylist.clear();

					String textToSearch = s.toString();

					for(employee e : cache_emp_arraylist)
					{
						Log.d("boolean", "e.getEmployeeName() "+e._name+" iscontains "+e._name.contains(s.toString()));
						// The name match ignores case, but the mobile match is a plain substring
						// test; for example "ram" matches "Ram Kumar", and "987" matches any
						// mobile containing those digits.
						if(e._name.toLowerCase().contains(textToSearch.toLowerCase()) || e._mobile.contains(textToSearch))
						{
							emp_core_arraylist.add(e);
						}
					}

				}
				// A fresh adapter is set after each change so the list redraws from the refilled
				// emp_core_arraylist.
				adapter = new Listadapter();
				listviewEmployee.setAdapter(adapter);

			}



		});



		tvBack.setText(getResources().getString(R.string.EMPLOYEE_LIST));
		tvBack.setTypeface(fonts.fontHeaderText(getApplicationContext()));
		imgback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// The cursor is walked from first to after-last, one employee per row, and is closed once
		// all rows are read.
		mCursor = dbHandler.fetchAllEmployees();
		if (mCursor.getCount() > 0 ) {
			mCursor.moveToFirst();
			Log.d("mCursor","mCursor "+mCursor.isAfterLast());
			while (mCursor.isAfterLast() == false) {
				Log.d("mCursor", "name = "+mCursor.getString(mCursor.getColumnIndexOrThrow("name")));

				employee EmployeeData= new employee();
				EmployeeData._employeemongoid=mCursor.getString(mCursor.getColumnIndexOrThrow("emp_mongoid"));
		       	EmployeeData._name=mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
		       	EmployeeData._mobile=mCursor.getString(mCursor.getColumnIndexOrThrow("mobile"));
		       	EmployeeData._designation=mCursor.getString(mCursor.getColumnIndexOrThrow("designation"));
		       	EmployeeData.emp_email=mCursor.getString(mCursor.getColumnIndexOrThrow("email"));
		       	EmployeeData.emp_gcm_id=mCursor.getString(mCursor.getColumnIndexOrThrow("gcm_id"));


		       	 Log.d("emp_core_arraylist",""+emp_core_arraylist);
		       	 Log.d("emp_core_arraylist",""+EmployeeData);
		       	emp_core_arraylist.add(EmployeeData);

				mCursor.moveToNext();
			}
			// The cache is filled only when rows exist; with an empty table both lists stay empty
			// and the no-employee text is shown.
			cache_emp_arraylist.addAll(emp_core_arraylist);
		}
		else
		{
			Log.d("do nothing","do nothing");
		}
		mCursor.close();
		Log.d("s","size "+emp_core_arraylist.size());


		if (emp_core_arraylist.size() == 0)
		{
			listviewEmployee.setVisibility(View.GONE);
			tvNoEmployee.setVisibility(View.VISIBLE);
		}
		else
		{
			tvNoEmployee.setVisibility(View.GONE);
			listviewEmployee.setVisibility(View.VISIBLE);
			adapter = new Listadapter();

			listviewEmployee.setAdapter(adapter);

			listviewEmployee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Log.d("result","!visitor_mobile "+(!visitor_mobile.equals("")));
					Log.d("result", "visitor_mobile= "+visitor_mobile);

					// position comes from the filtered list, so it selects the employee actually
					// displayed at that row. The denial lookup runs only when a visitor mobile was
					// supplied.
					if(!visitor_mobile.equals("") && dbHandler.isEmployeeDenied(visitor_mobile, Integer.parseInt(emp_core_arraylist.get(position)._employeemongoid)))
					{
						NetworkLayer.toastInCenter(EmployeeListActivity.this, getResources().getString(R.string.VISITOR_DENIED_BY_EMPLOYEE), true);
					}
					else
					{
						//return the selected employee to the calling activity
						Intent intent = new Intent();
						intent.putExtra("empName", emp_core_arraylist.get(position)._name);
						intent.putExtra("mongoId", emp_core_arraylist.get(position)._employeemongoid);
						intent.putExtra("mobile", emp_core_arraylist.get(position)._mobile);
						intent.putExtra("email", emp_core_arraylist.get(position).emp_email);
						intent.putExtra("gcm_id", emp_core_arraylist.get(position).emp_gcm_id);

						// RESULT_OK with these extras is what the caller receives; leaving via the
						// back image finishes without setting a result.
						setResult(RESULT_OK, intent);
						finish();
					}




				}
			});
		}



	}

	public class Listadapter extends ArrayAdapter<employee> {

		/**
		 * Backed by emp_core_arraylist itself, so changes the search handler makes to that list
		 * are what this adapter shows.
		 */
		Listadapter() {
			super(EmployeeListActivity.this, android.R.layout.simple_list_item_1,
					emp_core_arraylist );
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			View row = convertView;


			// Rows are inflated only when no recycled view is offered; recycled rows reuse the
			// holder stored in their tag.
			if(convertView == null)
			{
				row = getLayoutInflater().inflate(R.layout.activity_office_employeelisttemplate, null);
				holder = new ViewHolder(row);
				// This tag is set after the ViewHolder constructor returns, replacing the tag that
				// constructor sets, so the cast in the else branch finds a ViewHolder.
				row.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) row.getTag();
			}

			// Every call rebinds the row's text, because a recycled row still holds the previous
			// employee's values.
			holder.populateFrom(emp_core_arraylist.get(position));
			return(row);
		}


		private class ViewHolder {
			public TextView tvEmpName, tvEmpMobile, tvEmpDesignation;
			public Button btnSelect;
			CheckBox chkbx;

			ViewHolder(View row)
			{
				tvEmpName=(TextView)row.findViewById(R.id.textViewName);
				tvEmpMobile=(TextView)row.findViewById(R.id.textViewMobile);
				tvEmpDesignation=(TextView)row.findViewById(R.id.textViewDesignation);
				btnSelect=(Button)row.findViewById(R.id.buttonSelectEmployee);
				chkbx=(CheckBox)row.findViewById(R.id.chkbxEmp);




				JSONObject objectGroup = new JSONObject();
				try {
					objectGroup.put("empName", "yo");
					objectGroup.put("mongoId", "gg");
					objectGroup.put("mobile", "kk");
					objectGroup.put("designation", "hh");
					Log.d("tag","tag set "+objectGroup.toString());
					row.setTag(objectGroup);

				} catch (JSONException e) {
					e.printStackTrace();
				}


			}



			void populateFrom(employee emp) {
				String emp_name = emp.getEmployeeName();
				// The masking below keeps the first two characters and everything from index 7 on,
				// so "9876543210" becomes "98xxxxx210"; it assumes the mobile has at least 7
				// characters.
				String emp_mobile = emp.getEmployeeMobile();

				// mask the middle digits of the mobile number
				emp_mobile = emp_mobile.substring(0, 2)+"xxxxx"+emp_mobile.substring(7);
				Log.d("emp_mobile", "emp_mobile "+emp_mobile);
				String emp_designation = emp.getEmployeeDesignation();

				tvEmpName.setText(emp_name);
				tvEmpMobile.setText(emp_mobile);
				tvEmpDesignation.setText(emp_designation);

				// Fonts are applied on each bind rather than once in the holder constructor.
				tvEmpName.setTypeface(fonts.fontUbuntuBold(getApplicationContext()));
				tvEmpMobile.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
				tvEmpDesignation.setTypeface(fonts.fontPrintClearly(getApplicationContext()));

				btnSelect.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
				btnSelect.setTypeface(fonts.fontPrintClearly(getApplicationContext()));


			}
		}

	}
}
