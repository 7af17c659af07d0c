/*
 * Lets a visitor sign on a custom view, stores the drawing as a PNG, and then either returns it to
 * the caller or completes a factory visitor check-in. Done checks that the Path is not empty,
 * writes the PNG and branches on forResult, which onCreate fixes from the login type. In the
 * factory branch the name goes into the "factory" preferences and UploadInputDetails uploads the
 * file. Only after a 200 does it post the check-in built from those preferences; on error code "0"
 * it clears them, flushes the OTP, deletes the photo and signature by name and returns home.
 */
package com.syrator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.main.MainActivity;
import com.valteto.CustomHttpClient;
import com.valteto.MyDgFunction;
import com.valteto.MyUtil;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.NetworkLayer;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Signature pad. The visitor signs with a finger and Done saves the signature as a PNG under
 * "gorkha" on external storage.
 * Office (login type 2, only NDAWebView starts it, for a result): returns result code 1 with the
 * extras byteArray, filepath and signaturename.
 * Factory (WhoareActivity, MeetingActivity): uploads the signature and posts the visitor
 * check-in from the "factory" preferences, which ends the first-time check-in.
 */
public class CaptureSignature extends Activity {
	Signature signaturePad;
	Button btnClear, btnDone;
	UserSessionManager userSessionManager;
	SharedPreferences prefs;
	/**
	 * Set once in onCreate; both Done and back branch on it.
	 */
	boolean forResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_signature);
		userSessionManager = new UserSessionManager(getApplicationContext());
		prefs = getSharedPreferences("factory", Context.MODE_PRIVATE);
		// Only the office's NDAWebView starts this screen for a result; the factory callers start
		// it only for login types other than 2.
		forResult = userSessionManager.loginTypeName() == 2;
		signaturePad = (Signature) findViewById(R.id.signaturePad);
		btnClear = (Button) findViewById(R.id.btnClear);
		btnDone = (Button) findViewById(R.id.btnDone);
		btnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				signaturePad.clear();
			}
		});
		btnDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An untouched pad, or one just cleared, has an empty Path, so nothing is saved.
				if (signaturePad.path.isEmpty()) {
					NetworkLayer.toastInCenter(CaptureSignature.this, "Please sign", false);
					return;
				}
				try {
					byte[] png = signaturePad.getPng();
					String root = Environment.getExternalStorageDirectory().toString();
					new File(root + "/gorkha").mkdirs();
					// The name is built like the visitor photo's: session field 4 without
					// whitespace, an underscore, generateRandom(16), then ".png".
					String signaturename = userSessionManager.getShareDetails()[4].replaceAll("\\s+", "") + "_"
							+ CustomHttpClient.generateRandom(16) + ".png";
					String filepath = root + "/gorkha/" + signaturename;
					// The file is written in both branches, and the result branch also hands back
					// its path and raw bytes.
					FileOutputStream out = new FileOutputStream(filepath);
					out.write(png);
					out.close();
					if (forResult) {
						Intent data = new Intent();
						data.putExtra("byteArray", png);
						data.putExtra("filepath", filepath);
						data.putExtra("signaturename", signaturename);
						// The result code is 1, not RESULT_OK (-1).
						setResult(1, data);
						finish();
					} else {
						// Stored before the upload because the check-in reads the name from the
						// preferences, not from the task argument.
						prefs.edit().putString("signaturename", signaturename).commit();
						new UploadInputDetails().execute(filepath);
					}
				} catch (Exception e) {
					// Any failure while encoding or writing is only printed; the screen stays and
					// Done can be tapped again.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (forResult) {
			// The default back finishes without setting a result, so the caller receives
			// RESULT_CANCELED.
			super.onBackPressed();
		} else {
			// In the factory flow back opens a new MainActivity and finishes this screen, leaving
			// the preferences as they are.
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	/** Uploads the signature (params[0]) and posts the factory visitor check-in. */
	public class UploadInputDetails extends AsyncTask<String, Void, String> {
		private ProgressDialog pDialog;
		/**
		 * result stays null when the upload does not return 200 or the post throws, and
		 * onPostExecute then shows the server-error toast.
		 */
		String result, code;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CaptureSignature.this);
			pDialog.setTitle(getResources().getString(R.string.PLEASE_WAIT));
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The check-in is posted only after the signature reached the server.
				if (CustomHttpClient.uploadFiles(params[0], MyDgFunction.FACT_SIGN) == 200) {
					JSONObject postParameters = new JSONObject();
					// Each key calls getShareDetails again; indices 0, 1, 2, 3 and 7 give the
					// credentials, ids and device.
					postParameters.put("username", userSessionManager.getShareDetails()[0]);
					postParameters.put("password", userSessionManager.getShareDetails()[1]);
					postParameters.put("factory_guard_id", userSessionManager.getShareDetails()[2]);
					postParameters.put("factory_id", userSessionManager.getShareDetails()[3]);
					postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
					postParameters.put("method", "checkin");
					// The time is taken at posting, after the upload has finished, in
					// java.sql.Timestamp text form.
					postParameters.put("check_in", new Timestamp(new Date().getTime()).toString());
					// A key whose preference is absent is left out of the request.
					postParameters.put("visitor_name", prefs.getString("name", null));
					postParameters.put("visitor_no", prefs.getString("mobile", null));
					postParameters.put("visitor_type", prefs.getString("purpose", null));
					postParameters.put("child_name", prefs.getString("child_name", null));
					postParameters.put("factuser_id", prefs.getString("emp_id", null));
					postParameters.put("emp_name", prefs.getString("emp_name", null));
					postParameters.put("image", prefs.getString("imagename", null));
					postParameters.put("signature", prefs.getString("signaturename", null));
					postParameters.put("vehicle_no", prefs.getString("visitor_vehicle", null));
					postParameters.put("visitor_email", prefs.getString("visitor_email", null));
					postParameters.put("coming_From", prefs.getString("visitor_commingfrom", null));
					postParameters.put("visitor_addon_details", prefs.getString("addon_details", null));
					Log.d("result", " factory checkin Send to server -->" + MyDgFunction.FVISITOR_CHECKIN_MOBILE);
					result = SendDataToServer.executeHttpPost(MyDgFunction.FVISITOR_CHECKIN_MOBILE, postParameters);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			try {
				Log.d("result", "responce from server -->" + result);
				if (result != null && !result.contains("<html>")) {
					// The reply must be a JSON array whose first object carries error_code; a
					// parse error is only printed, after the dialog is already dismissed.
					code = new JSONArray(result).getJSONObject(0).getString("error_code");
					if (code.equals("0")) {
						// Both names are read before clear() wipes the preferences, because the
						// files are deleted by name afterwards.
						String imagename = prefs.getString("imagename", null);
						String signaturename = prefs.getString("signaturename", null);
						prefs.edit().clear().commit();
						userSessionManager.flushOTP();
						NetworkLayer.toastInCenter(CaptureSignature.this,
								getResources().getString(R.string.CHECKIN_SUCESSFULL), true);
						MyUtil.deletePhysicalImage(imagename);
						MyUtil.deletePhysicalImage(signaturename);
						startActivity(new Intent(CaptureSignature.this, MainActivity.class));
						finish();
					} else {
						// On a non-zero code the preferences and files stay, so another tap on
						// Done retries with a new signature name.
						NetworkLayer.toastInCenter(CaptureSignature.this,
								getResources().getString(R.string.CHECKIN_NOT_SUCESSFULL), true);
					}
				} else {
					NetworkLayer.toastInCenter(CaptureSignature.this,
							getResources().getString(R.string.ERROR_OCCURE_AT_SERVER), true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The drawing pad: the finger's strokes go into one Path. */
	public static class Signature extends View {
		/**
		 * Holds every stroke; onDraw and getPng draw it with the same paint, and clear resets it.
		 */
		Path path = new Path();
		Paint paint = new Paint();

		public Signature(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(5f);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Each ACTION_DOWN starts a new subpath so separate strokes are not joined. Every
			// other action, including UP and CANCEL, adds a straight line to the event's current
			// point.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else {
				path.lineTo(event.getX(), event.getY());
			}
			invalidate();
			// Returning true keeps the rest of the gesture's events coming to this view.
			return true;
		}

		public void clear() {
			path.reset();
			invalidate();
		}

		/** The signature drawn black on white, as PNG bytes. */
		public byte[] getPng() {
			// The bitmap takes the view's current size. It is filled white first because a new
			// ARGB bitmap starts transparent.
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(path, paint);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			return stream.toByteArray();
		}
	}
}
