/*
 * Records employee check-ins by scanning QR codes with the camera. A scan result is accepted only
 * if its text is JSON with unique_code and factory_id, and factory_id equals the client_id saved
 * in the "logindetail" preferences. An accepted scan gets a check-in time, an empty check-out time
 * and an upload flag of 0, and is stored through ConstantClass. Each path then restarts the camera
 * after 3 seconds through a shared Handler. onPause clears that Handler so the camera is not
 * restarted while the screen is paused.
 */
package com.factory.checkin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.factory.RelationFactoryActivity;
import com.google.zxing.Result;
import com.selvotia.ConstantClass;
import com.sysafen.model.employee;

import java.sql.Timestamp;
import java.util.Date;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeCheckinQrActivity extends Activity implements
		ZXingScannerView.ResultHandler {
	/**
	 * Runs the delayed camera restarts posted by handleResult.
	 */
	private ZXingScannerView mScannerView;
	private Handler handler;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		mScannerView = new ZXingScannerView(this); // Programmatically
		// initialize the
		// scanner view
		setContentView(mScannerView); // Set the scanner view as the content
		// view
		handler = new Handler();
	}

	/**
	 * Holds the last toast shown; each call replaces it with a new one.
	 */
	Toast toast;

	private void showToast(String msg, boolean longToast) {
		if (longToast)
			toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		else
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Back opens RelationFactoryActivity and finishes this screen, instead of only popping it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, RelationFactoryActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Register ourselves as a handler for scan results.
		mScannerView.setResultHandler(this);
		mScannerView.startCamera(); // Start camera
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null); // no delayed restart; onResume starts it
		mScannerView.stopCamera(); // Stop camera on pause
	}

	@Override
	public void handleResult(Result rawResult) {
		Log.d("_id", "result in handleResult= " + rawResult.toString());
		mScannerView.setResultHandler(this); // the scanner drops its handler after each result
		showToast("Scanning Please Wait.", false);
		// Other barcode formats are not parsed; only the delayed restart and the error toast run
		// for them.
		if (rawResult.getBarcodeFormat().toString().equals("QR_CODE")) {
			SharedPreferences sharedPreferences;
			try {
				sharedPreferences = getSharedPreferences("logindetail",
						Activity.MODE_PRIVATE);
				// Scanned text that is not JSON throws JSONException here and goes to the catch
				// branch. The same happens if factory_id is missing when the debug logs below read
				// it.
				JSONObject firstObj = new JSONObject(rawResult.toString());
				Log.d("d", "unique " + firstObj.has("unique_code")
						+ " factory_id " + firstObj.has("factory_id"));
				Log.d("d",
						"90 "
								+ sharedPreferences.getString("client_id",
										""));
				Log.d("d", "91 " + firstObj.getString("factory_id"));
				Log.d("d", "client_id "
						+ sharedPreferences.getString("client_id", "")
								.equals(firstObj.getString("factory_id")));

				// accept only codes issued for this factory
				if (firstObj.has("unique_code")
						&& firstObj.has("factory_id")
						&& sharedPreferences.getString("client_id", "")
								.equals(firstObj.getString("factory_id"))) {
					// java.sql.Timestamp.toString gives the "yyyy-mm-dd hh:mm:ss.fffffffff" form.
					// It is stored back into firstObj, and the employee is built from these
					// values.
					Date date = new Date();
					firstObj.put("whencheckedin",
							new Timestamp(date.getTime()).toString());
					firstObj.put("whencheckedout", "");
					firstObj.put("isupload", 0);

					employee emp = new employee(
							firstObj.getString("unique_code"),
							firstObj.getString("whencheckedin"),
							firstObj.getString("whencheckedout"),
							firstObj.getInt("isupload"));
					// The employee is stored right away on the main thread, before the 3-second
					// delay.
					ConstantClass constantClass = new ConstantClass(
							getApplicationContext());
					constantClass.addEmployeeAttendance(emp);

					// Three seconds (3000 ms) pass before scanning restarts, so one code held in
					// front of the camera is not recorded again and again.
					handler.postDelayed(new Runnable() {
						public void run() {
							mScannerView.startCamera(); // To restart the
							// camera.
							showToast("Employee entry successfully", false);
						}
					}, 3000);
				} else {
					// A long error toast shows at once, and the same message shows again when the
					// camera restarts.
					showToast("Please scan a valid QR CODE.", true);
					handler.postDelayed(new Runnable() {
						public void run() {
							mScannerView.startCamera(); // To restart the
							// camera.
							showToast("Please Scan Valid QR CODE.", true);
						}
					}, 3000);
				}
			} catch (JSONException e) {

				// JSON errors are not shown to the user as a separate case; they get the same
				// delayed restart and message as an invalid code.
				e.printStackTrace();
				handler.postDelayed(new Runnable() {
					public void run() {
						mScannerView.startCamera(); // To restart the
						// camera.
						showToast("Please Scan Valid QR CODE.", true);
					}
				}, 3000);
			}
		} else {
			handler.postDelayed(new Runnable() {
				public void run() {
					mScannerView.startCamera(); // To restart the camera.
					showToast("Please Scan Valid QR CODE.", true);
				}
			}, 3000);
		}

	}

	/**
	 * Checks each camera index and tries to open each front-facing one, logging any open failure.
	 * It returns null when no front-facing camera could be opened.
	 */
	private Camera openFrontFacingCamera() {
		Camera cam = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				try {
					cam = Camera.open(camIdx);
				} catch (RuntimeException e) {
					Log.e("newlog",
							"Camera failed to open: " + e.getLocalizedMessage());
				}
			}
		}

		return cam;
	}
}
