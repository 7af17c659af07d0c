/*
 * Shows the guests of one event, whose id arrives as the "event_id" intent extra, and lets a tap
 * on a row check that guest in or out. Three inner AsyncTasks do the network work and share the
 * activity's fields. EventTask posts the session credentials and the event id, then, back on the
 * UI thread, refills arrEvent and installs a fresh GuestAdapter. GuestCheckinTask and
 * GuestCheckoutTask post one guest id and, when the reply's error_code is "0", start a new
 * EventTask so the list shows the server's state. Each request starts only after a connectivity
 * check and otherwise a centered toast is shown, while a search field toggled by an icon filters
 * the loaded list through the adapter as the text changes.
 */
package com.sysafen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.adapters.GuestAdapter;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.model.UserInfo;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	RelativeLayout rlBack,rlMsg;
	ListView lvEvent;
	private TextView txtTittle;
	Toast toast;
	UserSessionManager userSessionManager;
	/**
	 * Rows that list positions refer to. EventTask refills it in place, and typing in the search
	 * field replaces it with the adapter's filtered result, so clicks index whichever list is
	 * current.
	 */
	ArrayList<UserInfo> arrEvent;
	GuestAdapter gAdapter;
	/**
	 * Read once in onCreate and reused by every EventTask, including the reload after a check-in
	 * or check-out.
	 */
	private String event_id;
	ImageView imgGuestSearch;
	EditText edtGuestSearch;
	TextView txtGuestSearch;
	String guard_id;
	String wing_id;
	String client_id ;
	String fname;
	String lname;
	String contact_no;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guest_list);
		// Must be read before init(), because init() immediately starts an EventTask with this id;
		// a missing extra leaves it null.
		event_id=getIntent().getStringExtra("event_id");
		// Created before init(), whose EventTask reads the credentials from it on the background
		// thread.
		userSessionManager=new UserSessionManager(getApplicationContext());
		init();
		setListeners();
		
		imgGuestSearch = (ImageView) findViewById(R.id.imgGuestSearch);

		// Toggles between the search label and the search field. When the field is showing, a
		// non-empty query is cleared and the keyboard hidden, while an empty one just swaps back
		// to the label. When the field is hidden, it is shown and focused and the keyboard is
		// requested.
		imgGuestSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txtGuestSearch.setVisibility(View.GONE);
				// isShown also requires every ancestor to be visible, while the inner check looks
				// at the field alone.
				if(edtGuestSearch.isShown()){
					if (edtGuestSearch.getVisibility() == View.VISIBLE) {
						if (edtGuestSearch.getText().toString().trim().length() > 0) {
							// Clearing fires onTextChanged, which re-filters with an empty query
							// once the adapter exists, before the field is hidden.
							edtGuestSearch.setText("");
							
							edtGuestSearch.setVisibility(View.GONE);
							txtGuestSearch.setVisibility(View.VISIBLE);
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edtGuestSearch.getWindowToken(), 0);
						}
						else {
							edtGuestSearch.setVisibility(View.GONE);
							txtGuestSearch.setVisibility(View.VISIBLE);
						}
					}
				}
				else {
						
						txtGuestSearch.setVisibility(View.GONE);
						edtGuestSearch.setVisibility(View.VISIBLE);
						
						// Focus comes first because the keyboard request targets the focused view.
						edtGuestSearch.requestFocus();

						InputMethodManager imm = (InputMethodManager) getApplicationContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(edtGuestSearch, InputMethodManager.SHOW_IMPLICIT);
					}
			}
		});

		edtGuestSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// the adapter exists only after the guest list has been loaded
				if (gAdapter != null) {
					// arrEvent becomes the list returned by filter, so later taps and button
					// clicks index the filtered rows rather than the full list.
					arrEvent= gAdapter.filter(edtGuestSearch.getText().toString());
				}
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}

			public void afterTextChanged(Editable arg0) { }
		});
	}

	/**
	 * Binds the views, sets the title font from assets and starts the first guest fetch. arrEvent
	 * starts empty so the search and click paths have a list before the first response.
	 */
	private void init() {
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlMsg=(RelativeLayout) findViewById(R.id.rlMsg);
		arrEvent=new ArrayList<UserInfo>();
		lvEvent=(ListView)findViewById(R.id.lvEvent);
		lvEvent.setOnItemClickListener(this);
		txtTittle = (TextView) findViewById(R.id.txtTittle);
		edtGuestSearch = (EditText) findViewById(R.id.edtGuestSearch);
		txtGuestSearch = (TextView) findViewById(R.id.txtGuestSearch);

		txtTittle.setText(getResources().getString(R.string.GUEST_LIST));
		Typeface tfb = Typeface.createFromAsset(getAssets(),"fonts/Ubuntu-B.ttf");
		txtTittle.setTypeface(tfb);
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as available here, as in every other check in
		// this class.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		if (isConnected) {
			new EventTask().execute(NetworkLayer.GET_EVENT_VISITOR,event_id);
		} else {
			toast = Toast.makeText(this, getResources().getString(R.string.CHECK_INTERNET_CONNECTION), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}	
	}

	
	/**
	 * Runs after onCreate on first start as well as on each return to the screen, and each time it
	 * reloads the guests from the server.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		if (isConnected) {
			new EventTask().execute(NetworkLayer.GET_EVENT_VISITOR,event_id);
		} else {
			toast = Toast.makeText(this, getResources().getString(R.string.CHECK_INTERNET_CONNECTION), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	private void setListeners() {
		rlBack.setOnClickListener(this);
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
@Override
public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	switch (parent.getId()) {
	case R.id.lvEvent:
		int index=position;
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		if (isConnected) {
			if(arrEvent.get(index).isCheckedIn)
			{
				new GuestCheckoutTask().execute(NetworkLayer.CHECKIN_EVENT_VISITOR,arrEvent.get(index).id);
			}else{
				new GuestCheckinTask().execute(NetworkLayer.CHECKIN_EVENT_VISITOR,arrEvent.get(index).id);
			}
		}
		else {
			toast = Toast.makeText(this, getResources().getString(R.string.CHECK_INTERNET_CONNECTION), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();		}
		break;

	}
	
}

/**
 * Same toggle as a row tap, for a btnCheckIn view whose tag holds the row position as an Integer;
 * views with any other id are ignored.
 */
