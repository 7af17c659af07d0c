/*
 * Runs the mobile-number step of a visitor check-in: the visitor types a number, and the activity
 * posts it to the server and moves to the next screen based on the server's reply. The session's
 * OTP form flag chooses the mode. With flag 1, the Tick button sends an OTP and starts a countdown
 * on its own label, and a separate Verify button compares the typed code. With flag 0, only a Next
 * button is shown. VerifyMobileAsyncTask parses the reply's error_code and either opens a later
 * screen, shows a toast, or opens one of two popups for returning or expected visitors. An
 * expected visitor can be checked in directly through checkinExpectedVisitor. The choice and the
 * number are written to the "mobile" SharedPreferences file before each hand-off.
 */
package com.sysafen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrator.CameraPreviewActivity;
import com.syrator.WhoareActivity;
import com.main.MainActivity;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.CustomHttpClient;
import com.sysafen.commonlibrary.MyDBHandler;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.commonlibrary.Validation;
import com.sysafen.commonlibrary.fonts;
import com.sysafen.commonlibrary.progressDialog;
import com.sysafen.model.visitor;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class verifyMobileActivity extends Activity
{

    RelativeLayout mainlayout;
    /**
     * Width of the default display in pixels, read once in onCreate.
     */
    int mScreenWidth;

    InputMethodManager imm;
    PopupWindow popupWindow;
    UserSessionManager userSessionManager;
    MyDBHandler dbHandler;
    ImageLoader imgLoader;
    ImageView imgVisitor;

    /**
     * Code returned by the server in a successful send reply. It is cleared before each new send,
     * so Verify only accepts a code from the latest reply.
     */
    String OtpCode="";
    TextView tvBack, txtHeadingInOTP;
    EditText etMobile, etVerify;
    Button btnTick, buttonNoMobile, btnVerify, btnScanVisitingCard;

    LinearLayout LlBack, lLContainer;
    TextView tvSkip;
    String device_id;
    ImageView imgBack;
    /**
     * The label fields below are matched by text. The countdown stops once the Tick button reads
     * exactly startTime, so its text must keep the "00:ss" form while counting.
     */
    String headerTitle = "Verify Mobile";
    final String textSendOtp = "Send OTP";
    final String textResendOtp = "Resend OTP";
    final String startTime = "00:00";
    /**
     * Number that was in etMobile when the last OTP was sent. Verify rejects the code if the field
     * has changed since then.
     */
    String prevMobileNumber ;
    /**
     * Countdown shown on the Tick button after an OTP send. It is held in a field so onDestroy can
     * cancel it.
     */
    CountDownTimer otpTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // userSessionManager must be created before initializeScreen, because that method reads
        // the OTP form flag from it to decide which controls to hide.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_verify_mobile);
        userSessionManager = new UserSessionManager(getApplicationContext());
        imgLoader = new ImageLoader(getApplicationContext());

        initializeScreen();

        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainlayout = (RelativeLayout) findViewById(R.id.relativelayoutmain);
        device_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Keeps the soft keyboard closed when the screen opens, so the visitor taps a field before
        // typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dbHandler = new MyDBHandler(this, null, null, 1);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;

    }

    /**
     * Looks up the views, applies fonts, and hides or shows the OTP controls based on the session
     * flag. It then registers one shared click listener that branches on the clicked view's id.
     */
    private void initializeScreen()
    {

        tvBack = (TextView) findViewById(R.id.txtTittle);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        btnTick = (Button) findViewById(R.id.buttonTick);
        buttonNoMobile = (Button) findViewById(R.id.buttonNoMobile);
        btnVerify = (Button) findViewById(R.id.buttonVerify);
        btnScanVisitingCard = (Button) findViewById(R.id.buttonScanVisitingCard);

        tvSkip = (TextView) findViewById(R.id.textViewSkip);

        etMobile = (EditText) findViewById(R.id.editTextMobile);
        etVerify = (EditText) findViewById(R.id.editTextOTP);

        lLContainer = (LinearLayout) findViewById(R.id.linearLayoutVerify);

        txtHeadingInOTP = (TextView) findViewById(R.id.txtHeadingInOTP);

        tvBack.setText(getResources().getString(R.string.CHECKIN));
        tvBack.setTypeface(fonts.fontHeaderText(getApplicationContext()));
        etMobile.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        etVerify.setTypeface(fonts.fontPrintClearly(getApplicationContext()));

        // Flag value 0 means no OTP: Tick becomes Next, the OTP field, Verify and No Mobile
        // buttons are removed, and the heading is shown. Any other value keeps the OTP controls
        // and hides the heading while still keeping its space.
        if(userSessionManager.getCustomOTP_FORM_FLAG()[0] == 0){
            btnTick.setText(getResources().getString(R.string.NEXT));
            etVerify.setVisibility(View.GONE);
            btnVerify.setVisibility(View.GONE);
            buttonNoMobile.setVisibility(View.GONE);
            txtHeadingInOTP.setVisibility(View.VISIBLE);

        }else {
            txtHeadingInOTP.setVisibility(View.INVISIBLE);
        }

        // The back arrow has its own listener. It always returns to RelationOfficeActivity and
        // closes this screen, whatever state the form is in.
        imgBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(verifyMobileActivity.this, RelationOfficeActivity.class));
                finish();
            }
        });

        // One listener serves Tick, Verify, Scan, Skip, the container and No Mobile. Every branch
        // writes through the same "mobile" preferences editor.
        OnClickListener clickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SharedPreferences settings =
                        getApplicationContext().getSharedPreferences("mobile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                switch (v.getId())
                {
                    // A tap on the surrounding container closes the popup window if one exists.
                    case R.id.linearLayoutVerify:
                        if (popupWindow != null )
                            popupWindow.dismiss();
                        break;
                    // The visitor has no mobile number. The number is stored as empty with
                    // mobile_key "no". The flow then goes to the NDA screen if NDA status is "1",
                    // otherwise to the camera preview. Both carry no_mobile=true.
                    case R.id.buttonNoMobile:
                        if(!isPopupShowing()){
                            editor.putString("mobilev", "");
                            editor.putString("mobile_key", "no");
                            // commit writes synchronously, so the values are on disk before the
                            // next activity starts.
                            editor.commit();

                            if(userSessionManager.getNDAStatus().equals("1")){
                                Intent intent = new Intent(verifyMobileActivity.this, NDAWebView.class);
                                intent.putExtra("no_mobile", true);
                                startActivity(intent);
                                finish();
                            }else{
                                Intent intent = new Intent(verifyMobileActivity.this, CameraPreviewActivity.class);
                                intent.putExtra("no_mobile", true);
                                startActivity(intent);
                                finish();
                            }
                        }
                        break;
                    case R.id.buttonTick:
                        Log.d("d","buttonTick "+!isPopupShowing());
                        // Numbers of five characters or fewer are rejected before any lookup. For
                        // example, "12345" (length 5) shows the proper-number toast, while
                        // "123456" goes on.
                        int mobileLength = etMobile.getText().toString().length();
                        try
                        {
                            if ((etMobile.getText().toString().equals(null)) || (mobileLength <= 5))
                            {
                                NetworkLayer.toastInCenter(verifyMobileActivity.this, getResources().getString(R.string.PLEASE_ENTER_PROPER_MOBILE_NO), true);
                                return;
                            }
                            else
                            {
                                // A number found in the local denied list gets the denied toast,
                                // and no request is sent.
                                if (!dbHandler.isCompanyDenied(etMobile.getText().toString()))
                                {
                                        if (NetworkLayer.isNetworkAvailable(getApplicationContext()))
                                        {
                                            // The number is saved with mobile_key "yes" before the
                                            // request, so it is stored even if the server reply
                                            // later fails.
                                            editor.putString("mobilev", etMobile.getText().toString());
                                            editor.putString("mobile_key", "yes");
                                            editor.commit();
                                            // OTP mode: disables the number field, Tick and Skip
                                            // so the number can't change while the request runs.
                                            // The label is set to "00:59" as the countdown seed,
                                            // and the number is remembered for the later Verify
                                            // check.
                                            if(userSessionManager.getCustomOTP_FORM_FLAG()[0] == 1){
                                                OtpCode = "";
                                                etMobile.setEnabled(false);
                                                btnTick.setEnabled(false);
                                                tvSkip.setEnabled(false);
                                                btnTick.setText("00:59");
                                                prevMobileNumber= etMobile.getText().toString();
                                                new VerifyMobileAsyncTask().execute(NetworkLayer.SEND_OTP3, etMobile.getText().toString());
                                            }else{
                                                // Non-OTP mode posts to a different endpoint. The
                                                // reply is handled by the same response-code switch.
                                                new VerifyMobileAsyncTask().execute(NetworkLayer.SEND_OTP_SKIP, etMobile.getText().toString());
                                            }
                                        }
                                        else
                                        {
                                            NetworkLayer.toastInCenter(verifyMobileActivity.this, getResources().getString(R.string.CHECK_INTERNET_CONNECTION), true);
                                            return;
                                        }
                                }
                                else
                                {
                                    NetworkLayer.toastInCenter(verifyMobileActivity.this, getResources().getString(R.string.VISITOR_DENIED_BY_OFFICE), true);
                                    return;
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    // Verify needs three things in order: an OTP of at least four characters, an
                    // unchanged mobile number, and an exact string match with OtpCode. Each
                    // failure shows its own toast and stops.
                    case R.id.buttonVerify:
                        if(!isPopupShowing()){
                                if (Validation.hasText(etVerify) && etVerify.getText().toString().length() >=4) {
                                    if (etMobile.getText().toString().equals(prevMobileNumber)){
                                        // Compares strings exactly, so leading zeros or spaces in
                                        // the typed code count. For example, "0123" does not match
                                        // "123".
                                        if(OtpCode.equals(etVerify.getText().toString())){
                                            editor.putString("mobilev", etMobile.getText().toString());
                                            editor.putString("mobile_key", "yes");
                                            editor.commit();

                                            // After a correct code, NDA status "1" leads to the
                                            // NDA screen, otherwise to WhoareActivity. Both carry
                                            // the verified number and no_mobile=false.
                                            if(userSessionManager.getNDAStatus().equals("1")){
                                                Intent intent = new Intent(verifyMobileActivity.this, NDAWebView.class);
                                                intent.putExtra("no_mobile", false);
                                                intent.putExtra("mobile_number", etMobile.getText().toString());
                                                startActivity(intent);
                                                finish();
                                            }else{
                                                Intent intent = new Intent(verifyMobileActivity.this, WhoareActivity.class);
                                                intent.putExtra("no_mobile", false);
                                                intent.putExtra("mobile_number", etMobile.getText().toString());
                                                startActivity(intent);
                                                finish();
                                            }
                                        }else{
                                            Toast.makeText(getApplicationContext(), "Wrong OTP entered." , Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }else{
                                        Toast.makeText(getApplicationContext(), "Mobile does not match with OTP sent." , Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }else{
                                    Toast.makeText(getApplicationContext(), "Please enter a valid OTP number." , Toast.LENGTH_LONG).show();
                                    return;
                                }
                        }
                        break;
                    // The scan button only shows a placeholder toast, and only when no popup is
                    // showing.
                    case R.id.buttonScanVisitingCard:
                        if(!isPopupShowing()){
                            NetworkLayer.toastInCenter(verifyMobileActivity.this, "Coming Soon !!!", false);
                        }
                        break;
                    case R.id.imgBack:

                        if (popupWindow == null)
                        popupWindow.dismiss();
                        startActivity(new Intent(verifyMobileActivity.this, RelationOfficeActivity.class));
                        finish();
                        break;

                    default:
                        break;

                }
            }
        };

        btnTick.setOnClickListener(clickListener);
        btnVerify.setOnClickListener(clickListener);
        btnScanVisitingCard.setOnClickListener(clickListener);
        tvSkip.setOnClickListener(clickListener);
        lLContainer.setOnClickListener(clickListener);
        buttonNoMobile.setOnClickListener(clickListener);


    }

    /**
     * True only when a popup window exists and is on screen. Several buttons ignore taps while
     * this holds.
     */
    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
    /**
     * Shows a dialog for a visitor the server lists as expected. Its check-in button sends the
     * visitor's record straight to the server through checkinExpectedVisitor, without the camera
     * or detail screens.
     */
    private void showExpectedVisitors(JSONObject jsonObject)
    {
        final Dialog popupView = new Dialog( this );
        // Held in a final local so the click listener below can read the same record after this
        // method returns.
        final JSONObject expectedvisitorsdetails = jsonObject;
        Log.d("result","jsonobject in showExistingPopUp "+jsonObject.toString());
        popupView.setContentView( R.layout.office_existing_user );
        popupView.setTitle(getResources().getString(R.string.EXPECTED));
        popupView.show();
        // Stored in the imgVisitor field rather than a local, so later image loads target this
        // dialog's picture.
        imgVisitor = (ImageView) popupView.findViewById( R.id.imageViewRecurringVisitor );
        TextView visitorName = (TextView) popupView.findViewById( R.id.textViewNameRecurringVisitor );
        TextView empToVisit = (TextView) popupView.findViewById( R.id.textViewEmployeeRecurringVisitor );
        TextView visitorMobile = (TextView) popupView.findViewById( R.id.textViewMobileRecurringVisitor );
        Button btnVisitorExit = (Button) popupView.findViewById( R.id.buttonRecurringVisitorExit );
        Button btnchkin = (Button) popupView.findViewById( R.id.buttonRecurringVisitor );
        btnchkin.setText(getResources().getString(R.string.IN));
        try{
            String name = getResources().getString(R.string.NAME) + expectedvisitorsdetails.getString("name");
            String personToVisit = getResources().getString(R.string.TO_MEET) + expectedvisitorsdetails.getString("employeename");
            visitorName.setText(name);
            empToVisit.setText(personToVisit);
            // Masks the middle of the number by keeping the first two characters and everything
            // from index 7 on. For example, "9876543210" becomes "98xxxxx210". The number needs at
            // least seven characters for substring(7).
            if (expectedvisitorsdetails.getString("contact_no") != null && !expectedvisitorsdetails.getString("contact_no").equals("")) {
                String maskedMobileNumber = getResources().getString(R.string.MOBILE) + expectedvisitorsdetails.getString("contact_no").substring(0, 2) + "xxxxx" + expectedvisitorsdetails.getString("contact_no").substring(7);
                visitorMobile.setText(maskedMobileNumber);
            } else {
                visitorMobile.setVisibility(View.GONE);
            }
            imgLoader.DisplayImage(NetworkLayer.IMAGE_URL + expectedvisitorsdetails.getString("imagename"), imgVisitor);
        }catch(JSONException e){
            e.printStackTrace();
        }

        android.view.View.OnClickListener commonListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.buttonRecurringVisitorExit:
                        popupView.dismiss();
                        break;
                    case R.id.buttonRecurringVisitor:
                        try {
                            // Arguments follow the order checkinExpectedVisitor reads them: URL,
                            // employee name, employee mobile, visitor id, visitor name, contact
                            // number, purpose, then employeetovisit, which is sent as employee_id.
                            new checkinExpectedVisitor().execute(NetworkLayer.CHECKIN_EXPECTED_VISITOR,
                                    expectedvisitorsdetails.getString("employeename"),
                                    expectedvisitorsdetails.getString("employeemobile"),
                                    expectedvisitorsdetails.getString("visitor_id"),
                                    expectedvisitorsdetails.getString("name"),
                                    expectedvisitorsdetails.getString("contact_no"),
                                    expectedvisitorsdetails.getString("purpose"),
                                    expectedvisitorsdetails.getString("employeetovisit")
                            );
                        }catch(JSONException e){e.printStackTrace();}
                        // The dialog closes even if reading a field threw, so a failed lookup
                        // sends nothing and leaves the visitor on this screen.
                        popupView.dismiss();
                        break;

                    default:
                        break;
                }
            }
        };

        btnchkin.setOnClickListener(commonListener);
        btnVisitorExit.setOnClickListener(commonListener);
        visitorName.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        visitorMobile.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        btnchkin.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        btnVisitorExit.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
    }

    /**
     * Shows a dialog for a returning visitor with name, person to meet, masked number and photo.
     * Choosing check-in passes the stored visitor record to getVisitorDetails so the visitor can
     * be checked in again.
     */
    public void showExistingPopUp(JSONObject jsonObject) {
        final Dialog popupView = new Dialog( this );
        popupView.setContentView( R.layout.office_existing_user );
        popupView.setTitle(getResources().getString(R.string.RECHECKIN));
        popupView.show();
        Log.d("result","jsonobject in showExistingPopUp "+jsonObject.toString());
        imgVisitor = (ImageView) popupView.findViewById( R.id.imageViewRecurringVisitor );
        TextView visitorName = (TextView) popupView.findViewById( R.id.textViewNameRecurringVisitor );
        TextView empToVisit = (TextView) popupView.findViewById( R.id.textViewEmployeeRecurringVisitor );
        TextView visitorMobile = (TextView) popupView.findViewById( R.id.textViewMobileRecurringVisitor );
        Button btnVisitorExit = (Button) popupView.findViewById( R.id.buttonRecurringVisitorExit );
        Button btnchkin = (Button) popupView.findViewById( R.id.buttonRecurringVisitor );

        try {
                String name = getResources().getString(R.string.NAME)+jsonObject.getString("name");
                String personToVisit = getResources().getString(R.string.TO_MEET)+ jsonObject.getString("employeename");
                visitorName.setText(name);
                empToVisit.setText(personToVisit);
                if(jsonObject.getString("contact_no") != null && !jsonObject.getString("contact_no").equals("")) {
                    // Same masking as the expected-visitor popup: first two characters, five x's,
                    // then the characters from index 7 on.
                    String maskedMobileNumber = getResources().getString(R.string.MOBILE)+jsonObject.getString("contact_no").substring(0, 2) + "xxxxx" + jsonObject.getString("contact_no").substring(7);
                    visitorMobile.setText(maskedMobileNumber);
                } else {
                    visitorMobile.setVisibility(View.GONE);
                }
                visitor Visitor = new visitor();
                // Loads the photo on a background task. The task writes the result into the
                // imgVisitor field that was just pointed at this dialog's image view.
                new ImageDownloaderTask(imgVisitor).execute(NetworkLayer.IMAGE_URL+jsonObject.getString("imagename"));
                // The visitor model built from the JSON fields is attached to the check-in
                // button's tag. The click handler reads it back later. "verifyMobile" is passed as
                // the final argument.
                btnchkin.setTag(Visitor.visitor(jsonObject.getString("name"), jsonObject.getString("contact_no"), jsonObject.getString("email"),
                        jsonObject.getString("employeename"), jsonObject.getString("employeetovisit"), jsonObject.getString("address"),jsonObject.getString("imagename"),
                        jsonObject.getString("comingfrom"), jsonObject.getString("visitor_signature_name"), "verifyMobile"));

        } catch ( JSONException e1 ) {
            e1.printStackTrace();
        }

     android.view.View.OnClickListener commonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch ( v.getId() ) {
                    case R.id.buttonRecurringVisitorExit:
                        popupView.dismiss();
                        break;

                    case R.id.buttonRecurringVisitor:
                        Intent showVistorCheckin = new Intent(verifyMobileActivity.this, getVisitorDetails.class);
                        // The record is sent to the next screen as the tag's string form under the
                        // "data" extra.
                        showVistorCheckin.putExtra("data", btnchkin.getTag().toString());
                        startActivity(showVistorCheckin);
                        // finish only schedules teardown, so the dismiss on the next line still
                        // runs while the dialog's window exists.
                        finish();
                        popupView.dismiss();
                        break;

                    default:
                        break;
                }
            }
        };

        btnchkin.setOnClickListener(commonListener);
        btnVisitorExit.setOnClickListener(commonListener);
        visitorName.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        visitorMobile.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        btnchkin.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        btnVisitorExit.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
    }

    /**
     * Back always goes to RelationOfficeActivity and closes this screen, instead of the default
     * back behavior.
     */
    public void onBackPressed()
    {
        startActivity(new Intent(this, RelationOfficeActivity.class));
        finish();

    }

    @Override
    protected void onDestroy()
    {
        // Cancels a running countdown so its ticks stop touching this activity's views after it is
        // gone.
        if (otpTimer != null)
            otpTimer.cancel();
        super.onDestroy();
    }

    /* Retrieving the response that comes from scanning the barcode. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Toasts the result code, and on RESULT_OK also the SCAN_RESULT_FORMAT and SCAN_RESULT
        // extras of the returned intent.
        Toast.makeText(getApplicationContext(), "resultCode " + resultCode, Toast.LENGTH_SHORT).show();
        if (resultCode == Activity.RESULT_OK)
        {
            Toast.makeText(getApplicationContext(), "format " + intent.getStringExtra("SCAN_RESULT_FORMAT"), Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "result " + intent.getStringExtra("SCAN_RESULT"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads one bitmap from the URL in params[0] off the main thread and shows it in the
     * visitor popup.
     */
    class ImageDownloaderTask extends AsyncTask < String, Void, Bitmap > {

        /**
         * Held weakly so a pending download does not keep the image view, and through it the
         * activity, from being collected.
         */
        private final WeakReference < ImageView > imageViewReference;

        public ImageDownloaderTask(final ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(final String...params) {
            return CustomHttpClient.downloadBitmap(params [0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task discards its bitmap, so nothing is drawn.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                final ImageView imageView = imageViewReference.get();
                // The bitmap is applied only if the view given to the constructor is still
                // reachable. It is drawn into the imgVisitor field, which is the image view of the
                // most recently opened popup.
                if(imageView != null) {
                    if (bitmap != null) {
                        imgVisitor.setImageBitmap(bitmap);
                    } else {
                        Log.d("_d" , "problem downloading image ");
                    }
                }
            }
        }
    }

    /**
     * Posts an expected visitor's check-in to the server and, on success, goes back to
     * MainActivity.
     */
    private class checkinExpectedVisitor extends AsyncTask<String, Void, String> {
        String result = "";

        @Override
        protected String doInBackground(final String... params) {

            try {
                JSONObject postParameters = new JSONObject();
                // Account fields come from fixed positions in the session details array: 0
                // username, 1 password, 3 office id, 4 office name, 7 device id.
                postParameters.put("username", userSessionManager.getShareDetails()[0]);
                postParameters.put("password", userSessionManager.getShareDetails()[1]);
                postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
                postParameters.put("office_name", userSessionManager.getShareDetails()[4]);
                postParameters.put("device_id",userSessionManager.getShareDetails()[7]);
                postParameters.put("method", "expected_visitor_checkin");

                /* Employee details */
                postParameters.put("employee_Name", params[1]);
                postParameters.put("employee_mobile", params[2]);
                postParameters.put("visitor_id", params[3]);

                /* Visitor Details*/
                postParameters.put("visitor_name", params[4]);
                postParameters.put("visitor_mobile", params[5]);
                postParameters.put("purpose", params[6]);
                postParameters.put("employee_id", params[7]);

                // Check-in time is the device clock at send time. Timestamp.toString gives the
                // form yyyy-mm-dd hh:mm:ss.fffffffff.
                Date date = new Date();
                Timestamp timestamp = new Timestamp(date.getTime());

                postParameters.put("whenCheckedIn", timestamp.toString());

                // If anything above throws, result stays "". Parsing "" as a JSONArray in
                // onPostExecute then fails, and the generic error toast is shown.
                result = SendDataToServer.executeHttpPost(params [0], postParameters);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d("result", "parameters check in result--> " + result);
                // The reply is a JSON array whose first object has error_code. Code 0 means
                // success. Code 1 shows the code itself in a toast. Other codes do nothing.
                JSONArray array = new JSONArray(result);
                JSONObject response = array.getJSONObject(0);

                switch (Integer.parseInt(response.getString("error_code"))){
                    case 0:
                        NetworkLayer.toastInCenter(verifyMobileActivity.this, getResources().getString(R.string.CHECKIN_SUCESSFULL), false);
                        startActivity(new Intent(verifyMobileActivity.this, MainActivity.class));
                        finish();
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(), response.getString("error_code"), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                NetworkLayer.toastInCenter(verifyMobileActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), true);
            }
        }
    }

    /**
     * Sends the entered number to the URL in params[0]. The reply's error_code decides the next
     * step: 0 code sent, 1 message, 2 returning visitor, 3 already checked in, 4 expected visitor,
     * 5 OTP skipped.
     */
    private class VerifyMobileAsyncTask extends AsyncTask <
            String, Void, String > {
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a progress dialog while the request runs. onPostExecute hides it on the last
            // line, after either the switch or the catch.
            new progressDialog(verifyMobileActivity.this, true);
        }

        @Override
        protected String doInBackground(final String... params) {
            try {
                JSONObject postParameters = new JSONObject();
                postParameters.put("username", userSessionManager.getShareDetails()[0]);
                postParameters.put("password", userSessionManager.getShareDetails()[1]);
                postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
                postParameters.put("device_id",userSessionManager.getShareDetails()[7]);
                postParameters.put("method", "authenticate");
                // params[1] is the mobile number from etMobile. The country code comes from the
                // session, not from the field.
                postParameters.put("visitior_no", params[1]);
                postParameters.put("country_code", userSessionManager.getCountryCode());

                // On any failure result stays "". That empty string makes the JSONArray parse
                // fail, so the catch block re-enables the form.
                result = SendDataToServer.executeHttpPost(params [0], postParameters);
            } catch (Exception ex) {

                ex.printStackTrace();

            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("result", "resultVerifyMobileAsyncTask above try--> " + result);
            try {
                JSONArray array = new JSONArray(result);
                JSONObject response = array.getJSONObject(0);
                Log.d("result", "resultVerifyMobileAsyncTask --> " + result);
                Log.d("result", "error_code " + response.getString("error_code"));
                switch (Integer.parseInt(response.getString("error_code"))) {
                    case 0:
                        // Stores the server's code for the Verify comparison. It is also saved
                        // with the number in the session.
                        OtpCode = response.getString("code");

                        userSessionManager.saveOTP(OtpCode, etMobile.getText().toString());

                        if(userSessionManager.getCustomOTP_FORM_FLAG()[0] == 1){
                            // Counts down from the "00:59" label set before the request. Each tick
                            // parses the seconds after the colon, subtracts one, and pads to two
                            // digits. For example, "00:10" becomes "00:09". When the label reads
                            // "00:00" it changes to Resend OTP and the timer cancels itself. If
                            // the timer finishes first, onFinish re-enables the fields.
                            otpTimer = new CountDownTimer(59000, 1000) {
                                String[] parts;
                                Integer countDown;
                                String countDownToString;
                                public void onTick(long millisUntilFinished) {
                                    if (startTime.equals(btnTick.getText())) {
                                        btnTick.setText(textResendOtp);
                                        this.cancel();
                                    } else {
                                        parts = btnTick.getText().toString().split(":");
                                        countDown = Integer.parseInt(parts[1]) - 1;
                                        countDownToString = countDown.toString();
                                        countDownToString = countDownToString.length() < 2 ? "00:0" + countDownToString : "00:" + countDownToString;
                                        btnTick.setText(countDownToString);
                                    }
                                }

                                public void onFinish() {
                                    etMobile.setEnabled(true);
                                    btnTick.setEnabled(true);
                                    tvSkip.setEnabled(true);
                                    btnTick.setText(textResendOtp);
                                }
                            }.start();
                        }

                        // After a successful send, NDA status "1" opens the NDA screen, otherwise
                        // the camera preview. Both carry the number and no_mobile=false. Since
                        // this activity finishes here, onDestroy cancels the countdown just
                        // started.
                        if (userSessionManager.getNDAStatus().equals("1")) {
                            Intent intent = new Intent(verifyMobileActivity.this, NDAWebView.class);
                            intent.putExtra("no_mobile", false);
                            intent.putExtra("mobile_number", etMobile.getText().toString());
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(verifyMobileActivity.this, CameraPreviewActivity.class);
                            intent.putExtra("no_mobile", false);
                            intent.putExtra("mobile_number", etMobile.getText().toString());
                            startActivity(intent);
                            finish();
                        }
                        break;
                    // Code 1 re-enables the form, resets the button to Send OTP in both modes, and
                    // shows the server's message text.
                    case 1:
                        etMobile.setEnabled(true);
                        btnTick.setEnabled(true);
                        tvSkip.setEnabled(true);
                        btnTick.setText(getResources().getString(R.string.SEND_OTP));
                        Toast.makeText(getApplicationContext(),  response.getString("message"), Toast.LENGTH_SHORT).show();
                        break;
                    // Codes 2 to 5 all re-enable the form and restore the button label for the
                    // current mode, Send OTP or Next, before their own action.
                    case 2:
                        etMobile.setEnabled(true);
                        btnTick.setEnabled(true);
                        tvSkip.setEnabled(true);
                        if(userSessionManager.getCustomOTP_FORM_FLAG()[0] == 1){
                            btnTick.setText(getResources().getString(R.string.SEND_OTP));
                        }else{
                            btnTick.setText(getResources().getString(R.string.NEXT));
                        }
                        // visitorsdetails arrives as a string holding a JSON array. Only its first
                        // entry is shown.
                        JSONArray visitorDetails = new JSONArray(response.getString("visitorsdetails"));
                        showExistingPopUp(visitorDetails.getJSONObject(0));
                        break;
                    case 3:
                        etMobile.setEnabled(true);
                        btnTick.setEnabled(true);
                        tvSkip.setEnabled(true);
                        if(userSessionManager.getCustomOTP_FORM_FLAG()[0] == 1){
                            btnTick.setText(getResources().getString(R.string.SEND_OTP));
                        }else{
                            btnTick.setText(getResources().getString(R.string.NEXT));
                        }
                        // Code 3 only informs the visitor with a toast, and they stay on this
                        // screen.
                        NetworkLayer.toastInCenter(verifyMobileActivity.this, getResources().getString(R.string.VISITOR_IN_LIVE_LIST), true);
                        break;
                    case 4:
                        etMobile.setEnabled(true);
                        btnTick.setEnabled(true);
                        tvSkip.setEnabled(true);
                        if(userSessionManager.getCustomOTP_FORM_FLAG()[0] == 1){
                            btnTick.setText(getResources().getString(R.string.SEND_OTP));
                        }else{
                            btnTick.setText(getResources().getString(R.string.NEXT));
                        }
                        // Reuses the visitorDetails variable for the expected visitor list, which
                        // also arrives as a string. Only its first entry is shown.
                        visitorDetails = new JSONArray(response.getString("expectedvisitorsdetails"));
                        showExpectedVisitors(visitorDetails.getJSONObject(0));
                        break;
                    case 5:
                        etMobile.setEnabled(true);
                        btnTick.setEnabled(true);
                        tvSkip.setEnabled(true);
                        if(userSessionManager.getCustomOTP_FORM_FLAG()[0] == 1){
                            btnTick.setText(getResources().getString(R.string.SEND_OTP));
                        }else{
                            btnTick.setText(getResources().getString(R.string.NEXT));
                        }
                        // Code 5 moves on as if no number was given: no_mobile=true and no number
                        // extra, to the NDA screen or WhoareActivity.
                        Toast.makeText(getApplicationContext(), "OTP Skip", Toast.LENGTH_SHORT).show();

                        if(userSessionManager.getNDAStatus().equals("1")){
                            Intent intent = new Intent(verifyMobileActivity.this, NDAWebView.class);
                            intent.putExtra("no_mobile", true);
                            startActivity(intent);
                            finish();
                        }else{
                            Intent intent = new Intent(verifyMobileActivity.this, WhoareActivity.class);
                            intent.putExtra("no_mobile", true);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                etMobile.setEnabled(true);
                btnTick.setEnabled(true);
                tvSkip.setEnabled(true);
                btnTick.setText(getResources().getString(R.string.SEND_OTP));
                NetworkLayer.toastInCenter(verifyMobileActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), true);
                e.printStackTrace();
            }
            // Runs after every parsed reply and after a parse error, so the progress dialog from
            // onPreExecute is closed in both cases.
            new progressDialog(verifyMobileActivity.this, false);
        }
    }
}
