/*
 * Records a delivery at the front desk. The camera opens as soon as the screen starts, once
 * storage and camera permissions are granted. The captured photo is scaled, rotated and saved to
 * external storage, then uploaded in the background, and the saved file name is kept in
 * Image_name. Picking an employee (request 2) stores their id and mobile as view tags. Submit then
 * validates the form and posts a JSON record built from the session, the form, those tags and
 * Image_name. The photo and employee steps must therefore finish before submit sends complete
 * data. Error code 0 from the server returns the user to MainActivity.
 */
package com.sysafen;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.valteto.CustomHttpClient;
import com.valteto.MyUtil;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.commonlibrary.Validation;
import com.sysafen.commonlibrary.fonts;
import com.sysafen.commonlibrary.progressDialog;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Deliveries extends Activity
{
    /**
     * Log tag shared by the permission helpers.
     */
    private static final String TAG = "Something";
    String device_id;
    String headerTitle = "Delivery";
    protected TextView tvBack;
    protected EditText etName, etMobile, etDeliveryCompanyName, etEmployeeToMeet, etVehicleNo;
    /**
     * imgVendorImage is only read in the request-1 result branch; it is not looked up in
     * initializeLayout.
     */
    protected ImageView imgback, imgDelivery, imgVendorImage, imgDeliveryCamera, imageViewDeliverCamera;
    protected Button btnSubmit;
    private Uri imageUri;
    UserSessionManager userSessionManager;
    /**
     * Set to the camera output URI only while handling a successful capture, and reset to null at
     * the start of every handled result.
     */
    private Uri datauri;
    /**
     * Absolute path returned by SavedImages; MyTask uploads the file at this path.
     */
    private String uploadFilePath;
    /**
     * File name of the saved or received photo; sent as "imagename" on submit and used by MyTask
     * to delete the local copy.
     */
    String Image_name;
    private Bitmap bm;
    String Image_File_Path;
    Toast toast;
    Typeface tfPrintBold;
    Spinner Spinner_deliveryType;
    String[] list;
    /**
     * Accumulates one label per failed check, each followed by a newline; it is appended to the
     * "please fill" toast and reset before each validation.
     */
    String fieldsToValidate = "";
    /**
     * Written by MyTask on its background thread and read in its onPostExecute; startDialog resets
     * it to 0 before each new capture.
     */
    int serverResponseCode = 0;
    /**
     * Request code for the camera intent; it matches case 0 in onActivityResult.
     */
    protected int CAMERA_REQUEST = 0;
    /**
     * Digits-only form of the MediaStore URI made for the capture, passed to
     * MyUtil.deleteImageFromGallery after a successful submit.
     */
    private String vImg;
    Context context = this;
    /**
     * Root content view, used as the anchor for the permission rationale Snackbar.
     */
    private View mLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_deliveries);
        mLayout = findViewById(android.R.id.content);
        // Entries for the delivery type spinner; the validator rejects the entry equal to the
        // V_SELECT_TYPE_DELIVERY string.
        list = getResources().getStringArray(R.array.array_delivery);
        userSessionManager = new UserSessionManager(getApplicationContext());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // device_id is kept on the activity, but the submit request sends the session's stored
        // device id (details index 7) instead.
        device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        initializeLayout();
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Launching the capture flow from onCreate means the camera opens as soon as the screen
        // opens, without a tap.
        startDialog();

    }

    public void initializeLayout()
    {
        tvBack = (TextView) findViewById(R.id.txtTittle);
        imgback = (ImageView) findViewById(R.id.imgBack);
        imgDelivery = (ImageView) findViewById(R.id.imgProfile);
        imgDeliveryCamera = (ImageView) findViewById(R.id.imageViewDelivery);
        imageViewDeliverCamera = (ImageView) findViewById(R.id.imageViewDeliverCamera);
        Spinner_deliveryType = (Spinner) findViewById(R.id.spinnerDeleivery);
        etName = (EditText) findViewById(R.id.editTextDeliveryName);
        etMobile = (EditText) findViewById(R.id.editTextDeliveryMobile);
        etDeliveryCompanyName = (EditText) findViewById(R.id.editTextDeliveryCompanyName);
        etEmployeeToMeet = (EditText) findViewById(R.id.editTextEmployeeName);
        tvBack.setText(getResources().getString(R.string.DELIVERY));
        tvBack.setTypeface(fonts.fontHeaderText(getApplicationContext()));
        btnSubmit = (Button) findViewById(R.id.buttonDeliverySubmit);
        etName.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        etMobile.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        etEmployeeToMeet.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        etDeliveryCompanyName.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        btnSubmit.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
        spinnerTextFont();

        // One listener is shared by four views and branches on the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                switch (v.getId())
                {
                    case R.id.buttonDeliverySubmit:
                        Log.d("length", "etMobile.toString().length() " + etMobile.toString().length());
                        // Cleared first so labels from an earlier failed attempt are not repeated
                        // in the toast.
                        fieldsToValidate = "";
                        // Passing true only when mobile has text makes mobile optional: an empty
                        // field skips the format check, but any text must be exactly 10 digits.
                        if (checkDeliveryValidation((etMobile.getText().toString().length() > 0)))
                        {

                                // Argument order is fixed by the task: 0 URL, 1 name, 2 mobile, 3
                                // company, 4 employee name, 5 employee id from the field's tag, 6
                                // employee mobile from the submit button's tag, 7 delivery type.
                                // Both tags are set only by the request-2 result.
                                if (NetworkLayer.isNetworkAvailable(getApplicationContext()))
                                    new submitDelieveryAsyncTask().execute(NetworkLayer.SUBMIT_DELIVERY_DETAILS, etName.getText().toString(), etMobile.getText().toString(), etDeliveryCompanyName.getText().toString(), etEmployeeToMeet.getText().toString(), etEmployeeToMeet.getTag().toString(), btnSubmit.getTag().toString() ,Spinner_deliveryType.getSelectedItem().toString());
                                else
                                    NetworkLayer.toastInCenter(Deliveries.this, getResources().getString(R.string.CHECK_INTERNET_CONNECTION), true);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.V_PLEASE_FILL_DETAILS) + fieldsToValidate, Toast.LENGTH_LONG).show();
                        }
                        break;

                    case R.id.imgBack:
                        // Back starts MainActivity and finishes this screen rather than simply
                        // popping it; onBackPressed does the same.
                        startActivity(new Intent(Deliveries.this, MainActivity.class));
                        finish();
                        break;

                    case R.id.imageViewDeliverCamera:
                        startDialog();
                        break;

                    case R.id.editTextEmployeeName:

                        Intent intent;
                        intent = new Intent(Deliveries.this, EmployeeListActivity.class);
                        // Request code 2 routes the picked employee to case 2 of onActivityResult.
                        startActivityForResult(intent, 2);

                        break;
                }
            }
        };
        btnSubmit.setOnClickListener(listener);
        imgback.setOnClickListener(listener);
        imageViewDeliverCamera.setOnClickListener(listener);
        etEmployeeToMeet.setOnClickListener(listener);
    }

    private void spinnerTextFont()
    {
        // Adapter subclass used only to apply the bold font, black colour and 20 sp size to each
        // spinner row.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list)
        {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent)
            {
                // The typeface is created on every getView call. getDropDownView reuses
                // tfPrintBold, so the dropdown gets this font only after getView has run at least
                // once.
                tfPrintBold = Typeface.createFromAsset(getAssets(), "fonts/PrintBold_TT.ttf");
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(tfPrintBold);
                v.setTextColor(Color.BLACK);
                v.setTextSize(20);
                return v;
            }


            @Override
            public View getDropDownView(int position, View convertView, android.view.ViewGroup parent)
            {
                // This uses super.getView, so dropdown rows are built from the simple_list_item_1
                // layout passed to the constructor.
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(tfPrintBold);
                v.setTextColor(Color.BLACK);

                v.setTextSize(20);
                return v;
            }
        };
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner_deliveryType.setAdapter(adapter1);
    }

    /**
     * Runs every check and does not stop at the first failure, so the toast lists every missing
     * field. For example, an empty name and a mobile of "12345" add both the V_NAME and V_MOBILE
     * labels, and the method returns false.
     */
    private boolean checkDeliveryValidation(boolean shouldValidateMobile)
    {
        boolean isValid = true;
        if (!Validation.hasText(etName))
        {
            fieldsToValidate = getResources().getString(R.string.V_NAME) + " \n";
            isValid = false;
        }
        if (shouldValidateMobile)
            if (!Pattern.matches("^[0-9][0-9]{9}$", etMobile.getText().toString().trim()))
            {
                fieldsToValidate += getResources().getString(R.string.V_MOBILE) + " \n";
                isValid = false;
            }
        // The spinner's placeholder entry counts as no selection.
        if (Spinner_deliveryType.getSelectedItem().toString().equals(getResources().getString(R.string.V_SELECT_TYPE_DELIVERY)))
        {
            fieldsToValidate +=getResources().getString(R.string.V_SELECT_TYPE_DELIVERY)+"\n";
            isValid = false;
        }
        if (!Validation.hasText(etDeliveryCompanyName))
        {
            fieldsToValidate += getResources().getString(R.string.V_DELIVERY_COMPANY_NAME) + "\n";
            isValid = false;
        }

        if (!Validation.hasText(etEmployeeToMeet))
        {
            fieldsToValidate += getResources().getString(R.string.V_EMPLOYEE_NAME) + " \n";
            isValid = false;
        }
        return isValid;
    }

    private void startDialog()
    {

        // Storage is checked first because the photo is later written under external storage. If
        // it is missing, the request has already been fired and the user only sees the toast for
        // this call.
        if (isStoragePermissionGranted())
        {
            int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                requestCameraPermission();
            }
            else
            {
                serverResponseCode = 0;
                // An empty MediaStore row is created first so the camera app has a content URI to
                // write the full-size photo into.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                vImg = imageUri.toString().replaceAll("\\D+", "");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // CAMERA_REQUEST is 0, so the result arrives in case 0 of onActivityResult.
                startActivityForResult(intent, CAMERA_REQUEST);
            }
        }
        else
        {
            Toast.makeText(context, "write permission issue", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads the DATA column of the first row for the given content URI. This gives a file path,
     * which ExifInterface needs to read the orientation of the captured photo.
     */
    public String getRealPathFromURI(Uri contentUri)
    {
        Cursor cursor = getContentResolver().query(contentUri,
                null, // All columns
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null); // Default sort order
        cursor.moveToFirst();
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * Returns a rotated copy of the bitmap, or null if the allocation throws OutOfMemoryError; the
     * caller then stores that null in bm.
     */
    private Bitmap rotateImage(Bitmap source, float angle)
    {
        Bitmap bitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try
        {
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        catch (OutOfMemoryError err)
        {
            err.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as JPEG at quality 90 into a "gorkha" folder at the external storage root
     * and returns the path. The name is session detail index 4 with whitespace removed, "_", and
     * 16 random characters; for example "Front Desk" gives "FrontDesk_" plus 16 characters plus
     * ".jpg". Write errors are only logged, and the path is returned either way.
     */
    public String SavedImages(Bitmap bm)
    {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/gorkha");
        myDir.mkdirs();
        String random = CustomHttpClient.generateRandom(16);
        String fname = userSessionManager.getShareDetails()[4].replaceAll("\\s+","") + "_" + random + ".jpg";
        File file = new File(myDir, fname);
        // Any existing file with the same name is removed first so the new JPEG replaces it.
        if (file.exists())
            file.delete();
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return root + "/gorkha/" + fname;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled camera also enters, so case 0 can leave the screen.
        if (resultCode == RESULT_OK || requestCode == CAMERA_REQUEST)
        {
            datauri = null;
            Log.d("requestCode", "requestCode " + requestCode + " resultCode " + resultCode);
            Log.d("requestCode", "type " + requestCode + " resultCode " + resultCode);
            switch (requestCode)
            {
                // Camera result. On success the photo is decoded, shrunk and saved; on cancel the
                // screen closes.
                case 0:

                    if (resultCode == RESULT_OK)
                    {
                        datauri = imageUri;
                        try
                        {
                            if (datauri != null)
                            {
                                InputStream in = getContentResolver().openInputStream(datauri);
                                // The full-size image is decoded from the content URI that the
                                // camera app wrote to.
                                bm = BitmapFactory.decodeStream(in);
                                in.close();
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        if (bm != null)
                        {
                            // The bitmap is scaled to exactly 180 by 180 whatever its aspect
                            // ratio, so a 4000 by 3000 photo is squeezed to a square.
                            bm = Bitmap.createScaledBitmap(bm, 180, 180, false);
                            try
                            {
                                // Orientation is read from the original file, not from the scaled
                                // bitmap, because only the file carries EXIF data.
                                ExifInterface exif = new ExifInterface(getRealPathFromURI(datauri));
                                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                // Only the 90 and 180 tags rotate the bitmap; every other
                                // orientation value leaves it as decoded.
                                switch (orientation)
                                {
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        bm = rotateImage(bm, 90);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        bm = rotateImage(bm, 180);
                                        break;
                                }
                                imgDeliveryCamera.setImageBitmap(bm);
                                // Saving after rotation means the uploaded file matches the
                                // preview.
                                uploadFilePath = SavedImages(bm);
                                File file = new File(uploadFilePath);
                                Image_name = file.getName();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // The upload only starts with an active or connecting network; otherwise
                        // the photo stays saved locally and a centred toast is shown.
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                        if (isConnected)
                        {
                            new MyTask().execute();
                        }
                        else
                        {
                            toast = Toast.makeText(context, getResources().getString(R.string.CHECK_INTERNET_CONNECTION), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                    }
                    else if (resultCode == RESULT_CANCELED)
                    {
                        // Both branches open MainActivity, so the login type does not change where
                        // a cancelled capture leads.
                        if (userSessionManager.loginTypeName() == 1)
                        {
                            startActivity(new Intent(this, MainActivity.class));
                        }
                        else
                        {
                            startActivity(new Intent(this, MainActivity.class));
                        }
                        finish();

                        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.CANCELLED), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // Result carrying a file path in the "filePath" extra; that file is uploaded in
                // the background, and its last path segment becomes Image_name.
                case 1:
                    Image_File_Path = data.getExtras().get("filePath").toString();
                    new ImageUploadAsyncTask().execute(Image_File_Path);
                    Image_name = Image_File_Path.substring(Image_File_Path.lastIndexOf("/") + 1, Image_File_Path.length());
                    File imgFile = new File(Image_File_Path);

                    // The preview is decoded and getVisitorDetails.deleteImage is called on the
                    // same path while ImageUploadAsyncTask runs on its own thread.
                    if (imgFile.exists())
                    {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        imgVendorImage.setImageBitmap(myBitmap);
                        getVisitorDetails.deleteImage(Image_File_Path);
                    }
                    break;
                // Employee picker result: the name becomes the field text, the "mongoId" extra is
                // tagged on the employee field and the "mobile" extra on the submit button, for
                // use as submit parameters 5 and 6.
                case 2:


                    Log.d("requestCode", "data.getStringExtra " + data.getStringExtra("empName"));
                    Log.d("requestCode", "data.getStringExtra " + data.getStringExtra("mongoId"));
                    etEmployeeToMeet.setText(data.getStringExtra("empName"));
                    etEmployeeToMeet.setTag(data.getStringExtra("mongoId"));
                    btnSubmit.setTag(data.getStringExtra("mobile"));



                    break;

            }

        }
    }

    @Override
    public void onBackPressed()
    {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    /**
     * Shows a Snackbar before asking again when the platform reports the user declined earlier;
     * otherwise it asks directly. Both paths use request code 1, the same code the storage request
     * uses.
     */
    private void requestCameraPermission()
    {
        Log.i(TAG, "CAMERA permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
        {
            Log.i(TAG, "Displaying camera permission rationale to provide additional context.");

            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(mLayout, "Check camera permission", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Ok", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Request the permission
                            ActivityCompat.requestPermissions(Deliveries.this,new String[]{Manifest.permission.CAMERA},1);
                        }
                    })
                    .show();
        }
        else
        {
            // Camera permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * Requests camera permission when it is missing; when granted it only shows a toast and does
     * not open the camera.
     */
    public void showCamera()
    {
        Log.i(TAG, "Show camera button pressed. Checking permission.");
        // Check if the Camera permission is already available.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            // Camera permission has not been granted.

            requestCameraPermission();
        }
        else
        {
            // Camera permissions are available.
            Log.i(TAG, "CAMERA permission has already been granted. Displaying camera preview.");
            Toast.makeText(this,"Permission Granted Good To GO !!!",Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Uploads the saved photo at uploadFilePath to IMAGE_UPLOAD_URL and then deletes the local
     * file by Image_name. Both run inside one try, so the delete is skipped if the upload throws.
     */
    class MyTask extends AsyncTask<String, String, String>
    {

        private ProgressDialog pDialogs;
        private String code, result;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialogs = new ProgressDialog(Deliveries.this);
            pDialogs.setMessage(getResources().getString(R.string.PLEASE_WAIT));
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                serverResponseCode = CustomHttpClient.uploadFiles(uploadFilePath, NetworkLayer.IMAGE_UPLOAD_URL);
                MyUtil.deletePhysicalImage(Image_name);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // result is never assigned, so this returns null; the outcome travels through
            // serverResponseCode instead.
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // The submit button is enabled only when the upload answered HTTP 200; any other code
            // leaves its enabled state unchanged.
            if (serverResponseCode == 200)
            {
                btnSubmit.setEnabled(true);
            }

        }
    }

    public boolean isStoragePermissionGranted()
    {
        // Runtime permissions apply from API 23. Only storage is checked and requested here;
        // the caller then checks camera and requests it through requestCameraPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                Log.v(TAG, "Permission is granted");
                return true;
            }
            else
            {

                Log.v(TAG, "Permission is revoked");
                // Requesting here means every caller that gets false has already triggered the
                // system prompt.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                return false;
            }
        }
        else
        { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Uploads the file at params[0] through the commonlibrary client, not the com.valteto client
     * that MyTask uses.
     */
    private class ImageUploadAsyncTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... params)
        {
            return com.sysafen.commonlibrary.CustomHttpClient.uploadFile(params[0], getApplicationContext());
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            Log.d("d", "result " + s);
            // Any answer other than the exact string "sucess" is reported as an upload error.
            if (!s.equals("sucess"))
            {
                NetworkLayer.toastInCenter(Deliveries.this, getResources().getString(R.string.ERROR_IMAGE_UPLOAD), true);
            }


        }
    }

    /**
     * Builds and posts the delivery record, then reads the server's error code to decide whether
     * to leave the screen.
     */
    private class submitDelieveryAsyncTask extends AsyncTask<String, Void, String>
    {

        /**
         * Starts as an empty string, so a failed request returns "" and onPostExecute falls into
         * its JSONException branch.
         */
        String result = "";
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The progressDialog helper is called with true here and with false at the end of
            // onPostExecute, bracketing the request.
            new progressDialog(Deliveries.this, true);

        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                JSONObject postParameters = new JSONObject();
                // Session detail indexes 0, 1, 3 and 7 supply the credentials, office and device
                // fields; index 4 is used elsewhere for photo file names.
                postParameters.put("username", userSessionManager.getShareDetails()[0]);
                postParameters.put("password", userSessionManager.getShareDetails()[1]);
                postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
                postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
                postParameters.put("method", "register_delivery");
                Date date = new Date();
                // Timestamp.toString gives the local time in the form yyyy-mm-dd
                // hh:mm:ss.fffffffff.
                Timestamp stamp = new Timestamp(date.getTime());
                postParameters.put("whenCheckedIn", stamp.toString());

                postParameters.put("name", params[1]);
                postParameters.put("mobile", params[2]);
                postParameters.put("deliveryCompanyName", params[3]);
                postParameters.put("emp_name", params[4]);
                postParameters.put("empIdToMeet", params[5]);
                postParameters.put("emp_mobile", params[6]);
                postParameters.put("deliveryType", params[7]);
                // Image_name comes from the last saved or received photo and may still be null if
                // no photo was processed.
                postParameters.put("imagename", Image_name);

                postParameters.put("delivery_email_notification", userSessionManager.getDeliveryEmailNotification());
                postParameters.put("delivery_sms_notification", userSessionManager.getDeliverySmsNotification());
                postParameters.put("country_code", userSessionManager.getCountryCode());
                postParameters.put("office_email", userSessionManager.getOfficeEmail());
                postParameters.put("visitor_pass", Integer.toString(userSessionManager.getVisitorFlag()));

                result = SendDataToServer.executeHttpPost(params[0], postParameters);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s)
        {
            try
            {
                // The reply is expected to be a JSON array whose first object holds a numeric
                // "error_code" string.
                JSONArray jArray = new JSONArray(s);
                JSONObject json = jArray.getJSONObject(0);
                Log.d("result", "error_code " + json.toString());

                switch (Integer.parseInt(json.getString("error_code")))
                {
                    // On code 0 the gallery copy is deleted by vImg, and the screen returns to
                    // MainActivity and finishes.
                    case 0:
                        NetworkLayer.toastInCenter(Deliveries.this, getResources().getString(R.string.CHECKIN_SUCESSFULL), true);
                        MyUtil.deleteImageFromGallery(vImg,context);
                        startActivity(new Intent(Deliveries.this, MainActivity.class));
                        finish();
                        break;
                    // Code 1 shows a short error toast and keeps the form, so the user can
                    // resubmit; any other code shows nothing.
                    case 1:
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            catch (JSONException e)
            {
                // Also reached when doInBackground failed and returned "", since an empty string
                // is not a JSON array.
                NetworkLayer.toastInCenter(Deliveries.this, getResources().getString(R.string.SOME_ERROR_OCCURE), true);
            }
            // Runs after both the switch and the JSON error path, so the progress helper is called
            // with false on either outcome.
            new progressDialog(Deliveries.this, false);
        }
    }
}
