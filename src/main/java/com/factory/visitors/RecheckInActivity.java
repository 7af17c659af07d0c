/*
 * Shows one earlier visit, passed in through Intent extras, for a repeat check-in and posts it to
 * the server. init fills and locks the name and number, looks up the host's name locally, and
 * checks a local deny list for the number, which sets denySociety. The host can be changed through
 * SearchActivity, and its result arrives in onActivityResult. Submit runs checkForm and, unless
 * the number is denied and only with a network up, starts RecheckinTask. RecheckinTask posts the
 * visit with a check-in timestamp and returns to MainActivity on success.
 */
package com.factory.visitors;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.main.MainActivity;
import com.selvotia.ConstantClass;
import com.valteto.MyDgFunction;
import com.valteto.RoundedImage;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecheckInActivity extends Activity implements View.OnClickListener {
	Button btnResident;
	EditText edtName, edtMobile, edtVNo;
	Button btnSubmit;
	RelativeLayout rlBack;
	private TextView txtTittle;
	String vno, name, mobile;
	protected static final int GALLERY_PICTURE = 1;
	protected int CAMERA_REQUEST = 0;
	protected boolean isUploaded = true;
	protected boolean isChosen = true;
	/**
	 * Set by CheckDenyBySociety from the local deny table; true disables the resident button and
	 * blocks submit.
	 */
	private boolean denySociety;
	String vtype;
	private String denyvisitor_no, denyclient_id, denyvisitor_name;
	Cursor cursor;
	TextView tvTime;
	Context context = this;
	Toast toast;
	/**
	 * Visit fields copied from the launching Intent in init. The request sends id, name, number
	 * and image from these, while vehicle number and type come from the form.
	 */
	private String id, visitior_name, visitior_no, vehicle_no, visitor_type,
			wings, flat_no, user_id_new, image;
	private Spinner spinner;
	private RoundedImage imgProfile;
	private ImageView imgEdit;
	ImageView imgAdd;
	private ProgressBar progressBar1;

	ImageLoader imgLoad;
	private ConstantClass constant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fac_recheckin);
		constant = new ConstantClass(context);
		imgLoad = new ImageLoader(context);
		init();
		setListeners();

		// The last item is used as the hint and hidden from the list
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item) {
			// The position equal to getCount() is the hidden hint slot, so its text is blanked and
			// the hint item is shown as hint text.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				if (position == getCount()) {
					((TextView) v.findViewById(android.R.id.text1)).setText("");
					((TextView) v.findViewById(android.R.id.text1))
							.setHint(getItem(getCount()));
				}
				return v;

			}

			@Override
			public int getCount() {
				// Hides the last added item. With six items added this returns 5, so only the five
				// real types appear in the dropdown.
				return super.getCount() - 1;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("Relatives");
		adapter.add("Business");
		adapter.add("Friends");
		adapter.add("Service");		
		adapter.add("Other");
		adapter.add("Visitor type");
		spinner = (Spinner) findViewById(R.id.spinner1);
		spinner.setAdapter(adapter);
		// Selects position 5, the hidden Visitor type entry, so the spinner starts on the hint and
		// checkForm rejects it until a real type is picked.
		spinner.setSelection(adapter.getCount());
		
	}

	private void init() {
		// Extras written by PreviousVisitorActivity.reCheckin; a missing key gives null.
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		visitior_name = intent.getStringExtra("visitor_name");
		visitior_no = intent.getStringExtra("visitor_no");
		vehicle_no = intent.getStringExtra("vehicle_no");
		visitor_type = intent.getStringExtra("visitor_type");
		user_id_new = intent.getStringExtra("user_id");
		image = intent.getStringExtra("image");
		
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		edtName = (EditText) findViewById(R.id.edtName);
		edtMobile = (EditText) findViewById(R.id.edtMobile);
		edtVNo = (EditText) findViewById(R.id.edtVNo);
		btnResident = (Button) findViewById(R.id.btnResident);
		tvTime = (TextView) findViewById(R.id.tvTime);
		imgAdd = (ImageView) findViewById(R.id.imgCamera);
		imgEdit = (ImageView) findViewById(R.id.imgEdit);

		imgProfile = (RoundedImage) findViewById(R.id.imgProfile);
		txtTittle = (TextView) findViewById(R.id.txtTittle);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		
		txtTittle.setText("Re Check In");
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setClickable(false);

		
		edtMobile.setText(visitior_no);
		edtName.setText(visitior_name);
		edtVNo.setText(vehicle_no);
		// Name and number stay fixed for a re-check-in; only the vehicle number, host and type can
		// be changed.
		edtMobile.setEnabled(false);
		edtName.setEnabled(false);
		
		// Looks up the host's first and last name locally; if no row is found, name keeps its
		// earlier value, which is null on first entry.
		cursor = constant.getEmployeeName(user_id_new);
		Log.d("recheckin", "ID USER-above->"+user_id_new);
		if (cursor.getCount() > 0) {
			String fname = cursor.getString(cursor.getColumnIndex("fname"));
			String lname = cursor.getString(cursor.getColumnIndex("lname"));
			name = fname + " " + lname;
			Log.d("recheckin", "ID USER-->"+user_id_new+"FNAME -->"+fname+"Lname-->"+lname);
		}
		cursor.close();
		
		// A user id of "0" labels the host with the name preference of the logged-in account
		// instead of an employee name.
		if(user_id_new.equals("0"))
		{
			SharedPreferences sharedPreferences = getSharedPreferences(
					"logindetail", MODE_PRIVATE);
			String username = sharedPreferences.getString("name", "");
			btnResident.setText(username);
		}
		else
		{
		btnResident.setText(name);
		}
		
		// The visit's image name is appended to the server image base path for loading.
		imgLoad.DisplayImage(MyDgFunction.IMAGE_PATH+image, imgProfile);
		
		
		// Must run after the fields are set; a deny entry for the number replaces the resident
		// label, and denySociety blocks submit in onClick.
		CheckDenyBySociety(visitior_no);
		if (denySociety) {
			btnResident.setClickable(false);
			btnResident.setEnabled(false);
			btnResident.setText("Denied By Society");
		}
	}

	private void setListeners() {
		rlBack.setOnClickListener(this);
		

		imgAdd.setOnClickListener(this);
		// The camera icon is hidden, so the request reuses the image name from the earlier visit.
		imgAdd.setVisibility(View.INVISIBLE);
		btnSubmit.setOnClickListener(this);
		btnResident.setOnClickListener(this);
		imgEdit.setOnClickListener(this);
	}

	/**
	 * Any row for the number sets denySociety, and the deny fields end up holding the last row
	 * read. Because denySociety is reset first, an exception before the rows are read leaves it
	 * false.
	 */
	private void CheckDenyBySociety(String mobile2) {
		try {
			denySociety = false;
			cursor = constant.getDenyAdmin(mobile2);
			denyvisitor_name = "";
			denyvisitor_no = "";
			denyclient_id = "";
			if (cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					denyvisitor_name = cursor.getString(cursor
							.getColumnIndex("visitor_name"));
					denyvisitor_no = cursor.getString(cursor
							.getColumnIndex("visitor_no"));
					denyclient_id = cursor.getString(cursor
							.getColumnIndex("fact_id"));
					cursor.moveToNext();
				}
				denySociety = true;

			} else {
				denySociety = false;
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// /////////////Check form for validation
	public boolean checkForm(boolean toShow) {
		boolean isValid = true;
		String errMsg = "";

		name = edtName.getText().toString();
		mobile = edtMobile.getText().toString();
		vno = edtVNo.getText().toString();

		// Name validation
		if (edtName.getText().toString().trim().equals("")) {
			errMsg += "Enter name\n";
			isValid = false;
		}
		
		// Button text of Search Resident Detail is taken to mean no host has been chosen.
		if (btnResident.getText().toString().trim()
				.equals("Search Resident Detail")) {
			isValid = false;
			errMsg += "Select resident details\n";
		}

		// The hint item Visitor type is not in this list, so a real type must be picked; the
		// accepted value goes into vtype for the request.
		if (spinner.getSelectedItem().toString().equals("Relatives")
				|| spinner.getSelectedItem().toString().equals("Business")
				|| spinner.getSelectedItem().toString().equals("Friends")
				|| spinner.getSelectedItem().toString().equals("Delivery")
				|| spinner.getSelectedItem().toString().equals("Service")
				|| spinner.getSelectedItem().toString().equals("Other")) {
			vtype = spinner.getSelectedItem().toString();
		} else {
			isValid = false;
			errMsg += "Please Select Visitor Type \n";
		}
		
		if (isChosen)
			if (!isUploaded)
				errMsg += "Wait for a moment while your image is uploading \n";
			else
				;
		else
			errMsg += " Please capture an image \n";

		
		

		if (!isValid || !isUploaded) {
			if (toShow) {
				toast = Toast.makeText(this,
						errMsg.substring(0, errMsg.length() - 2), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if (!isValid || !isUploaded) {
				return false;
			}
		}

		return isValid;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnResident:
			// Request code 10 ties the search result back to onActivityResult; the edit icon below
			// opens the same search.
			Intent i = new Intent(RecheckInActivity.this, SearchActivity.class);
			i.putExtra("mobile", edtMobile.getText().toString());
			startActivityForResult(i, 10);
			break;

		case R.id.imgEdit:
			Intent searchIntent = new Intent(RecheckInActivity.this,
					SearchActivity.class);
			searchIntent.putExtra("mobile", edtMobile.getText().toString());
			startActivityForResult(searchIntent, 10);
			break;

		case R.id.btnSubmit:
			
			if (checkForm(true)) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				boolean isConnected = activeNetwork != null
						&& activeNetwork.isConnectedOrConnecting();
				// A resident picked later with the edit icon does not lift the deny.
				if (!denySociety) {
					if (isConnected) {
						// The server URL is passed as the task's first parameter.
						new RecheckinTask().execute(MyDgFunction.FPREV);
					} else {
						toast = Toast.makeText(context,
								"Check your Internet Connection", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {
					toast = Toast.makeText(context,
							"Denied By Society", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			}
			break;
		case R.id.rlBack:
			// Finishes through the normal back handling, which returns to PreviousVisitorActivity
			// if it is still on the back stack.
			super.onBackPressed();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful search result replaces the host, so a cancelled search keeps the
		// current one. A user id of "0" here shows the org_name preference, whereas init shows
		// name.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			user_id_new = data.getStringExtra("user_id");
			Cursor cursor1 = constant.getEmployeeName(user_id_new);
			if (cursor1.getCount() > 0) {
				String fname = cursor1.getString(cursor1.getColumnIndex("fname"));
				String lname = cursor1.getString(cursor1.getColumnIndex("lname"));
				name = fname + " " + lname;
				Log.d("recheckin", "ID USER-->"+user_id_new+"FNAME -->"+fname+"Lname-->"+lname);
			}
			cursor1.close();
			
			if(user_id_new.equals("0"))
			{
				SharedPreferences sharedPreferences = getSharedPreferences(
						"logindetail", MODE_PRIVATE);
				String username = sharedPreferences.getString("org_name", "");
				btnResident.setText(username);
			}
			else
			{
			btnResident.setText(name);
			}
		
		}
	}

	class RecheckinTask extends AsyncTask<String, Void, String> {
		String result, code;
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(RecheckInActivity.this);
			pDialog.setTitle("Please wait...");
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String localUrl = params[0];
				JSONObject postParameters = new JSONObject();

				UserSessionManager usm = new UserSessionManager(
						getApplicationContext());
				// getShareDetails is read by position: 0 to 3 for username, password, guard id and
				// client id, and 7 for the device id.
				postParameters.put("username", usm.getShareDetails()[0]);
				postParameters.put("password", usm.getShareDetails()[1]);
				postParameters.put("factory_guard_id", usm.getShareDetails()[2]);
				postParameters.put("client_id", usm.getShareDetails()[3]);
				postParameters.put("device_id", usm.getShareDetails()[7]);
				postParameters.put("method", "previousvisitors");
				

				Date date = new Date();
				// Timestamp.toString formats the current local time as yyyy-mm-dd
				// hh:mm:ss.fffffffff, which is sent as check_in.
				Timestamp ts = new Timestamp(date.getTime());
				
				postParameters.put("check_in", ts.toString());

				postParameters.put("id", id);
				postParameters.put("visitor_name", visitior_name);
				postParameters.put("visitor_no", visitior_no);
				// vno and vtype are filled by checkForm, so the task is started only after it
				// passes; the vehicle number is the edited field, not the one passed in.
				postParameters.put("vehicle_no", vno);
				postParameters.put("visitor_type", vtype);
				postParameters.put("factuser_id", user_id_new);
				postParameters.put("image", image);

				Log.d("result", " rechechin send to server-->"
						+ postParameters.optString("id"));

				result = SendDataToServer.executeHttpPost(localUrl,
						postParameters);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("recheckin", "result-->" + result);
			// Same failure rule as the search screen: a null reply or an html page counts as a
			// server failure.
			if (result != null && !result.contains("<html>")) {
				try {
					JSONArray ja = new JSONArray(result);
					JSONObject jo = ja.getJSONObject(0);
					code = jo.getString("error_code");

					// On error_code "0" the screen finishes and MainActivity starts with
					// FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing
					// MainActivity in the task.
					if (code.equals("0")) {
						
						finish();
							
							toast = Toast.makeText(
									context,
									"Successfully Checked In.",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							Intent i = new Intent(RecheckInActivity.this,
									MainActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);

							finish();
							
					} else {
						toast = Toast.makeText(context,
								"Check In Failed.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (Exception e) {
					// A parse error is only logged and no toast is shown, but the dialog is still
					// dismissed below.
					e.printStackTrace();
				}

			} else {
				toast = Toast.makeText(context,
						"Check In Failed.Server Failed.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			pDialog.dismiss();

		}

	}

	/**
	 * Posts the toast to the UI thread, so this can be called from a worker thread.
	 */
	void showError(final String err) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				toast = Toast.makeText(RecheckInActivity.this, err, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
}
