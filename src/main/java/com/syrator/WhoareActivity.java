/*
 * Collects a visitor's check-in details (name, mobile, email, vehicle, purpose, child name and a
 * chosen host), validates them, and then either saves them to the "factory" preferences for a
 * later screen or posts them straight to a server. onCreate builds the helpers and calls init,
 * which binds the views, fills the purpose spinner, applies the theme colours and image, and sets
 * the listeners. The host is picked through startActivityForResult, and onActivityResult fills the
 * host fields that the Next handler saves and UploadInputDetails sends. When the OTP form flag is
 * on and the mobile number is pre-filled, a one-second timer counts down before locking the OTP
 * field, and validation compares the typed OTP with the session's stored one.
 */
package com.syrator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.factory.visitors.SearchActivity;
import com.main.MainActivity;
import com.valteto.MyDgFunction;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.EmployeeListActivity;
import com.sysafen.commonlibrary.MyDBHandler;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.commonlibrary.Validation;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity class to get the user input like name ,phone number and other
 * details.
 * this class is implementing OnClickListener
 */
public class WhoareActivity extends Activity implements OnClickListener {
	EditText edtName, edtMobile, edtvehicle, edtEmail,edtParents,edtMyOTP;
	Button btnSelectHostdetails, btnCheckAvailbility, btnNextFirst;
	TextView txtOneName, txtTwoMobile, txtThreeVehicle, txtEmail, txtTittle,txtCounter;
	ImageView imgWhoRu, imgBackArrow;
	Spinner spnrPurpose;
	UserSessionManager userSessionManager;
	Context ctx = this;
	LinearLayout lnr7;
	/**
	 * The emp_*, fullname and user_id_ fields stay null until onActivityResult sets them from the
	 * host picker; premobile and val_mobile are read from the "mobile" preferences in init.
	 */
	String emp_email, emp_gcm_id, empmobile,fullname, user_id_, val_mobile,premobile;
	Typeface tfPrintBold;

