/*
 * Collects a new stock entry in a form, optionally with a camera photo, and posts it to the server
 * as JSON. Tapping the photo either asks for permissions or opens the camera. onActivityResult
 * saves the returned bitmap as a JPEG and starts UploadImage, which records the file name in
 * Image_name only when the upload answers 200. The submit button checks the three required fields
 * and runs AddStock, which reads the session details, the form and Image_name, posts them, and on
 * error code "0" reopens the live stock list. The two tasks share state only through the
 * activity's fields.
 */
package com.factory.stock;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteto.CustomHttpClient;
import com.valteto.MyDgFunction;
import com.valteto.MyUtil;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.commonlibrary.Validation;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form for a new stock entry. The photo is taken with the camera and uploaded to IMAGE_UPLOAD;
 * its file name is sent as both stock_image and load_image. On success, and on back, the live
 * stock list is opened again (it loads on create).
 */
public class AddStockDetailsActivity extends Activity {

	/**
	 * Only stock name, quantity and unit are checked on submit; the other five fields are sent
	 * trimmed as typed, even when blank.
	 */
	EditText edtStockName, edtDriverName, edtVehicleNo, edtStockQty, edtUnit,
			edtStockAmt, edtBadQty, edtReason;
	ImageView imgStock, imgBack;
	Button btnSubmitStock;
	UserSessionManager userSessionManager;
	/**
	 * uploadFilePath is set by onActivityResult and read by UploadImage on a background thread.
	 * Image_name keeps its initial value until an upload answers 200, so a submit made before then
	 * sends that value for both image keys.
	 */
	String uploadFilePath, Image_name = "";
	/**
	 * Holds the HTTP status of the latest upload; it stays 0 until the first upload returns.
	 */
	int serverResponseCode = 0;
	static final int CAMERA_REQUEST = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fac_add_stock);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		userSessionManager = new UserSessionManager(getApplicationContext());
		init();
	}

	private void init() {
		TextView txttitle = (TextView) findViewById(R.id.txtTittle);
		txttitle.setText("Add Stock");
		txttitle.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Ubuntu-B.ttf"));
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgStock = (ImageView) findViewById(R.id.imgStock);
		edtStockName = (EditText) findViewById(R.id.edtStockName);
		edtDriverName = (EditText) findViewById(R.id.edtDriverName);
		edtVehicleNo = (EditText) findViewById(R.id.edtVehicleNo);
		edtStockQty = (EditText) findViewById(R.id.edtStockQty);
		edtUnit = (EditText) findViewById(R.id.edtUnit);
		edtStockAmt = (EditText) findViewById(R.id.edtStockAmt);
		edtBadQty = (EditText) findViewById(R.id.edtBadQty);
		edtReason = (EditText) findViewById(R.id.edtReason);
		btnSubmitStock = (Button) findViewById(R.id.btnSubmitStock);

		imgBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		imgStock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Camera and storage are asked for first; the guard taps again once granted.
				if (Build.VERSION.SDK_INT >= 23
						&& (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
						|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
					requestPermissions(new String[] { Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
				} else {
					// Without EXTRA_OUTPUT the camera hands back only a small bitmap in the "data"
					// extra, which onActivityResult reads.
					startActivityForResult(new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
				}
			}
		});

		btnSubmitStock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If any of the three fails Validation.hasText, nothing is posted and a centred
				// toast asks for the details.
				if (Validation.hasText(edtStockName)
						&& Validation.hasText(edtStockQty)
						&& Validation.hasText(edtUnit)) {
					new AddStock().execute(MyDgFunction.FADD_STOCK);
				} else {
					NetworkLayer.toastInCenter(AddStockDetailsActivity.this, getResources().getString(R.string.V_PLEASE_FILL_DETAILS), true);
				}
			}
		});
	}

	/*
	 * The camera's thumbnail is saved under "gorkha" (as the other screens save their photos)
	 * and uploaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture, another request code or a missing extra is ignored, so the previous
		// photo and Image_name stay.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK
				&& data != null && data.getExtras() != null) {
			Bitmap bm = (Bitmap) data.getExtras().get("data");
			if (bm == null)
				return;
			imgStock.setImageBitmap(bm);
			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root + "/gorkha");
			myDir.mkdirs();
			// The name is session field 4 (sent as factory_name) with all whitespace removed, then
			// an underscore, generateRandom(16) and ".jpg"; for "North Gate" it starts
			// "NorthGate_".
			File file = new File(myDir, userSessionManager.getShareDetails()[4]
					.replaceAll("\\s+", "")
					+ "_"
					+ CustomHttpClient.generateRandom(16) + ".jpg");
			// A write error is only printed; the path is still set and the upload still starts
			// with whatever the file holds.
			try {
				FileOutputStream out = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The full path goes through the field because UploadImage receives only the bare file
			// name as its argument.
			uploadFilePath = file.getAbsolutePath();
			// Each new photo starts another upload, and the last one to answer 200 decides
			// Image_name.
			new UploadImage().execute(file.getName());
		}
	}

	/*
	 * Device back button press
	 */
	@Override
	public void onBackPressed() {
		// A new list screen is started before this one finishes, so the list is built afresh
		// rather than resumed.
		startActivity(new Intent(AddStockDetailsActivity.this,
				StockLiveActivity.class));
		finish();
	}

	// Uploads the photo; its name is sent only once the upload returned 200
	class UploadImage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			serverResponseCode = CustomHttpClient.uploadFiles(uploadFilePath,
					MyDgFunction.IMAGE_UPLOAD);
			// The name is handed to MyUtil.deletePhysicalImage whatever the status, before
			// onPostExecute runs.
			MyUtil.deletePhysicalImage(params[0]);
			return params[0];
		}

		@Override
		protected void onPostExecute(String name) {
			// Only status 200 counts; any other status leaves Image_name unchanged and shows the
			// upload error toast.
			if (serverResponseCode == 200) {
				Image_name = name;
			} else {
				NetworkLayer.toastInCenter(AddStockDetailsActivity.this, getResources().getString(R.string.ERROR_IMAGE_UPLOAD), true);
			}
		}
	}

	// Posts the new stock entry
	class AddStock extends AsyncTask<String, Void, String> {
		/**
		 * Stays null when building or posting the request throws, which onPostExecute reports as
		 * an unexpected reply.
		 */
		String result;
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AddStockDetailsActivity.this);
			pDialog.setTitle("Please wait...");
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Indices 0 to 4 and 7 of the session array supply the credential, factory and
				// device keys.
				String[] share = userSessionManager.getShareDetails();
				JSONObject postParameters = new JSONObject();
				postParameters.put("username", share[0]);
				postParameters.put("password", share[1]);
				postParameters.put("factory_guard_id", share[2]);
				postParameters.put("factory_id", share[3]);
				postParameters.put("factory_name", share[4]);
				postParameters.put("device_id", share[7]);
				postParameters.put("method", "addstock");
				// One timestamp, in java.sql.Timestamp text form, is sent as both check_in and
				// add_date, so the two always agree.
				String ts = new Timestamp(new Date().getTime()).toString();
				postParameters.put("check_in", ts);
				postParameters.put("add_date", ts);
				postParameters.put("stock_name", edtStockName.getText().toString().trim());
				postParameters.put("driver_name", edtDriverName.getText().toString().trim());
				postParameters.put("vehicle_no", edtVehicleNo.getText().toString().trim());
				postParameters.put("stock_qty", edtStockQty.getText().toString().trim());
				postParameters.put("unit", edtUnit.getText().toString().trim());
				postParameters.put("stock_amt", edtStockAmt.getText().toString().trim());
				postParameters.put("bad_qty", edtBadQty.getText().toString().trim());
				postParameters.put("reason", edtReason.getText().toString().trim());
				postParameters.put("stock_image", Image_name);
				postParameters.put("load_image", Image_name);

				result = SendDataToServer.executeHttpPost(params[0],
						postParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			Log.d("result", "add stock result-->" + result);
			// A null result, or a reply containing "<html>", is treated as failure without any
			// attempt to parse it.
			if (result == null || result.contains("<html>")) {
				NetworkLayer.toastInCenter(AddStockDetailsActivity.this, "Server reponded unexpectedly.", true);
				return;
			}
			try {
				// The reply must be a JSON array whose first object has error_code. "0" means
				// success; any other value or a parse error shows the generic error toast and
				// keeps the form open.
				JSONObject jobj = new JSONArray(result).getJSONObject(0);
				if (jobj.getString("error_code").equals("0")) {
					NetworkLayer.toastInCenter(AddStockDetailsActivity.this, "Stock added", true);
					startActivity(new Intent(AddStockDetailsActivity.this,
							StockLiveActivity.class));
					finish();
				} else {
					NetworkLayer.toastInCenter(AddStockDetailsActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				NetworkLayer.toastInCenter(AddStockDetailsActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), true);
			}
		}
	}

}
