/*
 * Signs a reception device in: on start it skips straight to MainActivity when a reception id is
 * already stored, otherwise it shows the username and password form. A valid submit with network
 * access runs a background task that posts the credentials, the device's Android id and an
 * authenticate method to one of two NetworkLayer endpoints. On error code 0 the response fills the
 * receptionId preferences and, for non-frequent logins, replaces the employee table. The activity
 * then restarts itself, and the stored id sends it on to MainActivity. The frequent_Login field
 * picks both the endpoint and whether employees are saved.
 */
package com.valdatro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.main.MainActivity;
import com.sysafen.commonlibrary.MyDBHandler;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.commonlibrary.Validation;
import com.sysafen.commonlibrary.fonts;
import com.sysafen.commonlibrary.progressDialog;
import com.sysafen.model.employee;
import com.valteto.SendDataToServer;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * variable declaration for page layout
     */
    EditText etUsername, etPassword;
    Button btnLogin;
    /**
     * Android id of this device, read in onCreate before any login task can run and sent to the
     * server as device_id.
     */
    String device_id;
    /**
     * Selects FREQUENT_LOGIN over RECEPTION_LOGIN and, when true, skips rewriting the employee
     * table; as a field it starts false.
     */
    boolean frequent_Login;
    Date date;
    Long oldDateValue, newDateValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        //checking whether user is already login or not
        LoggedInOrNot();
        // The layout is still set after a redirect because finish() does not end onCreate, and the
        // views must exist before initializeViews looks them up.
        setContentView(R.layout.activity_office_loginscreen);
        initializeViews();

        SharedPreferences loginDate = getApplicationContext().getSharedPreferences("login", MODE_PRIVATE);
        loginDate.edit();
        // Logs the stored LoginDate, or 0 when none was saved.
        Log.d("d", "LoginDate  " + loginDate.getLong("LoginDate", 0));
    }

    // initialize all views
    private void initializeViews() {
        etUsername = (EditText) findViewById(R.id.editTextUsername);
        etPassword = (EditText) findViewById(R.id.editTextPassword);
        btnLogin = (Button) findViewById(R.id.buttonLogin);

        etUsername.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        etPassword.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        btnLogin.setTypeface(fonts.fontMontserratRegular(getApplicationContext()));

        btnLogin.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Both fields must pass before any network call;
                                            // otherwise a toast is shown and nothing is sent.
                                            if (checkValidation()) {
                                                if (NetworkLayer.isNetworkAvailable(getApplicationContext())) {
                                                    if (frequent_Login) {
                                                        // Arguments are endpoint, username and password,
                                                        // matching the params indexes 0, 1 and 2 read in
                                                        // doInBackground.
                                                        new AuthenticateCredentials().execute(NetworkLayer.FREQUENT_LOGIN,
                                                                etUsername.getText().toString(),
                                                                etPassword.getText().toString());
                                                    } else {
                                                        new AuthenticateCredentials().execute(NetworkLayer.RECEPTION_LOGIN,
                                                                etUsername.getText().toString(),
                                                                etPassword.getText().toString());
                                                    }
                                                } else {
                                                    NetworkLayer.toastInCenter(LoginActivity.this, "Please check internet connection.", true);
                                                }
                                            } else {
                                                Toast.makeText(LoginActivity.this, "Please fil valid email or password", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
        );
    }

    /**
     * checks if user is already logged in or not. if logged in then the home screen is opened.
     */
    private void LoggedInOrNot() {
        SharedPreferences getUserId = getApplicationContext().getSharedPreferences("receptionId", MODE_PRIVATE);
        // The empty-string default means a missing key counts as not logged in; any non-empty
        // stored id redirects.
        String client_id = getUserId.getString("receptionId", "");
        //if user is not empty then user is aready login
        if (!client_id.equals("")) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            // finish() removes the form from the back stack, so Back from MainActivity does not
            // return to it.
            finish();
        }
    }

    /**
     * function checks emailid and password is valid or not.
     *
     * @return true if validation is succesfull
     * false if validation fails.
     */
    private boolean checkValidation() {
        // Both checks always run, with no short circuit, and either one failing makes the result
        // false.
        boolean ret = true;
        if (!Validation.hasText(etPassword)) ret = false;
        if (!Validation.isEmailAddress(etUsername, true)) ret = false;
        return ret;
    }

    /**
     * Task that handles the login response of the user
     */
    private class AuthenticateCredentials extends AsyncTask<String, Void, String> {
        String username, password;
        /**
         * Starts empty and stays empty if the post throws, which onPostExecute then reports as an
         * error.
         */
        String result = "";

        /**
         * Initialises the progress dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new progressDialog(LoginActivity.this, true);

        }

        /**
         * Posts the credentials to params[0]; params[1] and params[2] are the username and password
         */
        @Override
        protected String doInBackground(String... params) {
            username = params[1];
            password = params[2];
            try {
                JSONObject postParameters = new JSONObject();
                postParameters.put("username", username);
                postParameters.put("password", password);
                // device_id is the activity field, reachable because this is an inner class.
                postParameters.put("device_id", device_id);
                postParameters.put("method", "authenticate");
                // Runs off the main thread; any exception is printed and leaves result as an empty
                // string.
                result = SendDataToServer.executeHttpPost(params[0], postParameters);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        /**
         * after getting json data user information is stored in shared preference
         * and initialize database employee table and stores employee's information in it.
         *
         * @result json string
         */

        @Override
        protected void onPostExecute(String result) {
            JSONArray jsonArray;
            try {
                // The response must be a JSON array whose first object carries error_code; an
                // empty result, as after a failed post, makes this throw JSONException and shows
                // the retry toast.
                jsonArray = new JSONArray(result);
                JSONObject innerJsonObject = jsonArray.getJSONObject(0);
                // error_code arrives as a string and is parsed to pick the case; codes other than
                // 0 and 1 match no case and show no message.
                switch (Integer.parseInt(innerJsonObject.getString("error_code"))) {
                    case 0:        // No error occurred
                        // Get the shared preference
                        SharedPreferences receptionDetails = getApplicationContext().getSharedPreferences("receptionId", MODE_PRIVATE);
                        SharedPreferences.Editor SE = receptionDetails.edit();
                        // Clearing first drops values from an earlier session, so only the keys
                        // written below remain after apply.
                        SE.clear();
                        // Storing information about the user
                        JSONArray receptionJsonArray = innerJsonObject.getJSONArray("data");
                        JSONObject jsonObjectId = receptionJsonArray.getJSONObject(0);
                        Log.d("d", "username " + username);
                        SE.putString("username", username);
                        SE.putString("password", password);

                        // office_id is stored under both receptionId, which LoggedInOrNot checks,
                        // and client_id.
                        SE.putString("receptionId", jsonObjectId.getString("office_id"));
                        SE.putString("client_id", jsonObjectId.getString("office_id"));
                        SE.putString("client_name", jsonObjectId.getString("office_name"));

                        SE.putString("client_wifi_password", jsonObjectId.getString("client_wifi_password"));
                        SE.putString("logo", jsonObjectId.getString("logo"));
                        SE.putString("welcome_img", jsonObjectId.getString("welcome_img"));
                        SE.putString("slideshow1", jsonObjectId.getString("slideshow1"));
                        SE.putString("slideshow2", jsonObjectId.getString("slideshow2"));
                        SE.putString("slideshow3", jsonObjectId.getString("slideshow3"));
                        SE.putString("slideshow4", jsonObjectId.getString("slideshow4"));
                        // apply updates the in-memory preferences at once, so the restarted
                        // activity sees receptionId even while the disk write is pending.
                        SE.apply();
                        Log.d("d", "frequent_Login " + frequent_Login);
                        if (!frequent_Login) {
                            MyDBHandler dbHandler = new MyDBHandler(getApplicationContext(), null, null, 1);
                            // Old rows are deleted before the insert loop, so the table ends up
                            // holding only the employees in this response.
                            dbHandler.deleteCompanyEmployee();
                            // One employee object is refilled on each pass of the loop and handed
                            // to addEmployee.
                            employee Employee = new employee();
                            JSONArray jsonArray1 = new JSONArray(innerJsonObject.getString("employeedata"));
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                innerJsonObject = jsonArray1.getJSONObject(i);
                                Employee.setMongoid(innerJsonObject.getString("employee_id"));
                                Employee.setEmployeeName(innerJsonObject.getString("employee_name"));
                                Employee.setEmployeeMobile(innerJsonObject.getString("contact_no"));
                                Employee.setEmployeeImage(innerJsonObject.getString("imagename"));
                                Employee.setEmployeeDesignation(innerJsonObject.getString("designation"));
                                dbHandler.addEmployee(Employee);
                            }
                        }
                        // move to login activity
                        Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case 1:         // Incorrect login credentils
                        Toast.makeText(getApplicationContext(), "Email or Password does not match.", Toast.LENGTH_LONG).show();
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                NetworkLayer.toastInCenter(LoginActivity.this, "Some error occurred.Please try again.", true);
            }
            // Sits after the switch and the JSONException handler, so the dialog is closed for
            // code 0, code 1, unmatched codes and parse errors alike.
            new progressDialog(LoginActivity.this, false);
        }
    }
}
