/*
 * Lets a guard look up earlier visits for a typed mobile number and start a repeat check-in from
 * one of them. Tapping the verify area runs LoginTask when a network is reachable. LoginTask posts
 * the stored login details, device id and typed number on a worker thread, then fills arryList and
 * the list adapter from the reply on the UI thread. A row's check-in button calls reCheckin, which
 * copies that row's fields into an Intent for RecheckInActivity. Both back paths reopen
 * MainActivity and finish this screen.
 */
package com.factory.visitors;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.factory.adapter.PreviousVisitorsAdapter;
import com.factory.bean.PreviousVisitors;
import com.main.MainActivity;
import com.valteto.MyDgFunction;
import com.valteto.SendDataToServer;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviousVisitorActivity extends Activity implements View.OnClickListener {

	private ListView lstView;

	/**
	 * Visits parsed from the last successful reply. reCheckin indexes into it by row position, and
	 * the adapter is built over this same list object.
	 */
	ArrayList<PreviousVisitors> arryList;
	private EditText edtMobile;
	private PreviousVisitorsAdapter gAdapter;
	private RelativeLayout rlVerify;
	RelativeLayout rlBack;
	int index = 0;
	ImageView imgRight;
	RelativeLayout rlMsg;
	Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fac_previous_visitors);
		init();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtMobile.getWindowToken(), 0);
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
		}
	}

	private void init() {
		lstView = (ListView) findViewById(R.id.lstView);
		// Created empty once and refilled in place by LoginTask, so any adapter built over it
		// keeps pointing at the current rows.
		arryList = new ArrayList<PreviousVisitors>();
		rlVerify = (RelativeLayout) findViewById(R.id.rlVerify);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlMsg = (RelativeLayout) findViewById(R.id.rlMsg);
		rlBack.setOnClickListener(this);
		edtMobile = (EditText) findViewById(R.id.edtMobile);

		rlVerify.setOnClickListener(this);
		imgRight = (ImageView) findViewById(R.id.imgRight);
		TextView txtTittle = (TextView) findViewById(R.id.txtTittle);
		txtTittle.setText("Previous Visitor");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlVerify:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtMobile.getWindowToken(), 0);
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, hence the null check
			// before asking its state; the search only starts when a network is up or coming up.
			boolean isConnected = activeNetwork != null
					&& activeNetwork.isConnectedOrConnecting();
			if (isConnected) {
				new LoginTask().execute();
			} else {
				toast = Toast.makeText(this,
						"Check your Internet Connection", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.id.rlBack:
			// Starts MainActivity instead of returning to the caller, then finishes so this screen
			// leaves the back stack.
			startActivity(new Intent(PreviousVisitorActivity.this,
					MainActivity.class));
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(PreviousVisitorActivity.this,
				MainActivity.class));
		finish();
	}

	/**
	 * Click handler for a row's check-in button, which is expected to carry its row position as an
	 * Integer tag. For example, a tag of 2 sends the third visit's id, name, number, vehicle,
	 * type, user id and image to RecheckInActivity.
	 */
	public void reCheckin(View v) {
		switch (v.getId()) {
		case R.id.btnCheckIn:
			Integer index = (Integer) v.getTag();
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null
					&& activeNetwork.isConnectedOrConnecting();
			if (isConnected) {
				Intent intent = new Intent(PreviousVisitorActivity.this,
						RecheckInActivity.class);
				intent.putExtra("id", arryList.get(index).id);
				intent.putExtra("visitor_name", arryList.get(index).visitior_name);
				intent.putExtra("visitor_no", arryList.get(index).visitior_no);
				intent.putExtra("vehicle_no", arryList.get(index).vehicle_no);
				intent.putExtra("visitor_type", arryList.get(index).visitor_type);
				intent.putExtra("user_id", arryList.get(index).user_id);
				intent.putExtra("image", arryList.get(index).image);
				startActivity(intent);
			} else {
				toast = Toast.makeText(this,
						"Check your Internet Connection", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		}
	}
	
	/**
	 * The dialog opens in onPreExecute, the POST runs off the UI thread in doInBackground, and
	 * onPostExecute parses the reply and closes the dialog.
	 */
	class LoginTask extends AsyncTask<String, Void, String> {
		String result, code;
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(PreviousVisitorActivity.this);
			pDialog.setTitle("Please Wait..");
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Searches the earlier visits of the typed mobile number.
				SharedPreferences sp = getSharedPreferences("logindetail", MODE_PRIVATE);
				JSONObject postParameters = new JSONObject();
				postParameters.put("username", sp.getString("username", ""));
				postParameters.put("password", sp.getString("password", ""));
				postParameters.put("factory_guard_id", sp.getString("guard_id", ""));
				postParameters.put("client_id", sp.getString("client_id", ""));
				postParameters.put("device_id", Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID));
				postParameters.put("method", "authenticate");
				postParameters.put("visitor_no", edtMobile.getText().toString());
				// Any exception leaves result null, which onPostExecute reports as a weak
				// connection.
				result = SendDataToServer.executeHttpPost(MyDgFunction.FPREV, postParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("result", "prev ID USER-above->"+result);

			// A null reply, or one containing an html tag, is treated as a failed request rather
			// than data.
			if (result != null && !result.contains("<html>")) {
				try {
					// The expected reply is a JSON array whose first object carries error_code
					// and, when that is "0", a visitorsdetails array of visits.
					JSONArray ja = new JSONArray(result);
					JSONObject jo = ja.getJSONObject(0);
					code = jo.getString("error_code");
					if (code.equals("0")) {
						JSONArray jaEvent = jo.getJSONArray("visitorsdetails");
						// Cleared before refilling, so a second search replaces the earlier
						// results instead of appending to them.
						arryList.clear();
						for (int i = 0; i < jaEvent.length(); i++) {
							PreviousVisitors info = new PreviousVisitors();
							JSONObject joEvent = jaEvent.getJSONObject(i);
							info.client_id = joEvent.getString("factory_id");
							info.visitior_name = joEvent.getString("visitor_name");
							info.visitior_no = joEvent.getString("visitor_no");
							info.visitor_type = joEvent.getString("visitor_type");
							info.user_id = joEvent.getString("factuser_id");
							info.id = joEvent.getString("id");
							info.guard_id = joEvent.getString("factory_guard_id");
							info.image = joEvent.getString("image");
							info.vehicle_no = joEvent.getString("vehicle_no");
							
							arryList.add(info);
						}
						// An empty visitorsdetails array shows the no-records message and detaches
						// any earlier adapter.
						if (arryList.size() == 0) {
							rlMsg.setVisibility(View.VISIBLE);
							lstView.setAdapter(null);
						} else {
							rlMsg.setVisibility(View.GONE);
							gAdapter = new PreviousVisitorsAdapter(
									PreviousVisitorActivity.this, arryList);
							lstView.setAdapter(gAdapter);
						}

					}

					else {
						toast = Toast.makeText(
								PreviousVisitorActivity.this,
								"Incorrect parameters.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					}

				} catch (JSONException e) {
					// Any missing key, whether error_code or one of a visit's nine fields, throws
					// JSONException and is reported as a connection message.
					e.printStackTrace();
					toast = Toast.makeText(PreviousVisitorActivity.this, " Weak Internet connection ", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				toast = Toast.makeText(PreviousVisitorActivity.this, " Weak Internet connection ", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// Every branch above falls through to here, so the dialog is closed on success and on
			// failure alike.
			pDialog.dismiss();
		}
	}

}