	List<String> list ;
	SharedPreferences prefs;
	ImageLoader imgLoader;
	MyDBHandler dbHandler;
	/**
	 * Collects one message line for each failed check in checkValidation; the Next handler empties
	 * it before each run.
	 */
	String fieldsToValidate = "";
	boolean checkOTP = false;
	/**
	 * count is the number of OTP seconds left; startOTPcounter lowers it on each tick, starting
	 * from 45.
	 */
	int loginType,count=45,clg=2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_checkin_who);
		imgLoader = new ImageLoader(ctx);
		userSessionManager = new UserSessionManager(ctx);
		dbHandler = new MyDBHandler(getApplicationContext(), null, null, 1);
		list = new ArrayList<String>();

		// init reads list, userSessionManager, dbHandler and imgLoader, so they must be created
		// before this call; prefs is assigned afterwards because only the upload task reads that
		// field.
		init();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		prefs = getSharedPreferences("factory", Context.MODE_PRIVATE);
	}

	/**
	 * method to find View by id for respective references
	 */
	private void init() {
		SharedPreferences sp = getSharedPreferences("mobile",
				Context.MODE_PRIVATE);
		// A "mobile_key" value of "yes" means the mobile number arrives pre-filled from premobile;
		// it also turns on the countdown and the OTP check.
		premobile = sp.getString("mobilev", "");
		val_mobile = sp.getString("mobile_key", "");

		edtMobile = (EditText) findViewById(R.id.edtMobile);
		edtMyOTP=(EditText)findViewById(R.id.edtMyOTP);
		edtParents = (EditText) findViewById(R.id.edtParents);
		lnr7 = (LinearLayout) findViewById(R.id.lnr7);
		txtCounter=(TextView)findViewById(R.id.txtCounter);


		// Index 0 of the OTP form flags controls whether the OTP field is shown and checked, but
		// the countdown also needs the pre-filled mobile.
		if (userSessionManager.getCustomOTP_FORM_FLAG()[0] ==1) {
			edtMyOTP.setVisibility(View.VISIBLE);
			checkOTP=true;
			if(val_mobile.equals("yes")){
				startOTPcounter();
			}
		}
		else{
			
			edtMyOTP.setVisibility(View.GONE);
			txtCounter.setVisibility(View.GONE);
			checkOTP=false;
		}
		imgBackArrow = (ImageView) findViewById(R.id.imgBackArrow);
		edtvehicle = (EditText) findViewById(R.id.edtvehicle);
		edtName = (EditText) findViewById(R.id.edtName);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		txtThreeVehicle = (TextView) findViewById(R.id.txtThreeVehicle);
		txtTwoMobile = (TextView) findViewById(R.id.txtTwoMobile);
		txtOneName = (TextView) findViewById(R.id.txtOneName);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtTittle = (TextView) findViewById(R.id.idtxtWruA);
		btnNextFirst = (Button) findViewById(R.id.btnNextFirst);
		btnCheckAvailbility = (Button) findViewById(R.id.btnCheckAvailbility);
		spnrPurpose = (Spinner) findViewById(R.id.spnrPurpose);
		
		
		// With college flag 0 a fixed purpose list is used; otherwise the list is replaced by the
		// database rows with two entries put in front, so rows [A, B] become [Select type,
		// Parents, A, B].
		if(userSessionManager.getCollegeFlag()==0){
			list.add("Select type");
			list.add("Interview");
			list.add("Business Meeting");
			list.add("Services");
			list.add("Other");
		}
		else{
			list = dbHandler.getVisitorsTpeData();
			list.add(0, "Select type");
			list.add(1, "Parents");
		}
		
		Log.d("vajidwru", "List-->"+list);

		// Must run after the list is final, because the adapter wraps this list object and a later
		// reassignment would not reach the spinner.
		spinnerTextFont();

		btnSelectHostdetails = (Button) findViewById(R.id.btnSelectHostdetails);

		Typeface tfPcl = Typeface.createFromAsset(getAssets(),
				"fonts/PrintClearly.otf");

		txtTittle.setTypeface(tfPcl);
		txtOneName.setTypeface(tfPcl);
		txtTwoMobile.setTypeface(tfPcl);
		edtvehicle.setTypeface(tfPcl);
		txtEmail.setTypeface(tfPcl);
		edtEmail.setTypeface(tfPcl);
		btnNextFirst.setTypeface(tfPcl);
		edtName.setTypeface(tfPcl);
		edtMobile.setTypeface(tfPcl);
		edtvehicle.setTypeface(tfPcl);
		edtMyOTP.setTypeface(tfPcl);
		edtParents.setTypeface(tfPcl);
		btnSelectHostdetails.setTypeface(tfPcl);

		spnrPurpose.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				Log.d("spinner_data","selected data-on test->");
				String selectedPurpose = spnrPurpose.getItemAtPosition(spnrPurpose.getSelectedItemPosition()).toString();
				Log.d("spinner_data","selected data-->"+selectedPurpose);
				// Choosing "Parents" shows the lnr7 layout holding the child-name field, and
				// checkValidation then requires edtParents to be filled.
				if (selectedPurpose.equals("Parents")){
					lnr7.setVisibility(View.VISIBLE);
				}
				else{
					lnr7.setVisibility(View.GONE);
				}
			
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});


		imgWhoRu = (ImageView) findViewById(R.id.imgWhoRu);
		btnSelectHostdetails.setOnClickListener(this);

		// Menu status 0 or 1 gives no image and black text; 2 gives the bundled drawable and white
		// text; any other value reads the settings slide, where index 2 is the image name, index 4
		// the text colour and index 5 the on/off flag.
		int i = userSessionManager.getMenuStatus();
		if (i == 1||i==0) {
			imgWhoRu.setImageResource(0);
			textColor("#000000");
		} else if (i == 2) {
			imgWhoRu.setImageResource(R.drawable.pic_relation);
			textColor("#ffffff");
		} else {
			String[] data = userSessionManager.getSettingSlide();
			String rel = data[2];
			String txtColor = data[4];
			String wSetting = data[5];
			Log.d("result", "Who are you image->" + rel);
			try {
				// The image and colour are applied only when the flag is "1" and a name is set;
				// login type 2 loads from NetworkLayer's base URL, and other types load from
				// MyDgFunction's path and then clear the loader cache.
				if (wSetting.equalsIgnoreCase("1")) {
					if (!rel.equals("") && !rel.equals(null)) {
						textColor(txtColor);
						try {
							if (userSessionManager.loginTypeName() == 2)
								imgLoader.DisplayImage(
										NetworkLayer.IMAGE_URL + rel, imgWhoRu);
							else {
								imgLoader.DisplayImage(
										MyDgFunction.IMAGE_PATH + rel, imgWhoRu);
								imgLoader.clearCache();
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// This runs after the OTP block, so without a pre-filled mobile the OTP field and counter
		// are hidden even when the OTP form flag is on.
		if(val_mobile.equals("yes")){
			edtMobile.setText(premobile);
			edtMobile.setEnabled(false);
			edtMobile.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		else{
			txtCounter.setVisibility(View.GONE);
			edtMyOTP.setVisibility(View.GONE);
			edtMobile.setEnabled(true);
		}
		btnNextFirst.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared here so messages from an earlier failed click do not pile up.
				fieldsToValidate = "";
				if (checkValidation()) {
					// The details are written to the same "factory" file the upload task reads;
					// validation has already required a host, so the emp_* values have been set by
					// onActivityResult.
					SharedPreferences prefs = getSharedPreferences("factory",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("name", edtName.getText().toString());
					editor.putString("mobile", edtMobile.getText().toString());
					editor.putString("child_name",edtParents.getText().toString());
					editor.putString("visitor_email", edtEmail.getText().toString());
					editor.putString("visitor_vehicle", edtvehicle.getText().toString());
					editor.putString("purpose", spnrPurpose.getSelectedItem().toString());
					editor.putString("emp_id", user_id_);
					editor.putString("emp_name", fullname);
					editor.putString("emp_mobile", empmobile);
					editor.putString("emp_email", emp_email);
					editor.putString("emp_gcm_id", emp_gcm_id);
					editor.commit();
					
				// Index 1 of the OTP form flags sends the visitor to MeetingActivity; otherwise
				// login type 2 uploads at once and every other type moves on to CaptureSignature.
				if (userSessionManager.getCustomOTP_FORM_FLAG()[1] ==1) {
					
					Log.d("result", "if loop-->"
							+ userSessionManager.getCustomOTP_FORM_FLAG()[1]);
					Intent intent = new Intent(WhoareActivity.this,MeetingActivity.class);
				    startActivity(intent);
					finish();
				}else{
					
					Log.d("result", "if else loop-->"
							+ userSessionManager.getCustomOTP_FORM_FLAG()[1]);
				if (userSessionManager.loginTypeName() == 2) {
					new UploadInputDetails()
							.execute(NetworkLayer.VISITOR_REGISTRATION_TEST);
					
				} else {
					Intent intent = new Intent(WhoareActivity.this,CaptureSignature.class);
				    startActivity(intent);
					finish();
					}
				}
			  }
				else {
					
					NetworkLayer.toastInCenter(WhoareActivity.this," Please fill below details-> \n"+ fieldsToValidate, true);
				}
			}
		});
		imgBackArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WhoareActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Color.parseColor accepts forms like "#000000" and throws IllegalArgumentException on a bad
	 * value; only the settings-slide call in init sits inside a try.
	 */
	public void textColor(String txtColor) {
		
		txtOneName.setTextColor(Color.parseColor(txtColor));
		txtTwoMobile.setTextColor(Color.parseColor(txtColor));
		txtThreeVehicle.setTextColor(Color.parseColor(txtColor));
		txtEmail.setTextColor(Color.parseColor(txtColor));
		edtName.setTextColor(Color.parseColor(txtColor));
		edtMobile.setTextColor(Color.parseColor(txtColor));
		edtvehicle.setTextColor(Color.parseColor(txtColor));
		edtEmail.setTextColor(Color.parseColor(txtColor));

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(WhoareActivity.this, MainActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * Every check runs even after one fails, so all missing fields are reported together; an empty
	 * name with no host picked gives two message lines and false.
	 */
	private boolean checkValidation() {
		boolean ret = true;

		if (!Validation.hasText(edtName)) {
			fieldsToValidate = getResources().getString(R.string.V_NAME) + " \n";
			ret = false;
		}
		if(val_mobile.equals("yes")){
			if (edtMobile.getText().toString().trim().equals("") || edtMobile.getText().toString().trim().equals(null)) {
				fieldsToValidate += getResources().getString(R.string.V_MOBILE) + " \n";
				ret = false;
			}
		}
		// The button keeps its default label until onActivityResult replaces it with the host's
		// name, so an unchanged label means no host has been chosen.
		if (btnSelectHostdetails.getText().toString().equals(getResources().getString(R.string.SELECT_HOST_DETAILS))) {
			fieldsToValidate += getResources().getString(R.string.V_SELECT_HOST) + " \n";
			ret = false;
		}
	
		if (spnrPurpose.getSelectedItem().toString().equals(getResources().getString(R.string.PLEASE_SELECT_TYPE))) {
			fieldsToValidate += getResources().getString(R.string.V_SELECT_TYPE) + " \n";
			ret = false;
		}
		
		if (spnrPurpose.getSelectedItem().toString().equals("Parents")&& edtParents.getText().toString().equals("")) {
			fieldsToValidate += getResources().getString(R.string.V_ENTER_CHILD_NAME) + " \n";
			ret = false;
		}
		// The OTP is compared only when the mobile is pre-filled and the OTP form flag set
		// checkOTP in init.
		if(val_mobile.equals("yes")){
			if((checkOTP == true)
					&& !edtMyOTP.getText().toString().equals(userSessionManager.getOTP())) {
				fieldsToValidate += getResources().getString(R.string.V_ENTER_VALID_OTP) + " \n";
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * The adapter forces bold print, black colour and size 25 on both the closed spinner and its
	 * dropdown rows.
	 */
	private void spinnerTextFont() {

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list) {

			@Override
			public View getView(int position, View convertView,android.view.ViewGroup parent) {
				// Loads the font from assets on every getView call and keeps it in tfPrintBold,
				// which getDropDownView reuses.
				tfPrintBold = Typeface.createFromAsset(getAssets(), "fonts/PrintBold_TT.ttf");
				TextView v = (TextView) super.getView(position, convertView,parent);
				v.setTypeface(tfPrintBold);
				v.setTextColor(Color.BLACK);
				v.setTextSize(25);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView,android.view.ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView,parent);
				v.setTypeface(tfPrintBold);
				v.setTextColor(Color.BLACK);
				v.setTextSize(25);
				return v;
			}
		};
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnrPurpose.setAdapter(adapter1);
	}

	@Override
	public void onClick(View v) {
		// Request codes 10 and 11 must match the branches in onActivityResult, which read
		// different extra keys for each picker.
		switch (v.getId()) {
		case R.id.btnSelectHostdetails:
			/*
			 * Opens the host selection screen for the current login type
			 */
			
			loginType=userSessionManager.loginTypeName();
			
			if(loginType==2){
				Intent i = new Intent(this,EmployeeListActivity.class);
				i.putExtra("visitor_mobile",edtMobile.getText().toString());
				startActivityForResult(i,11);
			}
			else{
				Intent i = new Intent(this, SearchActivity.class);
				i.putExtra("mobile", edtMobile.getText().toString());
				startActivityForResult(i, 10);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String name;
		
		// Picker 10 returns the first and last name separately; "Ann" and "Lee" give "Ann Lee",
		// and a missing lname gives "Ann null" through string concatenation.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			name = data.getStringExtra("fname");

			 
			 String name2 = data.getStringExtra("lname");
			 user_id_= data.getStringExtra("user_id");

			 fullname = name + " "+ name2; 
			 empmobile = data.getStringExtra("mobile");
			 emp_email = data.getStringExtra("email");
			 emp_gcm_id =data.getStringExtra("gcm_id");
			 btnSelectHostdetails.setText(fullname);
			 Log.d("newlog","fname->"+fullname+"-emp_email->"+emp_email+"-emp_gcm->"+emp_gcm_id);
		}
		else if(requestCode == 11 && resultCode == RESULT_OK){
			    fullname = data.getStringExtra("empName");
			    btnSelectHostdetails.setText(fullname);
			    user_id_ = data.getStringExtra("mongoId");
			    empmobile = data.getStringExtra("mobile");
				emp_email = data.getStringExtra("email");
				emp_gcm_id = data.getStringExtra("gcm_id");
				Log.d("newlog","fname->"+fullname+"-emp_email->"+emp_email+"-emp_gcm->"+emp_gcm_id);
		}
	}

	@SuppressWarnings("deprecation")
	public class UploadInputDetails extends AsyncTask<String, Void, String> {
		private ProgressDialog pDialog;
		Toast toast;
		String result, code;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog ignores touches outside it and is dismissed on every path through
			// onPostExecute.
			pDialog = new ProgressDialog(WhoareActivity.this);
			pDialog.setTitle(getResources().getString(R.string.PLEASE_WAIT));
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				String localUrl = params[0];
				JSONObject postParameters = new JSONObject();
				// Login and office details come from fixed indexes 0, 1, 3, 4 and 7 of the shared
				// details array.
				postParameters.put("username",userSessionManager.getShareDetails()[0]);
				postParameters.put("password",userSessionManager.getShareDetails()[1]);
				postParameters.put("office_id",userSessionManager.getShareDetails()[3]);
				postParameters.put("office_name",userSessionManager.getShareDetails()[4]);
				postParameters.put("device_id",userSessionManager.getShareDetails()[7]);
				postParameters.put("method", "checkin");
				postParameters.put("visitor_name", edtName.getText().toString());
				postParameters.put("child_name", edtParents.getText().toString());

				// These names come from the "factory" preferences; with org.json, putting a null
				// value removes the key, so an unset name is left out of the request.
				postParameters.put("signature",prefs.getString("signaturename", null));
				postParameters.put("imagename", prefs.getString("imagename",null));

				postParameters.put("visitor_mobile", edtMobile.getText().toString());
				postParameters.put("visitor_email", "");
				postParameters.put("visitor_address", "");
				postParameters.put("purpose", spnrPurpose.getSelectedItem().toString());
				postParameters.put("coming_From", "");
				postParameters.put("employee_Id",user_id_);
				postParameters.put("employee_Name", fullname);
				postParameters.put("employee_email", emp_email);
				postParameters.put("employee_mobile", empmobile);
				postParameters.put("employee_gcm_id", emp_gcm_id);
				Date date = new Date();
				// Timestamp.toString gives device-local time as yyyy-mm-dd hh:mm:ss.fffffffff.
				postParameters.put("whenCheckedIn", new Timestamp(date.getTime()).toString());
				postParameters.put("email_notification", userSessionManager.getEmailNotification());
				postParameters.put("sms_notification", userSessionManager.getSmsNotification());
				postParameters.put("country_code", userSessionManager.getCountryCode());
				postParameters.put("office_email", userSessionManager.getOfficeEmail());
				postParameters.put("visitor_pass",Integer.toString(userSessionManager.getVisitorFlag()));

				Log.d("result", " doInBackground who are you office Send to server -->" + "\nUrl->" + localUrl);
				// "SendDataToServer" is a helper class for http POST request
				result = SendDataToServer.executeHttpPost(localUrl,postParameters);

			} catch (Exception e) {
				// On any failure result stays null, and onPostExecute then shows the server-error
				// toast.
				e.printStackTrace();

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			try {
				Log.d("result", "responce from server -->" + result);
				// A null reply or one containing "<html>" counts as a server error; otherwise the
				// reply must be a JSON array whose first object carries error_code, with "0"
				// meaning success.
				if (result != null && !result.contains("<html>")) {
					JSONArray json = new JSONArray(result);
					JSONObject jsnobject = json.getJSONObject(0);
					code = jsnobject.getString("error_code");
					if (code.equals("0")) {

						SharedPreferences prefs = getSharedPreferences("factory",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						// Removes every key in "factory", including the form saved by the Next
						// handler, so the next visitor starts empty.
						editor.clear();
						editor.commit();
						userSessionManager.flushOTP();

						toast = Toast.makeText(WhoareActivity.this,getResources().getString(R.string.CHECKIN_SUCESSFULL),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						Intent intent = new Intent(WhoareActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						toast = Toast.makeText(WhoareActivity.this,getResources().getString(R.string.CHECKIN_NOT_SUCESSFULL),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {
					toast = Toast.makeText(WhoareActivity.this,getResources().getString(R.string.ERROR_OCCURE_AT_SERVER),Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				pDialog.dismiss();
			} catch (Exception e) {
				// Reached when the reply is not a JSON array or lacks error_code; the dialog still
				// has to be dismissed here.
				e.printStackTrace();
				NetworkLayer.toastInCenter(WhoareActivity.this,getResources().getString(R.string.ERROR_OCCURE_AT_SERVER), true);
				pDialog.dismiss();
			}
		}
	}
	public void startOTPcounter(){
		 // Timer runs its task on a background thread, so each tick posts its view changes back to
		 // the UI thread with runOnUiThread.
		 final Timer timer=new Timer();
	        TimerTask timerTask= new TimerTask(){

	            @Override
	            public void run() {
	                runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	               // From 45 down to 0, each tick shows the value and then lowers it; on the tick
	               // after "count=0" the count is -1, so the else branch locks and clears the OTP
	               // field and cancels the timer, about 47 seconds after starting.
	               if(count <= 45 && count >= 0)
	                {
	                  
	                   txtCounter.setText("count="+count);
	                   count--;
	                }
	                else
	                {
						txtCounter.setVisibility(View.GONE);
						edtMyOTP.setEnabled(false);
						edtMyOTP.setText("");
						edtMyOTP.setTextColor(getResources().getColor(R.color.red));
						edtMyOTP.setBackgroundColor(getResources().getColor(R.color.lightgray));
	                	timer.cancel();
	                 }
	             }
	         });
	     }

	  };
	        // The first tick comes after a one-second delay and ticks then repeat every second.
	        timer.scheduleAtFixedRate(timerTask, 1000 ,1000);         	
	}
}
