/*
 * Collects a visitor's details, photo and the employee to meet, then posts a check-in request to a
 * server. onCreate sets up the session manager, device id and local database, and initializeLayout
 * binds the views, fills the purpose spinner and pre-fills the form from an optional "data" JSON
 * extra or a mobile-number extra. One click listener routes the camera icon to a capture whose
 * result is scaled, rotated, saved and uploaded by MyTask. The same listener routes the
 * person-to-meet field to an employee picker and the submit button to validation, local denial
 * checks and submitAsyncTask. Image_name, emp_email and empMobileNo are shared fields, so a submit
 * sends whatever the latest prefill, camera or picker step left in them.
 */
package com.sysafen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.main.MainActivity;
import com.valteto.CustomHttpClient;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.MyDBHandler;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.commonlibrary.Validation;
import com.sysafen.commonlibrary.fonts;
import com.sysafen.commonlibrary.progressDialog;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields rather than locals because the click listener, onActivityResult and
 * the inner AsyncTasks all read and write the same values.
 */
public class getVisitorDetails extends Activity {
	EditText etName, etMobile, etEmail, etAddress, etPersonTomeet,
			etComingFrom,edtParentsR;
	Context context = this;
	Spinner spinnerPurpose;
	ImageView imgVisitor;
	ImageView imgCamera;
	Button btnSubmit;
	Typeface tfPrintBold;
	List<String> list;
	private Uri imageUri;
	UserSessionManager userSessionManager;
	/**
	 * onActivityResult tells results apart by request code: 0 for the camera, 1 for a returned
	 * file path and 2 (employeeResult) for the employee picker.
	 */
	private static final int CAMERA_REQUEST = 0;
	private Bitmap bm;
	private Uri datauri;
	private String callFrom;
	Toast toast;
	/**
	 * Sentinel text placed in the person-to-meet field. Submit compares the field's text against
	 * it to refuse the check-in, so the displayed string doubles as a flag.
	 */
	private static final String denied = "Denied by office";
	private static final int employeeResult = 2;

