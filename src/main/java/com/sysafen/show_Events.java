/*
 * An Android screen that fetches the office's events from a server in the background, lists them,
 * narrows the list by the text typed in a search box, and opens a guest list for the chosen event.
 * onCreate builds the views, then the getEvents task posts session details; its result fills
 * eventsList and cacheEvents on the UI thread. The adapter always reads eventsList, while
 * cacheEvents keeps the full download so each search can rebuild eventsList from it. The back
 * arrow and the back key both start RelationOfficeActivity and finish this screen.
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

import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.commonlibrary.fonts;
import com.sysafen.commonlibrary.progressDialog;
import com.sysafen.model.events;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class show_Events extends Activity{

    ListView listview;
    TextView tvBack, tvNoEventVisitor;
    ImageView imgBack;
    EditText inputSearch;
    UserSessionManager userSessionManager;
    listadapter adapter = null;
    /**
     * Holds the events currently shown. The adapter is built over this same list object, so
     * clearing and refilling it changes what the rows display.
     */
    ArrayList<events> eventsList = new ArrayList<events>();
    /**
     * Holds the full list from the server and is the source for every filter pass. It stays empty
     * until the download succeeds, so text typed before then matches nothing.
     */
    ArrayList<events> cacheEvents = new ArrayList<>();
    LinearLayout LlExpectedBack;
    String device_id;
    String headerTitle = "Events List";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_show__events);
        userSessionManager = new UserSessionManager(getApplicationContext());
        // Keeps the soft keyboard closed when the screen opens, even though the search box is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        initializeLayout();
    }

    private void initializeLayout()
    {
        imgBack = findViewById(R.id.imgBack);
        tvBack = findViewById(R.id.txtTittle);
        tvNoEventVisitor = findViewById(R.id.textViewNoVisitor);
        listview = findViewById(R.id.listView);
        inputSearch = findViewById(R.id.inputSearch);

        tvBack.setText(getResources().getString(R.string.EVENT_LIST));
        tvBack.setTypeface(fonts.fontHeaderText(getApplicationContext()));


        // Switches on the view id, but only imgBack is given this listener.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId())
                {
                    case R.id.imgBack:
                        // Finishing after the explicit start removes this screen from the back
                        // stack, the same as onBackPressed does.
                        startActivity(new Intent(show_Events.this, RelationOfficeActivity.class));
                        finish();
                        break;
                }

            }

        };

        imgBack.setOnClickListener(listener);

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                Log.d("onTextChanged", "onTextChanged");
                Log.d("cs.toString()", "cs.toString() " + cs.toString());
                // Empty text restores every cached event rather than filtering by an empty string.
                if (cs.toString().length() == 0) {
                    eventsList.clear();
                    eventsList.addAll(cacheEvents);
                } else {
                    eventsList.clear();
                    // The match is case-insensitive and looks anywhere in the name. For example,
                    // typing "con" keeps an event named "Annual Conference".
                    for (events event : cacheEvents) {
                        if (event.name.toLowerCase().contains(cs.toString().toLowerCase())) {
                            eventsList.add(event);
                        }
                    }
                }
                // A fresh adapter is set on each keystroke, and it is bound to eventsList, which
                // has just been rebuilt.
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

        inputSearch.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        tvNoEventVisitor.setTypeface(fonts.fontPrintClearly(this));

        // The fetch starts only when a network is available. Otherwise a toast is shown, and this
        // screen never retries, so the list stays empty.
        if (NetworkLayer.isNetworkAvailable(getApplicationContext()))
        {
            new getEvents().execute(NetworkLayer.GET_EVENTS);
        } else {
            NetworkLayer.toastInCenter(this,getResources().getString(R.string.CHECK_INTERNET_CONNECTION),true);
        }

    }


    @Override
    public void onBackPressed() {
        startActivity(new Intent(show_Events.this, RelationOfficeActivity.class));
        finish();
    }


    public class listadapter extends ArrayAdapter<events>{

        /**
         * Passes eventsList itself, not a copy, so getView and getCount follow whatever that list
         * holds.
         */
        listadapter() {
            super(show_Events.this, android.R.layout.simple_list_item_1, eventsList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is none to recycle. The ViewHolder kept in the row's
            // tag saves repeated findViewById calls.
            View row = convertView;
            ViewHolder holder;
            if (row == null)
            {
                row = getLayoutInflater().inflate(R.layout.activity_office_event_template, null);
                holder = new ViewHolder(row);
                row.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) row.getTag();
            }
            holder.populateFrom(eventsList.get(position));
            return(row);
        }

        private class ViewHolder {
            public TextView eventName, eventDate;
            public String id;
            public Button btnchkin;

            ViewHolder(View row) {
                eventName = row.findViewById(R.id.textViewName);
                btnchkin = row.findViewById(R.id.buttonView);
                // The listener is attached once per holder. It reads the button's tag at click
                // time, so a recycled row opens whichever event populateFrom bound to it last.
                btnchkin.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent eventScreen = new Intent(show_Events.this, GuestListActivity.class);
                        // The event id passed on is the mongo_id that populateFrom stored in the
                        // button's tag.
                        eventScreen.putExtra("event_id", btnchkin.getTag().toString());
                        startActivity(eventScreen);
                    }
                });
            }

            void populateFrom(events event) {
                eventName.setText(event.name);
                btnchkin.setTag(event.mongo_id);
                eventName.setTypeface(fonts.fontUbuntuBold(getApplicationContext()));
                btnchkin.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
            }
        }
    }

    private class getEvents extends AsyncTask<String, Void, String> {
        /**
         * Stays empty if the post throws. onPostExecute then fails to parse an empty string as a
         * JSONArray and shows the error toast.
         */
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           // Paired with the progressDialog call that passes false at the end of onPostExecute.
           new progressDialog(show_Events.this, true);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject postParameters = new JSONObject();

                // Reads the session details again for each field. Positions 0, 1, 3, 4 and 7 fill
                // the username, password, office id, office name and device id in that order.
                postParameters.put("username", userSessionManager.getShareDetails()[0]);
                postParameters.put("password", userSessionManager.getShareDetails()[1]);
                postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
                postParameters.put("office_name", userSessionManager.getShareDetails()[4]);
                postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
                postParameters.put("method", "show_events");
                result = SendDataToServer.executeHttpPost(params[0], postParameters);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                // Expects the reply to be a JSON array whose first object carries error_code and,
                // on success, eventsData.
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonRootObject = jsonArray.getJSONObject(0);
                Log.d("jsonRootObject", "resp " + jsonRootObject.toString());

                // error_code arrives as a string and is parsed to an int. A value of 0 loads the
                // events, 1 shows a toast, and any other value does nothing. A non-numeric code
                // throws and lands in the catch.
                switch (Integer.parseInt(jsonRootObject.getString("error_code"))) {
                    case 0:
                        // Each entry needs event_name and event_id. If one is missing, a
                        // JSONException jumps to the catch, so eventsList keeps the entries read
                        // so far while cacheEvents stays empty.
                        org.json.JSONArray jsonArrayEvents = jsonRootObject.getJSONArray("eventsData");
                        if(jsonArray.length() >0) {
                            for (int i = 0; i < jsonArrayEvents.length(); i++) {
                                JSONObject jsonObject = jsonArrayEvents.getJSONObject(i);
                                events Event = new events();
                                Event.name = jsonObject.getString("event_name");
                                Event.mongo_id = jsonObject.getString("event_id");
                                // Events are appended to the list as they are read. cacheEvents
                                // is then copied from eventsList, so both hold the same events
                                // before any search text is typed.
                                eventsList.add(Event);
                            }
                            cacheEvents.addAll(eventsList);
                        }
                        // With no events, the list is left without an adapter and the no-event
                        // message is shown instead.
                        if (eventsList.size() == 0) {
                            tvNoEventVisitor.setVisibility(View.VISIBLE);
                        } else {
                            tvNoEventVisitor.setVisibility(View.GONE);
                            adapter = new listadapter();
                            listview.setAdapter(adapter);
                        }
                        break;
                    case 1:
                        Toast.makeText(show_Events.this, getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(show_Events.this, getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_SHORT).show();
            }
            // Placed after the try/catch so it runs on the success path and the error path alike.
            new progressDialog(show_Events.this, false);
        }
    }
}
