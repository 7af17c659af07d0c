/*
 * Shows a factory's expected visitors and lets the guard check one in. On create, ExpectedUser
 * posts the login details stored in the "logindetail" preferences to the expected-visitors
 * endpoint. It parses the reply into arstlstExpected, keeps a full copy in cacheExpected, and
 * binds ExpectedAdapter; the search box then rebuilds arstlstExpected from that copy. A row's
 * check-in button carries its list position: CheckExpected copies that visitor into the *_exp
 * fields and ExpectedCheckinTask posts them. On success that task, like both back paths, opens
 * RelationFactoryActivity and finishes this one.
 */
package com.factory.visitors;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.factory.RelationFactoryActivity;
import com.factory.bean.ExpectedVisitor;
import com.selvotia.ConstantClass;
import com.valteto.MyDgFunction;
import com.valteto.SendDataToServer;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpectedActivity extends Activity implements OnClickListener{
	
	ImageView imgSearch;
	ListView lvexpected;
	
	String uid="";
	RelativeLayout rlBack,rlMsg;
	
	private TextView txtTittle,txtNoExpected;
	TextView txtSearch;
	EditText edtSearch;
    Toast toast;
	
	/**
	 * The list the adapter shows and CheckExpected indexes into. It is cleared and refilled in
	 * place, so a position tagged on a button refers to its current, possibly filtered, contents.
	 */
	ArrayList<ExpectedVisitor> arstlstExpected;
	// Every parsed visitor; arstlstExpected holds the ones the search box lets through.
	ArrayList<ExpectedVisitor> cacheExpected = new ArrayList<ExpectedVisitor>();
	ConstantClass constant;
	Cursor cursor;
	
	
	/**
	 * The *_exp fields carry the chosen visitor from CheckExpected to ExpectedCheckinTask, whose
	 * background thread reads name, number, type, user id and id from them.
	 */
	private String staffname,staffno,id_exp,client_id_exp,visitor_name_exp,visitor_no_exp,visitor_type_exp,user_id_exp,image_exp,code_exp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fac_expected); 
		
		arstlstExpected=new ArrayList<ExpectedVisitor>();
		init();
        setListeners();
        new ExpectedUser().execute();
        	
        imgSearch = (ImageView) findViewById(R.id.imgSearch);

		// Toggles the search box. When it is showing, it is hidden and txtSearch comes back; when
		// it is hidden, it is shown, focused and given the keyboard.
		imgSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				txtSearch.setVisibility(View.GONE);
				// isShown is true only if the box and all of its ancestors are visible.
				if (edtSearch.isShown()) {

					if (edtSearch.getVisibility() == View.VISIBLE) {
						if (edtSearch.getText().toString().trim().length() > 0) {

							// Setting "" fires the text watcher with an empty query. An empty
							// string is contained in every name, so this restores the full cached
							// list before the box is hidden.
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
					// Opening branch: the box was hidden, so it is shown and focused before the
					// keyboard is requested for it.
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
		
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlMsg = (RelativeLayout) findViewById(R.id.rlMsg);
		lvexpected = (ListView) findViewById(R.id.lvexpected);
		arstlstExpected=new ArrayList<ExpectedVisitor>();
		
		txtTittle = (TextView) findViewById(R.id.txtTittle);
		txtTittle.setText("Expected Visitors");
		Typeface tfb = Typeface.createFromAsset(getAssets(),"fonts/Ubuntu-B.ttf");
		txtTittle.setTypeface(tfb);
		
		txtSearch = (TextView) findViewById(R.id.txtSearch);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		txtNoExpected = (TextView) findViewById(R.id.txtNoExpected);
		// Filters the shown visitors by name from the cached full list.
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// The shown list is rebuilt from cacheExpected on each keystroke with a
				// case-insensitive substring match. For example, typing "AN" keeps "Anita" and
				// "Joan", because both lowercased names contain "an".
				arstlstExpected.clear();
				for (ExpectedVisitor ev : cacheExpected) {
					if (ev.visitor_name.toLowerCase().contains(cs.toString().toLowerCase()))
						arstlstExpected.add(ev);
				}
				// A fresh adapter over the same list makes the ListView redraw from the new
				// contents.
				lvexpected.setAdapter(new ExpectedAdapter());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Fetches the expected visitors once, on a background thread, showing a progress dialog while
	 * it runs.
	 */
	class ExpectedUser extends AsyncTask<String, Void, String> 
	{	
		String code,result;
		ProgressDialog pDialog;
				
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			// Showing progress dialog while the task runs
			pDialog = new ProgressDialog(ExpectedActivity.this);
			pDialog.setTitle("Please wait...");
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			try 
			{
				// Any stored value that is missing is sent as an empty string.
				SharedPreferences prfs = getSharedPreferences("logindetail", MODE_PRIVATE);
				JSONObject postParameters = new JSONObject();
				postParameters.put("username", prfs.getString("username", ""));
				postParameters.put("password", prfs.getString("password", ""));
				postParameters.put("factory_guard_id", prfs.getString("guard_id", ""));
				postParameters.put("factory_id", prfs.getString("client_id", ""));
				postParameters.put("device_id", prfs.getString("device_id", ""));
				postParameters.put("method", "authenticate");
				// Any exception leaves result null, which onPostExecute reports as a weak
				// connection.
				result = SendDataToServer.executeHttpPost(MyDgFunction.FEXPECTED, postParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("expected", "Result Parameres-->" + result);
			// A null reply, or one containing "<html>", is treated as unusable and gets the
			// weak-connection toast.
			if (result != null && !result.contains("<html>")) {
				try {
					// The reply must be a JSON array whose first object holds error_code and, when
					// that code is "0", the "expected" array.
					JSONObject jo = new JSONArray(result).getJSONObject(0);
					code = jo.getString("error_code");
					if (code.equals("0")) 
					{
						JSONArray ja = jo.getJSONArray("expected");
						arstlstExpected.clear();
						// Every field is required. A missing key throws JSONException, which is
						// only printed, and the adapter and empty-state updates below are then
						// skipped.
						for (int i = 0; i < ja.length(); i++) 
						{
							ExpectedVisitor info = new ExpectedVisitor();
							JSONObject jobj=ja.getJSONObject(i);
							info.visitor_name = jobj.getString("visitor_name");
							info.visitor_no = jobj.getString("visitor_no");
							info.visitor_type = jobj.getString("visitor_type");
							info.user_id = jobj.getString("factuser_id");
							info.id = jobj.getString("id");
							info.image = jobj.getString("image");
							info.code = jobj.getString("code");
							arstlstExpected.add(info);
						}
						// The copy is taken after parsing so that the search filter always starts
						// from the whole server result.
						cacheExpected.clear();
						cacheExpected.addAll(arstlstExpected);
						lvexpected.setAdapter(new ExpectedAdapter());
						// An empty "expected" array shows the no-visitors text instead of rows.
						if(arstlstExpected.size()==0)
						{
							Log.d("expected","no expected visitor arraylist empty");
							txtNoExpected.setVisibility(View.VISIBLE);
						}
						else
						{
							txtNoExpected.setVisibility(View.GONE);
						}
					} else {
						// Any error_code other than "0" is reported as no visitors, and the list
						// is left unchanged.
						toast = Toast.makeText(ExpectedActivity.this,"No Expected Visitors Available.",Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					// Other runtime failures, such as an empty outer array, are shown to the user
					// as their exception text.
					toast = Toast.makeText(ExpectedActivity.this, e.toString(),Toast.LENGTH_LONG);
					toast.show();
				} catch (Exception e) {
					toast = Toast.makeText(ExpectedActivity.this, e.toString(),Toast.LENGTH_LONG);
					toast.show();
				} 
			} else {
				toast = Toast.makeText(ExpectedActivity.this,"You are getting weak Internet connection ",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// Every exception is caught above, so the dialog is dismissed on every path.
			pDialog.dismiss();
		}
	}
	
	/**
	 * Rows of arstlstExpected; each check-in button is tagged with its position for CheckExpected.
	 */
	class ExpectedAdapter extends ArrayAdapter<ExpectedVisitor> {

		/**
		 * The adapter is backed directly by arstlstExpected, so clearing or adding to that list
		 * changes the rows it reports.
		 */
		ExpectedAdapter() {
			super(ExpectedActivity.this, R.layout.row_expected, arstlstExpected);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. Every text and the button tag are set on each bind, so a reused
			// row never keeps another visitor's data or position.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.row_expected, parent, false);
			ExpectedVisitor ev = getItem(position);
			((TextView) convertView.findViewById(R.id.txtName)).setText(ev.visitor_name);
			((TextView) convertView.findViewById(R.id.txtMobile)).setText(ev.visitor_no);
			((TextView) convertView.findViewById(R.id.tvVType)).setText(ev.visitor_type);
			((Button) convertView.findViewById(R.id.btnCheckInExpected)).setTag(position);
			return convertView;
		}
	}

	/**
	 * Handles a tap on a row's check-in button. Any other view id is ignored.
	 */
	public void CheckExpected(View v){
		
		if (v.getId()==R.id.btnCheckInExpected) {
			
			// The tag is the Integer position set in ExpectedAdapter.getView.
			int index = (Integer) v.getTag();
			
			boolean isConnected = false;
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// The check-in task starts only when the device reports an active network that is
			// connected or connecting.
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
				isConnected = true;
			}
			if (isConnected) 
			{
				// The values are copied into fields because ExpectedCheckinTask takes no arguments
				// and reads them later from its background thread.
				client_id_exp=arstlstExpected.get(index).client_id;
				visitor_name_exp=arstlstExpected.get(index).visitor_name;
				visitor_no_exp=arstlstExpected.get(index).visitor_no;
				visitor_type_exp=arstlstExpected.get(index).visitor_type;
				user_id_exp=arstlstExpected.get(index).user_id;
				id_exp=arstlstExpected.get(index).id;
				image_exp=arstlstExpected.get(index).image;
				code_exp=arstlstExpected.get(index).code;
				
				new ExpectedCheckinTask().execute();					
			} else {
				toast = Toast.makeText(ExpectedActivity.this,"Check your Internet Connection",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
		
	/**
	 * Posts the check-in for the visitor stored in the *_exp fields.
	 */
	public class ExpectedCheckinTask extends AsyncTask<String, Void, String> 
	{
		String code,result;
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog while the task runs
			pDialog = new ProgressDialog(ExpectedActivity.this);
			pDialog.setTitle("Please wait...");
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			try 
			{
				SharedPreferences prfs = getSharedPreferences("logindetail", MODE_PRIVATE);
				JSONObject postParameters = new JSONObject();
				postParameters.put("username", prfs.getString("username", ""));
				postParameters.put("password", prfs.getString("password", ""));
				// The guard id goes under "guard_id" here, whereas the list request sends it as
				// "factory_guard_id".
				postParameters.put("guard_id", prfs.getString("guard_id", ""));
				postParameters.put("factory_id", prfs.getString("client_id", ""));
				postParameters.put("device_id", prfs.getString("device_id", ""));
				postParameters.put("contact_no", visitor_no_exp);
				postParameters.put("method", "checkin");
				// The check-in time is the device clock, formatted by Timestamp.toString as
				// yyyy-mm-dd hh:mm:ss.f.
				postParameters.put("check_in", new Timestamp(new Date().getTime()).toString());
				postParameters.put("visitor_name", visitor_name_exp);
				postParameters.put("visitor_type", visitor_type_exp);
				postParameters.put("factuser_id", user_id_exp);
				postParameters.put("id", id_exp);
				result = SendDataToServer.executeHttpPost(MyDgFunction.FEXPECTED_IN, postParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			Log.d("expected", "Result-->" + result+"--user id -->"+user_id_exp);
				try {
					// A null or HTML reply only dismisses the dialog, with no message.
					if (result != null && !result.contains("<html>")) {
						JSONObject jo = new JSONArray(result).getJSONObject(0);
						code = jo.getString("error_code");
						Log.d("expected", "Result-->" + result+"--user id -->"+user_id_exp);
						if (code.equals("0")) 
						{
							toast = Toast.makeText(ExpectedActivity.this, "Successfully checked in.",Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
							// After a successful check-in this screen is closed and
							// RelationFactoryActivity is opened in its place.
							final Intent intent = new Intent(ExpectedActivity.this,RelationFactoryActivity.class);
							startActivity(intent);
							finish();
						}
						else
						{
							toast = Toast.makeText(ExpectedActivity.this, "Incorrect parameters.",Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
					pDialog.dismiss();
				    } 
				catch (Exception e1) 
				{
				    e1.printStackTrace();
				    toast = Toast.makeText(ExpectedActivity.this,"You are getting weak Internet connection ",Toast.LENGTH_LONG);
				    toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				    pDialog.dismiss();
				}
			}
		}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		// The back bar leads to the same screen as the system back button.
		case R.id.rlBack:
			
			final Intent intent = new Intent(this, RelationFactoryActivity.class);
			startActivity(intent);
			finish();
			
			break;
			
		default:
			break;	
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Opens RelationFactoryActivity and finishes this activity, rather than popping the back
		// stack.
		final Intent i = new Intent(this, RelationFactoryActivity.class);
		startActivity(i);
		finish();
	}
	
	private void setListeners() 
	{		
		rlBack.setOnClickListener(this);	
	}
}