	TextView tvBack;
	ImageView imgback;
	LinearLayout LlVisitorBack;
	MyDBHandler dbHandler;
	String device_id;
	String headerTitle = "Recheckin";
	String emp_email;
	/**
	 * Collects the labels of missing fields, one per line, for the validation toast. Submit resets
	 * it before each checkValidation call so labels don't pile up across attempts.
	 */
	String fieldsToValidate = "";
	String Image_File_Path;
	String Image_name;
	/**
	 * HTTP status of the last photo upload. startDialog resets it to 0, and MyTask re-enables
	 * submit only when it is 200.
	 */
	int serverResponseCode = 0;
	String imageEncoded;
	String empMobileNo;
	/**
	 * Local path of the saved, scaled and rotated photo that MyTask uploads.
	 */
	private String uploadFilePath;
	TextView textViewMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_get_visitor_details);
		userSessionManager = new UserSessionManager(getApplicationContext());
		list = new ArrayList<String>();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		device_id=Settings.Secure.getString(getContentResolver(),
                                 Settings.Secure.ANDROID_ID); 
		// Local database used for the purpose list, employee contact lookups and both denial
		// checks.
		dbHandler = new MyDBHandler(getApplicationContext(), null, null, 1);

		// A JSONException from the pre-fill aborts initializeLayout partway, so the click and
		// spinner listeners attached at its end are never set.
		try {
			initializeLayout();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initializeLayout() throws JSONException {
		tvBack = (TextView) findViewById(R.id.txtTittle);
		imgback = (ImageView) findViewById(R.id.imgBack);
		imgCamera = (ImageView) findViewById(R.id.imageViewCamera);
		imgVisitor = (ImageView) findViewById(R.id.imageViewVisitor);
		etName = (EditText) findViewById(R.id.editTextName);
		etMobile = (EditText) findViewById(R.id.editTextMobile);
		etEmail = (EditText) findViewById(R.id.editTextEmail);
		etAddress = (EditText) findViewById(R.id.editTextAddress);
		spinnerPurpose = (Spinner) findViewById(R.id.spinner);
		etPersonTomeet = (EditText) findViewById(R.id.editTextPersonToMeet);
		etComingFrom = (EditText) findViewById(R.id.editTextComingFrom);
		edtParentsR=(EditText)findViewById(R.id.edtParentsR);
		textViewMobile=(TextView)findViewById(R.id.textViewMobile);

		btnSubmit = (Button) findViewById(R.id.buttonSubmit);

		// With college flag 0 a fixed list is used; otherwise the stored visitor types get
		// "Purpose" at 0 and "Parents" at 1. For example, stored [A, B] becomes [Purpose, Parents,
		// A, B]. "Purpose" is a placeholder that checkValidation rejects.
		if(userSessionManager.getCollegeFlag()==0){
			
			list.add("Purpose");
			list.add("Interview");
			list.add("Business Meeting");
			list.add("Services");
			list.add("Other");
			
		}else{
			
			// This replaces the list object, and the adapter captures the list reference, so
			// spinnerTextFont must run after this branch, as it does below.
			list=dbHandler.getVisitorsTpeData();
			list.add(0, "Purpose");
			list.add(1, "Parents");
		}

		tvBack.setText(getResources().getString(R.string.RECHECKIN));
		tvBack.setTypeface(fonts.fontHeaderText(getApplicationContext()));
		etName.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		etMobile.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		etEmail.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		etAddress
				.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		etPersonTomeet.setTypeface(fonts
				.fontPrintClearly(getApplicationContext()));
		etComingFrom.setTypeface(fonts
				.fontPrintClearly(getApplicationContext()));
		btnSubmit.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		spinnerTextFont();
		// Two launch modes: a "data" JSON extra for a known visitor, or a mobile number with a
		// no_mobile flag for a new one.
		Bundle b = getIntent().getExtras();
		if (b.getString("data", null) != null) {
			Log.d("vajid_", "bundle employee " + b.getString("data"));
			// Every key read with getString must be present or a JSONException aborts the setup.
			// "empname" is read only when the employee contact lookup is non-empty.
			JSONObject data = new JSONObject(b.getString("data"));
			etName.setText(data.getString("name"));
			etName.setEnabled(false);
			empMobileNo = dbHandler.getEmpContact(data.getString("empid"));
			Log.d("result", "bundle employee mobile---------------?"
					+ empMobileNo);
			try {
				empMobileNo = dbHandler.getEmpContact(data.getString("empid"));
				Log.d("result", "bundle employee mobile no" + empMobileNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The mobile field is locked only when the value is non-empty and not the literal text
			// "null", which a JSON null can turn into.
			if (!data.getString("mobile").equals("")
					&& !data.getString("mobile").equals("null")) {
				etMobile.setText(data.getString("mobile"));
				etMobile.setEnabled(false);
			}
			// The stored photo is downloaded by its image name, and Image_name keeps that name so
			// a known visitor can check in without a new photo.
			new ImageDownloaderTask(imgVisitor).execute(NetworkLayer.IMAGE_URL
					+ data.getString("imagename"));
			Image_name = data.getString("imagename");
			etEmail.setText(data.getString("email"));
			emp_email = data.getString("email");
			Log.d("vajid_", "data.mobile dddddddd employee " + emp_email);
			etEmail.setEnabled(false);
			etAddress.setText(data.getString("address"));
			etComingFrom.setText(data.getString("comingfrom"));
			try {
				// When the company is denied for this mobile, the field gets the denied text and
				// is disabled, which makes submit refuse. Otherwise the stored employee is reused
				// only when a contact number was found.
				if (!dbHandler.isCompanyDenied(data.getString("mobile"))) {
					if (empMobileNo.equals("")) {
						etPersonTomeet.setText(getResources().getString(
								R.string.SELECT_EMP_TO_MEET));
					} else {
						etPersonTomeet.setText(data.getString("empname"));
					}
					// The tag carries the employee id. Submit parses it as an integer for the
					// denial check and sends it as employee_Id.
					etPersonTomeet.setTag(data.getString("empid"));
				} else {
					etPersonTomeet.setText(denied);
					etPersonTomeet.setEnabled(false);
				}

			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			// The signature name rides on the name field's tag and reaches submit at argument
			// position 10.
			etName.setTag(data.getString("signature_name"));
			// For any other callFrom value the field stays null, and onBackPressed then returns to
			// MainActivity.
			if (data.getString("callFrom").equals("verifyMobile")) {
				callFrom = "verifyMobile";
			} else if (data.getString("callFrom").equals("recurringVisitor")) {
				callFrom = "recurringVisitor";
			}
			// Known visitors keep the downloaded photo, so the camera icon is hidden.
			imgCamera.setVisibility(View.INVISIBLE);
		} else {
			// Both branches set the name tag to an empty string, so submit's getTag().toString()
			// has a value to read.
			if (b.getBoolean("no_mobile")) {
				etName.setTag("");
			} else {
				etMobile.setText(b.getString("mobile_number"));
				etMobile.setEnabled(false);
				etName.setTag("");
			}
		}

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case (R.id.imageViewCamera):
					startDialog();
					break;

				case (R.id.editTextPersonToMeet):
					Intent intent = new Intent(getVisitorDetails.this,
							EmployeeListActivity.class);
					// The visitor's mobile is passed to the picker only when one has been entered.
					if (!etMobile.getText().toString().equals("")) {
						intent.putExtra("visitor_mobile", etMobile.getText()
								.toString());
					}
					startActivityForResult(intent, employeeResult);
					break;

				case (R.id.buttonSubmit):
					fieldsToValidate = "";
					boolean validateMobile = etMobile.getVisibility()==View.VISIBLE?true:false;
					// Submit is gated in order: form validation, then the office-denied sentinel,
					// then the employee denial lookup, then network availability. Each failure
					// shows its own toast and nothing is sent.
					if(checkValidation(validateMobile)){
					
				          if(!etPersonTomeet.getText().toString().equals(denied)){
					          try {
					           // The person-to-meet tag must parse as an integer id for this
					           // lookup.
					           if(!dbHandler.isEmployeeDenied(etMobile.getText().toString(),Integer.parseInt(etPersonTomeet.getTag().toString()))){  

					 if(NetworkLayer.isNetworkAvailable(getApplicationContext())){
					// The argument order is fixed. submitAsyncTask reads index 0 as the URL, 1..8
					// as name, mobile, email, address, purpose, coming from, employee id and
					// employee name, 9 as employee mobile and 11 as child name. The signature name
					// is passed at position 10 and is not sent.
					new submitAsyncTask().execute(NetworkLayer.VISITOR_REGISTRATION_TEST,
							etName.getText().toString(),
							etMobile.getText().toString(),
							etEmail.getText().toString(),
							etAddress.getText().toString(),
							spinnerPurpose.getSelectedItem().toString(),
							etComingFrom.getText().toString(),
							etPersonTomeet.getTag().toString(),
							etPersonTomeet.getText().toString(), empMobileNo,
							etName.getTag().toString(),edtParentsR.getText().toString()
							);
					imgVisitor.setDrawingCacheEnabled(false);
				}else{
					NetworkLayer.toastInCenter(getVisitorDetails.this,
							getResources().getString(
									R.string.CHECK_INTERNET_CONNECTION), true);
				}
					                }else{
					                         
					                         NetworkLayer.toastInCenter(getVisitorDetails.this,
					                                         getResources().getString(
					                         R.string.VISITOR_DENIED_BY_EMPLOYEE), true);
					                }
					}catch(SQLiteException e){
					                e.printStackTrace();
					}
					         }else{
					                NetworkLayer.toastInCenter(getVisitorDetails.this,
					                                getResources().getString(
				                                         R.string.VISITOR_DENIED_BY_OFFICE), true);
				         } 
				         }else{
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.V_PLEASE_FILL_DETAILS)+fieldsToValidate, Toast.LENGTH_LONG)
							.show();
				}
					break;

				case (R.id.imgBack):
					// Unlike onBackPressed, the header back icon goes to MainActivity for every
					// callFrom value.
					if ("verifyMobile".equals(callFrom)) {
						startActivity(new Intent(getVisitorDetails.this,
								MainActivity.class));
					} else {
						startActivity(new Intent(getVisitorDetails.this,
								MainActivity.class));
					}
					finish();
					break;
				}
			}
		};

		imgVisitor.setOnClickListener(listener);
		btnSubmit.setOnClickListener(listener);
		etPersonTomeet.setOnClickListener(listener);
		imgCamera.setOnClickListener(listener);
		imgback.setOnClickListener(listener);
		spinnerPurpose.setOnItemSelectedListener((new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedView,
					int position, long id) {
				Log.d("spinner_data","selected data-on test->");
				// The selected position read here is the item the callback reports, so selecting
				// "Parents" shows the child-name field and any other item hides it.
				String selectedPurpose = spinnerPurpose.getItemAtPosition(spinnerPurpose.getSelectedItemPosition()).toString();
				Log.d("spinner_data","selected data-->"+selectedPurpose);
				// the child name field is only needed for parent visits
				if( selectedPurpose.equals("Parents")){
					edtParentsR.setVisibility(View.VISIBLE);
					
				}else{
					edtParentsR.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
			
		}));
		
	}

	private void spinnerTextFont() {
		// The adapter gives both the closed spinner and its dropdown rows the bold print font,
		// black text and size 25.
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
				getVisitorDetails.this, android.R.layout.simple_list_item_1,
				list) {
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				// The font is loaded in getView. getDropDownView reuses tfPrintBold, so the dropdown
				// depends on getView having run at least once.
				tfPrintBold = Typeface
						.createFromAsset(getAssets(), "fonts/PrintBold_TT.ttf");
				TextView v = (TextView) super.getView(position, convertView,
						parent);
				v.setTypeface(tfPrintBold);
				v.setTextColor(Color.BLACK);
				v.setTextSize(25);
				return v;
			}

			public View getDropDownView(int position, View convertView,
					android.view.ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView,
						parent);
				v.setTypeface(tfPrintBold);
				v.setTextColor(Color.BLACK);
				v.setTextSize(25);
				return v;
			}
		};

		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPurpose.setAdapter(adapter1);
	}

	
	/**
	 * An empty MediaStore row is inserted first so the camera writes its full-size image to that
	 * uri, and imageUri keeps it for onActivityResult. The response code is reset so an earlier
	 * upload's 200 does not carry over to the new photo.
	 */
	private void startDialog() {
		serverResponseCode=0;
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "New Picture");
		values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
		imageUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	/**
	 * Reads the DATA column of the first row to turn a content uri into a file path, which the
	 * ExifInterface constructor below takes.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null, null,
				null);
		cursor.moveToFirst();
		int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		String path = cursor.getString(idx);
		cursor.close();
		return path;
	}

	/**
	 * Returns a new bitmap rotated by the given degrees with filtering, or null if memory runs
	 * out. A 250x250 bitmap rotated by 90 stays 250x250.
	 */
	private Bitmap rotateImage(Bitmap src, float degree) {
		// create new matrix object
		Bitmap Newbitmap = null;
		Matrix matrix = new Matrix();
		// setup rotation degree
		matrix.postRotate(degree);
		// return new bitmap rotated using matrix
		try {
			Newbitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return Newbitmap;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 90 into a folder on external storage under a random
	 * 16-digit name. It returns the built path even when the write failed and the exception was
	 * only printed.
	 */
	public String SavedImages(Bitmap finalBitmap) {

		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/gorkha");
		myDir.mkdirs();
		String randomStr = generateRandom(16);
		String fname = randomStr + ".jpg";
		File file = new File(myDir, fname);
		// A name collision overwrites the existing file.
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (root + "/gorkha/" + fname);
	}

	/**
	 * The first character is nextInt(9)+'1', giving '1' to '9', and the rest are '0' to '9', so
	 * there is no leading zero. Length 16 allows 9×10^15 distinct names.
	 */
	public String generateRandom(int length) // length specify length of random
												// string
	{
		Random rand = new Random();
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (i == 0 ? rand.nextInt(9) + '1' : rand
					.nextInt(10) + '0');
		}
		return new String(chars);
	}

	/**
	 * Every check runs even after one fails, so the toast lists all missing fields. The child name
	 * is required only when the purpose is "Parents". The result is false if any check failed.
	 */
	private boolean checkValidation(boolean validateMobile) {
		boolean ret = true;
		        String spdata=spinnerPurpose.getSelectedItem().toString();

		if (!Validation.hasText(etName)){ 
			fieldsToValidate += getResources().getString(
					R.string.NAME)+" \n";
			ret = false;}
		if (spinnerPurpose.getSelectedItem().toString()
				.equals("Purpose")){ 
			fieldsToValidate += getResources().getString(
					R.string.PURPOSE)+" \n";
			ret = false;}
		        if(spdata.equals("Parents"))
		        {
		                if(edtParentsR.getText().toString().equals(""))
		                {
		                        fieldsToValidate += getResources().getString(
						R.string.V_ENTER_CHILD_NAME)+" \n";
		                        ret = false;
		                }
		        }
		if (!Validation.hasText(etPersonTomeet)){ 
			fieldsToValidate += getResources().getString(
					R.string.V_EMPLOYEE_NAME)+" \n";
			ret = false;}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// Reset so a uri from an earlier capture is never reused.
			datauri = null;
			Log.d("requestCode", "requestCode " + requestCode + " resultCode "
					+ resultCode);
			Log.d("requestCode", "type " + requestCode + " resultCode "
					+ resultCode);
			switch (requestCode) {
			case CAMERA_REQUEST: {
				if (resultCode == RESULT_OK) {
					datauri = imageUri;
					try {
						if (datauri != null) {
							bm = BitmapFactory
									.decodeStream(getContentResolver()
											.openInputStream(datauri));
						}
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					if (bm != null) {
						// Scaled to 250x250 before rotation, without keeping the aspect ratio. A
						// 3000x4000 photo also becomes 250x250.
						bm = Bitmap.createScaledBitmap(bm, 250, 250, false);
						// image rotate
						try {
							// EXIF is read from the original file, since the scaled bitmap carries
							// no metadata. Only ROTATE_90 and ROTATE_180 are acted on; any other
							// orientation leaves the bitmap as decoded.
							ExifInterface exif = new ExifInterface(
									getRealPathFromURI(datauri));
							int orientation = exif
									.getAttributeInt(
											ExifInterface.TAG_ORIENTATION,
											ExifInterface.ORIENTATION_NORMAL);
							switch (orientation) {
							case ExifInterface.ORIENTATION_ROTATE_180:
								bm = rotateImage(bm, 180);
								break;
							case ExifInterface.ORIENTATION_ROTATE_90:
								bm = rotateImage(bm, 90);
								break;

							}
							imgVisitor.setImageBitmap(bm);
							// The saved copy is the scaled, rotated image, and its file name
							// becomes Image_name for the check-in request.
							uploadFilePath = SavedImages(bm);
							File file = new File(uploadFilePath);
							Image_name = file.getName();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The upload starts only when a network is connected or connecting. Otherwise
					// a toast is shown and nothing retries the upload.
					ConnectivityManager cm = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
					boolean isConnected = activeNetwork != null
							&& activeNetwork.isConnectedOrConnecting();
					if (isConnected) {
						new MyTask().execute();
					} else {
						toast = Toast.makeText(
								context,
								getResources().getString(
										R.string.CHECK_INTERNET_CONNECTION), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else if (resultCode == RESULT_CANCELED) {
					toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.CANCELLED), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			}
			// Request code 1 returns a "filePath" extra. The file is uploaded and shown; the
			// upload task deletes it locally once the upload is done.
			case 1:
				Image_File_Path = data.getExtras().get("filePath").toString();

				// The upload's onPostExecute deletes this file, but it runs on the UI thread only
				// after this method returns, so the decode below still finds the file.
				new ImageUploadAsyncTask()
						.execute(Image_File_Path);

				// Takes the text after the last slash, so "/a/b/123.jpg" gives "123.jpg".
				Image_name = Image_File_Path.substring(
						Image_File_Path.lastIndexOf('/') + 1,
						Image_File_Path.length());

				File imgFile = new File(Image_File_Path);
				if (imgFile.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
							.getAbsolutePath());
					imgVisitor.setImageBitmap(myBitmap);
				}
				break;
			// The picker returns the employee name for display, "mongoId" as the tag, and the
			// mobile and email that submit sends.
			case (employeeResult):
				Log.d("requestCode",
						"data.getStringExtra "
								+ data.getStringExtra("empName"));
				Log.d("requestCode",
						"data.getStringExtra "
								+ data.getStringExtra("mongoId"));
				Log.d("requestCode",
						"data.mobile employee " + data.getStringExtra("mobile"));
				etPersonTomeet.setText(data.getStringExtra("empName"));
				etPersonTomeet.setTag(data.getStringExtra("mongoId"));
				empMobileNo = data.getStringExtra("mobile");
				emp_email = data.getStringExtra("email");
				Log.d("vajid_", "data.mobile employee " + emp_email);
				break;
			}
		}
	}
	/**
	 * The boolean result of delete is ignored.
	 */
	public static void deleteImage(String path) {
		File file = new File(path);
		file.delete();
	}

	@Override
	public void onBackPressed() {
		// Callers that came from mobile verification go back there; everyone else returns to
		// MainActivity. The screen then finishes.
		if ("verifyMobile".equals(callFrom)) {
			startActivity(new Intent(getVisitorDetails.this,
					verifyMobileActivity.class));
		} else {
			startActivity(new Intent(getVisitorDetails.this, MainActivity.class));
		}
		finish();
	}

	/**
	 * Uploads uploadFilePath in the background and stores the HTTP status in serverResponseCode,
	 * which onPostExecute reads on the UI thread to re-enable submit.
	 */
	class MyTask extends AsyncTask<String, String, String> {
		private ProgressDialog pDialogs;
		private String code, result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialogs = new ProgressDialog(getVisitorDetails.this);
			pDialogs.setMessage(getResources().getString(R.string.PLEASE_WAIT));
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				serverResponseCode = CustomHttpClient.uploadFiles(
						uploadFilePath,
						NetworkLayer.IMAGE_UPLOAD_URL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (serverResponseCode == 200) {
				btnSubmit.setEnabled(true);
			}
		}
	}



private class ImageUploadAsyncTask extends AsyncTask<String, Void, String>{

       @Override
       protected String doInBackground(String... args) {
               // The result string decides the toast in onPostExecute.
               return com.sysafen.commonlibrary.CustomHttpClient.uploadFile(args[0],getApplicationContext());
               
       }
       @Override
       protected void onPostExecute(String result) {
               super.onPostExecute(result);
               Log.d("d", "result "+result);
               // The local file is deleted whatever the upload result. An error toast appears
               // unless the result equals the exact string compared below.
               deleteImage(Image_File_Path);
               if(!result.equals("sucess")){
				NetworkLayer.toastInCenter(getVisitorDetails.this,
                                getResources().getString(R.string.ERROR_IMAGE_UPLOAD), true);
               }

       }

}

	/**
	 * Holds the view through a weak reference so the pending download does not keep it alive. In
	 * the only use here the view is imgVisitor, which onPostExecute sets directly.
	 */
	class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;

		public ImageDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return com.sysafen.commonlibrary.CustomHttpClient.downloadBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task's bitmap is dropped, so only the failure log runs.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					if (bitmap != null) {
						Log.d("_d", "downloading sucessful ");
						imgVisitor.setImageBitmap(bitmap);
					} else {
						Log.d("_d", "problem downloading image ");
					}
				}
			}
		}
	}

