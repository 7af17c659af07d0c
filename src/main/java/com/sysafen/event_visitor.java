/*
 * Lists the guests of one event and lets the operator check each one in or out on the server.
 * onCreate reads "event_id" from the launching intent and passes it to initializeLayout, which
 * wires the header, back image and search box, then starts getEventVisitor when the network is
 * available. That task posts the session credentials and event id, fills visitorsList and copies
 * it into cacheVisitor; the search watcher rebuilds visitorsList from cacheVisitor by name.
 * Tapping a row's button stores that button in btnInstance and runs checkinEventVisitor, whose
 * result handler locates the row from the stored button and updates it.
 */
package com.sysafen;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.main.MainActivity;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.commonlibrary.fonts;
import com.sysafen.commonlibrary.progressDialog;
import com.sysafen.model.visitor;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class event_visitor extends Activity {
	/**
	 * Literal compared with the tapped button's caption to choose the check-out branch after a
	 * successful request.
	 */
	static final String OUT = "OUT";
	/**
	 * The button tapped most recently; checkinEventVisitor reads it to find the row position and
	 * to change its caption.
	 */
	Button btnInstance;
	ListView listview;
	EditText inputSearch;
	TextView tvNoEventVisitor;

	/**
	 * Wraps visitorsList itself rather than a copy, so clearing and refilling that list changes
	 * what the adapter shows. The layout passed to super is never used, because getView inflates
	 * its own row layout.
	 */
	public class listadapter extends ArrayAdapter<visitor> {
		String visitor_name, visitor_mobile, visitor_chkincode;
		/**
		 * Resolved once, when the adapter is built, through the enclosing activity's resources.
		 */
		String btnText = getResources().getString(R.string.OUT);

		listadapter() {
			super(event_visitor.this, android.R.layout.simple_list_item_1, visitorsList);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder v;
			// The first inflation stores the child views in the row's tag; recycled rows fetch
			// them back instead of calling findViewById again.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.activity_office_expectedlistitem, null);

				v = new ViewHolder();

				v.visitorName = (TextView) view.findViewById(R.id.textViewName);
				v.visitorCode = (TextView) view.findViewById(R.id.textViewCode);
				v.visitorMobile = (TextView) view.findViewById(R.id.textViewMobile);
				v.btnchkin = (Button) view.findViewById(R.id.buttonCheckin);

				view.setTag(v);

			} else {
				v = (ViewHolder) view.getTag();
			}
			// Each label is a resource prefix followed by the field, for example the NAME string
			// followed by the guest's name.
			visitor_name = getResources().getString(R.string.NAME) + visitorsList.get(position).name;
			visitor_mobile = getResources().getString(R.string.MOBILE) + visitorsList.get(position).mobile;
			visitor_chkincode = getResources().getString(R.string.CODE) + visitorsList.get(position).chkincode;
			v.visitorName.setText(visitor_name);
			v.visitorCode.setText(visitor_chkincode);
			v.visitorMobile.setText(visitor_mobile);

			Log.d("d", position + " v.whencheckedin " + visitorsList.get(position).whencheckedin);

			// An all-zero timestamp from the server marks a guest who has not checked in; the
			// caption is set either way, as a recycled row may still show another guest's.
			if (!visitorsList.get(position).whencheckedin.equals("0000-00-00 00:00:00")) {
				v.btnchkin.setText(btnText);
			} else {
				v.btnchkin.setText(getResources().getString(R.string.IN));
			}
			// The guest id travels on the button's tag, and the click handler sends it as
			// guest_id.
			v.btnchkin.setTag(visitorsList.get(position).id);

			v.visitorName.setTypeface(fonts.fontUbuntuBold(getApplicationContext()));
			v.visitorCode.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
			v.visitorMobile.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
			v.btnchkin.setTypeface(fonts.fontPrintClearly(getApplicationContext()));

			// A new listener is set on every bind. The request uses the button's tag and caption;
			// the captured position is only logged.
			v.btnchkin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (NetworkLayer.isNetworkAvailable(getApplicationContext())) {
						Button b = (Button) v;
						Log.d("newlog", "visitorsList.get(position).id-->" + visitorsList.get(position).id);

						btnInstance = b;

						// The arguments are the URL, the guest id and the current caption;
						// doInBackground uses the caption to choose check-in or check-out.
						new checkinEventVisitor().execute(NetworkLayer.CHECKIN_EVENT_VISITOR, v.getTag().toString(), b.getText().toString());
					} else
						NetworkLayer.toastInCenter(event_visitor.this, getResources().getString(R.string.CHECK_INTERNET_CONNECTION), true);
				}

			});

			return view;

		}
	}

	UserSessionManager userSessionManager;
	ImageView imgBack;
	String headerTitle = "Event Guest";
	TextView tvBack;
	listadapter adapter = null;
	String device_id, id_event;
	/**
	 * The list that is shown and filtered; the search watcher clears and refills it.
	 */
	ArrayList<visitor> visitorsList = new ArrayList<visitor>();
	/**
	 * The full guest list from the server, kept as the source for filtering.
	 */
	ArrayList<visitor> cacheVisitor = new ArrayList<visitor>();
	LinearLayout LlExpectedBack;
	/**
	 * Written by checkinEventVisitor once it locates the tapped row.
	 */
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_event_visitor);
		userSessionManager = new UserSessionManager(getApplicationContext());
		// Keeps the keyboard hidden when the screen opens, even though it contains a search box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Bundle bundle = getIntent().getExtras();
		// Without an event id, only an error toast appears and no list is loaded. id_event is
		// stored after the layout is initialised.
		if (bundle.getString("event_id", null) != null) {
			initializeLayout(bundle.getString("event_id"));
			id_event = bundle.getString("event_id");
		} else {
			NetworkLayer.toastInCenter(this, getResources().getString(R.string.SOME_ERROR_OCCURE), true);
		}
	}

	/**
	 * on below line we are creating a method for initialising layout for
	 * details of our listview and clicklistener
	 * 
	 * @param eventID id of the event whose guests are loaded
	 */
	private void initializeLayout(String eventID) {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvBack = (TextView) findViewById(R.id.txtTittle);
		tvNoEventVisitor = (TextView) findViewById(R.id.textViewNoVisitor);
		listview = (ListView) findViewById(R.id.listView);
		inputSearch = (EditText) findViewById(R.id.inputSearch);

		tvBack.setText(getResources().getString(R.string.EVENT_GUEST));
		tvBack.setTypeface(fonts.fontHeaderText(getApplicationContext()));

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tvNoEventVisitor.setTypeface(fonts.fontPrintClearly(this));

		// An empty query restores the whole cache. Otherwise the match is a case-insensitive
		// substring on name: "an" keeps both "Anita" and "Dan". A new adapter is set after every
		// change.
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// When user changed the Text
				Log.d("onTextChanged", "onTextChanged");
				Log.d("cs.toString()", "cs.toString() " + cs.toString());
				if (cs.toString().length() == 0) {
					visitorsList.clear();
					visitorsList.addAll(cacheVisitor);
				} else {
					visitorsList.clear();
					for (visitor v : cacheVisitor) {
						if (v.name.toLowerCase().contains(cs.toString().toLowerCase())) {
							visitorsList.add(v);
						}
					}
				}
				adapter = new listadapter();
				listview.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// Guests are fetched only while the network is available; otherwise a toast is shown and
		// the list stays empty.
		if (NetworkLayer.isNetworkAvailable(getApplicationContext()))
			new getEventVisitor().execute(NetworkLayer.GET_EVENT_VISITOR, eventID);
		else
			NetworkLayer.toastInCenter(event_visitor.this, getResources().getString(R.string.CHECK_INTERNET_CONNECTION), true);

	}

	@Override
	public void onBackPressed() {
		// Goes to MainActivity, whereas the header's back image only finishes this activity.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * Static holder for the row views, cached in each row's tag by getView.
	 */
	static class ViewHolder {

		TextView visitorName, visitorCode, visitorMobile;
		Button btnchkin;

	}

	/**
	 * on below line we are creating a async task to get details of visitor
	 * details from server
	 *
	 */

	private class getEventVisitor extends AsyncTask<String, Void, String> {

		/**
		 * Stays empty if the post throws, so onPostExecute's JSONArray parse fails and is caught
		 * there.
		 */
		String result = "";

		protected void onPreExecute() {
			super.onPreExecute();
			// Showing with true pairs with the false call at the end of onPostExecute, which runs
			// after the try block whether parsing succeeds or not.
			new progressDialog(event_visitor.this, true);

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject postParameters = new JSONObject();

				// Credentials, office and device come from fixed positions 0, 1, 3 and 7 of the
				// shared session details.
				postParameters.put("username", userSessionManager.getShareDetails()[0]);
				postParameters.put("password", userSessionManager.getShareDetails()[1]);
				postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
				postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
				postParameters.put("method", "events_members");
				postParameters.put("event_id", params[1]);
				java.util.Date date = new java.util.Date();
				Timestamp whenCheckedIn = new Timestamp(date.getTime());
				// Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff.
				postParameters.put("whenCheckedIn", whenCheckedIn.toString());
				Log.d("d", "params " + postParameters.names());

				result = SendDataToServer.executeHttpPost(params[0], postParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// The reply is a JSON array whose first object carries error_code. A code of 0
				// fills the list, 1 shows an error toast, and any other code does nothing.
				JSONArray j = new JSONArray(result);
				JSONObject jsonRootObject = j.getJSONObject(0);
				Log.d("jsonRootObject", "jsonRootObject " + jsonRootObject.toString());
				switch (Integer.parseInt(jsonRootObject.getString("error_code"))) {
				case 0:
					JSONArray jsonArray = jsonRootObject.getJSONArray("eventVisitorsData");
					// An empty eventVisitorsData leaves both lists untouched, so the no-visitor
					// message depends on the size check below.
					if (jsonArray.length() > 0) {
						visitorsList.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							visitor Visitor = new visitor();
							Visitor.name = jsonObject.getString("guest_name");
							Visitor.mobile = jsonObject.getString("contact_no");
							Visitor.chkincode = jsonObject.getString("event_code");
							Visitor.id = jsonObject.getString("guest_id");
							Visitor.whencheckedin = jsonObject.getString("whencheckedin");
							visitorsList.add(Visitor);
						}
						cacheVisitor.addAll(visitorsList);
					}
					// The empty-state text replaces the list when no guests came back.
					if (visitorsList.size() == 0) {
						tvNoEventVisitor.setVisibility(View.VISIBLE);
					} else {
						tvNoEventVisitor.setVisibility(View.GONE);
						adapter = new listadapter();
						listview.setAdapter(adapter);
					}
					break;
				case 1:
					Toast.makeText(event_visitor.this, getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Dismisses the dialog shown in onPreExecute.
			new progressDialog(event_visitor.this, false);
		}
	}

	/**
	 * on below line we are creating a async task to get details of checkin
	 * details to a guest
	 *
	 */

	private class checkinEventVisitor extends AsyncTask<String, Void, String> {

		String result = "";

		protected void onPreExecute() {
			super.onPreExecute();
			new progressDialog(event_visitor.this, true);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject postParameters = new JSONObject();
				postParameters.put("username", userSessionManager.getShareDetails()[0]);
				postParameters.put("password", userSessionManager.getShareDetails()[1]);
				postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
				postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
				postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
				postParameters.put("guest_id", params[1]);
				java.util.Date date = new java.util.Date();
				// Only the exact caption "IN" sends events_members_checkin with a check-in time;
				// any other caption sends events_members_checkout with a check-out time.
				if (params[2].equals("IN")) {
					Timestamp whenCheckedIn = new Timestamp(date.getTime());
					postParameters.put("whenCheckedIn", whenCheckedIn.toString());
					postParameters.put("method", "events_members_checkin");
				} else {
					Timestamp whenCheckedOut = new Timestamp(date.getTime());
					postParameters.put("whenCheckedOut", whenCheckedOut.toString());
					postParameters.put("method", "events_members_checkout");
				}

				Log.d("result", "params postParameters->" + postParameters.names());
				result = SendDataToServer.executeHttpPost(params[0], postParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// Parsed the same way as the guest list reply: the first object of the array holds
				// error_code.
				JSONArray j = new JSONArray(result);
				JSONObject response = j.getJSONObject(0);
				Log.d("result", "response " + response.toString());

				switch (Integer.parseInt(response.getString("error_code"))) {
				case 0:
					// getting the position of clicked button
					position = listview.getPositionForView(btnInstance);
					Log.d("d", "position " + position);

					Log.d("result", "btnInstance.getText().toString() " + btnInstance.getText().toString());

					// After a check-out the guest is removed from the visible list only;
					// cacheVisitor still holds it, marked not checked in, so clearing the search
					// brings it back with the in caption.
					if (btnInstance.getText().toString().equals(OUT)) {

						// The false flag is passed for success toasts here, while error toasts use
						// true.
						NetworkLayer.toastInCenter(event_visitor.this, getResources().getString(R.string.CHECKOUT_SUCCESS), false);
						Log.d("d", "position " + position);
						// The flag is changed on the same visitor object that cacheVisitor holds,
						// before that object is removed from the visible list.
						visitorsList.get(position).whencheckedin = "0000-00-00 00:00:00";
						visitorsList.remove(position);
						// Redraws the rows from the shortened list, so later rows shift up by one.
						listview.invalidateViews();

					} else {
						NetworkLayer.toastInCenter(event_visitor.this, getResources().getString(R.string.CHECKIN_SUCCESS), false);
						// After check-in the guest is marked checked in and the caption becomes the
						// out text, so the next tap, also on a rebuilt row, sends a check-out.
						visitorsList.get(position).whencheckedin = new Timestamp(new java.util.Date().getTime()).toString();
						btnInstance.setText(getResources().getString(R.string.OUT));
						// Rebinding the rows keeps each caption in step with the whencheckedin
						// value set above.
						adapter.notifyDataSetChanged();
					}
					break;
				case 1:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (JSONException e) {
				// An empty result from a failed post lands here as a JSONException and shows the
				// error toast.
				NetworkLayer.toastInCenter(event_visitor.this, getResources().getString(R.string.SOME_ERROR_OCCURE), true);
			}

			// Dismisses the dialog shown in onPreExecute.
			new progressDialog(event_visitor.this, false);

		}

	}

}
