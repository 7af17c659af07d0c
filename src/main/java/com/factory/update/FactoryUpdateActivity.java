/*
 * Refreshes the factory data stored on the device from the server and then always moves on to
 * MainActivity. onCreate shows a non-cancellable progress dialog and starts UpadateTask, which
 * posts the session username, password and device id with method "authenticate". On an error_code
 * of "0", onPostExecute deletes the stored staff, employee and both watch-list records through
 * ConstantClass and deletes employee.db. It then re-inserts each list from the reply, saves
 * notification and form settings in the session, and rebuilds the custom form fields and dropdown
 * options in MyDBHandler. Failures are shown as a toast, and the dialog is dismissed in onDestroy
 * after the activity finishes.
 */
package com.factory.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.main.MainActivity;
import com.sysafen.commonlibrary.NetworkLayer;
import com.selvotia.ConstantClass;
import com.valteto.MyDgFunction;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.MyDBHandler;
import com.pelravex.digitalgorkha.signwithdg.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class FactoryUpdateActivity extends Activity {

	/**
	 * Created in onCreate before the task starts, because doInBackground and onPostExecute both
	 * read it.
	 */
	UserSessionManager userSessionManager;
	private ConstantClass constant;
	ProgressBar bar;
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fac_update);
		userSessionManager = new UserSessionManager(getApplicationContext());
		constant = new ConstantClass(getApplicationContext());
		bar = (ProgressBar) findViewById(R.id.progressBar1);
		Log.d("update", "UpdateActivity called");
		// Shown before the task starts and not cancellable, so the screen stays blocked until
		// onPostExecute finishes the activity and onDestroy dismisses it.
		pDialog = new ProgressDialog(this);
		pDialog.setTitle(getResources().getString(R.string.PLEASE_WAIT));
		pDialog.setMessage(getResources().getString(R.string.UPDATING));
		pDialog.setCancelable(false);
		pDialog.show();
		new UpadateTask().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here releases the dialog window when the activity ends; setting it to null
		// makes a second call do nothing.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	/**
	 * Sends the authenticate request off the main thread and applies the reply on the main thread;
	 * execute is called with no params, and none are read.
	 */
	class UpadateTask extends AsyncTask<String, Void, String> {
		String result;
		String code;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject postParameters = new JSONObject();
				postParameters.put("username", userSessionManager
						.getShareDetails()[0]);
				postParameters.put("password", userSessionManager
						.getShareDetails()[1]);
				postParameters.put("device_id", userSessionManager
						.getShareDetails()[7]);
				postParameters.put("method", "authenticate");
				Log.d("newlog", "Update activity call");
				result = SendDataToServer.executeHttpPost(
						MyDgFunction.FULOGIN, postParameters);
				Log.i("result", result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			JSONArray jaResult;
			JSONObject joResult;
			try {
				// A null reply or an HTML page changes no stored data and only shows the error
				// toast.
				if (result != null && !result.contains("<html>")) {
					jaResult = new JSONArray(result);
					joResult = jaResult.getJSONObject(0);
					code = joResult.getString("error_code");
					Log.d("loginresult", "update activity-result->" + result);
					if (code.equals("0")) {

						// The old records are removed before any list is parsed, so if a later key
						// is missing or malformed, the catch shows an error with the tables only
						// partly refilled.
						constant.DeleteFactoryEmployee();
						constant.DeleteFactoryStaff();
						constant.DeleteDenyAdmin();
						constant.DeleteDenyUser();

						// For local db
						getApplicationContext().deleteDatabase("employee.db");

						// Staff List
						JSONArray jaStaff = joResult
								.getJSONArray("staffdetails");
						System.out.println("staffflist" + jaStaff.toString());
						for (int i = 0; i < jaStaff.length(); i++) {
							JSONObject joRes = jaStaff.getJSONObject(i);
							int staff_id = joRes.getInt("id");
							int fact_id = joRes.getInt("factory_id");

							String fname = joRes.getString("fname");
							String contact_no = joRes.getString("contact_no");
							String image = joRes.getString("image");
							String address = joRes.getString("address");
							// This local code hides the task's code field only inside the staff
							// loop.
							String code = joRes.getString("code");
							String checkin_status = joRes
									.getString("checkin_status");
							System.out.println("staff list available...."
									+ fname);
							// org.json's getString returns the text "null" for a JSON null, so a
							// staff member with no check-in status is stored as "0".
							if (checkin_status.equals("null")) {
								checkin_status = "0";
							}
							Log.d("result",
									"update staff-name->" + fname + "-id->"
											+ staff_id + "-fact_id->" + fact_id
											+ "-Status->" + checkin_status
											+ "-contact->" + contact_no
											+ "-image->" + image + "-code->"
											+ code);
							// Staff and factory ids were read with getInt, so a non-numeric id
							// throws and ends the whole update in the catch.
							constant.AddStaff(staff_id, fact_id, fname,
									contact_no, image, address, code,
									checkin_status);
						}

						// Employee List
						JSONArray jaRes = joResult.getJSONArray("employee");
						for (int i = 0; i < jaRes.length(); i++) {
							JSONObject joRes = jaRes.getJSONObject(i);
							String userid = joRes.getString("factuser_id");
							String factory_id = joRes
									.getString("factory_id");
							String email = joRes.getString("email");
							String fname = joRes.getString("fname");
							String lname = joRes.getString("lname");
							String contact = joRes.getString("contact_no");
							String alternative_no = joRes.getString("alternative_no");
							String image_ = joRes.getString("images");
							String status_ = joRes.getString("status");
							String unique_id = joRes.getString("unique_id");
							Log.d("result", "update employee->" + unique_id + "-status->" + status_);
							constant.AddEmployee(userid, factory_id,
									email, fname, lname, contact, alternative_no, image_,
									status_, unique_id);
						}

						// Admin watch-list
						JSONArray jadenyAdmin = joResult
								.getJSONArray("factory_watchlist");
						for (int i = 0; i < jadenyAdmin.length(); i++) {
							JSONObject joRes = jadenyAdmin
									.getJSONObject(i);
							String visitor_name = joRes
									.getString("visitor_name");
							String visitor_no = joRes
									.getString("visitor_no");
							String factory_id = joRes
									.getString("factory_id");
							String factuser_id = joRes
									.getString("factuser_id");

							constant.addDenyAdmin(visitor_name, visitor_no,
									factory_id, factuser_id);
						}

						// Employee watch-list
						JSONArray jadenyUser = joResult
								.getJSONArray("employee_watchlist");
						for (int i = 0; i < jadenyUser.length(); i++) {
							JSONObject joRes = jadenyUser
									.getJSONObject(i);
							String visitor_name = joRes
									.getString("visitor_name");
							String visitor_no = joRes
									.getString("visitor_no");
							String factory_id = joRes
									.getString("factory_id");
							String factuser_id = joRes
									.getString("factuser_id");

							constant.addDenyUser(visitor_name, visitor_no,
									factory_id, factuser_id);
							Log.d("newlog", "inserting");
						}

						JSONArray jaSetting = joResult
								.getJSONArray("allsettings");
						// Only the first settings object is read; an empty array leaves the
						// previously saved session settings unchanged.
						if (jaSetting.length() > 0) {
							JSONObject joSetting2 = jaSetting.getJSONObject(0);

							userSessionManager.createSmsNotification(joSetting2
									.getString("sms_notification"));
							userSessionManager
									.createEmailNotification(joSetting2
											.getString("email_notification"));
							userSessionManager
									.createDeliverySmsNotification(joSetting2
											.getString("delivery_sms_notification"));
							userSessionManager
									.createDeliveryEmailNotification(joSetting2
											.getString("delivery_email_notification"));
							userSessionManager
									.createVendorSmsNotification(joSetting2
											.getString("vendor_sms_notification"));
							userSessionManager
									.createVendorEmailNotification(joSetting2
											.getString("vendor_email_notification"));
							userSessionManager.createOfficeEmail(joSetting2
									.getString("email"));
							// otp_form and custom_form arrive as strings and go through parseInt;
							// a non-numeric value throws NumberFormatException, which skips the
							// custom form rebuild below.
							userSessionManager.createCustomOTP_FORM_FLAG(Integer.parseInt(joSetting2
									.getString("otp_form")), Integer.parseInt(joSetting2
									.getString("custom_form")));
						}

						// For customize form-- All fields get new data
						MyDBHandler dbHandler = new MyDBHandler(
								getApplicationContext(), null, null, 1);
						// Both custom tables are emptied before the refill, so each update
						// replaces their contents completely rather than appending.
						dbHandler.deleteCustomFieldData();
						dbHandler.deleteCustomSpinnerData();
						JSONArray dyanamicList = joResult.getJSONArray("Getallfield");
						for (int j = 0; j < dyanamicList.length(); j++) {
							JSONObject innerJsonObject = dyanamicList.getJSONObject(j);
							// The field's id from the reply is stored as its label argument.
							String label = innerJsonObject.getString("id");
							String inputtype = innerJsonObject.getString("inputtype");
							String fieldname = innerJsonObject.getString("fieldname");
							String required = innerJsonObject.getString("required");
							dbHandler.addCustomField(label, inputtype, fieldname, required);
						}
						JSONArray dropdownlistJsonArray = joResult.getJSONArray("dropdownlist");
						for (int j = 0; j < dropdownlistJsonArray.length(); j++) {
							JSONObject innerJsonObject = dropdownlistJsonArray.getJSONObject(j);
							String label = innerJsonObject.getString("id");
							String dropdown_id= innerJsonObject.getString("dropdown_id");
							String dropdown_option = innerJsonObject.getString("dropdown_option");
							dbHandler.addCustomSpinner(label, dropdown_id, dropdown_option);
						}

					} else {
						// A non-zero error_code leaves the stored data as it was and shows the
						// generic error.
						Toast toast = Toast.makeText(
								FactoryUpdateActivity.this,
								getResources().getString(R.string.SOME_ERROR_OCCURE),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				} else {
					Toast toast = Toast
							.makeText(
									FactoryUpdateActivity.this,
									getResources().getString(
											R.string.SOME_ERROR_OCCURE),
									Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception thrown while parsing or storing lands here, after whatever
				// deletions and inserts already ran.
				NetworkLayer.toastInCenter(FactoryUpdateActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), true);
			}

			// Intent
			Intent intent = new Intent(FactoryUpdateActivity.this,
					MainActivity.class);
			// Reached on every path, errors included, so the user always ends up in MainActivity;
			// finish then triggers onDestroy, which closes the dialog.
			startActivity(intent);
			finish();
		}
	}

}