/**
 * Posts the check-in as JSON to the URL at argument 0. The response must be a JSON array whose
 * first object has error_code: 0 succeeds and leaves the screen, 1 shows the server's message, 4
 * shows the employee-denied toast, and other codes do nothing.
 */
private class submitAsyncTask extends AsyncTask<String, Void, String>{
	
	/**
	 * Starts as an empty string and stays so if the post throws. onPostExecute then fails to parse
	 * it and shows the generic error.
	 */
	String result="";
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		new progressDialog(getVisitorDetails.this, true);
	}
	
	@Override
	protected String doInBackground(String... visitorInput) {
		try { 
			JSONObject postParameters = new JSONObject();
			// Session details are read by index: 0 username, 1 password, 3 office id, 4 office
			// name, 7 device id.
			postParameters.put("username", userSessionManager.getShareDetails()[0]);
			postParameters.put("password", userSessionManager.getShareDetails()[1]);
			postParameters.put("office_id",	userSessionManager.getShareDetails()[3]);
			postParameters.put("office_name", userSessionManager.getShareDetails()[4]);
			postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
			postParameters.put("method", "checkin");
			postParameters.put("imagename", Image_name);
			postParameters.put("visitor_name", visitorInput[1]);
			postParameters.put("visitor_mobile",visitorInput[2]);
			postParameters.put("visitor_email", visitorInput[3]);
			postParameters.put("visitor_address", visitorInput[4]);
			postParameters.put("purpose", visitorInput[5]);
			postParameters.put("coming_From", visitorInput[6]);
			postParameters.put("employee_Id", visitorInput[7]);
			postParameters.put("employee_Name",visitorInput[8]);
			postParameters.put("employee_mobile", visitorInput[9]);
			postParameters.put("employee_email", emp_email);
			postParameters.put("child_name",visitorInput[11]);
			// Timestamp.toString gives the local time as yyyy-mm-dd hh:mm:ss.fffffffff.
			Date dt = new java.util.Date();
			java.sql.Timestamp sqldate= new java.sql.Timestamp(dt.getTime());
			postParameters.put("whenCheckedIn", sqldate.toString());
			postParameters.put("email_notification", userSessionManager.getEmailNotification());
			postParameters.put("sms_notification", userSessionManager.getSmsNotification());
			postParameters.put("country_code", userSessionManager.getCountryCode());
			postParameters.put("office_email", userSessionManager.getOfficeEmail());
			// The visitor-pass flag is sent as its decimal string, so 1 becomes "1".
			postParameters.put("visitor_pass", Integer.toString(userSessionManager.getVisitorFlag()));
			result = SendDataToServer.executeHttpPost(visitorInput[0], postParameters);
		} catch (Exception ex) { 
			ex.printStackTrace(); 
			}
		
		
		return result;
		}
	@Override
	protected void onPostExecute(String result) {
		Log.d("result","response getVisitorDetails --> "+result);
		try {
			JSONArray jArray = new JSONArray(result);
			JSONObject jsonObject = jArray.getJSONObject(0);
			Log.d("d", "response "+jsonObject.toString());
			// The code arrives as a string and is parsed to an int before the switch.
			int error_code=Integer.parseInt(jsonObject.getString("error_code"));
			switch(error_code){
			case 0:
				NetworkLayer.toastInCenter(getVisitorDetails.this,
		                getResources().getString(R.string.CHECKIN_SUCCESS), true);

				startActivity(new Intent(
						 getVisitorDetails.this,
						MainActivity.class));
				finish();
				break;
			case 1:
				Toast.makeText(getApplicationContext(),
		                        jsonObject.getString("error_message"), Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(),
		                        getResources().getString(R.string.VISITOR_DENIED_BY_EMPLOYEE), Toast.LENGTH_SHORT).show();
				break;
			default:
                break; 
			}

		} catch (JSONException e) {
			e.printStackTrace();
			NetworkLayer.toastInCenter(getVisitorDetails.this,
                     getResources().getString(R.string.SOME_ERROR_OCCURE), true);
		}
		// Runs after every branch, including the parse-error path, so the progress dialog opened
		// in onPreExecute is always closed.
		new progressDialog(getVisitorDetails.this, false);
	}
}
}
