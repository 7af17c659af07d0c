/*
 * Runs the vendor check-in screen: it opens the camera on creation, then scales, rotates, shows
 * and saves the photo, and uploads it in the background with MyTask, whose HTTP 200 enables the
 * submit button. The user picks the employee to meet from EmployeeListActivity, whose result
 * stores the employee id and mobile as view tags. Submitting validates every field, then
 * submitVendorAsyncTask posts a JSON record with session values and the saved image name. Fields
 * such as imageUri, vImg, uploadFilePath and Image_name carry state from the camera step to the
 * upload and submit steps.
 */
package com.sysafen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.main.MainActivity;
import com.valteto.MyUtil;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.CustomHttpClient;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.commonlibrary.Validation;
import com.sysafen.commonlibrary.fonts;
import com.sysafen.commonlibrary.progressDialog;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class vendor extends Activity {
    /**
     * Request code for the camera intent; it must stay 0 because onActivityResult handles the
     * photo under the literal case 0.
     */
    protected int CAMERA_REQUEST = 0;
    String headerTitle = "Vendor";
    Spinner Spinner_vendorType;
    Button btnSubmit;
    EditText etName, etMobile, etVendorCompanyName, etEmployeeToMeet, etComingFrom;
    String device_id;
    ImageView imgback, imgVendorImage, imgCameraIcon;
    TextView tvMobile, tvCompany, tvEmployeeToMeet, tvName, tvBack;
    String[] list;
    Typeface tfPrintBold;
    /**
     * Digits-only form of the MediaStore URI from startDialog, passed to
     * MyUtil.deleteImageFromGallery after a successful check-in.
     */
    private String vImg;
    String fieldsToValidate = "";
    /**
     * Path of the JPEG written by SavedImages; MyTask reads it on its background thread to upload
     * the file.
     */
    private String uploadFilePath;
    /**
     * imageUri is the MediaStore row the camera writes into; datauri is a per-result copy of it
     * that onActivityResult clears first.
     */
    private Uri imageUri, datauri;
    private Bitmap bm;
    Context context = this;
    /**
     * Set by MyTask from the upload call and compared with 200 to enable submit; startDialog
     * resets it to 0 so an earlier upload's value does not carry over.
     */
    int serverResponseCode = 0;
    UserSessionManager session;

    /**
     * Image_name is the file name sent as imagename in the submit request, set by either the
     * camera path or the filePath result.
     */
    String imagename, Image_File_Path, Image_name;
    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initializeLayout looks up views, and list must be loaded
        // before spinnerTextFont builds its adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_vendor);
        list = getResources().getStringArray(R.array.array_purpose);
        session = new UserSessionManager(getApplicationContext());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        initializeLayout();
        // The camera opens at once, so the first thing the user sees after this screen appears is
        // the capture screen.
        startDialog();
    }

    public void initializeLayout() {
        tvBack = (TextView) findViewById(R.id.txtTittle);
        imgback = (ImageView) findViewById(R.id.imgBack);
        imgVendorImage = (ImageView) findViewById(R.id.imageViewVendor);
        imgCameraIcon = (ImageView) findViewById(R.id.imageViewDeliverCamera);
        Spinner_vendorType = (Spinner) findViewById(R.id.spinnerVendor);
        // Needs list, which onCreate loads before calling initializeLayout.
        vendor.this.spinnerTextFont();
        etName = (EditText) findViewById(R.id.editTextVendorName);
        etMobile = (EditText) findViewById(R.id.editTextVendorMobile);
        etVendorCompanyName = (EditText) findViewById(R.id.editTextVendorCompanyName);
        etEmployeeToMeet = (EditText) findViewById(R.id.editTextEmployeeName);
        // Looks up the same view id as etVendorCompanyName, so both fields refer to one EditText
        // and the coming-from check tests the company name.
        etComingFrom = (EditText) findViewById(R.id.editTextVendorCompanyName);
        btnSubmit = (Button) findViewById(R.id.buttonVendorSubmit);

        tvBack.setText(getResources().getString(R.string.VENDOR));
        tvBack.setTypeface(fonts.fontHeaderText(getApplicationContext()));

        etName.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        etMobile.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        etEmployeeToMeet.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        etComingFrom.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        btnSubmit.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        btnSubmit.setTypeface(fonts.fontPrintClearly(this));

                // One listener serves four views and dispatches on the clicked view's id; each
                // case returns, so nothing falls through.
                View.OnClickListener listenerSubmit ;
                listenerSubmit = new View.OnClickListener() {
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.imageViewDeliverCamera:
                                vendor.this.startDialog();
                                return;
                            case R.id.editTextEmployeeName:
                                // Request code 2 brings back the employee name, id and mobile,
                                // handled in onActivityResult.
                                startActivityForResult(new Intent(vendor.this, EmployeeListActivity.class), 2);
                                return;
                            case R.id.buttonVendorSubmit:
                                Log.d("length", "etMobile.toString().length() " + etMobile.toString().length());
                                // checkValidation appends to this string, so it is cleared before
                                // each attempt to keep earlier messages out of the toast.
                                fieldsToValidate = "";
                                if (checkValidation()) {
                                    if (NetworkLayer.isNetworkAvailable(getApplicationContext())) {
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        imgVendorImage.setDrawingCacheEnabled(true);
                                        imgVendorImage.buildDrawingCache(true);
                                        Bitmap bmap = imgVendorImage.getDrawingCache();
                                        bmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                        byte[] data = bos.toByteArray();
                                        Base64.encodeToString(data, Base64.DEFAULT);
                                        try {
                                            // The array order is a contract with doInBackground: 0
                                            // URL, 1 name, 2 mobile, 3 company, 4 employee name, 5
                                            // employee tag, 6 submit button tag, 7 purpose. Both
                                            // tags are set by the employee picker result; any
                                            // exception while building the arguments is caught and
                                            // nothing is sent.
                                            new submitVendorAsyncTask().execute(new String[]{NetworkLayer.SUBMIT_VENDOR_DETAILS, etName.getText().toString(), etMobile.getText().toString(), etVendorCompanyName.getText().toString(), etEmployeeToMeet.getText().toString(), etEmployeeToMeet.getTag().toString(), btnSubmit.getTag().toString(), Spinner_vendorType.getSelectedItem().toString()});
                                            return;
                                        } catch (Exception e) {
                                            return;
                                        }
                                    }
                                    NetworkLayer.toastInCenter(vendor.this, getResources().getString(R.string.CHECK_INTERNET_CONNECTION),true);
                                    return;
                                }
                                // Lists every failed field at once, since checkValidation runs all
                                // checks before returning.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.V_PLEASE_FILL_DETAILS)+fieldsToValidate, Toast.LENGTH_LONG).show();
                                return;
                            case R.id.imgBack:
                                // Same navigation as onBackPressed: go to RelationOfficeActivity
                                // and close this screen.
                                startActivity(new Intent(vendor.this, RelationOfficeActivity.class));
                                finish();
                                return;
                            default:
                                return;
                        }
                    }
                };
                btnSubmit.setOnClickListener(listenerSubmit);
                imgback.setOnClickListener(listenerSubmit);
                imgCameraIcon.setOnClickListener(listenerSubmit);
                etEmployeeToMeet.setOnClickListener(listenerSubmit);
    }

    private void spinnerTextFont() {
        // getView reloads the typeface from assets on each call and keeps it in tfPrintBold;
        // getDropDownView reuses that stored value and inflates through super.getView, so dropdown
        // rows use the same layout as the closed spinner.
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list) {
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                tfPrintBold = Typeface.createFromAsset(getAssets(), "fonts/PrintBold_TT.ttf");
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(tfPrintBold);
                v.setTextColor(Color.BLACK);
                v.setTextSize(20);
                return v;
            }

            public View getDropDownView(int position, View convertView, android.view.ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(tfPrintBold);
                v.setTextColor(Color.BLACK);
                v.setTextSize(20);
                return v;
            }
        };
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.Spinner_vendorType.setAdapter(dataAdapter1);
    }

    /**
     * Every check runs even after one fails, so fieldsToValidate gathers all missing fields and
     * ret is false if any check failed.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!Validation.hasText(this.etName)) {
            this.fieldsToValidate += getResources().getString(R.string.V_NAME) + " \n";
            ret = false;
        }
        // Accepts exactly ten digits after trimming; for example " 9876543210 " passes, while
        // "98765" or "+919876543210" fails.
        if (!Pattern.matches("^[0-9][0-9]{9}$", this.etMobile.getText().toString().trim())) {
            this.fieldsToValidate += getResources().getString(R.string.V_MOBILE) + " \n";
            ret = false;
        }
        // An item whose text equals "Purpose" counts as no choice, so the user must pick another
        // entry.
        if (this.Spinner_vendorType.getSelectedItem().toString().equals("Purpose")) {
            this.fieldsToValidate += getResources().getString(R.string.PURPOSE) + "\n";
            ret = false;
        }
        // The employee counts only when picked from the list, which sets the tags the submit sends.
        if (!Validation.hasText(this.etEmployeeToMeet) || this.etEmployeeToMeet.getTag() == null) {
            this.fieldsToValidate += getResources().getString(R.string.V_EMPLOYEE_NAME) + " \n";
            ret = false;
        }
        if (!Validation.hasText(this.etComingFrom)) {
            this.fieldsToValidate += getResources().getString(R.string.V_DELIVERY_COMPANY_NAME) + " \n";
            ret = false;
        }
        return ret;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancel, is ignored by every request code.
        if (resultCode == RESULT_OK) {
            // Cleared before each result so the camera case reads only the URI from the current
            // capture.
            this.datauri = null;
            switch (requestCode) {
                case 0:
                    // Checks the active network before uploading; with no network the photo is
                    // still shown and saved, but only a toast appears.
                    boolean isConnected;
                    if (resultCode == RESULT_OK) {
                        datauri = this.imageUri;
                        try {
                            if (datauri != null) {
                                InputStream in = getContentResolver().openInputStream(vendor.this.datauri);
                                this.bm = BitmapFactory.decodeStream(in);
                                in.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (this.bm != null) {
                            // Scales to a fixed 250 by 250 without keeping the aspect ratio;
                            // rotating a square afterwards keeps that size.
                            this.bm = Bitmap.createScaledBitmap(this.bm, 250, 250, false);
                            try {
                                // EXIF is read from the file path behind the MediaStore URI; only
                                // the 180 and 90 tags rotate, and any other value, including the
                                // default when the tag is absent, leaves the bitmap as is.
                                switch (new ExifInterface(getRealPathFromURI(vendor.this.datauri)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        this.bm = rotateImage(this.bm, 180.0f);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        this.bm = rotateImage(this.bm, 90.0f);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                            this.imgVendorImage.setImageBitmap(this.bm);
                            // The JPEG is written from the scaled, rotated bitmap, so the uploaded
                            // file matches what is shown.
                            this.uploadFilePath = SavedImages(this.bm);
                            File file = new File(this.uploadFilePath);
                            this.Image_name = file.getName();
                            Log.d("result", "Image_name-above->" + this.Image_name);
                            System.out.print("");
                        }
                        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
                            isConnected = false;
                        } else {
                            isConnected = true;
                        }
                        if (isConnected) {
                            new MyTask().execute(new String[0]);
                            return;
                        }
                        this.toast = Toast.makeText(this.context, getResources().getString(R.string.CHECK_INTERNET_CONNECTION), Toast.LENGTH_LONG);
                        this.toast.setGravity(Gravity.CENTER, 0, 0);
                        this.toast.show();
                        return;
                    } else if (resultCode == RESULT_CANCELED) {
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                        this.toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.CANCELLED), Toast.LENGTH_SHORT);
                        this.toast.setGravity(Gravity.CENTER, 0, 0);
                        this.toast.show();
                        return;
                    } else {
                        return;
                    }
                case 1:
                    // Expects a filePath extra; the upload task starts before the image is shown
                    // and the path passed to getVisitorDetails.deleteImage.
                    Bundle bd = data.getExtras();
                    this.Image_File_Path = bd.get("filePath").toString();
                    new ImageUploadAsyncTask().execute(new String[]{Image_File_Path});
                    this.Image_name = Image_File_Path.substring(Image_File_Path.lastIndexOf(47)+ 1, Image_File_Path.length());
                    File imgFile = new File(vendor.this.Image_File_Path);
                    this.imagename = imgFile.getName();
                    Log.d("rabcesult", "imagename-->" + this.imagename);
                    if (imgFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        this.imgVendorImage.setImageBitmap(myBitmap);
                        getVisitorDetails.deleteImage(Image_File_Path);
                        return;
                    }
                    return;
                case 2:
                    Log.d("requestCode", "data.getStringExtra " + data.getStringExtra("empName"));
                    Log.d("requestCode", "data.getStringExtra " + data.getStringExtra("mongoId"));
                    // The visible name is shown to the user, while the id and mobile ride on view
                    // tags read by checkValidation and the submit listener.
                    etEmployeeToMeet.setText(data.getStringExtra("empName"));
                    etEmployeeToMeet.setTag(data.getStringExtra("mongoId"));
                    btnSubmit.setTag(data.getStringExtra("mobile"));
                    return;
                default:
                    return;
            }
        }
    }

    private void startDialog() {
        // Reset before each capture so the 200 check in MyTask reflects only the new upload.
        this.serverResponseCode = 0;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        // Inserts a MediaStore row first so the camera writes into a known URI that
        // onActivityResult can read back.
        this.imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Keeps only digits; for a URI whose only digits are an item id of 57, vImg becomes "57".
        this.vImg = this.imageUri.toString().replaceAll("\\D+", "");
        Log.d("newlog", "imageUri-startDialog->" + this.vImg);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.imageUri);
        // Extra asking the camera app to open facing the user; apps that do not read it ignore it.
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        startActivityForResult(intent, this.CAMERA_REQUEST);
    }

    /**
     * Queries every column of the URI, moves to the first row and returns its DATA column, so the
     * URI must resolve to at least one row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        cursor.close();
        return path;
    }

    /**
     * Builds a rotated copy with filtering on; if memory runs out it returns null instead of
     * throwing.
     */
    private Bitmap rotateImage(Bitmap source, float angle) {
        Bitmap bitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes bm as a JPEG at quality 90 into a gorkha folder on external storage and returns its
     * path, built the same way whether the write succeeded or not.
     */
    public String SavedImages(Bitmap bm) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/gorkha");
        myDir.mkdirs();
        String random = generateRandom(16);
        getSharedPreferences("logindetail", MODE_PRIVATE).getString("org_image", "");
        // Name is the session value sent as office_name with all whitespace removed, an
        // underscore, 16 random digits and .jpg; "Main Hall" gives "MainHall_" followed by the
        // digits.
        String fname = this.session.getShareDetails()[4].replaceAll("\\s+", "") + "_" + random + ".jpg";
        File file = new File(myDir, fname);
        // Any file already under that name is removed so the new image replaces it.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root + "/gorkha/" + fname;
    }

    // Random digit string of the given length whose first digit is never zero
    public String generateRandom(int length) {
        Random random = new Random();
        char[] digits = new char[length];
        // The first character comes from a range of nine codes starting one above the ten-code
        // range used for the rest; a length of 16 yields 16 digits.
        digits[0] = (char) (random.nextInt(9) + 49);
        for (int i = 1; i < length; i++) {
            digits[i] = (char) (random.nextInt(10) + 48);
        }
        return new String(digits);
    }

    /**
     * Posts the vendor record; credentials and office details come from session slots 0, 1, 3, 4
     * and 7, the form values come by index from params, and the image comes from Image_name.
     */
    private class submitVendorAsyncTask extends AsyncTask<String, Void, String> {
        String result;
        private submitVendorAsyncTask()
        {
            super();
            // Starting from the empty string means a failed request still returns text, which
            // JSONArray then rejects.
            result="";
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Opens the shared progress indicator; onPostExecute makes the matching call with
            // false.
            new progressDialog(vendor.this,true);
        }

        protected String doInBackground(String... params) {
            try {
                JSONObject postParameters = new JSONObject();
                postParameters.put("username", vendor.this.session.getShareDetails()[0]);
                postParameters.put("password", vendor.this.session.getShareDetails()[1]);
                postParameters.put("office_id", vendor.this.session.getShareDetails()[3]);
                postParameters.put("office_name", vendor.this.session.getShareDetails()[4]);
                postParameters.put("device_id", vendor.this.session.getShareDetails()[7]);
                postParameters.put("method", "register_vendor");
                postParameters.put("name", params[1]);
                postParameters.put("mobile", params[2]);
                postParameters.put("deliveryCompanyName", params[3]);
                postParameters.put("emp_name", params[4]);
                postParameters.put("empIdToMeet", params[5]);
                postParameters.put("emp_mobile", params[6]);
                postParameters.put("purpose", params[7]);
                postParameters.put("imagename", vendor.this.Image_name);
                Date date = new Date();
                // Check-in time is the device clock when the request is built, in Timestamp text
                // form.
                postParameters.put("whenCheckedIn", new Timestamp(date.getTime()).toString());
                postParameters.put("vendor_email_notification", vendor.this.session.getVendorEmailNotification());
                postParameters.put("vendor_sms_notification", vendor.this.session.getVendorSmsNotification());
                postParameters.put("country_code", vendor.this.session.getCountryCode());
                postParameters.put("office_email", vendor.this.session.getOfficeEmail());
                postParameters.put("visitor_pass", Integer.toString(vendor.this.session.getVisitorFlag()));
                result = SendDataToServer.executeHttpPost(params[0], postParameters);
                return result;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached only after an exception, returning the empty string set in the constructor.
            return result;
        }

        protected void onPostExecute(String result) {
            try {
                Log.d("d", "result " + result.toString());
                // The reply must be a JSON array whose first object holds error_code as text; code
                // 0 is success, 1 shows an error, any other number shows nothing.
                JSONArray jsonarry = new JSONArray(result);
                JSONObject response = jsonarry.getJSONObject(0);
                Log.d("d", "response " + response.toString());
                switch (Integer.parseInt(response.getString("error_code"))) {
                    case 0:
                        NetworkLayer.toastInCenter(vendor.this, getResources().getString(R.string.CHECKIN_SUCCESS),true);
                        Intent intent = new Intent(vendor.this, MainActivity.class);
                        vendor.this.startActivity(intent);
                        // Removes the gallery entry created in startDialog once the server accepts
                        // the check-in.
                        MyUtil.deleteImageFromGallery(vendor.this.vImg, vendor.this.context);
                        finish();
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {

                // Also covers the empty reply from a failed request, since an empty string is not
                // valid JSON.
                NetworkLayer.toastInCenter(vendor.this, getResources().getString(R.string.SOME_ERROR_OCCURE),true);
            }
            // Runs after every branch, including the JSON error path, so the progress indicator
            // opened in onPreExecute is always answered.
            new progressDialog(vendor.this,false);
        }
    }

    /**
     * Uploads the image given by the filePath result; the helper's reply must equal "sucess"
     * exactly or an upload error toast is shown.
     */
    private class ImageUploadAsyncTask extends AsyncTask<String, Void, String> {
        private ImageUploadAsyncTask()
        {
            super();
        }
        protected String doInBackground(String... params) {
            return CustomHttpClient.uploadFile(params[0], vendor.this.getApplicationContext());
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("d", "result " + result);
            if (!result.equals("sucess")) {
                NetworkLayer.toastInCenter(vendor.this, getResources().getString(R.string.ERROR_IMAGE_UPLOAD),true);
            }
        }
    }

        /**
         * Uploads the saved camera JPEG and deletes the local file by name; onPostExecute reads
         * serverResponseCode, not the returned string.
         */
        class MyTask extends AsyncTask<String, String, String> {
            private String code;
            private ProgressDialog pDialogs;
            private String result;

            protected void onPreExecute() {
                super.onPreExecute();
                this.pDialogs = new ProgressDialog(vendor.this);
                this.pDialogs.setMessage(vendor.this.getResources().getString(R.string.PLEASE_WAIT));
            }

            protected String doInBackground(String... params) {
                try {
                    // Stores the HTTP code in the activity field so onPostExecute, on the UI
                    // thread, can check it.
                    vendor.this.serverResponseCode = com.valteto.CustomHttpClient.uploadFiles(vendor.this.uploadFilePath, NetworkLayer.IMAGE_UPLOAD_URL);
                    // Deletion runs after the upload call returns, so the file exists while it is
                    // sent.
                    MyUtil.deletePhysicalImage(vendor.this.Image_name);
                    Log.d("result", "image file deleted-->" + vendor.this.Image_name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return this.result;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Any code other than 200, including 0 after an exception, leaves the button state
                // unchanged.
                if (vendor.this.serverResponseCode == 200) {
                    vendor.this.btnSubmit.setEnabled(true);
                }
            }
        }

    /**
     * Back goes to RelationOfficeActivity and finishes this screen, the same path as the back
     * image.
     */
    public void onBackPressed() {
        startActivity(new Intent(this, RelationOfficeActivity.class));
        finish();
    }
}
