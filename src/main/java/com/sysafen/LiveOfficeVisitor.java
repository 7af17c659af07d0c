/*
 * Shows the visitors and deliveries currently in the office, fetched from the server, and lets the
 * user search them and check one out. onCreate wires the views through init, then starts
 * ShowLiveVisitorAsync. That task posts the session details, rebuilds visitorsList from the two
 * arrays in the response, and binds a LiveOfficeAdapter to the list. Typing in the search field
 * hands the text to the adapter's filter. A checkout button's JSON tag drives checkinVisitor,
 * which restarts this activity on success so the list is fetched again. Both back routes open
 * MainActivity and finish this screen.
 */
package com.sysafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.main.MainActivity;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.adapters.LiveOfficeAdapter;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.commonlibrary.fonts;
import com.sysafen.commonlibrary.progressDialog;
import com.pelravex.digitalgorkha.signwithdg.R;
import com.valdatro.VisitorBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveOfficeVisitor extends Activity {
	String device_id;
	ImageView imgBack;
	TextView tvBack,txtSearch;
	String headerTitle = "Live Visitor";
	ListView listview;
	TextView tvNoLiveVisitor;
	LiveOfficeAdapter officeAdapter;
	UserSessionManager userSessionManager;
	/**
	 * Rebuilt on each successful fetch and handed to the adapter. While searching, it is replaced
	 * by whatever the adapter's filter returns.
	 */
	ArrayList<VisitorBean> visitorsList;
	/**
	 * Grows by every fetched entry and is never cleared in this class. Only its size is used, to
	 * choose between the empty message and the list.
	 */
	ArrayList<VisitorBean>  cacheVisitor = new ArrayList<VisitorBean>();
	ImageView imgSearch;
	EditText edtSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_live_visitor);
		userSessionManager = new UserSessionManager(getApplicationContext());
		visitorsList = new ArrayList<VisitorBean>();
		device_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// get visitor from server
		init();
		// Must run after init, because onPostExecute writes to tvNoLiveVisitor and listview, which
		// init looks up.
		new ShowLiveVisitorAsync().execute(NetworkLayer.GET_LIVE_VISITOR);
		imgSearch = (ImageView) findViewById(R.id.imgSearch); 
		imgSearch.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				txtSearch.setVisibility(View.GONE);
				// Toggles the search UI. If the field is on screen it is hidden and the label
				// comes back, and the text and keyboard are also cleared when it held anything.
				// Otherwise the field is shown, focused and the keyboard requested. isShown is
				// also false when an ancestor view is hidden.
				if (edtSearch.isShown()) 
				{
					if (edtSearch.getVisibility() == View.VISIBLE) 
					{
						if (edtSearch.getText().toString().trim().length() > 0) 
						{
							// Setting empty text fires the TextWatcher, so the filter runs again
							// with an empty query before the field is hidden.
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
					InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
				}
			}

			
		});
	}

	private void init() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvBack = (TextView) findViewById(R.id.txtTittle);
		tvNoLiveVisitor = (TextView) findViewById(R.id.txtNoLiveVisitor);
		listview = (ListView) findViewById(R.id.lvLive);
		edtSearch=(EditText)findViewById(R.id.edtSearch);
		txtSearch=(TextView)findViewById(R.id.txtSearch);
		tvBack.setText(getResources().getString(R.string.LIVE_VISITOR));
		tvBack.setTypeface(fonts.fontHeaderText(getApplicationContext()));
		tvNoLiveVisitor.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		txtSearch.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(LiveOfficeVisitor.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		});
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				Log.d("newlog", ("user search-->"+edtSearch.getText().toString()));
				try{
					// officeAdapter is only created once a fetch returns at least one entry.
					// Typing before that throws here, and the exception is printed and ignored,
					// leaving visitorsList unchanged.
					visitorsList=officeAdapter.filter(s.toString());
				}catch (Exception e) { 
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	// checkoutVisitor
	public void CheckoutVisitor(View v) {
		// Acts only on views whose id is btnCheckout. Their tag must be a JSON string with
		// visitor_type and _id.
		boolean isConnected = false;
		switch (v.getId()) {
		case R.id.btnCheckout:
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// A network counts as usable while it is still connecting, not only once it is fully
			// connected.
			isConnected = activeNetwork != null
					&& activeNetwork.isConnectedOrConnecting();
			if (isConnected) {
				try {
					JSONObject jsonObject = new JSONObject(v.getTag().toString());
					// Any visitor_type other than "live" is sent as a delivery checkout. For
					// example, "courier" goes out with type "delivery".
					if (jsonObject.getString("visitor_type").equals("live")) {
						new checkinVisitor().execute(
								NetworkLayer.CHECK_OUT_LIVE_VISITOR, jsonObject.getString("_id"), "live");
					}else{
						new checkinVisitor().execute(
								NetworkLayer.CHECK_OUT_LIVE_VISITOR, jsonObject.getString("_id"), "delivery");
					}
				} catch (JSONException e) {
					// A tag that is not valid JSON, or lacks a key, is printed and no request is
					// sent.
					e.printStackTrace();
				}
			} else {
				// toast
				NetworkLayer.toastInCenter(this, getResources().getString(R.string.CHECK_INTERNET_CONNECTION), true);
			}
			break;
		}
	}
	/**
	 * Posts a checkout request. params[0] is the URL, params[1] the visitor or delivery id, and
	 * params[2] is "live" or "delivery".
	 */
	private class checkinVisitor extends AsyncTask<String, Void, String> {
		String result = "";

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject postParameters = new JSONObject();
				// Session values are read by fixed positions in the array from getShareDetails (0,
				// 1, 3, 4 and 7), each under the key it is put with.
				postParameters.put("username", userSessionManager.getShareDetails()[0]);
				postParameters.put("password", userSessionManager.getShareDetails()[1]);
				postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
				postParameters.put("office_name", userSessionManager.getShareDetails()[4]);
				postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
				postParameters.put("method", "live_visitor");
				Date date = new Date();
				Timestamp ts = new Timestamp(date.getTime());
				postParameters.put("date", ts.toString());
				// For "live", the id goes under visitor_id and the method stays live_visitor.
				// Otherwise the id goes under delivery_id, and method is replaced with
				// checkout_delivery.
				if (params[2].equals("live")) {
					postParameters.put("visitor_id", params[1]);
					postParameters.put("method", "live_visitor");
				}else{
					postParameters.put("delivery_id", params[1]);
					postParameters.put("method", "checkout_delivery");
				}
				Log.d("d", "parameters " + postParameters.names());
				// If anything above throws, result stays "". onPostExecute then fails to parse it
				// as a JSON array and shows the generic error toast.
				result = SendDataToServer.executeHttpPost(params[0],
						postParameters);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject json;
			try {
				// The response must be a JSON array whose first object holds error_code as a
				// number in string form.
				json = new JSONArray(result).getJSONObject(0);
				switch (Integer.parseInt(json.getString("error_code"))) {
				case 0:
					NetworkLayer.toastInCenter(LiveOfficeVisitor.this, getResources().getString(R.string.CHECKOUT_SUCCESS), false);
					// Restarting this activity re-runs the fetch, so the checked-out entry
					// disappears from the list.
					startActivity(new Intent(LiveOfficeVisitor.this,
							LiveOfficeVisitor.class));
					finish();
					break;

				case 1:
					// Error code 1 shows the raw code, "1", rather than a message string.
					Toast.makeText(getApplicationContext(),
							json.getString("error_code"), Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}

			} catch (JSONException e) {
				NetworkLayer.toastInCenter(LiveOfficeVisitor.this, getResources().getString(R.string.SOME_ERROR_OCCURE), true);
			}
		}
	}

	// AsyncTask to get Live Visitors
	class ShowLiveVisitorAsync extends AsyncTask<String, Void, String> {
		String result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Called here with true, then with false at the end of onPostExecute. That line is
			// reached after success, after an unknown code, and after the catch-all error path.
			new progressDialog(LiveOfficeVisitor.this, true);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject postParameters = new JSONObject();
				postParameters.put("username", userSessionManager.getShareDetails()[0]);
				postParameters.put("password", userSessionManager.getShareDetails()[1]);
				postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
				postParameters.put("office_name", userSessionManager.getShareDetails()[4]);				
				postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
				postParameters.put("method", "live_visitor");
				Date date = new Date();
				Timestamp ts = new Timestamp(date.getTime());
				postParameters.put("date", ts.toString());
				Log.d("result", "params inside live office -->" + postParameters.names());	
				result = SendDataToServer
						.executeHttpPost(params[0], postParameters);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonRootObject = null;
			try {
				Log.d("d", "result " + result.toString());
				jsonRootObject = new JSONArray(result).getJSONObject(0);
				Log.d("d", "resp " + jsonRootObject.toString());
				switch (Integer.parseInt(jsonRootObject.getString("error_code"))) {
				case 1:
					Log.d("result", "result inside case 1 ");
					Toast.makeText(LiveOfficeVisitor.this, getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_SHORT).show();
					break;
				case 0:
					// Both arrays must be present when the code is 0. A missing key throws
					// JSONException, which ends in the error toast below.
					JSONArray liveVisitorData = jsonRootObject.getJSONArray("visitor_details");
					JSONArray deliveryVisitorData = jsonRootObject.getJSONArray("deliver_details");
					
					JSONObject jsonObject;
					// Cleared first, so a repeat fetch does not duplicate entries. Live visitors
					// are added before deliveries; two live and one delivery give a three-item
					// list in that order.
					visitorsList.clear();
					VisitorBean Visitor; //contents structure
					Log.d("result", "result inside case 0 ");
					for (int i = 0; i < liveVisitorData.length(); i++) {
						jsonObject = liveVisitorData.getJSONObject(i);
						Visitor = new VisitorBean();
						Visitor.visitor_name = jsonObject.getString("name");
						Visitor.visitor_mobile = jsonObject.getString("contact_no");
						Visitor.visitor_image = jsonObject.getString("imagename");
						Visitor.visitor_id = jsonObject.getString("visitor_id");
						Visitor.visitor_purpose = jsonObject.getString("purpose");
						Visitor.visitor_type = "live";
						Log.d("result", "result add "+jsonObject.getString("name")+  "-Image-->" + jsonObject.getString("imagename"));
						visitorsList.add(Visitor);
					}
					
					for (int i = 0; i < deliveryVisitorData.length(); i++) {
						jsonObject = deliveryVisitorData.getJSONObject(i);
						Visitor = new VisitorBean();
						Visitor.visitor_name = jsonObject.getString("name");
						// A mobile that comes back as the text "null" is stored as an empty
						// string.
						Visitor.visitor_mobile = (jsonObject.getString("mobile").equals("null")) ? "" : jsonObject.getString("mobile");
						Visitor.visitor_image = jsonObject.getString("imagename");
						Visitor.visitor_id = jsonObject.getString("delivery_id");
						Visitor.visitor_purpose = jsonObject.getString("deliveryType");
						Visitor.visitor_type = "delivery";
						visitorsList.add(Visitor);
					}
					
					cacheVisitor.addAll(visitorsList);
					// Example: a response with empty visitor_details and deliver_details on the
					// first fetch leaves cacheVisitor empty, so the message shows and no adapter
					// is set.
					if (cacheVisitor.size() == 0) {
						tvNoLiveVisitor.setVisibility(View.VISIBLE);
					} else {
						tvNoLiveVisitor.setVisibility(View.GONE);
						// A new adapter over visitorsList is created on every fetch that has
						// entries.
						officeAdapter= new LiveOfficeAdapter(LiveOfficeVisitor.this,visitorsList);							
						listview.setAdapter(officeAdapter);
						officeAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(LiveOfficeVisitor.this, getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_SHORT).show();
			}
			new progressDialog(LiveOfficeVisitor.this, false);
		}
	}
	/**
	 * Back always opens MainActivity and finishes this screen, instead of returning to whichever
	 * screen came before.
	 */
	public void onBackPressed() {
		Intent in = new Intent(LiveOfficeVisitor.this,MainActivity.class);
		startActivity(in);
		finish();
	}
}
