/*
 * Lets the user search the office's previous visitors and start a new check-in for one of them.
 * initalizePreviousVisitorList wires the views and creates the adapter. Tapping the search icon
 * calls searchApi, which empties the list and runs SearchVisitor with the typed text.
 * SearchVisitor posts the session details and the query, then fills visitorsArrayList from
 * searchResult and attaches a new listadapter over it. Each row's check-in button carries a
 * prebuilt visitor payload. A click opens getVisitorDetails with that payload as the "data" extra
 * and closes this screen.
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
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class recurringCheckin extends Activity {

    private TextView tvBack;
    private TextView tvNoVisitor;
    private ImageView imgSearch;
    private ImageView imgBack;
    private EditText etSearch;
    ListView listviewRecurring;
    listadapter adapter = null;
    String headerTitle = "Previous Visitor";
    /**
     * Backing list for the adapter. adapter.clear() empties this same list, because ArrayAdapter
     * edits the list it was given.
     */
    ArrayList<visitor> visitorsArrayList = new ArrayList<>();
    /**
     * Receives a copy of the rows after each successful search.
     */
    ArrayList<visitor> cacheVisitor = new ArrayList<>();
    String device_id;
    UserSessionManager userSessionManager;
    /**
     * Loads each row's visitor photo from the server into its ImageView.
     */
    ImageLoader imgLoad;
    LinearLayout llPreviousVisitorBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_recurring_checkin);
        userSessionManager = new UserSessionManager(getApplicationContext());
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        device_id = Settings.Secure.getString(recurringCheckin.this.getContentResolver(),Settings.Secure.ANDROID_ID);
        initalizePreviousVisitorList();
    }

    private void initalizePreviousVisitorList() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvBack = (TextView) findViewById(R.id.txtTittle);
        tvNoVisitor = (TextView) findViewById(R.id.textViewNoVisitor);
        etSearch = (EditText) findViewById(R.id.editTextSearchVisitor);
        imgSearch = (ImageView) findViewById(R.id.imageViewSearchVisitor);
        imgLoad = new ImageLoader(recurringCheckin.this);
        tvNoVisitor.setTypeface(fonts.fontPrintClearly(getApplicationContext()));

        tvBack.setText(getResources().getString(R.string.PREVIOUS_VISITORS));
        tvBack.setTypeface(fonts.fontHeaderText(getApplicationContext()));

        etSearch.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        listviewRecurring = (ListView) findViewById(R.id.listViewRecurringVisitor);

        // One listener for both icons, dispatched on the view id.
        View.OnClickListener commonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                switch (v.getId()) {

                    // Searching starts only from this icon. Typing in the box does not trigger a
                    // request.
                    case R.id.imageViewSearchVisitor:
                        Log.d("cal", "called");
                        searchApi();
                        break;
                    // The back icon leads to MainActivity, the same as the back key.
                    case R.id.imgBack:
                        intent = new Intent(recurringCheckin.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        break;

                }
            }
        };

        imgSearch.setOnClickListener(commonListener);
        imgBack.setOnClickListener(commonListener);
        // Created here but not yet attached to the ListView. It exists so that searchApi has an
        // adapter to clear before the first search.
        adapter = new listadapter();

        // This watcher only logs the text. It does no filtering.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                Log.d("onTextChanged", "onTextChanged");
                Log.d("cs.toString()", "cs.toString() " + cs.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes to MainActivity and finishes this screen.
        Intent intent = new Intent(recurringCheckin.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Clearing through the adapter empties visitorsArrayList, so each search's results replace the
     * previous ones instead of adding to them. This call depends on the adapter created in
     * initalizePreviousVisitorList.
     */
    public void searchApi() {
        adapter.clear();
        new SearchVisitor().execute(NetworkLayer.SEARCH_VISITOR, etSearch.getText().toString());
    }



    /**
     * Runs the visitor search. It shows a progress dialog while posting and rebuilds the list on
     * the main thread afterwards.
     */
    private class SearchVisitor extends AsyncTask<String, Void, String> {

        /**
         * Stays "" if the post throws. That value then fails JSON parsing and leads to the error
         * toast.
         */
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new progressDialog(recurringCheckin.this,true);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject json = new JSONObject();
                // Session values come from fixed slots of getShareDetails. The typed text goes
                // under "privious_details", alongside the method name and the current time.
                json.put("username", userSessionManager.getShareDetails()[0]);
                json.put("password", userSessionManager.getShareDetails()[1]);
                json.put("office_id", userSessionManager.getShareDetails()[3]);
                json.put("office_name", userSessionManager.getShareDetails()[4]);
                json.put("device_id", userSessionManager.getShareDetails()[7]);
                json.put("method", "authenticate");
                json.put("privious_details", params[1]);
                Date date = new Date();
                json.put("date", new Timestamp(date.getTime()).toString());

                result = SendDataToServer.executeHttpPost(params[0], json);

            } catch (Exception ex) {

                ex.printStackTrace();
            }

            return result;
        }



        @Override
        protected void onPostExecute(String result) {
            try {
                // The reply is expected to be a JSON array. Its first element carries error_code
                // and, on success, the searchResult array.
                JSONArray jsonArray = new JSONArray(result);
                JSONObject resp = null;
                resp = jsonArray.getJSONObject(0);
                Log.d("onPostExecute called ", "resp " + resp.toString());
                switch (Integer.parseInt(resp.getString("error_code"))) {
                    case 0:
                        JSONArray jsonArray_preOFFICEVIS = resp.getJSONArray("searchResult");
                        for (int i = 0; i < jsonArray_preOFFICEVIS.length(); i++) {
                            resp = jsonArray_preOFFICEVIS.getJSONObject(i);
                            Log.d("d", "stringy " + resp.toString());
                            visitor Visitor = new visitor();
                            Visitor.name = resp.getString("name");
                            // A JSON null reads as the text "null" and is stored as an empty
                            // mobile number.
                            Visitor.mobile = resp.getString("contact_no").equals("null") ? "" : resp.getString("contact_no");
                            Visitor.empToVisit = resp.getString("employeename");
                            Visitor.id = resp.getString("visitor_id");
                            Visitor.visitorImage = resp.getString("imagename");
                            // The value returned by visitor(...) becomes the check-in button's tag
                            // and, later, the "data" extra. Here contact_no is passed as received,
                            // without the "null" mapping used for mobile.
                            Visitor.json = Visitor.visitor(resp.getString("name"), resp.getString("contact_no"), resp.getString("email"), resp.getString("employeename"), resp.getString("employeetovisit"), resp.getString("address"), resp.getString("imagename"), resp.getString("comingfrom"), resp.getString("visitor_signature_name"), "recurringVisitor");
                            Log.d("trace_","email-->"+resp.getString("email"));
                            visitorsArrayList.add(Visitor);
                        }
                        cacheVisitor.addAll(visitorsArrayList);
                        Log.d("_d", "visitorsArrayList= " + visitorsArrayList.size());
                        // With no matches, the list is hidden and the "no visitor" text is shown.
                        if (visitorsArrayList.size() == 0) {
                            listviewRecurring.setVisibility(View.GONE);
                            tvNoVisitor.setVisibility(View.VISIBLE);
                        }
                        else {
                            tvNoVisitor.setVisibility(View.GONE);
                            listviewRecurring.setVisibility(View.VISIBLE);
                            // A new adapter per search, so the view-type count below reflects the
                            // new result size.
                            adapter = new listadapter();


                            listviewRecurring.setAdapter(adapter);
                            // onPostExecute already runs on the main thread, so this runnable runs
                            // right after the adapter is attached.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        break;

                    // Code 1 shows the generic error text. Any other code only closes the dialog.
                    case 1:
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON shows the error toast. The dialog is still closed
                // afterwards.
                NetworkLayer.toastInCenter(recurringCheckin.this,getResources().getString(R.string.SOME_ERROR_OCCURE),true);
            }
            new progressDialog(recurringCheckin.this,false);
        }
    }


    /**
     * Caches a row's views and its masked mobile text. It is stored in the row view's tag.
     */
    static class ViewHolder {
        public ImageView imgVisitor;
        public TextView visitorName, empToVisit, visitorMobile;
        public Button btnVisitorExit, btnchkin;
        public String id, maskedMobileNumber;
    }

    /**
     * ArrayAdapter over visitorsArrayList that inflates its own row layout for every visitor.
     */
    public class listadapter extends ArrayAdapter<visitor> {

        listadapter() {
            super(recurringCheckin.this, android.R.layout.simple_list_item_1, visitorsArrayList);
        }

        // One view type per row, so rows are never recycled for another position
        @Override
        public int getViewTypeCount() {
            // For example, 5 results give 5 view types, and the row at position 3 reports type 3.
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder = null;
            if (convertView == null) {
                // Inflates a fresh row. The exit button is hidden in this list.
                convertView = getLayoutInflater().inflate(R.layout.activity_office_recurring_visitor_listitem, null);
                vHolder = new ViewHolder();
                vHolder.imgVisitor = (ImageView) convertView.findViewById(R.id.imageViewRecurringVisitor);
                vHolder.visitorName = (TextView) convertView.findViewById(R.id.textViewNameRecurringVisitor);
                vHolder.empToVisit = (TextView) convertView.findViewById(R.id.textViewEmployeeRecurringVisitor);
                vHolder.visitorMobile = (TextView) convertView.findViewById(R.id.textViewMobileRecurringVisitor);
                vHolder.btnVisitorExit = (Button) convertView.findViewById(R.id.buttonRecurringVisitorExit);
                vHolder.btnchkin = (Button) convertView.findViewById(R.id.buttonRecurringVisitor);
                vHolder.btnVisitorExit.setVisibility(View.INVISIBLE);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            // The photo URL is NetworkLayer.IMAGE_URL followed by the visitor's image name.
            imgLoad.DisplayImage(NetworkLayer.IMAGE_URL + visitorsArrayList.get(position).visitorImage, vHolder.imgVisitor);
            vHolder.visitorName.setText(visitorsArrayList.get(position).name);
            vHolder.empToVisit.setText(visitorsArrayList.get(position).empToVisit);

            // Shows the mobile number with its middle digits masked
            try {
                // Keeps the first 2 characters, puts "xxxxx" in place of the next 5, and keeps
                // everything from index 7 on. For example, "9876543210" becomes "98xxxxx210",
                // still 10 characters long. A value shorter than 7 characters makes substring
                // throw, which the catch below logs, leaving the text as it was.
                if (visitorsArrayList.get(position).mobile != null && !visitorsArrayList.get(position).mobile.equals("")) {
                    vHolder.maskedMobileNumber = visitorsArrayList.get(position).mobile.substring(0, 2) + "xxxxx" + visitorsArrayList.get(position).mobile.substring(7);
                    vHolder.visitorMobile.setText(vHolder.maskedMobileNumber);
                } else {
                    // An empty or null number hides the mobile field for this row.
                    vHolder.visitorMobile.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The tag holds this visitor's payload, which the click handler forwards as text.
            vHolder.btnchkin.setTag(visitorsArrayList.get(position).json);
            vHolder.btnchkin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Opens getVisitorDetails with the payload's text as the "data" extra, then
                    // finishes this screen.
                    Intent intent = new Intent(recurringCheckin.this,getVisitorDetails.class);
                    Log.d("result", "tag " + view.getTag().toString());
                    intent.putExtra("data",view.getTag().toString());
                    startActivity(intent);
                    finish();
                }
            });
            vHolder.visitorName.setTypeface(fonts.fontUbuntuBold(getApplicationContext()));
            vHolder.empToVisit.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
            vHolder.visitorMobile.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
            vHolder.btnchkin.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
            return convertView;
        }

    }
}
