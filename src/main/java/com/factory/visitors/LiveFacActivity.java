/*
 * Lists a factory's live visitors and checks them out. LiveUser is one task that serves two
 * requests, chosen by its second argument. "live" fetches the live_details list into arstlstUser
 * and binds a LiveAdapter; "checkout" posts a visitor id and, on success, starts a new "live"
 * fetch so the list reloads. Credentials come from UserSessionManager. CheckoutLive reads the id
 * from arstlstUser using the Integer tag on the tapped button, and typing in the search box
 * replaces arstlstUser with the adapter's filter result.
 */
package com.factory.visitors;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.factory.adapter.LiveAdapter;
import com.factory.bean.UserInfo;
import com.main.MainActivity;
import com.valteto.MyDgFunction;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveFacActivity extends Activity implements OnClickListener {

	ImageView imgSearch;
	ListView lvLive;
	LiveAdapter lAdapter;
	RelativeLayout rlBack, rlMsg;
	Toast toast;
	TextView txtSearch;
	/**
	 * The list CheckoutLive indexes by button tag. It is refilled by a "live" fetch and replaced
	 * by each search.
	 */
	ArrayList<UserInfo> arstlstUser;
	private TextView txtTittle, txtNoLiveVisitor;
	EditText edtSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fac_live);
		arstlstUser = new ArrayList<UserInfo>();
		init();
		setListeners();
		// Starts the first load; the live type needs no third argument.
		new LiveUser().execute(MyDgFunction.FLIVE, "live");
		imgSearch = (ImageView) findViewById(R.id.imgSearch);

		// Toggles the search box the same way as on the expected-visitors screen: it is hidden and
		// cleared when showing, or shown with the keyboard when hidden.
		imgSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				txtSearch.setVisibility(View.GONE);
				if (edtSearch.isShown()) {

					if (edtSearch.getVisibility() == View.VISIBLE) {
						if (edtSearch.getText().toString().trim().length() > 0) {

							// Clearing the text fires the text watcher with an empty query before
							// the box is hidden.
							edtSearch.setText("");
							edtSearch.setVisibility(View.GONE);
							txtSearch.setVisibility(View.VISIBLE);
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
	}

	private void init() {
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlMsg = (RelativeLayout) findViewById(R.id.rlMsg);
		lvLive = (ListView) findViewById(R.id.lvLive);
		txtTittle = (TextView) findViewById(R.id.txtTittle);
		txtTittle.setText("Live Visitors");
		Typeface tfb = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-B.ttf");
		txtTittle.setTypeface(tfb);

		txtSearch = (TextView) findViewById(R.id.txtSearch);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		txtNoLiveVisitor = (TextView) findViewById(R.id.txtNoLiveVisitor);

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("newlog", "user search-->" + s.toString());
				try {
					// Before the first load finishes, lAdapter is null, so the call throws and the
					// exception is only printed, leaving arstlstUser unchanged.
					arstlstUser = lAdapter.filter(s.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
		
	/**
	 * Handles a tap on a row's checkout button. Any other view id is ignored.
	 */
	public void CheckoutLive(View v){
		
		if (v.getId()==R.id.btnCheckout) {
			
			Integer index = (Integer) v.getTag();
			
			boolean isConnected = false;
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
				isConnected = true;
			}
			if (isConnected) {
					// The third argument is the visitor id sent with the checkout request. For
					// example, tag 2 sends the id of arstlstUser's third entry.
					new LiveUser().execute(MyDgFunction.FLIVE, "checkout",arstlstUser.get(index).id);		
				
			} else {
				toast = Toast.makeText(LiveFacActivity.this,
						"Check your Internet Connection", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}



	/**
	 * Runs either the live-list request or a checkout, depending on params[1], and keeps that type
	 * so onPostExecute can branch on it.
	 */
	class LiveUser extends AsyncTask<String, Void, String> {

		String code;
		ProgressDialog pDialog;
		String result,type;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog before sending http request
			pDialog = new ProgressDialog(LiveFacActivity.this);
			pDialog.setTitle("Please wait...");
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			
			try {
				// params[0] is the endpoint URL and params[1] is "live" or "checkout"; params[2],
				// the visitor id, is read only for checkout.
				String str_url = params[0];
				type = params[1];
				UserSessionManager session = new UserSessionManager(getApplicationContext());
				JSONObject nameValuePairs = new JSONObject();
				// The session fields are read by position: indexes 0–4 hold the credentials and
				// name, and index 7 holds the device id.
				nameValuePairs.put("username", session.getShareDetails()[0]);
				nameValuePairs.put("password", session.getShareDetails()[1]);
				nameValuePairs.put("factory_guard_id", session.getShareDetails()[2]);
				nameValuePairs.put("factory_id", session.getShareDetails()[3]);
				nameValuePairs.put("name", session.getShareDetails()[4]);
				nameValuePairs.put("device_id", session.getShareDetails()[7]);

				// The method value set here is replaced below for both types, because put
				// overwrites an existing key.
				nameValuePairs.put("method", "checkin");
				
				Date date= new Date();
				nameValuePairs.put("check_in", new Timestamp(date.getTime()).toString() );
				
				if (type.equals("live")) {
					nameValuePairs.put("method", "authenticate");
				}else {
					// For a checkout, check_in and check_out carry the same device time.
					nameValuePairs.put("method", "checkout");
					nameValuePairs.put("check_out", new Timestamp(date.getTime()).toString() );		
					nameValuePairs.put("id", params[2]);		
				}
				
				result = SendDataToServer.executeHttpPost(str_url, nameValuePairs);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A null reply, or one containing "<html>", is reported as a weak connection.
			if (result != null && !result.contains("<html>")) {
				try {
					JSONObject jo = new JSONArray(result).getJSONObject(0);

					Log.d("newloglive", "check out-->" + result);
					code = jo.getString("error_code");
					if (code.equals("0")) {
						
						// Only the live reply is parsed into rows; a successful checkout instead
						// triggers a reload.
						if (type.equals("live")) {
							JSONArray ja = jo.getJSONArray("live_details");
							arstlstUser.clear();
							for (int i = 0; i < ja.length(); i++) {
								UserInfo info = new UserInfo();
								JSONObject jobj = ja.getJSONObject(i);
								info.visitor_name = jobj.getString("visitor_name");
								info.visitor_no = jobj.getString("visitor_no");
								info.id = jobj.getString("id");
								info.image = jobj.getString("image");
								info.v_type = jobj.getString("visitor_type");
								arstlstUser.add(info);
							}
							// An empty live_details array shows the no-live-visitor text.
							if (arstlstUser.size() == 0) {
								txtNoLiveVisitor.setVisibility(View.VISIBLE);
							} else {
								txtNoLiveVisitor.setVisibility(View.GONE);
							}
							// The adapter is rebuilt here, and this is the only place lAdapter is
							// assigned, which the search filter needs.
							lAdapter = new LiveAdapter(LiveFacActivity.this, arstlstUser);
							lvLive.setAdapter(lAdapter);
						} else {
							
							// The list is emptied before the reload, so its old positions cannot
							// be used while the new fetch runs.
							arstlstUser.clear();
							
							boolean isConnected = false;
							ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
							if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
								isConnected = true;
							}
							if (isConnected) {
									// The chained fetch shows its own progress dialog; this task's
									// dialog is dismissed below.
									new LiveUser().execute(MyDgFunction.FLIVE, "live");		
								
							} else {
								toast = Toast.makeText(LiveFacActivity.this,
										"Check your Internet Connection", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					} else {
						// Any error_code other than "0" gets the same weak-connection toast.
						toast = Toast.makeText(LiveFacActivity.this ,
								"You are getting weak Internet connection ", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (Exception e1) {
					// Parse failures and missing keys also end in the weak-connection toast.
					e1.printStackTrace();
					toast = Toast.makeText(LiveFacActivity.this ,
							"You are getting weak Internet connection ", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				toast = Toast.makeText(LiveFacActivity.this ,
						"You are getting weak Internet connection ", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			// Every exception is caught above, so the dialog is dismissed on every path.
			pDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBack:
			// The back bar opens MainActivity and finishes this screen, the same as the system
			// back button.
			final Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		final Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}

	private void setListeners() {
		rlBack.setOnClickListener(this);
	}

}
