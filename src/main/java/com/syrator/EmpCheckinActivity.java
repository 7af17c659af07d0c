/*
 * Reads QR codes with the front camera and records an employee check-in or check-out with the
 * server. handleResult accepts only QR_CODE results. It strips brackets, splits the text into an
 * employee code and an office id, requires the raw text to parse as a JSON object, and compares
 * the office id with session details index 3. It then reads the employee's status from dbHandler
 * for login type 2, or from cc otherwise: "1" sends check_in and "0" sends check_out through
 * LiveAttendance. On error_code 0, LiveAttendance flips the stored flag so the next scan goes the
 * other way, then leaves for the relation screen.
 */
package com.syrator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.factory.RelationFactoryActivity;
import com.selvotia.ConstantClass;
import com.valteto.MyDgFunction;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.RelationOfficeActivity;
import com.sysafen.commonlibrary.MyDBHandler;
import com.sysafen.commonlibrary.NetworkLayer;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.sql.Timestamp;
import java.util.Date;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmpCheckinActivity extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    UserSessionManager userSessionManager;
    MyDBHandler dbHandler;
    ConstantClass cc;
    Toast toast;
    /**
     * Delay in milliseconds, posted through handler on the main thread, before the camera restarts
     * after an invalid scan.
     */
    int scanDuration=5000;
    private Handler handler;
    /**
     * The toast is kept in the field and centred on screen. Each call creates a new toast.
     */
    private void showToast(String message, boolean isLENGTH_LONG) {

        if (isLENGTH_LONG) {
            toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        userSessionManager = new UserSessionManager(getApplicationContext());
        dbHandler = new MyDBHandler(getApplicationContext(), null,null,1);
        cc= new ConstantClass(getApplicationContext());
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
        Log.d("vajid", "onCreate");
        handler = new Handler();
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("vajid", "onStart");
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("vajid", "onRestart");
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("vajid", "onResume");
        // The handler is registered again on every resume because onPause stops the camera.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera(Camera.CameraInfo.CAMERA_FACING_FRONT); // Start camera on resume
        // resumeCameraPreview makes the view deliver the next result. Every path in handleResult
        // that stays on this screen calls it, or restarts the camera, before another scan can
        // arrive.
        mScannerView.resumeCameraPreview(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera(); // Stop camera on pause
        Log.d("vajid", "onPause");
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("vajid", "onStop");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("vajid", "onDestroy");
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(com.google.zxing.Result result) {
        // Used only in the log line below.
        String Values = "["+result.toString()+"]";
        String val = result.getText().toString();
        Log.d("result", "result in handleResult= "+result.toString()+"-Values->"+Values);
        mScannerView.setResultHandler(this); // the scanner drops its handler after each result
        showToast("Scanning Please Wait.", false);

        // Only QR_CODE is accepted. Any other format skips to the else branch, which restarts the
        // camera after scanDuration and shows the invalid-QR toast.
        if(result.getBarcodeFormat().toString().equals("QR_CODE")){
        try {

            // Only the first two comma parts are read, and in each part only the text up to a
            // second colon. For example, {EMP:E12,OFFICE:5} becomes EMP:E12,OFFICE:5, then the
            // pairs EMP:E12 and OFFICE:5, giving code E12 and officeId 5. Quotes are not removed,
            // so a quoted value keeps its quotes.
            String val1 = val.replaceAll("[\\[\\](){}]", "");
            String[] data = val1.split(",");
            // Both throws land in the catch branch below, which gives the delayed restart and the
            // invalid-QR message.
            if (data.length < 2) {
                throw new IllegalArgumentException("Unexpected QR content");
            }
            // Initializing Data
            String key1 = data[0];
            String key2 = data[1];
            // Splitting Key Value to get Values
            String[] Val1 = key1.split(":");
            String[] Val2 = key2.split(":");
            if (Val1.length < 2 || Val2.length < 2) {
                throw new IllegalArgumentException("Unexpected QR content");
            }
            String keyCode = Val1[0];
            String code = Val1[1]; // Emp Code


            String keyOffice = Val2[0];
            String officeId = Val2[1]; // Office ID

            // obj only appears in the log. Parsing it still sends text that is not a JSON object
            // to the catch branch.
            JSONObject obj = new JSONObject(val);
            Date date = new Date();
            Log.d("result", "QR Data-->" + obj + "-CODE->" + code);
            // Login check Based on Office and Factory
            if (userSessionManager.loginTypeName() == 2) { // Checking Office Login  or Factory Login
                Log.d("vajid", "QR Data office if condition-->");
                if (officeId.equals(userSessionManager.getShareDetails()[3])) {

                            // If no status is returned, status.equals throws and the catch branch
                            // shows the invalid-QR message.
                            String status = dbHandler.getEmpStatus(code); // Db Check and get Status 1 or 0 from db
                            Log.d("result", "QrCode Scanner status from db -->"+status);
                            if (status.equals("1")) {
                                // The timestamp is sent in java.sql.Timestamp's yyyy-mm-dd
                                // hh:mm:ss.fffffffff form. The preview stays paused while the
                                // request runs, and LiveAttendance either resumes it or leaves the
                                // screen.
                                new LiveAttendance().execute(new String[]{code, "check_in",new Timestamp(date.getTime()).toString()});
                            }
                            else if(status.equals("0")){
                                new LiveAttendance().execute(new String[]{code, "check_out",new Timestamp(date.getTime()).toString()});
                            }else{
                                showToast("Employee record not found.", false);
                                mScannerView.resumeCameraPreview(this);
                            }

                } else {
                    // Constant office not match toast

                    showToast(getResources().getString(R.string.OFFICE_NOT_MATCH), true);
                    // Restarts this activity to reset the scanner after a mismatch; the factory
                    // branch shows a toast and resumes the preview.
                    startActivity(new Intent(this, EmpCheckinActivity.class));
                    finish();

                }
            } else { // login now for Factory.
                Log.d("result", "QR Data factory if condition-->");
                if (officeId.equals(userSessionManager.getShareDetails()[3])) {

                            String status = cc.getEmpStatus(code); // Db Check and get Status 1 or 0 from db
                            Log.d("result", "QrCode Scanner status from db -->"+status);
                            if (status.equals("1")) {

                                new LiveAttendance().execute(new String[]{code, "check_in",new Timestamp(date.getTime()).toString()});
                            } else if(status.equals("0")){
                                new LiveAttendance().execute(new String[]{code, "check_out",new Timestamp(date.getTime()).toString()});
                            }else{
                                showToast("Employee record not found.", false);
                                mScannerView.resumeCameraPreview(this);
                            }

                } else {

                    // Constant factory not match toast

                    showToast(getResources().getString(R.string.FACTORY_NOT_MATCH), true);
                    mScannerView.resumeCameraPreview(this);

                }

            }

        }catch(Exception e){

            // Reached by any failure in parsing, in the session lookup or in the status check. The
            // camera is started again only after scanDuration, so the same code is not read again
            // at once.
            e.printStackTrace();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScannerView.startCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                        Log.d("vajid","QR Data inside exceptional-->"+userSessionManager.getShareDetails()[3]+"-errr->");

                    showToast(getResources().getString(R.string.PLEASE_SCAN_VALID_QR), true);

                }
            }, scanDuration);
        }
    }else{

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScannerView.startCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    showToast(getResources().getString(R.string.PLEASE_SCAN_VALID_QR), true);
                }
            }, scanDuration);

        }

    }

    @Override
    public void onBackPressed() {
        // Does not call super. It stops the camera, opens the factory screen for login type 1 or
        // the office screen otherwise, and finishes so the scanner is not left on the back stack.
        mScannerView.stopCamera();
        if(userSessionManager.loginTypeName()==1){

            startActivity(new Intent(this,RelationFactoryActivity.class));

        }else{

            startActivity(new Intent(this,RelationOfficeActivity.class));

        }
        finish();
    }
    // Sound code for QR Scanner
    private void playsound(String mp3name) {
        try {
            // Looks up the raw resource named checkin whatever mp3name holds. If that lookup or
            // playback throws, the exception is only printed.
            int resID = getResources().getIdentifier("checkin",
                    "raw", getPackageName());
            MediaPlayer mp = MediaPlayer.create(getBaseContext(), resID);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//    ---------------------------------------------- Call to server for Emp QrCode Checkin/Checkout AsyncTask --------------------------------------------

    private class LiveAttendance extends AsyncTask<String, Void, String> {
        /**
         * A dialog belonging to each task, shown before the request and dismissed in
         * onPostExecute.
         */
        ProgressDialog pDialog;
        /**
         * result starts empty, so a failed post returns "", which then fails to parse in
         * onPostExecute and takes that method's catch branch.
         */
        String result="",eucode,mp3in,mp3out,meth;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EmpCheckinActivity.this);
            pDialog.setTitle("Please wait...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // meth and eucode are kept so that onPostExecute knows which flag to write and for
                // which employee.
                meth=params[1];
                eucode= params[0];
                JSONObject postParameters = new JSONObject();
                postParameters.put("username", userSessionManager.getShareDetails()[0]);
                postParameters.put("password", userSessionManager.getShareDetails()[1]);
                postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
                postParameters.put("emp_id", params[0]);

                // Any method other than check_in is sent as checkout, with the timestamp under
                // check_out.
                if(params[1].equals("check_in")){
                    postParameters.put("method", "checkin");
                    postParameters.put("check_in", params[2]);
                }else{
                    postParameters.put("method", "checkout");
                    postParameters.put("check_out", params[2]);
                }


                // Here login type 1 selects the factory fields and the factory endpoint, and every
                // other type, 2 included, selects the office ones.
                if(userSessionManager.loginTypeName()==1){

                    postParameters.put("factory_id",userSessionManager.getShareDetails()[3]);
                    postParameters.put("factory_guard_id",userSessionManager.getShareDetails()[2]);
                    result = SendDataToServer.executeHttpPost(MyDgFunction.EMP_ATTENDANCE_2, postParameters);
                }else{
                    postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
                    result = SendDataToServer.executeHttpPost(NetworkLayer.EMPLOYEE_ATTENDANCE_2, postParameters);
                }

                    Log.d("result", " parameters sent for method " + postParameters.optString("method"));


            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try{

                Log.d("result", "service result " + result.toString());
                JSONObject temp;
                String error_code;
                // The reply must be a JSON array whose first element holds error_code as a numeric
                // string. For example, [{"error_code":"0"}] gives x = 0.
                JSONArray json = new JSONArray(result);
                temp = json.getJSONObject(0);
                error_code = temp.getString("error_code");
                int x = Integer.parseInt(error_code);

                // Only the error_code of the first array element is read. 0 means success and 1
                // means a server error, which closes the progress dialog and takes the next scan; any
                // other code does nothing and leaves the progress dialog open.
                switch (x) {
                    case 0:
                        if(meth.equals("check_in")){
                            showToast(getResources().getString(R.string.EMPLOYEE_CHECKIN_SUCCESS), false);
                            if(userSessionManager.loginTypeName()==2){
                                // On check-in the flag is set to 0 and on check-out to 1, the
                                // values the next scan reads, in both office and factory stores.
                                dbHandler.updateEmpflag(0, eucode);
                            }
                            else{
                                cc.updateEmpflag(0, eucode);
                            }
                        }else{
                            showToast(getResources().getString(R.string.EMPLOYEE_CHECKOUT_SUCCESS), false);
                            if(userSessionManager.loginTypeName()==2){
                                dbHandler.updateEmpflag(1, eucode);
                            }else{
                                cc.updateEmpflag(1, eucode);
                            }
                        }
                        pDialog.dismiss();
                        // A 200 ms guard tone on the alarm stream at full volume confirms success
                        // before the screen changes.
                        ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                        tone.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,200);
                        // Type 2 returns to the office screen and any other type to the factory
                        // screen. finish removes the scanner from the stack.
                        if(userSessionManager.loginTypeName()==2){
                            startActivity(new Intent(EmpCheckinActivity.this,RelationOfficeActivity.class));
                        }else{
                            startActivity(new Intent(EmpCheckinActivity.this,RelationFactoryActivity.class));
                        }
                        finish();
                        break;
                    case 1:
                        // Error code for a server-side error
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                        mScannerView.resumeCameraPreview(EmpCheckinActivity.this);
                        return;
                }

            } catch (Exception e) {
                NetworkLayer.toastInCenter(EmpCheckinActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), true);
                pDialog.dismiss();
                mScannerView.resumeCameraPreview(EmpCheckinActivity.this);
            }
        }
    }
}
