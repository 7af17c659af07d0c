/*
 * Lists the expected visitors for the signed-in office and lets the user check one of them in. On
 * creation, initializeLayout wires the views and, if the network is up, starts ExpectedVisitor.
 * That task posts the session details and parses the reply into visitorsList and its copy
 * cacheVisitor. The search box's watcher rebuilds visitorsList from cacheVisitor and sets a fresh
 * listadapter, which reads visitorsList directly. Each row's check-in button carries its visitor
 * as a JSON tag. A click unpacks that tag into checkinExpectedVisitor, and a successful check-in
 * returns to RelationOfficeActivity.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.commonlibrary.fonts;
import com.sysafen.commonlibrary.progressDialog;
import com.sysafen.model.visitor;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class expectedVisitor extends Activity {

    ImageView imgBack;
    TextView tvBack, tvNoVisitor;
    String headerTitle = "Expected Visitor";
    EditText inputSearch;
    listadapter adapter = null;
    ListView listview;
    String device_id;
    UserSessionManager userSessionManager;
    /**
     * Rows currently shown. The adapter is built over this same list object, so refilling it
     * changes what the ListView displays once an adapter is set.
     */
    ArrayList<visitor> visitorsList = new ArrayList<>();
    /**
     * Full result of the load, kept so the filter can restore entries after a narrower query. It
     * is filled from visitorsList once the reply has been parsed.
     */
    ArrayList<visitor> cacheVisitor = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_expectedvisitor);
        // Keeps the keyboard closed when the screen opens, even though the search box is visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The request bodies below take device_id from the session details, not from this field.
        device_id = Settings.Secure.getString(expectedVisitor.this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        userSessionManager = new UserSessionManager(getApplicationContext());
        initializeLayout();
    }

    @Override
    public void onBackPressed() {
        // Back returns to RelationOfficeActivity and finishes this screen, so it is not left on
        // the back stack.
        startActivity(new Intent(expectedVisitor.this, RelationOfficeActivity.class));
        finish();
    }

    private void initializeLayout() {

        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvBack = (TextView) findViewById(R.id.txtTittle);
        tvNoVisitor = (TextView) findViewById(R.id.textViewNoVisitor);
        listview = (ListView) findViewById(R.id.listView);
        inputSearch = (EditText) findViewById(R.id.inputSearch);
        tvBack.setText(headerTitle);
        tvBack.setTypeface(fonts.fontHeaderText(getApplicationContext()));
        tvNoVisitor.setTypeface(fonts.fontPrintClearly(getApplicationContext()));

        // One shared listener that dispatches on the view id. It is attached only to imgBack, and
        // it behaves like the back key.
        View.OnClickListener commonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.imgBack:
                        startActivity(new Intent(expectedVisitor.this, RelationOfficeActivity.class));
                        finish();
                        break;
                }
            }
        };

        // Filters the shown visitors by name from the cached full list
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                Log.d("onTextChanged", "onTextChanged");
                Log.d("cs.toString()", "cs.toString() " + cs.toString());

                // An empty query restores the whole cached list. Any other text keeps only the
                // cached visitors whose name contains it.
                if (cs.toString().length() == 0) {
                    visitorsList.clear();
                    visitorsList.addAll(cacheVisitor);
                } else {

                    visitorsList.clear();
                    for (visitor visitor : cacheVisitor) {
                        // The match is a case-insensitive substring test. For example, typing "AN"
                        // keeps any name containing "an" anywhere, in any case.
                        if (visitor.name.toLowerCase().contains(cs.toString().toLowerCase()))
                            visitorsList.add(visitor);
                    }
                }
                // A new adapter is made on every keystroke. Because it wraps visitorsList, the
                // list has to be refilled before this line runs.
                adapter = new listadapter();
                listview.setAdapter(adapter);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgBack.setOnClickListener(commonListener);
        inputSearch.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        // Loads only when a network is reported. Otherwise a toast is shown and the list stays
        // empty.
        if (NetworkLayer.isNetworkAvailable(getApplicationContext())) {
            new ExpectedVisitor().execute(NetworkLayer.GET_EXPECTED_VISITOR);
        } else {
            NetworkLayer.toastInCenter(expectedVisitor.this,
                    "Please check internet connection.", true);
        }
    }

    /**
     * Fetches the expected-visitor list for the office. It shows a progress dialog while the post
     * runs and fills the two lists on the main thread afterwards.
     */
    private class ExpectedVisitor extends AsyncTask<String, Void, String> {

        /**
         * Starts as an empty string, so a failed post returns "". Parsing "" as a JSONArray then
         * throws and is caught in onPostExecute.
         */
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens the progress dialog. onPostExecute closes it by passing false.
            new progressDialog(expectedVisitor.this,true);
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // The request body holds session values taken from fixed slots of getShareDetails,
                // the method name and the current time.
                JSONObject postParameters = new JSONObject();
                postParameters.put("username", userSessionManager.getShareDetails()[0]);
                postParameters.put("password", userSessionManager.getShareDetails()[1]);
                postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
                postParameters.put("office_name", userSessionManager.getShareDetails()[4]);
                postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
                postParameters.put("method", "expected_visitor_list");
                // The current device time, in java.sql.Timestamp's text form.
                postParameters.put("date", new Timestamp(new Date().getTime()).toString());
                result = SendDataToServer.executeHttpPost(urls[0], postParameters);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                Log.d("d", "result " + result.toString());
                // The reply is expected to be a JSON array. Its first element carries error_code
                // and, on success, the expectedVisitorData array.
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonRootObject = null;
                jsonRootObject = jsonArray.getJSONObject(0);
                Log.d("d", "resp " + jsonRootObject.toString());
                // Code 0 fills the list and code 1 shows a toast. Any other code only closes the
                // dialog.
                switch (Integer.parseInt(jsonRootObject.getString("error_code"))) {
                    case 0:

                        JSONArray jsonArray_expected = jsonRootObject
                                .getJSONArray("expectedVisitorData");
                        for (int i = 0; i < jsonArray_expected.length(); i++) {
                            jsonRootObject = jsonArray_expected.getJSONObject(i);
                            visitor Visitor = new visitor();
                            Visitor.name = jsonRootObject.getString("name");
                            // getString returns the text "null" for a JSON null, so that value is
                            // shown as an empty mobile number.
                            Visitor.mobile = jsonRootObject.getString("contact_no").equals("null") ? ""
                                    : jsonRootObject.getString("contact_no");
                            Visitor.chkincode = jsonRootObject.getString("code");
                            Visitor.id = jsonRootObject.getString("visitor_id");
                            Visitor.empToVisit = jsonRootObject.getString("employeename");
                            Visitor.empMobile = jsonRootObject.getString("employeemobile");
                            Visitor.purpose = jsonRootObject.getString("purpose");
                            // Entries are appended rather than replacing the list. This gives a
                            // clean result because the task runs once per creation of the
                            // activity, when the list is still empty.
                            visitorsList.add(Visitor);
                        }

                        // Copies the freshly parsed rows so the search filter can restore them
                        // later.
                        cacheVisitor.addAll(visitorsList);
                        // With no visitors, the list is hidden and the "no visitor" text is shown
                        // instead.
                        if (visitorsList.size() == 0) {
                            listview.setVisibility(View.GONE);
                            tvNoVisitor.setVisibility(View.VISIBLE);
                        } else {
                            tvNoVisitor.setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                            adapter = new listadapter();
                            listview.setAdapter(adapter);
                        }
                        break;

                    case 1:
                        Toast.makeText(expectedVisitor.this, "Some error occurred", Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the try/catch, so the dialog is closed on the success, error-code and
            // exception paths alike.
            new progressDialog(expectedVisitor.this,false);
        }

    }

    /**
     * ArrayAdapter over visitorsList. The simple_list_item_1 layout goes to the superclass, but
     * getView inflates its own row layout.
     */
    public class listadapter extends ArrayAdapter<visitor> {

        listadapter() {
            super(expectedVisitor.this, android.R.layout.simple_list_item_1, visitorsList);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Inflates a row only when there is no recycled view. The holder is stored in the
            // view's tag so that reused rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.activity_office_expectedlistitem, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Binds the row from visitorsList at this position. This rewrites the texts and the
            // check-in tag on every bind.
            holder.populateFrom(visitorsList.get(position));

            return convertView;
        }

        /**
         * Caches a row's views. It also attaches the check-in click handler once per inflated row.
         */
        private class ViewHolder {
            public TextView visitorName, visitorCode, visitorMobile;
            public String id;
            public Button btnchkin;

            ViewHolder(View row) {
                visitorName = (TextView) row.findViewById(R.id.textViewName);
                visitorCode = (TextView) row.findViewById(R.id.textViewCode);
                visitorMobile = (TextView) row.findViewById(R.id.textViewMobile);
                btnchkin = (Button) row.findViewById(R.id.buttonCheckin);
                // The listener is bound once per row view and reads whatever tag populateFrom set
                // last. As a result, a recycled row checks in the visitor it currently shows.
                btnchkin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (NetworkLayer.isNetworkAvailable(getApplicationContext())) {
                            JSONObject result = new JSONObject();
                            try {
                                // Re-parses the tag's text. The keys read here must match those
                                // written in populateFrom. A missing key throws JSONException,
                                // which is logged, and nothing is sent.
                                result = new JSONObject(v.getTag().toString());
                                // The argument order is significant: URL, employee name, employee
                                // mobile, visitor id, visitor name, visitor mobile, purpose.
                                // checkinExpectedVisitor reads these as params[0] to params[6].
                                new checkinExpectedVisitor().execute(NetworkLayer.CHECKIN_EXPECTED_VISITOR,
                                        result.getString("employeename"), result.getString("employeemobile"),
                                        result.getString("visitor_id"), result.getString("visitor_name"),
                                        result.getString("visitor_mobile"), result.getString("purpose"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            NetworkLayer.toastInCenter(expectedVisitor.this,
                                    "Please check internet connection.", true);
                        }
                    }
                });
            }

            /**
             * Fills the row texts from one visitor. It also stores on the button everything the
             * check-in request needs.
             */
            void populateFrom(visitor p) {
                visitorName.setText(p.name);
                visitorCode.setText(p.chkincode);
                visitorMobile.setText(p.mobile);
                // The check-in button carries the visitor data as its tag
                try {
                    // The tag keys are the ones the click handler reads back.
                    JSONObject tag=new JSONObject();
                    tag.put("visitor_name",p.name);
                    tag.put("visitor_mobile",p.mobile);
                    tag.put("employeename",p.empToVisit);
                    tag.put("employeemobile",p.empMobile);
                    tag.put("purpose",p.purpose);
                    tag.put("visitor_id",p.id);
                    btnchkin.setTag(tag);
                }catch (JSONException je){
                    je.printStackTrace();
                }

                visitorName.setTypeface(fonts.fontUbuntuBold(getApplicationContext()));
                visitorCode.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
                visitorMobile.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
                btnchkin.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
            }
        }

    }

    /**
     * Posts a check-in for one expected visitor. This task shows no progress dialog.
     */
    private class checkinExpectedVisitor extends AsyncTask<String, Void, String> {

        /**
         * Stays "" if the post throws, which makes onPostExecute's parse fail and show the retry
         * toast.
         */
        String result = "";

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject postParameters = new JSONObject();
                postParameters.put("username", userSessionManager.getShareDetails()[0]);
                postParameters.put("password", userSessionManager.getShareDetails()[1]);
                postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
                postParameters.put("office_name", userSessionManager.getShareDetails()[4]);
                postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
                postParameters.put("method", "expected_visitor_checkin");
                // Fields come from the click handler's arguments: params[1] is the employee name
                // and params[6] is the purpose.
                postParameters.put("employee_Name", params[1]);
                postParameters.put("employee_mobile", params[2]);
                postParameters.put("visitor_id", params[3]);
                postParameters.put("visitor_name", params[4]);
                postParameters.put("visitor_mobile", params[5]);
                postParameters.put("purpose", params[6]);
                // Records the device time of the check-in, in Timestamp text form.
                postParameters.put("whenCheckedIn", new Timestamp(new Date().getTime()).toString());
                result = SendDataToServer.executeHttpPost(params[0], postParameters);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonRootObject = null;
                jsonRootObject = jsonArray.getJSONObject(0);
                // Code 0 confirms and returns to RelationOfficeActivity. Code 1 toasts the raw
                // error_code text, that is "1". Other codes do nothing.
                switch (Integer.parseInt(jsonRootObject.getString("error_code"))) {
                    case 0:
                        NetworkLayer.toastInCenter(expectedVisitor.this,
                                "Check in successful.", false);
                        startActivity(new Intent(expectedVisitor.this, RelationOfficeActivity.class));
                        finish();
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(),
                                jsonRootObject.getString("error_code"),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (JSONException e) {
                // A reply that does not parse as JSON, including the empty string left by a failed
                // post, shows a retry toast.
                NetworkLayer.toastInCenter(expectedVisitor.this,
                        "Some error occurred.Please try again.", true);
            }
        }
    }
}