public void ImgClose(View v) {
	if (v.getId() == R.id.btnCheckIn) {
		Integer index = (Integer ) v.getTag();
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		if (isConnected) {
			if(arrEvent.get(index).isCheckedIn)
			{
				new GuestCheckoutTask().execute(NetworkLayer.CHECKIN_EVENT_VISITOR,arrEvent.get(index).id);
			}else{
				new GuestCheckinTask().execute(NetworkLayer.CHECKIN_EVENT_VISITOR,arrEvent.get(index).id);
			}
		}
		else {
			toast = Toast.makeText(this, getResources().getString(R.string.CHECK_INTERNET_CONNECTION), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();		}
		
	}
}

/**
 * Posts one guest's check-out, with params[0] as the URL and params[1] as the guest id.
 */
class GuestCheckoutTask extends AsyncTask<String, Void, String> {
	ProgressDialog pDialog ;
	String result;
	String code;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(GuestListActivity.this);
		// The dialog is shown on the UI thread before the request and dismissed at the end of
		// onPostExecute in every branch.
		pDialog.setTitle(getResources().getString(R.string.PLEASE_WAIT));
		pDialog.show();
	}
	@Override
	protected String doInBackground(String... params) {
		try {
			String localUrl= params[0];
			JSONObject postParameters = new JSONObject();
			// Slots 0, 1, 3, 4 and 7 of the session details array are sent as the credential,
			// office and device fields, and each put fetches the array again.
			postParameters.put("username", userSessionManager.getShareDetails()[0]);
			postParameters.put("password", userSessionManager.getShareDetails()[1]);
			postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
			postParameters.put("office_name", userSessionManager.getShareDetails()[4]);
			postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
			postParameters.put("guest_id", params[1]);
			postParameters.put("method", "events_members_checkout");
			Date date = new Date();
			// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f with trailing zero digits of the
			// fraction dropped, so a time with 250 ms ends in ".25" and a whole second ends in
			// ".0".
			postParameters.put("whenCheckedOut", new Timestamp(date.getTime()).toString());
			result=SendDataToServer.executeHttpPost(localUrl, postParameters);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d("result", "postParameters-onPostExecute->"+result);
		// A reply containing "<html>" is treated like no reply. Otherwise it must be a JSON array
		// whose first object carries error_code, and "0" means success.
		if(result!=null&&!result.contains("<html>")){
			try {
				JSONArray jaResult=new JSONArray(result);
                JSONObject joResult= jaResult.getJSONObject(0);
				code=joResult.getString("error_code");
				if(code.equals("0")){
					
					// Success reloads the whole list, so the row's new state comes from the server
					// instead of being changed locally.
					new EventTask().execute(NetworkLayer.GET_EVENT_VISITOR,event_id);
					toast = Toast.makeText(GuestListActivity.this, getResources().getString(R.string.CHECKOUT_SUCCESS), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					toast = Toast.makeText(GuestListActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			toast = Toast.makeText(GuestListActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		pDialog.dismiss();
	}

}

/**
 * Same flow as GuestCheckoutTask, but with method "events_members_checkin" and the time sent under
 * "whenCheckedIn".
 */
class GuestCheckinTask extends AsyncTask<String, Void, String> {
	ProgressDialog pDialog ;
	String result;
	String code;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(GuestListActivity.this);
		pDialog.setTitle(getResources().getString(R.string.PLEASE_WAIT));
		pDialog.show();
	}
	@Override
	protected String doInBackground(String... params) {
		try {
			SharedPreferences sp1= getApplicationContext().getSharedPreferences("receptionId", MODE_PRIVATE);
            String username = sp1.getString("username","");
            String password = sp1.getString("password","");
			JSONObject postParameters = new JSONObject();
			postParameters.put("username", userSessionManager.getShareDetails()[0]);
			postParameters.put("password", userSessionManager.getShareDetails()[1]);
			postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
			postParameters.put("office_name", userSessionManager.getShareDetails()[4]);
			postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
			postParameters.put("guest_id", params[1]);
			postParameters.put("method", "events_members_checkin");
			Date date = new Date();
			postParameters.put("whenCheckedIn", new Timestamp(date.getTime()).toString());
			String localUrl= params[0];
			Log.d("result", "postParameters-GuestCheckinTask->"+params[1]);
			result=SendDataToServer.executeHttpPost(localUrl, postParameters);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d("result", "postParameters-onPostExecute->"+result);
		if(result!=null&&!result.contains("<html>")){
			try {
				JSONArray jaResult=new JSONArray(result);
                JSONObject joResult= jaResult.getJSONObject(0);
				code=joResult.getString("error_code");
				if(code.equals("0")){
					
					new EventTask().execute(NetworkLayer.GET_EVENT_VISITOR,event_id);
					toast = Toast.makeText(GuestListActivity.this, getResources().getString(R.string.CHECKIN_SUCCESS), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					toast = Toast.makeText(GuestListActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			toast = Toast.makeText(GuestListActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		pDialog.dismiss();
	}

}

/**
 * Fetches the event's guests with method "events_members" and event_id taken from params[1], then
 * replaces the list contents and the adapter.
 */
class EventTask extends AsyncTask<String, Void, String> {
	ProgressDialog pDialog ;
	String result;
	String code;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(GuestListActivity.this);
		pDialog.setTitle(getResources().getString(R.string.PLEASE_WAIT));
		pDialog.show();
	}
	@Override
	protected String doInBackground(String... params) {
		try {
			String localUrl= params[0];
			JSONObject postParameters = new JSONObject();
			postParameters.put("username", userSessionManager.getShareDetails()[0]);
			postParameters.put("password", userSessionManager.getShareDetails()[1]);
			postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
			postParameters.put("office_name", userSessionManager.getShareDetails()[4]);
			postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
			postParameters.put("event_id", params[1]);
			postParameters.put("method", "events_members");
			result=SendDataToServer.executeHttpPost(localUrl, postParameters);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if(result!=null&&!result.contains("<html>")){
			try {
				JSONArray jaResult=new JSONArray(result);
                JSONObject joResult= jaResult.getJSONObject(0);
				code=joResult.getString("error_code");
				if(code.equals("0")){
					// eventVisitorsData is read before arrEvent is cleared, so a reply without it
					// leaves the old rows in place and lands in the catch.
					JSONArray jaEvent=joResult.getJSONArray("eventVisitorsData");
					// Cleared in place and refilled, so arrEvent keeps the same list object that
					// later adapter and click code see.
					arrEvent.clear();
					for (int i = 0; i < jaEvent.length(); i++) {
						UserInfo info = new UserInfo();
						JSONObject joEvent = jaEvent.getJSONObject(i);
		                info.id= joEvent.getString("guest_id");
		                info.fname=joEvent.getString("guest_name");
		                info.contact_no=joEvent.getString("contact_no");
		                info.code=joEvent.getString("event_code");
		                // Only the all-zero timestamp sets isCheckedIn to false; any other value
		                // keeps whatever a new UserInfo starts with.
		                if(joEvent.getString("whencheckedin").equalsIgnoreCase("0000-00-00 00:00:00")){
		                	info.isCheckedIn=false;
		                }
		                Log.d("result", "List of guest--checkin->"+info.toString()+"-status->"+joEvent.getString("whencheckedin"));
						arrEvent.add(info);
					}
						// Both branches install a new adapter over the refilled list. An empty
						// list also shows rlMsg, and a non-empty one hides it.
						if(arrEvent.size()==0){
							gAdapter=new GuestAdapter(GuestListActivity.this,arrEvent);
							lvEvent.setAdapter(gAdapter);
							rlMsg.setVisibility(View.VISIBLE);
						}else{
							gAdapter=new GuestAdapter(GuestListActivity.this,arrEvent);
							lvEvent.setAdapter(gAdapter);
							rlMsg.setVisibility(View.GONE);
					}
				}else{
					toast = Toast.makeText(GuestListActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				toast = Toast.makeText(GuestListActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		else{
			toast = Toast.makeText(GuestListActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		pDialog.dismiss();
	}

}
}
