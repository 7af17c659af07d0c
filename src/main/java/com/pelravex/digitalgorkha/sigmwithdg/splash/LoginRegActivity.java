/*
 * Shows a login screen where the user picks a login type from a spinner and types a name and
 * password. On submit, a background task posts them, with the device's ANDROID_ID, to either the
 * factory or the office login URL. onPostExecute parses the JSON array reply. On error_code 0 it
 * stores account data and notification flags through UserSessionManager and the "logindetail",
 * "login" and, for office, "receptionId" preference files. It then compares a
 * year*1000+day-of-year stamp with the one kept in "logindetail" to choose between MainActivity
 * and an update screen, and finishes. Camera permission is requested each time the screen is
 * created.
 */
package com.pelravex.digitalgorkha.sigmwithdg.splash;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.factory.update.FactoryUpdateActivity;
import com.main.MainActivity;
import com.valteto.MyDgFunction;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.update.updateOffice;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

//this activity is to Login to the factory or office account
public class LoginRegActivity extends Activity
{
	private AutoCompleteTextView mEmailView;
	/**
	 * Root content view, used only as the anchor for the camera-rationale Snackbar.
	 */
	private View mLayout;
	EditText edtName;
	UserSessionManager uSession;
	String spinnerText;
	Toast toast;
	Spinner Spinner_Login_Type;
	EditText edtPwd;
	public static String fname, user_id, username, password, some;
	public static final String MyPREFERENCES = "MyPrefs";
	SharedPreferences sharedpreferences;
	String device_id;
	SharedPreferences.Editor SE, editor;
	/**
	 * sp is set to the "logindetail" file only when a reply is handled, so it is null until then;
	 * login is the "login" file, written with the login type and read for the office same-day
	 * check.
	 */
	SharedPreferences sp,login;
	SharedPreferences.Editor loginEditor;
	/**
	 * Set only in the office branch: true when the stored stamp is today's, the "login" username
	 * matches and loginTypeName() is 2.
	 */
	boolean frequent_Login;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_login);
		// Must be assigned before requestCameraPermission runs, because the Snackbar there is
		// attached to this view.
		mLayout = findViewById(android.R.id.content);
		requestCameraPermission();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		login =  getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE);
		loginEditor = login.edit();
		uSession=new UserSessionManager(getApplicationContext());
		// Sent in every login request and also stored by storeinsharedpre and createShareDetails.
		device_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		Spinner_Login_Type = (Spinner) findViewById(R.id.spinnerLogin);
		edtName = (EditText) findViewById(R.id.edtUserNameFrmLogin_reg);
		edtPwd = (EditText) findViewById(R.id.edtPasWrdFrmLogin_reg);
		Button btnSubmit = (Button) findViewById(R.id.btnLoginFrmLogin_reg);
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				spinnerText = Spinner_Login_Type.getSelectedItem().toString();
				// While the spinner still shows the PLEASE_SELECT_LOGIN prompt text, no request is
				// sent and a toast asks for a login type.
				if (!Spinner_Login_Type.getSelectedItem().toString().equals(getResources().getString(R.string.PLEASE_SELECT_LOGIN)))
				{
					String name=edtName.getText().toString();
					String pwd=edtPwd.getText().toString();
					// Both fields must be non-empty; there is no trimming, so a value of only
					// spaces passes this check.
					if(!(edtName.getText().toString().equals(""))&&((!edtPwd.getText().toString().equals("")))){
						// Only the exact label "Factory Login" uses MyDgFunction.FLOGIN; any other
						// selection, including "Office Login", uses NetworkLayer.RECEPTION_LOGIN.
						// The argument order (URL, name, password, label) is the order
						// doInBackground reads by index.
						if(Spinner_Login_Type.getSelectedItem().toString().equals("Factory Login")){
							new LoginTask().execute(MyDgFunction.FLOGIN,name,pwd,Spinner_Login_Type.getSelectedItem().toString());
						}else {
							new LoginTask().execute(NetworkLayer.RECEPTION_LOGIN,name,pwd,Spinner_Login_Type.getSelectedItem().toString());
						}

					}
					else{
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.PLEASE_FILL_USERNAME_PASSWORD), Toast.LENGTH_SHORT).show();
					}

				}
				else
				{
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.PLEASE_SELECT_LOGIN_TYPE), Toast.LENGTH_LONG).show();
				}
			}
		});

		// Spinner entries come from R.array.login_array, and its labels must match the "Factory
		// Login" and "Office Login" strings compared here and in onPostExecute.
		ArrayAdapter<CharSequence> staticArrayAdapter = ArrayAdapter.createFromResource(this,R.array.login_array, R.layout.spinner_item);
		Spinner_Login_Type.setAdapter(staticArrayAdapter);
	}

	//Task is created for login to the client account.
	class LoginTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Filled in doInBackground and read in onPostExecute; result stays null if the post
		 * throws.
		 */
		String result, uname, pass,loginType,code;
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			 // Shown for the length of the request; onPostExecute dismisses it before parsing, so
			 // a parse failure does not leave it on screen.
			 pDialog = new ProgressDialog(LoginRegActivity.this);
			pDialog.setTitle(getResources().getString(R.string.PLEASE_WAIT));
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// params must hold four strings in the order set by the click handler; fewer
				// throws and is caught below, leaving result null.
				String localUrl = params[0];
				uname = params[1];
				pass = params[2];
				loginType = params[3];
				JSONObject postParameters = new JSONObject();

				postParameters.put("username", uname);
				postParameters.put("password", pass);
				postParameters.put("device_id", device_id);
				postParameters.put("method", "authenticate");
				Log.d("result", "message11-->username " + uname+"--localUrl-->"+localUrl);
				// result is assigned only if executeHttpPost returns; on any exception it stays
				// null and onPostExecute shows the WEAK_INTERNET toast.
				result = SendDataToServer.executeHttpPost(localUrl, postParameters);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				Log.d("result", "onPostExecute-result->" +result+"--LoginTYpe->"+loginType);
				pDialog.dismiss();
				// A null reply, or a reply containing "<html>", is treated as a connection problem
				// rather than parsed. For example, a thrown post leaves result null and goes to
				// the toast branch at the end.
				if(result != null && !result.contains("<html>")){
					sp = getSharedPreferences("logindetail",
							Context.MODE_PRIVATE);
					// The reply must be a JSON array whose first object holds error_code, data and
					// the settings arrays. Any missing key or bad JSON throws into the catch
					// below, which only prints the trace and leaves the user on this screen.
					JSONArray jaResult = new JSONArray(result);
					JSONObject joResult = jaResult.getJSONObject(0);
					// The factory branch compares this as the string "0", while the office branch
					// parses it as an int.
					code = joResult.getString("error_code");
					if (loginType.equals("Factory Login")) {
						if (code.equals("0")) {
							pDialog.dismiss();
							toast = Toast.makeText(LoginRegActivity.this,
									getResources().getString(R.string.LOGIN_SUCCESS),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
							JSONArray jaData = joResult.getJSONArray("data");
							JSONObject joData = jaData.getJSONObject(0);
							//ADD SETTING
							JSONArray jaSetting = joResult.getJSONArray("settings");
							if (jaSetting.length()>0)
							{
								JSONObject joSetting = jaSetting.getJSONObject(0);
								uSession.createSettingSlide(joSetting.getString("welcomescreen"), joSetting.getString("relationscreen"),
										joSetting.getString("visitorscreen"), joSetting.getString("meetingscreen"), joSetting.getString("text_color"), joSetting.getString("set_wallpaper"));

							}
							// The same account values go both to the session manager and, through
							// storeinsharedpre, to the "logindetail" file.
							uSession.createShareDetails(uname,pass,joData.getString("factory_guard_id"),joData.getString("factory_id"),
									joData.getString("org_name"),joData.getString("org_image"),joData.getString("name"),device_id);
							storeinsharedpre(uname, pass, joData.getString("factory_guard_id"), joData.getString("factory_id"), joData.getString("org_name"), joData.getString("org_image"),joData.getString("name"));
							JSONArray jaSetting2 = joResult.getJSONArray("settings2");
							Log.d("result","Setting2"+jaSetting2.toString());
							if(jaSetting2.length()>0){
								JSONObject joSetting2 = jaSetting2.getJSONObject(0);
								uSession.createSmsNotification(joSetting2.getString("sms_notification"));

								uSession.createEmailNotification(joSetting2.getString("email_notification"));


								uSession.createDeliverySmsNotification(joSetting2.getString("delivery_sms_notification"));

								uSession.createDeliveryEmailNotification(joSetting2.getString("delivery_email_notification"));

								uSession.createVendorSmsNotification(joSetting2.getString("vendor_sms_notification"));

								uSession.createVendorEmailNotification(joSetting2.getString("vendor_email_notification"));

								uSession.createOfficeEmail(joSetting2.getString("email"));

								// Integer.parseInt throws on a non-numeric otp_form or
								// custom_form. The catch is then reached after the success toast
								// and earlier settings are saved, and no screen change happens.
								uSession.createCustomOTP_FORM_FLAG(Integer.parseInt(joSetting2.getString("otp_form")),Integer.parseInt(joSetting2.getString("custom_form")));

							}
							// Day of year is at most 366, so year*1000 plus it is unique per day:
							// day 45 of year Y gives Y*1000+45, and the next year starts at
							// (Y+1)*1000+1.
							int dd = Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
							uSession.saveDate(dd);
							String username=sp.getString("username"," ");
							// Defaults to 0 when no stamp was ever saved, so the first factory
							// login always takes the update path.
							int date = sp.getInt("date",0);
							Log.d("loginresult","inside code = 0 dd-->"+dd+"--date from share-->"+date+"-Username-->"+username+"-UNAME->"+uname);
							loginEditor.putString("loginType", loginType);
							loginEditor.commit();
							Log.d("result","factory date-> "+date+"-Dd->"+dd);
							// MainActivity is opened only when the saved stamp equals today's, the
							// stored username matches and loginTypeName() returns 1; any other
							// case goes to FactoryUpdateActivity.
							if(date == dd &&username.equals(uname)&&(uSession.loginTypeName() ==1)){
								uSession.createUserLoginSession(uname, pass,1);
								Log.d("result_","inside if loop date = dd- MainActivity->");
								Intent i = new Intent(LoginRegActivity.this,MainActivity.class );
								startActivity(i);
								finish();
							}else{
								uSession.createUserLoginSession(uname, pass,1);
								Log.d("result_","inside elseloop date = dd-Update Activity->");
								editor = sp.edit();
								// Saving today's stamp here lets a later factory login on the same
								// day go straight to MainActivity if the other checks hold.
								editor.putInt("date",dd);
								editor.commit();
								Intent i = new Intent(LoginRegActivity.this,FactoryUpdateActivity.class );
								startActivity(i);
								finish();
							}
						}
						else
						{
							// Any error_code other than "0" lands here.
							toast = Toast.makeText(LoginRegActivity.this, getResources().getString(R.string.LOGIN_UNSUCCESS), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						}
					}else if(loginType.equals("Office Login")){
						// A non-numeric error_code throws into the catch below. Code 1 shows the
						// failure toast, and every other code falls to default with no message.
						switch (Integer.parseInt(joResult.getString("error_code")))
						{
							case 0:
								// This local editor hides the SE field. clear() drops all earlier
								// keys in "receptionId" before the new values are applied.
								SharedPreferences.Editor SE = getApplicationContext().getSharedPreferences("receptionId", Context.MODE_PRIVATE).edit();
								SE.clear();
								JSONArray receptionJsonArray = joResult.getJSONArray("data");
								JSONObject jsonObjectId = receptionJsonArray.getJSONObject(0);
								Log.d("d","username "+uname);
								SE.putString("username", uname);
								SE.putString("password", pass);
								SE.putString("receptionId", jsonObjectId.getString("office_id"));
								// client_id is given the same office_id value as receptionId.
								SE.putString("client_id", jsonObjectId.getString("office_id"));//office_id
								SE.putString("client_name", jsonObjectId.getString("office_name"));
								SE.putString("logo", jsonObjectId.getString("logo"));
								SE.putString("client_wifi_password",jsonObjectId.getString("client_wifi_password"));
								SE.apply();
								uSession.createSettingSlide(jsonObjectId.getString("welcomescreen"), jsonObjectId.getString("relationscreen"), jsonObjectId.getString("visitorscreen"), jsonObjectId.getString("meetingscreen"), jsonObjectId.getString("text_color"), jsonObjectId.getString("set_wallpaper"));
								// For office logins the office_id fills both the guard-id and
								// client-id slots, and the name is empty.
								storeinsharedpre(uname, pass, jsonObjectId.getString("office_id"), jsonObjectId.getString("office_id"), jsonObjectId.getString("office_name"), jsonObjectId.getString("logo"), "");
								uSession.createShareDetails(uname, pass, "", jsonObjectId.getString("office_id"), jsonObjectId.getString("office_name"), jsonObjectId.getString("logo"), "", device_id);
								uSession.createNDAStatus(jsonObjectId.getString("nda_sign"));
								uSession.createSmsNotification(jsonObjectId.getString("sms_notification"));
								uSession.createEmailNotification(jsonObjectId.getString("email_notification"));
								uSession.createDeliverySmsNotification(jsonObjectId.getString("delivery_sms_notification"));
								uSession.createDeliveryEmailNotification(jsonObjectId.getString("delivery_email_notification"));
								uSession.createVendorSmsNotification(jsonObjectId.getString("vendor_sms_notification"));
								uSession.createVendorEmailNotification(jsonObjectId.getString("vendor_email_notification"));
								uSession.createVSkipSign(jsonObjectId.getString("visitor_decline"));
								uSession.createOfficeEmail(jsonObjectId.getString("email"));
								uSession.createCustomOTP_FORM_FLAG(Integer.parseInt(jsonObjectId.getString("otp_form")),Integer.parseInt(jsonObjectId.getString("custom_form")));
								// getInt accepts either a JSON number or a numeric string for
								// custom_checkout.
								uSession.createCustomCheckout(jsonObjectId.getInt("custom_checkout"));
								Log.d("result","frequent_Login "+frequent_Login+"-Logo image->"+jsonObjectId.getString("logo"));
								loginEditor.putString("loginType", loginType);
								loginEditor.commit();
								int dd = Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
								uSession.saveDate(dd);
								// sp was set at the top of this method, and storeinsharedpre does
								// not touch "date", so this is the stamp saved by an earlier
								// update-path login.
								int date = sp.getInt("date",0);
								Log.d("result","office date-> "+date+"-Dd->"+dd);
								// Unlike the factory branch, the username is read from the "login"
								// file, and loginTypeName() must be 2.
								if(date == dd &&login.getString("username","").equals(uname)&&(uSession.loginTypeName() ==2)){
									frequent_Login = true;
									uSession.createUserLoginSession(uname, pass,2);
									Log.d("result_","frequent_Login - if--> "+frequent_Login);
								}else{
									frequent_Login = false;
									uSession.createUserLoginSession(uname, pass,2);
									Log.d("result_","frequent_Login - else--> "+frequent_Login);
								}

								// On a first login of the day, today's stamp is saved and
								// updateOffice opens; otherwise MainActivity opens directly.
								if(!frequent_Login){
									int dd1 = Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
									editor = sp.edit();
									editor.putInt("date",dd1);
									editor.commit();

									Log.d("result_","frequent_Login - if- update call-> "+frequent_Login);
									Intent intent = new Intent(LoginRegActivity.this, updateOffice.class);
									LoginRegActivity.this.startActivity(intent);
								}else {

									Log.d("result_","frequent_Login - if- l-> "+frequent_Login);
									Intent intent = new Intent(LoginRegActivity.this, MainActivity.class);
									LoginRegActivity.this.startActivity(intent);
								}
								// Runs on both paths, so this screen leaves the back stack after a
								// successful office login.
								finish();
								break;
							case 1:
								Toast.makeText(getApplicationContext(),getResources().getString(R.string.LOGIN_UNSUCCESS), Toast.LENGTH_LONG).show();
								break;
							default:
								break;
						}
					}
				}else {
					toast = Toast.makeText(LoginRegActivity.this, getResources().getString(R.string.WEAK_INTERNET), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
			}
			catch (Exception e)
			{
				// Every parse or key error ends here with only a stack trace; the progress dialog
				// was already dismissed at the top of the try.
				e.printStackTrace();
			}
		}
	}


	/**
	 * Writes eight account keys, including the device_id field, to "logindetail" with a
	 * synchronous commit. It leaves the "date" stamp as it was. Both login branches call it before
	 * reading that file again.
	 */
	public void storeinsharedpre(String username, String password, String gaurd_id, String client_id,
								 String orgname, String org_image, String name) {
		SharedPreferences sp = getSharedPreferences("logindetail",
				Context.MODE_PRIVATE);
		Log.d("loginresult","share add uname-->"+username+"-Guard id-->"+gaurd_id+"--Client-d-->"+client_id);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		editor.putString("guard_id", gaurd_id);
		editor.putString("client_id", client_id);
		editor.putString("device_id", device_id);
		editor.putString("org_name", orgname);
		editor.putString("org_image", org_image);
		editor.putString("name", name);


		editor.commit();

	}

	/**
	 * On API 23 and above this returns true only if both storage and camera are already granted.
	 * Otherwise it starts a WRITE_EXTERNAL_STORAGE request with code 1 and returns false, so the
	 * result arrives later through the permission callback.
	 */
	public boolean isStoragePermissionGranted() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {

				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				return false;
			}
		} else { //permission is automatically granted on sdk<23 upon installation
			return true;
		}

	}


	/**
	 * Runs on every onCreate without first checking whether camera access is already granted. When
	 * the system says a rationale should be shown, the request waits for the Snackbar's Ok;
	 * otherwise it is sent at once. Both use request code 1, the same code as the storage request.
	 */
	private void requestCameraPermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.CAMERA)) {
			// Provide an additional rationale to the user if the permission was not granted
			// and the user would benefit from additional context for the use of the permission.
			// For example if the user has previously denied the permission.
			Snackbar.make(mLayout, "Check camera permission",
					Snackbar.LENGTH_INDEFINITE)
					.setAction("Ok", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Sends the camera request only after the user taps Ok on the
							// indefinite Snackbar.
							ActivityCompat.requestPermissions(LoginRegActivity.this, new String[] { Manifest.permission.CAMERA },
									1);
						}
					})
					.show();
		} else {



			// Camera permission has not been granted yet. Request it directly.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
					1);
		}
	}

}
