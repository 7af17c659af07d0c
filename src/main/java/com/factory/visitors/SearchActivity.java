/*
 * Shows the employees stored in the local database as a list, lets the user narrow it with a
 * search box, and hands the chosen employee back to the calling activity as a result Intent.
 * onCreate loads every employee row into arrRes and builds the adapter. It then loads the deny
 * records for the visitor mobile number passed in the "mobile" extra. Typing replaces arrRes with
 * the adapter's filtered list, so the positions in onItemClick index what is currently shown.
 * Picking a denied employee shows a dialog instead of returning, and getEmpData returns the
 * adapter's checked employees as one JSON string.
 */
package com.factory.visitors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.factory.adapter.FactoryEmployeeAdapter;
import com.factory.bean.Employee;
import com.selvotia.ConstantClass;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener {
	EditText edtSearch;
	TextView txtSearch;
	RelativeLayout rlMsg, rlBack;
	FactoryEmployeeAdapter rAdapter;
	/**
	 * Backs the list positions; it holds the full list after onCreate and the latest filter result
	 * after any typing.
	 */
	ArrayList<Employee> arrRes;
	ListView lvResident;
	ImageView imgSearch;
	Cursor cursor;
	ConstantClass constant;
	SharedPreferences sp;
	Toast toast;
	private boolean denyUser;
	private String denyUser_id;
	private String denyvisitor_name;
	private String denyvisitor_no;
	private String denyclient_id;
	/**
	 * Parallel lists filled row by row in CheckDenyByUser, so index k in each describes the same
	 * deny record.
	 */
	private ArrayList<String> arrdenyUser_id;
	private ArrayList<String> arrdenyvisitor_name;
	private ArrayList<String> arrdenyvisitor_no;
	private ArrayList<String> arrdenyclient_id;
	private String mobileVisitor;
	Button btnSelectedEmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_checkin);
		Log.d("checkedda","inside search Act11111");
		init();
		
		// Keeps the display awake for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		constant = new ConstantClass(getApplicationContext());

		mobileVisitor=getIntent().getStringExtra("mobile");
		imgSearch=(ImageView)findViewById(R.id.imgSearch);
		imgSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txtSearch.setVisibility(View.GONE);
				// A first tap opens the search field and keyboard; a second tap clears any typed
				// text, hides the field and keyboard, and shows the caption again.
				if (edtSearch.isShown()) {
					if (edtSearch.getVisibility() == View.VISIBLE) {
						if (edtSearch.getText().toString().trim().length() > 0) {
							edtSearch.setText("");
							edtSearch.setVisibility(View.GONE);
							txtSearch.setVisibility(View.VISIBLE);
							InputMethodManager imm = (InputMethodManager)SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
						} else {
							edtSearch.setVisibility(View.GONE);
							txtSearch.setVisibility(View.VISIBLE);
						}
					}
				} else {
					txtSearch.setVisibility(View.GONE);
					edtSearch.setVisibility(View.VISIBLE);
					edtSearch.requestFocus();
					InputMethodManager imm = (InputMethodManager) getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
				}

			}
		});

		// The returned cursor is already on its first row, so the loop reads that row before
		// calling moveToNext and stops after getCount rows.
		cursor = constant.getFactoryEmployee();
		if (cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				Employee res = new Employee();
				res.setFname(cursor.getString(cursor.getColumnIndex("fname")));
				res.setLname(cursor.getString(cursor.getColumnIndex("lname")));
				res.setContact_no(cursor.getString(cursor.getColumnIndex("contact_no")));
				res.setAltmobile(cursor.getString(cursor.getColumnIndex("alternate_no")));
				res.setImage(cursor.getString(cursor.getColumnIndex("image")));
				res.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				res.setEmployee_id(cursor.getString(cursor.getColumnIndex("fact_staff_id")));
				arrRes.add(res);
				cursor.moveToNext();
			}
		}
		cursor.close();

		// With no rows no adapter is created, so rAdapter stays null; onTextChanged and getEmpData
		// check for that.
		if (arrRes.size() == 0) {
			rlMsg.setVisibility(View.VISIBLE);
		} else {
			rlMsg.setVisibility(View.GONE);
			rAdapter = new FactoryEmployeeAdapter(this, arrRes);
			lvResident.setAdapter(rAdapter);
		}

		CheckDenyByUser(mobileVisitor);
	}
	
	/**
	 * Collects every table_denied_user row whose visitor_no equals the given mobile. denyUser ends
	 * true only when at least one row matched, and any exception sets it false. The single deny*
	 * strings keep only the last row's values, which is what the final log prints.
	 */
	private void CheckDenyByUser(String mobile){
		denyUser=false;
		try {
			cursor = constant.getDenyUser(mobile);
			denyUser_id="";
			denyvisitor_name="";
			denyvisitor_no="";
			denyclient_id="";
			arrdenyUser_id=new ArrayList<String>();
			arrdenyvisitor_name=new ArrayList<String>();
			arrdenyvisitor_no=new ArrayList<String>();
			arrdenyclient_id=new ArrayList<String>();
			
			

			// The cursor comes back positioned on its first row, so row i is read before each
			// moveToNext.
			if (cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					denyUser_id = cursor.getString(cursor.getColumnIndex("factuser_id"));
					arrdenyUser_id.add(denyUser_id);
					denyvisitor_name = cursor.getString(cursor.getColumnIndex("visitor_name"));
					arrdenyvisitor_name.add(denyvisitor_name);
					denyvisitor_no = cursor.getString(cursor.getColumnIndex("visitor_no"));
					arrdenyvisitor_no.add(denyvisitor_no);
					// onItemClick compares an employee's id with the factuser_id entries above.
					denyclient_id = cursor.getString(cursor.getColumnIndex("fact_id"));
					arrdenyclient_id.add(denyclient_id);
					cursor.moveToNext();
				}
				
				denyUser=true;
			} else {
				denyUser=false;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			denyUser=false;
		}
		System.out.println("denuu user id....."+denyUser_id);
	
	}

	private void init() {
		sp = getSharedPreferences("logindetail", Context.MODE_PRIVATE);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		txtSearch = (TextView) findViewById(R.id.txtSearch);
		lvResident = (ListView) findViewById(R.id.lvResident);
		rlMsg = (RelativeLayout) findViewById(R.id.rlMsg);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlBack.setOnClickListener(this);
		arrRes = new ArrayList<>();
		edtSearch.addTextChangedListener(this);
		lvResident.setOnItemClickListener(this);
		TextView txtTittle = (TextView) findViewById(R.id.txtTittle);
		txtTittle.setText("Search Employee List");
		btnSelectedEmp=(Button)findViewById(R.id.btnSelectedEmp);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// no adapter exists when the employee list was empty
		if (rAdapter == null) {
			rlMsg.setVisibility(View.VISIBLE);
			return;
		}
		// The filter result becomes the list that onItemClick indexes; an empty result shows the
		// no-data message.
		arrRes = rAdapter.filter(edtSearch.getText().toString());
		if (arrRes.size() == 0) {
			rlMsg.setVisibility(View.VISIBLE);
		} else {
			rlMsg.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBack:
			super.onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends each employee in the adapter's getBox list as an object with name, contact, id and
	 * email, under the "emp_data" extra, then finishes. With no adapter or an empty box it only
	 * shows a toast and the activity stays open.
	 */
	public void getEmpData(View v){
		String s="Selected Product are :";
		if(rAdapter != null && rAdapter.getBox().size()>0){
			JSONArray jsonArray = new JSONArray();
			for(Employee p:rAdapter.getBox())
			{
				try
				{
					JSONObject jsonObject = new JSONObject();
					// First and last name are joined with one space, so "Asha" and "Rao" become
					// "Asha Rao".
					jsonObject.put("emp_name", p.fname+" "+p.lname);
					jsonObject.put("emp_contact", p.contact_no);
					jsonObject.put("emp_id", p.employee_id);
					jsonObject.put("emp_email", p.email);
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			Intent i = new Intent();
			i.putExtra("emp_data",jsonArray.toString());
			setResult(Activity.RESULT_OK, i);
			finish();
			Toast.makeText(this,"Your result->"+jsonArray, Toast.LENGTH_LONG).show();

			Log.d("checkedda","Json data-->"+jsonArray);

		}else{
			Toast.makeText(this,s+"\nPlease select at least one", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-attaches the adapter on every resume; when the list was empty this sets a null
		// adapter.
		lvResident.setAdapter(rAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("vajid","check");
		// Looks up the tapped employee's id in the factuser_id list loaded for this visitor; a
		// match means that employee denied the visitor.
		if(arrdenyUser_id.contains(arrRes.get(position).getEmployee_id())){
			
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage("Deny By :- \nName :"+arrRes.get(position).getFname()+" "+arrRes.get(position).getLname());
			builder1.setCancelable(true);
			builder1.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert11 = builder1.create();
			alert11.show();
			
		}else{
			// Returns the tapped employee's fields as extras with RESULT_OK and closes this
			// screen.
			Intent i = new Intent();
			i.putExtra("user_id", arrRes.get(position).getEmployee_id());
			i.putExtra("fname", arrRes.get(position).getFname());
			i.putExtra("lname", arrRes.get(position).getLname());
			i.putExtra("mobile", arrRes.get(position).getContact_no());
			i.putExtra("email", arrRes.get(position).getEmail());
			i.putExtra("gcm_id", arrRes.get(position).getEmail());
			setResult(Activity.RESULT_OK, i);
			finish();
			}
	}
}
