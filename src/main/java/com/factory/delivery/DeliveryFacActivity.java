/*
 * Runs a factory delivery check-in in three steps: the camera opens at once, and the captured
 * photo is scaled, rotated, saved as a JPEG and uploaded in the background. A host is picked
 * through SearchActivity, and the validated form is posted. Submit stays disabled until the upload
 * of the latest photo returns HTTP 200, so the form is only sent with an uploaded image name. The
 * fields imageUri, Image_name, vImg and serverResponseCode carry state from the capture into the
 * upload and the submit. empId and empMobile carry state from the host picker into the submit. A
 * successful post removes the photo's gallery entry and returns to MainActivity.
 */
package com.factory.delivery;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.factory.visitors.SearchActivity;
import com.main.MainActivity;
import com.valteto.CustomHttpClient;
import com.valteto.MyDgFunction;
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
import java.sql.Timestamp;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory delivery check-in, the twin of the office Deliveries screen: the delivery photo is taken
 * first and uploaded, then the form is posted to FDELIVERY with the factory credentials.
 */
public class DeliveryFacActivity extends Activity
{
    protected EditText etName, etMobile, etDeliveryCompanyName, etEmployeeToMeet;
    protected ImageView imgback, imgDeliveryCamera, imageViewDeliverCamera;
    protected Button btnSubmit;
    Spinner Spinner_deliveryType;
    UserSessionManager userSessionManager;
    /**
     * MediaStore entry created in startDialog that the camera fills; onActivityResult decodes and
     * inspects it.
     */
    private Uri imageUri;
    /**
     * uploadFilePath is the full path of the saved JPEG, Image_name its bare file name sent as
     * imagename, and vImg the digits of imageUri used to delete the gallery entry.
     */
    private String uploadFilePath, Image_name, vImg;
    // Host picked in SearchActivity (request 10)
    private String empId = "", empMobile = "";
    /**
     * Reset before each Submit attempt, so the toast lists only that attempt's failing field
     * labels.
     */
    String fieldsToValidate = "";
    /**
     * HTTP status of the last photo upload, reset to 0 whenever a new capture starts.
     */
    int serverResponseCode = 0;
    /**
     * Request code for the camera, kept apart from 10, which is used for the host picker.
     */
    protected int CAMERA_REQUEST = 0;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fac_delivery);
        // getShareDetails supplies index 0 as username, 1 as password, 2 as factory guard id, 3 as
        // factory id, 4 as the file name prefix and 7 as device id.
        userSessionManager = new UserSessionManager(getApplicationContext());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before startDialog, which disables btnSubmit and would otherwise touch an unset
        // field.
        initializeLayout();
        // The camera flow starts as soon as the screen opens, as in Deliveries.
        startDialog();
    }

    public void initializeLayout()
    {
        TextView tvTitle = (TextView) findViewById(R.id.txtTittle);
        imgback = (ImageView) findViewById(R.id.imgBack);
        imgDeliveryCamera = (ImageView) findViewById(R.id.imageViewDelivery);
        imageViewDeliverCamera = (ImageView) findViewById(R.id.imageViewDeliverCamera);
        Spinner_deliveryType = (Spinner) findViewById(R.id.spinnerDeleivery);
        etName = (EditText) findViewById(R.id.editTextDeliveryName);
        etMobile = (EditText) findViewById(R.id.editTextDeliveryMobile);
        etDeliveryCompanyName = (EditText) findViewById(R.id.editTextDeliveryCompanyName);
        etEmployeeToMeet = (EditText) findViewById(R.id.editTextEmployeeName);
        btnSubmit = (Button) findViewById(R.id.buttonDeliverySubmit);
        tvTitle.setText(getResources().getString(R.string.DELIVERY));
        tvTitle.setTypeface(fonts.fontHeaderText(getApplicationContext()));
        // The entry whose text equals V_SELECT_TYPE_DELIVERY is rejected by
        // checkDeliveryValidation, so the user must pick another type.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.array_delivery));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner_deliveryType.setAdapter(adapter);

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.buttonDeliverySubmit:
                        fieldsToValidate = "";
                        // The mobile number is checked only when something was typed.
                        if (checkDeliveryValidation(etMobile.getText().toString().length() > 0))
                        {
                            // The post only starts with a connection; otherwise a centred toast is
                            // shown and the form is kept.
                            if (NetworkLayer.isNetworkAvailable(getApplicationContext()))
                                new submitDeliveryAsyncTask().execute(MyDgFunction.FDELIVERY);
                            else
                                NetworkLayer.toastInCenter(DeliveryFacActivity.this, getResources().getString(R.string.CHECK_INTERNET_CONNECTION), true);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.V_PLEASE_FILL_DETAILS) + fieldsToValidate, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.imgBack:
                        onBackPressed();
                        break;
                    case R.id.imageViewDeliverCamera:
                        startDialog();
                        break;
                    case R.id.editTextEmployeeName:
                        // Request code 10 is handled in onActivityResult, which fills the host.
                        Intent intent = new Intent(DeliveryFacActivity.this, SearchActivity.class);
                        // The typed mobile is passed to the picker under the "mobile" extra.
                        intent.putExtra("mobile", etMobile.getText().toString().trim());
                        startActivityForResult(intent, 10);
                        break;
                }
            }
        };
        btnSubmit.setOnClickListener(listener);
        imgback.setOnClickListener(listener);
        imageViewDeliverCamera.setOnClickListener(listener);
        // The host field is not typed into; tapping it opens the picker.
        etEmployeeToMeet.setOnClickListener(listener);
    }

    /**
     * Same checks as Deliveries; each failing field appends its label to fieldsToValidate.
     */
    private boolean checkDeliveryValidation(boolean shouldValidateMobile)
    {
        boolean isValid = true;
        if (!Validation.hasText(etName))
        {
            fieldsToValidate += getResources().getString(R.string.V_NAME) + " \n";
            isValid = false;
        }
        // Exactly ten digits after trimming, so "9876543210" passes while "98765 43210" or
        // "+919876543210" fail.
        if (shouldValidateMobile && !Pattern.matches("^[0-9][0-9]{9}$", etMobile.getText().toString().trim()))
        {
            fieldsToValidate += getResources().getString(R.string.V_MOBILE) + " \n";
            isValid = false;
        }
        if (Spinner_deliveryType.getSelectedItem().toString().equals(getResources().getString(R.string.V_SELECT_TYPE_DELIVERY)))
        {
            fieldsToValidate += getResources().getString(R.string.V_SELECT_TYPE_DELIVERY) + "\n";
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

    /**
     * With both permissions granted it launches the camera; otherwise it requests them with code 1
     * and shows a toast instead.
     */
    private void startDialog()
    {
        if (isStoragePermissionGranted())
        {
            // A new capture invalidates any earlier upload, so Submit waits for this photo's
            // upload result.
            serverResponseCode = 0;
            btnSubmit.setEnabled(false);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "New Picture");
            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
            // The camera writes into an empty MediaStore entry; onActivityResult reads it back.
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Strips every non-digit, so a URI ending in "/media/123" with no other digits gives
            // "123".
            vImg = imageUri.toString().replaceAll("\\D+", "");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, CAMERA_REQUEST);
        }
        else
        {
            Toast.makeText(context, "write permission issue", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the file path from the DATA column of the first row; used only to open the EXIF data.
     */
    public String getRealPathFromURI(Uri contentUri)
    {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
    }

    /**
     * Returns a new bitmap turned about its centre by the given degrees, filtered.
     */
    private Bitmap rotateImage(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as JPEG under external storage in "gorkha", named
     * org name + "_" + 16 random digits + ".jpg", and returns its path.
     */
    public String SavedImages(Bitmap bm)
    {
        // Files go into the "gorkha" folder of external storage, created if absent.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/gorkha");
        myDir.mkdirs();
        String fname = userSessionManager.getShareDetails()[4].replaceAll("\\s+", "") + "_" + CustomHttpClient.generateRandom(16) + ".jpg";
        File file = new File(myDir, fname);
        // A file with the same generated name is replaced.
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

    /**
     * Handles three cases: a finished capture, a cancelled capture, and a host chosen in
     * SearchActivity under request 10.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK)
        {
            try
            {
                Bitmap bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                // Squashed to 180 by 180, then turned by the EXIF orientation (90 or 180 only).
                bm = Bitmap.createScaledBitmap(bm, 180, 180, false);
                try
                {
                    // Any failure reading EXIF only prints, leaving the bitmap unrotated.
                    ExifInterface exif = new ExifInterface(getRealPathFromURI(imageUri));
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                        bm = rotateImage(bm, 90);
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                        bm = rotateImage(bm, 180);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                imgDeliveryCamera.setImageBitmap(bm);
                // The saved file name becomes imagename in the check-in request.
                uploadFilePath = SavedImages(bm);
                Image_name = new File(uploadFilePath).getName();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Without a connection no upload runs, so Submit stays disabled until a new capture
            // uploads.
            if (NetworkLayer.isNetworkAvailable(getApplicationContext()))
                new MyTask().execute();
            else
                NetworkLayer.toastInCenter(DeliveryFacActivity.this, getResources().getString(R.string.CHECK_INTERNET_CONNECTION), true);
        }
        else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_CANCELED)
        {
            // A cancelled capture leaves this screen.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.CANCELLED), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        else if (requestCode == 10 && resultCode == RESULT_OK)
        {
            // SearchActivity returns either an emp_data JSON array for several hosts or
            // single-host extras.
            if (data.hasExtra("emp_data"))
            {
                // Several hosts ticked in SearchActivity: names, ids and mobiles joined by commas.
                try
                {
                    JSONArray ja = new JSONArray(data.getStringExtra("emp_data"));
                    String names = "", ids = "", mobiles = "";
                    // For two entries, A with id 5 and B with id 7, names become "A, B" and ids
                    // "5,7". Names are joined with a comma and space, while ids and mobiles use a
                    // bare comma.
                    for (int i = 0; i < ja.length(); i++)
                    {
                        String sep = i == 0 ? "" : ",";
                        names += (i == 0 ? "" : ", ") + ja.getJSONObject(i).getString("emp_name");
                        ids += sep + ja.getJSONObject(i).getString("emp_id");
                        mobiles += sep + ja.getJSONObject(i).getString("emp_contact");
                    }
                    etEmployeeToMeet.setText(names);
                    empId = ids;
                    empMobile = mobiles;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // A single host's name is built from its fname and lname extras, and its user_id
                // and mobile fill the ids sent on submit.
                etEmployeeToMeet.setText(data.getStringExtra("fname") + " " + data.getStringExtra("lname"));
                empId = data.getStringExtra("user_id");
                empMobile = data.getStringExtra("mobile");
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
     * From API 23 both storage and camera need runtime grants; earlier versions grant them at
     * install and always return true.
     */
    public boolean isStoragePermissionGranted()
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                return true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
            return false;
        }
        return true;
    }

    // Uploads the captured photo; Submit is enabled only on HTTP 200.
    class MyTask extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // Runs off the main thread; the status goes into the shared field that onPostExecute
            // reads.
            serverResponseCode = CustomHttpClient.uploadFiles(uploadFilePath, MyDgFunction.IMAGE_UPLOAD);
            // The saved local JPEG is removed after the upload attempt, whatever the status.
            MyUtil.deletePhysicalImage(Image_name);
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (serverResponseCode == 200)
                btnSubmit.setEnabled(true);
            else
                NetworkLayer.toastInCenter(DeliveryFacActivity.this, getResources().getString(R.string.ERROR_IMAGE_UPLOAD), true);
        }
    }

    private class submitDeliveryAsyncTask extends AsyncTask<String, Void, String>
    {
        String result = "";

        @Override
        protected void onPreExecute()
        {
            // Shown before the post and closed in onPostExecute after either outcome.
            new progressDialog(DeliveryFacActivity.this, true);
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                JSONObject postParameters = new JSONObject();
                postParameters.put("username", userSessionManager.getShareDetails()[0]);
                postParameters.put("password", userSessionManager.getShareDetails()[1]);
                postParameters.put("factory_guard_id", userSessionManager.getShareDetails()[2]);
                postParameters.put("factory_id", userSessionManager.getShareDetails()[3]);
                postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
                postParameters.put("method", "register_delivery");
                // Check-in time from the device clock in Timestamp's text form, such as
                // "2000-01-31 09:05:00.123".
                postParameters.put("check_in", new Timestamp(new Date().getTime()).toString());
                // Form fields under the same keys as the office delivery request.
                postParameters.put("name", etName.getText().toString());
                postParameters.put("mobile", etMobile.getText().toString());
                postParameters.put("deliveryCompanyName", etDeliveryCompanyName.getText().toString());
                postParameters.put("emp_name", etEmployeeToMeet.getText().toString());
                postParameters.put("empIdToMeet", empId);
                postParameters.put("emp_mobile", empMobile);
                postParameters.put("deliveryType", Spinner_deliveryType.getSelectedItem().toString());
                postParameters.put("imagename", Image_name);
                // If building or sending fails, result stays "" and onPostExecute reaches its
                // JSONException branch, showing the error toast.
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
                // The reply must be a JSON array whose first object has error_code, and only "0"
                // counts as success.
                JSONObject json = new JSONArray(s).getJSONObject(0);
                Log.d("result", "error_code " + json.toString());
                if (json.getString("error_code").equals("0"))
                {
                    NetworkLayer.toastInCenter(DeliveryFacActivity.this, getResources().getString(R.string.CHECKIN_SUCESSFULL), true);
                    // The photo's MediaStore row is removed only after the server accepts it.
                    MyUtil.deleteImageFromGallery(vImg, context);
                    startActivity(new Intent(DeliveryFacActivity.this, MainActivity.class));
                    finish();
                }
                else
                {
                    // Any other code keeps the screen and form so the user can submit again.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e)
            {
                NetworkLayer.toastInCenter(DeliveryFacActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), true);
            }
            new progressDialog(DeliveryFacActivity.this, false);
        }
    }
}
