/*
 * Refreshes the office's local configuration from the server and then returns to MainActivity.
 * onCreate starts InsertEmployee, which shows a blocking dialog, posts the stored credentials to
 * the SECOND_LOGIN address in the background, and parses the reply on the UI thread. On error_code
 * 0 it rewrites the session flags and replaces the employee, deny-list, custom field, dropdown,
 * visitor-type and feedback tables with the server's lists. After parsing, whether it succeeds or
 * fails, the dialog is dismissed, MainActivity is started and this activity finishes.
 */
package com.sysafen.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.main.MainActivity;
import com.selvotia.DatabaseHelper;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.MyDBHandler;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.model.employee;
import com.sysafen.model.visitor;
import com.pelravex.digitalgorkha.signwithdg.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class updateOffice extends Activity {

	/**
	 * Shared between the activity and the task: created in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	ProgressDialog pDialog;
	/**
	 * Supplies the stored login details and receives the refreshed flags. It must be created
	 * before the task starts, because doInBackground reads it.
	 */
	UserSessionManager userSessionManager;
	String device_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fac_update);
		userSessionManager = new UserSessionManager(getApplicationContext());

		device_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);


		// The URL passed here is not read; doInBackground posts to NetworkLayer.SECOND_LOGIN
		// directly.
		new InsertEmployee().execute(NetworkLayer.SECOND_LOGIN);
	}

	private class InsertEmployee extends AsyncTask<String, Void, String> {
		/**
		 * Carries the raw response from the background thread to onPostExecute. doInBackground
		 * returns null, so the s parameter is never used. AsyncTask's ordering makes this write
		 * visible in onPostExecute.
		 */
		String result = null;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(updateOffice.this);
			pDialog.setTitle(getResources().getString(R.string.PLEASE_WAIT));
			pDialog.setMessage(getResources().getString(R.string.UPDATING));
			// Not cancelable, so the user cannot close it while the tables are being replaced.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				JSONObject postParameters = new JSONObject();
				// Positions 0, 1 and 7 of getShareDetails() are posted as username, password and
				// device_id. The array is fetched once per key.
				postParameters.put("username", userSessionManager.getShareDetails()[0]);
				postParameters.put("password", userSessionManager.getShareDetails()[1]);
				postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
				postParameters.put("method", "authenticate");
				// If the request throws, the stack trace is printed and result stays null, so
				// parsing in onPostExecute fails.
				result = SendDataToServer.executeHttpPost(NetworkLayer.SECOND_LOGIN,
						postParameters);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String s) {

			try {
				// Expects a JSON array whose first object holds error_code and the payload. A null
				// or non-array result throws here and lands in one of the catch blocks below.
				JSONArray jArray = new JSONArray(result);

				JSONObject JObject = jArray.getJSONObject(0);
				Log.d("result", "response in update service " +JObject.toString());
				// error_code arrives as a string. A non-numeric value throws
				// NumberFormatException, which reaches the generic catch. Code 0 applies the
				// payload, 1 shows a short toast, and any other code does nothing; every path
				// still goes on to MainActivity.
				switch (Integer.parseInt(JObject.getString("error_code"))) {
				case 0:
					// Delete previous Database
					getApplicationContext().deleteDatabase(DatabaseHelper.DATABASE_FACTORY);

					JSONArray jsondata = JObject.getJSONArray("data");
					// Only the first element of data is read, and all the settings below come from
					// it.
					JSONObject jsonObjectId = jsondata.getJSONObject(0);// get inner first array
					Log.d("jsondata", "jsonObjectId-->"+jsonObjectId);

					userSessionManager.createNDAStatus(jsonObjectId.getString("nda_sign"));
					userSessionManager.createSmsNotification(jsonObjectId.getString("sms_notification"));
					userSessionManager.createEmailNotification(jsonObjectId.getString("email_notification"));
					userSessionManager.createDeliverySmsNotification(jsonObjectId.getString("delivery_sms_notification"));
					userSessionManager.createDeliveryEmailNotification(jsonObjectId.getString("delivery_email_notification"));
					userSessionManager.createVendorSmsNotification(jsonObjectId.getString("vendor_sms_notification"));
					userSessionManager.createVendorEmailNotification(jsonObjectId.getString("vendor_email_notification"));
					userSessionManager.createVSkipSign(jsonObjectId.getString("visitor_decline"));
					userSessionManager.createCountryCode(jsonObjectId.getString("country_code"));
					userSessionManager.createOfficeEmail(jsonObjectId.getString("email"));
					// otp_form and custom_form are read as strings and parsed to int. The three
					// calls below use getInt, which org.json also lets accept numeric strings such
					// as "1".
					userSessionManager.createCustomOTP_FORM_FLAG(Integer.parseInt(jsonObjectId.getString("otp_form")), Integer.parseInt(jsonObjectId.getString("custom_form")));
					userSessionManager.createCustomCheckout(jsonObjectId.getInt("custom_checkout"));
					userSessionManager.createCollegeFlag(jsonObjectId.getInt("college"));
					userSessionManager.createVisitorFlag(jsonObjectId.getInt("visitor_pass"));

					// All three arrays are fetched before any table is cleared, so a missing key
					// here throws before the employee and deny tables are touched.
					JSONArray jsondataEmp = JObject.getJSONArray("employeedata");
					JSONArray jsondataCompanyDeny = JObject.getJSONArray(
							"visitor_spam_office");

					JSONArray jsondataContactDeny = JObject.getJSONArray(
							"visitor_spam_emp");

					// One visitor and one employee object are reused for every row. Each iteration
					// overwrites the same object's fields before handing it to dbHandler.
					visitor v = new visitor();
					MyDBHandler dbHandler = new MyDBHandler(getApplicationContext(),
							null, null, 1);
					dbHandler.deleteCompanyEmployee();
					// Wrapped so that a NullPointerException from flushNDA does not abort the
					// refresh.
					try {
						userSessionManager.flushNDA();
					} catch (NullPointerException npe){
						npe.printStackTrace();
					}

					// employee details
					employee Employee = new employee();

					for (int j = 0; j < jsondataEmp.length(); j++) {
						JSONObject jsondataEmpArray = jsondataEmp.getJSONObject(j);

						Employee.setMongoid(jsondataEmpArray
								.getString("employee_id"));
						Employee.setEmployeeName(jsondataEmpArray
								.getString("employee_name"));
						Employee.setEmployeeMobile(jsondataEmpArray
								.getString("contact_no"));
						Employee.setEmployeeImage(jsondataEmpArray
								.getString("imagename"));
						Employee.setEmployeeDesignation(jsondataEmpArray
								.getString("designation"));

						Employee.setEmp_email(jsondataEmpArray
								.getString("email"));

						Employee.setEmp_gcm_id(jsondataEmpArray
								.getString("gcm"));

						Employee.setEmp_unique_code(jsondataEmpArray
								.getString("unique_code"));
						// Every employee received from the server is stored with status 1.
						Employee.setEmp_status(1);


						Log.d("result","update-email->"+jsondataEmpArray
								.getString("email")+"--gcm_id->"+jsondataEmpArray
								.getString("gcm")+"UCODE->"+jsondataEmpArray
								.getString("unique_code"));
						dbHandler.addEmployee(Employee);
					}

					// delete previous company deny list
					dbHandler.deleteCompanyDenyList();

					// entry in database of company deny list
					for (int j = 0; j < jsondataCompanyDeny.length(); j++) {
						// Company deny entries set only v.mobile; v.id is first set in the
						// employee deny loop below.
						JSONObject jsondataCompanyDenyArray = jsondataCompanyDeny
								.getJSONObject(j);

						v.mobile = jsondataCompanyDenyArray.getString("contact_no");

						dbHandler.add_company_deny_list(v);

					}

					// delete previous contact deny list
					dbHandler.deleteEmployeeDenyList();

					// entry in database of contact deny
					for (int j = 0; j < jsondataContactDeny.length(); j++) {
						JSONObject jsondataContactDenyArray = jsondataContactDeny
								.getJSONObject(j);

						v.mobile = jsondataContactDenyArray.getString("contact_no");
						// Employee deny entries pair contact_no with employeetovisit, both written
						// into the shared visitor object.
						v.id = jsondataContactDenyArray.getString("employeetovisit");
						dbHandler.add_emp_deny_list(v);
					}

					String NDA = JObject.getString("NDA_TEMPLATE");
					// Invalid Base64 throws IllegalArgumentException, which reaches the generic
					// catch. The bytes become a String with the platform default charset, which is
					// UTF-8 on Android.
					byte[] valueDecoded = Base64.decode(NDA, Base64.DEFAULT );
					Log.d("result", "response in update service Decoded value is " + new String(valueDecoded));

					userSessionManager.createNDA(new String(valueDecoded));

					// delete old customfield data
					dbHandler.deleteCustomFieldData();

					// delete old spinnerdata
					dbHandler.deleteCustomSpinnerData();

					//edittext array
					JSONArray jsonArray = JObject.getJSONArray("Getallfield");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String id = jsonObject.getString("id");
						String inputtype = jsonObject.getString("inputtype");
						String fieldname = jsonObject.getString("fieldname");
						String required = jsonObject.getString("required");

						// Stored as the four strings received; required is not parsed.
						dbHandler.addCustomField(id, inputtype, fieldname, required);
					}

					//dropdown array
					JSONArray jsonArray1 = JObject.getJSONArray("dropdownlist");
					for (int i = 0; i < jsonArray1.length(); i++) {
						JSONObject jsonObject = jsonArray1.getJSONObject(i);
						String id = jsonObject.getString("id");
						String dropdown_id = jsonObject.getString("dropdown_id");
						String dropdown_option = jsonObject.getString("dropdown_option");

						// Options are linked to their field through dropdown_id.
						dbHandler.addCustomSpinner(id, dropdown_id, dropdown_option);
					}

					// delete old visitor type data
					dbHandler.deleteVisitorsType();

					//visitor type array
					JSONArray jsonArray2 = JObject.getJSONArray("purpose_data");
					for (int i = 0; i < jsonArray2.length(); i++) {
						JSONObject jsonObject = jsonArray2.getJSONObject(i);
						String type = jsonObject.getString("purpose");

						// Only the purpose string of each entry is kept.
						dbHandler.addVisitorsType(type);
					}

					// delete old feedback_fields data
					dbHandler.deleteFBFieldData();

					// delete old feedback_spinners data
					dbHandler.deleteFBSpinnerData();

					//feedback edittext array
					JSONArray jsonArray3 = JObject.getJSONArray("feedback_data");

					Log.d("vajidarray", "Json array add into db-->" +jsonArray3);
					for (int i = 0; i < jsonArray3.length(); i++) {
						JSONObject jsonObject = jsonArray3.getJSONObject(i);
						String id = jsonObject.getString("id");
						String inputtype = jsonObject.getString("inputtype");
						String fieldname = jsonObject.getString("fieldname");
						// Every feedback field is stored with an empty required value.
						String required = "";

						dbHandler.addFBField(id, inputtype, fieldname, required);
					}

					//feedback dropdown array
					JSONArray jsonArray4 = JObject.getJSONArray("drop_redio_data");
					for (int i = 0; i < jsonArray4.length(); i++) {
						JSONObject jsonObject = jsonArray4.getJSONObject(i);
						String id = jsonObject.getString("id");
						String dropdown_id = jsonObject.getString("dropdown_id");
						String dropdown_option = jsonObject.getString("dropdown_option");

						dbHandler.addFBSpinner(id, dropdown_id, dropdown_option);
					}


					break;
				case 1:
					// After this toast, control still falls through to the dismiss-and-navigate
					// steps.
					Toast.makeText(getApplicationContext(),
							"Some error occurred.", Toast.LENGTH_SHORT).show();
					break;
				

				default:
					break;
				}

			} catch (JSONException je) {
                // Missing keys or wrong JSON types end here. Tables already cleared by this point
                // stay cleared.
                je.printStackTrace();
				Log.d("result"," exception log-->"+je);
				Toast.makeText(getApplicationContext(),
						"Some error occurred.", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				// Any other exception, such as a non-numeric error_code or bad Base64, shows the
				// weak-internet message instead.
				e.printStackTrace();
				Log.d("result"," exception log-->"+e);
				NetworkLayer.toastInCenter(updateOffice.this,
						getResources().getString(R.string.WEAK_INTERNET), true);

			}


			// Runs after either catch, so the dialog always closes and the user always returns to
			// MainActivity. finish removes this activity so that Back does not repeat the refresh.
			pDialog.dismiss();
			Intent intent = new Intent(updateOffice.this, MainActivity.class);
			startActivity(intent);
			finish();

		}// end of onPostExecute()

	}// end of InsertEmployee

}
