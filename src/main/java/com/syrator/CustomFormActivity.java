/*
 * Builds a form at run time from field definitions that MyDBHandler.getCustomForm returns, then
 * sends the entered values to the server. onCreate reads each definition's INPUTTYPE, ID,
 * FIELDNAME and VALIDATE. Type 1 adds an EditText and type 2 adds a Spinner filled from
 * getSpinnerData, each with an invisible TextView spacer above it, and each view is kept in allEds
 * or allSpnr. A Submit button added last runs validateField, collects each field's view id and
 * value into a JSON array, and gives its string to uploadCustomData. That task adds session and
 * shared-preference details and posts the request off the main thread.
 */
package com.syrator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.main.MainActivity;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.MyDBHandler;
import com.sysafen.commonlibrary.NetworkLayer;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomFormActivity extends Activity {
    MyDBHandler myDBHandler;
    Context ctx;
    LinearLayout linearLayout;
    /**
     * These hold only the definition being built in the current loop pass, so after onCreate they
     * keep the last definition's values.
     */
    int inputtype,ID,VALIDATE;
    Button btnSubmit;
    /**
     * jsonObject is the loop cursor over the definitions. jsonObject1 and jsonObject2 are created
     * fresh for each field in the click handler.
     */
    JSONObject jsonObject,jsonObject1,jsonObject2;
    /**
     * Views are stored per type in layout order, so the submitted array lists every text value
     * first and then every spinner value, however the two kinds alternate on screen.
     */
    List<EditText> allEds;
    List<Spinner> allSpnr;
    /**
     * Holds the last submitted array string, and registerUser's getParams reads it when Volley
     * builds that request's body.
     */
    private String JSON_STRING;
    private String tag_json_obj = "jobj_req";

    private ProgressDialog pDialog;
    private String TAG = CustomFormActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_form);
        ctx = this;
        myDBHandler = new MyDBHandler(ctx,null,null,1);
        jsonObject = new JSONObject();
        linearLayout =  (LinearLayout) findViewById(R.id.linearLayout);
        // The button code sits inside this try, so a definition missing any of the four keys ends
        // the loop there and the form gets no Submit button.
        try {
            JSONArray jsonArray = myDBHandler.getCustomForm();
            Log.d("array","Json array-->"+jsonArray);
            allEds = new ArrayList<>();
            allSpnr = new ArrayList<>();
            for(int i=0;i<jsonArray.length();i++){
                jsonObject = jsonArray.getJSONObject(i);
                inputtype= jsonObject.getInt("INPUTTYPE");
                ID = jsonObject.getInt("ID");
                final String FIELDNAME = jsonObject.getString("FIELDNAME");
                VALIDATE = jsonObject.getInt("VALIDATE");
                // INPUTTYPE values other than 1 and 2 add no view for that definition.
                if(inputtype == 1){

                    TextView txt = new TextView(this);
                    txt.setText(FIELDNAME);
                    // INVISIBLE rather than GONE keeps the label's height as a gap above the
                    // field, while the field name itself appears as the hint.
                    txt.setVisibility(View.INVISIBLE);


                    EditText editText = new EditText(this);
                    editText.setMaxLines(1);
                    editText.setPadding(30, 10, 30, 10);
                    editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
                    allEds.add(editText);
                    editText.setHint(FIELDNAME);
                    editText.setHeight(50);
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    // Giving the view the definition's ID lets the click handler and validateField
                    // read it back with getId, both to label the submitted value and to look up
                    // the required flag.
                    editText.setId(ID);
                    linearLayout.setPadding(10, 20, 30, 10);
                    linearLayout.addView(txt);
                    linearLayout.addView(editText);
                }else if(inputtype == 2){

                    Spinner spnr = new Spinner(this);
                    allSpnr.add(spnr);
                    spnr.setId(ID);
                    spnr.setBackgroundDrawable(getResources().getDrawable(R.drawable.border));

                    // The database rows for this ID get the field name inserted at position 0, so
                    // the spinner starts on its own name as a prompt. For example, rows A and B
                    // become FIELDNAME, A, B. An untouched spinner therefore submits FIELDNAME as
                    // its value, because validateField checks only text fields.
                    List<String> lable = myDBHandler.getSpinnerData(ID);
                    lable.add(0, FIELDNAME);

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item, lable);
                    dataAdapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spnr.setAdapter(dataAdapter);

                    TextView txt = new TextView(this);
                    txt.setText(FIELDNAME);
                    txt.setVisibility(View.INVISIBLE);


                    linearLayout.addView(txt);
                    linearLayout.addView(spnr);

                }
            }


            // Submit button code - Start

            btnSubmit = new Button(this);
            btnSubmit.setText(getResources().getString(R.string.SUBMIT));
            btnSubmit.setTextColor(getResources().getColor(R.color.white));
            btnSubmit.setBackgroundColor(getResources().getColor(R.color.gorkhaColor));
            // An invisible spacer that leaves a gap between the last field and the button.
            TextView txt = new TextView(this);
            txt.setVisibility(View.INVISIBLE);
            linearLayout.addView(txt);
            linearLayout.addView(btnSubmit);


            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONArray jsonArray1 = new JSONArray();
                    JSONObject jObj = new JSONObject();

                    String[] dataofEds = new String[allEds.size()];
                    String[] dataofSpr = new String[allSpnr.size()];
                    // Nothing is sent unless every required text field is filled. Otherwise only
                    // the toast in the else branch runs.
                    if(validateField()) {
                        for (int i = 0; i < allEds.size(); i++) {

                            // Each text field becomes one object of the form {"ID": view id,
                            // "VALUE": text}. For example, a field with id 7 holding abc gives
                            // {"ID":7,"VALUE":"abc"}.
                            jsonObject1 = new JSONObject();
                            dataofEds[i] = allEds.get(i).getText().toString();

                            try {
                                jsonObject1.put("ID", allEds.get(i).getId());
                                jsonObject1.put("VALUE", allEds.get(i).getText().toString());
                                jsonArray1.put(jsonObject1);
                                Log.d("vajid", "JArray_1-Loop-i->"+i+"->"+jsonArray1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d("vajid", "JArray_1-->"+jsonArray1);
                        for (int i = 0; i < allSpnr.size(); i++) {

                            // getSelectedItem has a value here because every adapter holds at
                            // least the field name at index 0.
                            dataofSpr[i] = allSpnr.get(i).getSelectedItem().toString();
                            jsonObject2 = new JSONObject();
                            try {
                                jsonObject2.put("ID", allSpnr.get(i).getId());
                                jsonObject2.put("VALUE", allSpnr.get(i).getSelectedItem().toString());
                                jsonArray1.put(jsonObject2);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        JSONObject jObj1 = new JSONObject();
                        try {
                            jObj1.put("data", jsonArray1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The bare array is what gets sent, for example
                        // [{"ID":7,"VALUE":"abc"},{"ID":9,"VALUE":"B"}].
                        JSON_STRING = jsonArray1.toString();
                        Log.d("vajid", "JArray-->"+JSON_STRING+"--Length-->"+jsonArray1.length());
                        Toast.makeText(getApplicationContext(), "Values-JsonArray->" + JSON_STRING, Toast.LENGTH_SHORT).show();

                        // uploadCustomData reads the URL as params[0] and the form JSON as
                        // params[1].
                        new uploadCustomData().execute(new String[]{NetworkLayer.VISITOR_REGISTRATION_TEST, JSON_STRING});

                    }else{
                        Toast.makeText(getApplicationContext(), "Please fill/select data ", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts JSON_STRING as the form field custom_data with a Volley StringRequest and shows either
     * the response or the error as a long toast. Because getParams runs only when Volley builds
     * the body, it sends whatever JSON_STRING holds at that moment. Each call creates its own
     * RequestQueue.
     */
    private void registerUser() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetworkLayer.SECOND_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(CustomFormActivity.this, response,
                                Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(CustomFormActivity.this, error.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("custom_data", JSON_STRING);
                Log.d("vajid","getParams request-->"+params);
                return params;
            }
        };

        //Adding request to the queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Log.d("vajid", "string request-->"+stringRequest);
        requestQueue.add(stringRequest);
    }
    /**
     * Checks every text field instead of stopping at the first failure, so all blank fields whose
     * getValidateField flag is 1 get marked at once, and errors on the others are cleared. With no
     * text fields it returns true. Spinners are not checked.
     */
    private boolean validateField() {
        boolean isValid = true;
        if(!allEds.isEmpty()){

            for(int i=0;i<allEds.size();i++) {
                if (allEds.get(i).getText().toString().equals("") && myDBHandler.getValidateField(allEds.get(i).getId()) == 1) {
                    allEds.get(i).setError("Please fill blank");
                    isValid = false;
                }else
                {
                    allEds.get(i).setError(null);
                }
            }
        }
        return isValid;
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first, then MainActivity is started, so Back always lands on
        // the main screen.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Builds a GET JsonObjectRequest with a null body. Its success listener only logs the
     * response, and its error listener logs the message through VolleyLog under TAG.
     */
    private void makeJsonObjReq() {
        String url =NetworkLayer.SECOND_LOGIN;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("vajid", response.toString());
                        Log.d("vajid","Volley-->"+response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", "user@example.com");
                params.put("password", "YOUR_PASSWORD");
                params.put("device_id", "12345678");
                params.put("method", "authenticate");
                Log.d("vajid", "Post data-->"+params.keySet());
                return params;
            }
        };
    }

    private void showProgressDialog() {
        // The isShowing guards make repeated show or hide calls do nothing when the dialog is
        // already in that state.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Posts the form JSON (params[1]) to params[0] with the office credentials.
     */
    private class uploadCustomData extends AsyncTask<String, Void, String> {
/**
 * Stays null if anything throws before the post returns, and that null is what doInBackground
 * returns.
 */
String result;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            Log.d("result", "--mLocation-string> inside upload image ");


            // Built from the activity context on the background thread. Each getShareDetails call
            // below fetches the array again and reads one index from it.
            UserSessionManager userSessionManager = new UserSessionManager(ctx);
            try {
                JSONObject postParameters = new JSONObject();
                postParameters.put("username", userSessionManager.getShareDetails()[0]);
                postParameters.put("password", userSessionManager.getShareDetails()[1]);
                postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
                postParameters.put("office_name", userSessionManager.getShareDetails()[4]);
                postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
                postParameters.put("method", "checkin");
                // Visitor details come from the factory preferences file. A missing key gives
                // null, and org.json's put with a null value removes the key, so missing details
                // are left out of the body.
                SharedPreferences prefs = getSharedPreferences("factory", MODE_PRIVATE);
                postParameters.put("visitor_name", prefs.getString("name", null));
                postParameters.put("visitor_mobile", prefs.getString("mobile", null));
                postParameters.put("purpose", prefs.getString("purpose", null));
                postParameters.put("employee_Id", prefs.getString("emp_id", null));
                postParameters.put("employee_Name", prefs.getString("emp_name", null));
                // The form array is added as a string value, so it reaches the server as quoted
                // JSON text inside the body and not as a nested array.
                postParameters.put("visitor_addon_details", strings[1]);
                result = SendDataToServer.executeHttpPost(strings[0], postParameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("vajid", "result" + s);
        }
    }


}
