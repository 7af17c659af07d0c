/*
 * Runs a visitor check-in screen at a factory gate. The guard enters the visitor's mobile number,
 * and the app first looks it up in a local deny list; if it is not there, the app posts it to the
 * server with the method "authenticate". The server's error_code decides the next step: 0 stores a
 * verification code and opens the camera preview, 2 and 4 open one dialog per returned visitor for
 * a re-check-in or an expected check-in, and 3 reports the visitor as already live. The expected
 * check-in dialog posts a second "checkin" request through ExpectedCheckinTask. Both tasks read
 * the number straight from the mobile field.
 */
package com.factory.visitors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrator.CameraPreviewActivity;
import com.syrator.WhoareActivity;
import com.factory.RelationFactoryActivity;
import com.main.MainActivity;
import com.selvotia.ConstantClass;
import com.valteto.InternetConnection;
import com.valteto.MyDgFunction;
import com.valteto.RoundedImage;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener: every button and the skip text route into onClick, which
 * branches on the view id.
 */
public class FactoryFTCheckinActivity extends Activity implements OnClickListener {
	Button btnSendOTP, btnOTPVeryfy, btnVisitorVisitingCard;
	ImageView imgBack;
	UserSessionManager userSessionManager;
	Toast toast;
	EditText edtOTPMainMobile, edtOTPCode;
	ConstantClass constant;
	Cursor cursor;
	/**
	 * Refreshed on every click from InternetConnection; only the no-mobile branch reads it, while
	 * the send branch queries the ConnectivityManager itself.
	 */
	boolean available;
	InternetConnection internetConnection;
	Button buttonNoMobile;
	int resendLimit = 0;
	/**
	 * Set only from a code-0 server reply; until then it is null, so the verify branch's equals
	 * comparison fails and shows the invalid-code toast.
	 */
	public String vericode;
	/**
	 * Becomes true only when a code-0 reply is handled; onPostExecute reads it at the end to
	 * decide whether to re-enable the number field and the send button.
	 */
	boolean code_recieved = false;
	Boolean isSaved = false;
	TextView txtHeadingInOTP;

	/**
	 * Holds the result of the last getDenyAdmin lookup; onClick reads it right after calling that
	 * method, so the call must come first.
	 */
	private boolean denySociety;
	TextView textViewSkip;

	private Handler customHandler = new Handler();
	long timeInMilliseconds = 60000;
	long timeSwapBuff = 60000;
	long updatedTime = 60000;
	Context ctx = this;

	final String textSendOtp = "Send OTP";
	final String textResendOtp = "RESEND OTP";
	/**
	 * The label value at which the countdown stops and switches the button to the resend text.
	 */
	final String startTime = "00:00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fac_ftcheckin);
		internetConnection = new InternetConnection(ctx);
		userSessionManager = new UserSessionManager(ctx);
		// Keeps the on-screen keyboard closed when the screen opens, until the user taps a field.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		constant = new ConstantClass(ctx);
		// init must run before setListeners, because setListeners attaches listeners to the views
		// that init looks up; in the reverse order those fields would still be null.
		init();
		setListeners();
	}

	private void setListeners() {
		btnSendOTP.setOnClickListener(this);
		buttonNoMobile.setOnClickListener(this);
		btnOTPVeryfy.setOnClickListener(this);
		textViewSkip.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		btnVisitorVisitingCard.setOnClickListener(this);
	}

	private void init() {
		TextView txttitle = (TextView) findViewById(R.id.txtTittle);
		Typeface tfb = Typeface.createFromAsset(getAssets(),
				"fonts/Ubuntu-B.ttf");
		txttitle.setText(getResources().getString(R.string.VISITOR_CHECKIN));
		txttitle.setTypeface(tfb);
		imgBack = (ImageView) findViewById(R.id.imgBack);

		edtOTPMainMobile = (EditText) findViewById(R.id.edtOTPMainMobile);
		edtOTPCode = (EditText) findViewById(R.id.edtOTPCode);
		btnSendOTP = (Button) findViewById(R.id.btnSendOTP);
		btnVisitorVisitingCard = (Button) findViewById(R.id.btnVisitorVisitingCard);
		btnOTPVeryfy = (Button) findViewById(R.id.btnOTPVeryfy);
		buttonNoMobile = (Button) findViewById(R.id.buttonNoMobile);
		txtHeadingInOTP = (TextView) findViewById(R.id.txtHeadingInOTP);
		textViewSkip = (TextView) findViewById(R.id.textViewSkip);

		Log.d("result_",
				"OTP-->"
						+ userSessionManager.getCustomOTP_FORM_FLAG()[0]);

		// With the first flag entry at 0, the send button reads NEXT, the no-mobile button is
		// removed from the layout and the heading shows; any other value only hides the heading,
		// which keeps its space.
		if (userSessionManager.getCustomOTP_FORM_FLAG()[0] == 0) {
			btnSendOTP.setText(getResources().getString(R.string.NEXT));
			buttonNoMobile.setVisibility(View.GONE);
			txtHeadingInOTP.setVisibility(View.VISIBLE);
		} else {

			txtHeadingInOTP.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		available = internetConnection.isConnectingToInternet();
		// Every path that moves on stores the number under "mobilev" and "yes" or "no" under
		// "mobile_key" in the private "mobile" preferences file, so later screens can tell whether
		// a number was given.
		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences("mobile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		switch (v.getId()) {
		case R.id.btnSendOTP:
			String mobileNo = edtOTPMainMobile.getText().toString();
			// Only the length is checked: "12345" is rejected and "123456" accepted; the text is
			// not trimmed here, so spaces count toward the length.
			if (mobileNo.length() > 5) {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				// A null active network counts as offline, so the request is never attempted
				// without a network.
				boolean isConnected = activeNetwork != null
						&& activeNetwork.isConnectedOrConnecting();
				Log.d("denyadmin", "admin denied upper -->" + denySociety);

				if (isConnected) {
					resendLimit = 0;
					editor.putString("mobilev",
							edtOTPMainMobile.getText().toString());
					editor.putString("mobile_key", "yes");
					editor.commit();

					// Queries the local deny list synchronously and sets denySociety before the
					// check below reads it.
					getDenyAdmin(mobileNo);

					Log.d("denyadmin", "admin denied -->" + denySociety);
					// A denied number only shows a dismissible alert; the field and the button
					// stay enabled and no request is sent.
					if (denySociety) {

						AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
						builder1.setMessage("The visitor is denied by factory.");
						builder1.setCancelable(true);
						builder1.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});

						AlertDialog alert11 = builder1.create();
						alert11.show();
					} else {
						// Locks the number field, the send button and the skip text while the
						// request runs; the "00:59" label is the starting value the countdown
						// timer later parses.
						edtOTPMainMobile.setEnabled(false);
						btnSendOTP.setEnabled(false);

						textViewSkip.setEnabled(false);
						btnSendOTP.setText("00:59");
						new MobileVerificationTask().execute();
					}
				} else {
					// Offline, a red centred toast appears and nothing further happens, although
					// the number was not stored either.
					toast = Toast
							.makeText(
									FactoryFTCheckinActivity.this,
									getResources()
											.getString(
													R.string.CHECK_INTERNET_CONNECTION),
									Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.getView().setBackgroundColor(Color.RED);
					toast.show();

				}
			} else {
				toast = Toast.makeText(this,
						"Please Enter Valid Mobile No.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.id.btnOTPVeryfy:
			String mobile = edtOTPMainMobile.getText().toString().trim();

			// Compares the trimmed entry with the code held in vericode; on a match the number is
			// saved again, trimmed this time, and the flow moves to WhoareActivity and closes this
			// screen.
			if (edtOTPCode.getText().toString().trim().equals(vericode)) {
				toast = Toast.makeText(
						this,
						"Mobile Number is Verified.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent i6 = new Intent(this, WhoareActivity.class);

				editor.putString("mobilev", edtOTPMainMobile.getText()
						.toString().trim());
				editor.putString("mobile_key", "yes");
				editor.commit();
				isSaved = false;

				startActivity(i6);
				finish();
			} else {
				toast = Toast
						.makeText(
								this,
								"Invalid Verification Code Or Mobile No Changed",
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}

			break;
		case R.id.buttonNoMobile:
			// Going on without a number still needs a connection; the stored number is emptied and
			// mobile_key set to "no" before the camera preview opens.
			if (available) {
				Intent i11 = new Intent(this,
						CameraPreviewActivity.class);
				editor.putString("mobilev", "");
				editor.putString("mobile_key", "no");
				editor.commit();

				startActivity(i11);
				finish();
			} else {
				toast = Toast
						.makeText(
								FactoryFTCheckinActivity.this,
								getResources()
										.getString(
												R.string.CHECK_INTERNET_CONNECTION),
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}

			break;
		case R.id.btnVisitorVisitingCard:

			toast = Toast.makeText(this, "Coming soon", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			break;
		// Leaves for RelationFactoryActivity; with no break, this case runs into default, which
		// only breaks.
		case R.id.imgBack:
			startActivity(new Intent(FactoryFTCheckinActivity.this,
					RelationFactoryActivity.class));
			finish();

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(FactoryFTCheckinActivity.this,
				RelationFactoryActivity.class));
		finish();
	}

	/**
	 * Posts the "authenticate" request off the UI thread and applies the reply on it; a progress
	 * dialog shows from onPreExecute until onPostExecute dismisses it first thing.
	 */
	class MobileVerificationTask extends AsyncTask<String, Void, String> {
		String result;
		ProgressDialog pDialog;
		String code;
		/**
		 * These fields are reused across loop iterations; each value is passed as an argument into
		 * the dialog methods, so each dialog keeps its own visitor.
		 */
		String _name, _mobile, _type, _vehicle, _image, _flatno, _wing,
				_user_id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(FactoryFTCheckinActivity.this);
			pDialog.setTitle(FactoryFTCheckinActivity.this.getResources()
					.getString(R.string.PLEASE_WAIT));
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				JSONObject postParameters = new JSONObject();
				postParameters.put("username", userSessionManager
						.getShareDetails()[0]);
				postParameters.put("password", userSessionManager
						.getShareDetails()[1]);
				postParameters.put("factory_guard_id", userSessionManager
						.getShareDetails()[2]);
				postParameters
						.put("factory_id",
								userSessionManager
										.getShareDetails()[3]);
				postParameters.put("device_id", userSessionManager
						.getShareDetails()[7]);
				postParameters.put("contact_no", edtOTPMainMobile.getText()
						.toString());
				postParameters.put("method", "authenticate");
				Date date = new Date();
				Timestamp ts = new Timestamp(date.getTime());
				// Timestamp.toString gives local time in the form yyyy-mm-dd hh:mm:ss.fffffffff.
				postParameters.put("check_in", ts.toString());
				Log.d("result", "--URL-->" + MyDgFunction.FVERIFY);
				result = SendDataToServer.executeHttpPost(MyDgFunction.FVERIFY,
						postParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				pDialog.dismiss();
				Log.d("result", " Result  FROM SERVER-->" + result);
				if (result != null) {
					// A reply containing "<html>" is taken as an error page and skipped; otherwise
					// the first object of a JSON array carries error_code.
					if (!result.contains("<html>")) {
						JSONArray array = new JSONArray(result);
						JSONObject joResult = array.getJSONObject(0);
						code = joResult.getString("error_code");
						Log.d("veryfic", "Verif code Result -->" + code);
						// Each code is tested by a separate if; since code holds one value, at
						// most one branch runs, and codes other than 0, 2, 3 and 4 fall through to
						// the reset at the end.
						if (code.equals("0")) {
							// The code is kept in vericode and saved in the session with the
							// number, then the camera preview opens with no_mobile false and this
							// activity finishes.
							vericode = joResult.getString("verificationcode");
							Log.d("veryfic", "Verification code received");
							userSessionManager.saveOTP(vericode,
									edtOTPMainMobile.getText().toString());

							Intent openCaptureSignature = new Intent(
									FactoryFTCheckinActivity.this,
									CameraPreviewActivity.class);

							openCaptureSignature.putExtra("no_mobile", false);
							openCaptureSignature.putExtra("mobile_number",
									edtOTPMainMobile.getText().toString());
							startActivity(openCaptureSignature);
							FactoryFTCheckinActivity.this.finish();
							code_recieved = true;
							// The countdown runs only when the first flag entry is 1; with 0 the
							// button keeps whatever label it has.
							if (userSessionManager
									.getCustomOTP_FORM_FLAG()[0] == 1) {

								// Counts the button label down from "00:59" until it reaches "00:00"
								new CountDownTimer(59000, 1000) {
									String[] parts;
									String countDownToString;
									Integer countDown;

									@Override
									public void onTick(long millisUntilFinished) {
										if (startTime.equals(btnSendOTP
												.getText())) {
											btnSendOTP.setText(textResendOtp);
											this.cancel();
										} else {
											parts = btnSendOTP.getText()
													.toString().split(":");
											countDown = Integer
													.parseInt(parts[1]) - 1;
											countDownToString = countDown
													.toString();
											if (countDownToString.length() < 2) {
												countDownToString = "00:0"
														+ countDownToString;
											} else {
												countDownToString = "00:"
														+ countDownToString;
											}
											btnSendOTP
													.setText(countDownToString);
										}
									}

									@Override
									public void onFinish() {
										FactoryFTCheckinActivity.this.edtOTPMainMobile
												.setEnabled(true);
										FactoryFTCheckinActivity.this.btnSendOTP
												.setEnabled(true);

										FactoryFTCheckinActivity.this.textViewSkip
												.setEnabled(true);
										btnSendOTP.setText(textResendOtp);
									}
								}.start();
							}
						}
						// Code 2 re-enables the inputs with the label matching the flag and opens
						// one re-check-in dialog per entry of visitorsdetails, so several entries
						// stack several dialogs.
						if (code.equals("2")) {

							if (userSessionManager
									.getCustomOTP_FORM_FLAG()[0] == 0) {
								btnSendOTP
										.setText(getResources()
												.getString(R.string.NEXT));
							} else {
								btnSendOTP.setText(textSendOtp);
							}

							edtOTPMainMobile.setEnabled(true);
							btnSendOTP.setEnabled(true);
							JSONArray jsonVisitor = joResult
									.getJSONArray("visitorsdetails");
							Log.d("veryfic",
									"User data code = 2  visitorsdetails-->"
											+ jsonVisitor);
							for (int i = 0; i < jsonVisitor.length(); i++) {

								JSONObject jobj_ = jsonVisitor.getJSONObject(i);
								_name = jobj_.getString("visitor_name");
								_mobile = jobj_.getString("visitor_no");
								_type = jobj_.getString("visitor_type");
								_vehicle = jobj_.getString("vehicle_no");
								_image = jobj_.getString("image");
								_user_id = jobj_.getString("factuser_id");

								Recheckin(_name, _mobile, _type, _image,
										_user_id, _vehicle);

							}
						}
						// Code 3 only restores the inputs and shows that the visitor is in the
						// live list.
						if (code.equals("3")) {
							Log.d("result",
									"User data code = 3  visitorsdetails-->");
							if (userSessionManager
									.getCustomOTP_FORM_FLAG()[0] == 0) {
								btnSendOTP
										.setText(getResources()
												.getString(R.string.NEXT));
							} else {
								btnSendOTP.setText(textSendOtp);
							}
							edtOTPMainMobile.setEnabled(true);
							btnSendOTP.setEnabled(true);

							toast = Toast.makeText(
									FactoryFTCheckinActivity.this,
									"Visitor is in live list", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						// Code 4 reads expectedvisitorsdetails; each entry's id and factuser_id go
						// into its own expected check-in dialog, and a toast announces the
						// expected visitor.
						if (code.equals("4")) {
							Log.d("result",
									"User data code = 3  visitorsdetails-->");
							if (userSessionManager
									.getCustomOTP_FORM_FLAG()[0] == 0) {
								btnSendOTP
										.setText(getResources()
												.getString(R.string.NEXT));
							} else {
								btnSendOTP.setText(textSendOtp);
							}
							edtOTPMainMobile.setEnabled(true);
							btnSendOTP.setEnabled(true);
							JSONArray jsonVisitor = joResult
									.getJSONArray("expectedvisitorsdetails");
							Log.d("veryfic",
									"User data code = 2  visitorsdetails-->"
											+ jsonVisitor);
							for (int i = 0; i < jsonVisitor.length(); i++) {

								JSONObject jobj_ = jsonVisitor.getJSONObject(i);
								_name = jobj_.getString("visitor_name");
								_mobile = jobj_.getString("visitor_no");
								_type = jobj_.getString("visitor_type");
								_image = jobj_.getString("image");
								_user_id = jobj_.getString("id");
								String factuser_id = jobj_.getString("factuser_id");

								expectedCheckin(_name, _mobile, _type, _image,
										_user_id, factuser_id);

							}
							toast = Toast
									.makeText(
											FactoryFTCheckinActivity.this,
											FactoryFTCheckinActivity.this
													.getResources()
													.getString(
															R.string.VISITOR_EXPECTED),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}
			} catch (Exception e) {
				// A malformed reply or a missing key lands here with a generic error toast; the
				// reset below still runs because it sits outside the try.
				e.printStackTrace();
				toast = Toast.makeText(
						FactoryFTCheckinActivity.this,
						getResources().getString(R.string.SOME_ERROR_OCCURE),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// No code arrived (no reply, an error page or code, a bad reply): the number can be sent again
			if (!code_recieved) {
				if (userSessionManager.getCustomOTP_FORM_FLAG()[0] == 0) {
					btnSendOTP.setText(getResources().getString(R.string.NEXT));
				} else {
					btnSendOTP.setText(textSendOtp);
				}
				edtOTPMainMobile.setEnabled(true);
				btnSendOTP.setEnabled(true);
			}
		}

	}

	/**
	 * Shows a dialog with the visitor's name, the number prefixed with +91 and the photo loaded
	 * from IMAGE_PATH plus the image name. Re-check-in hands all six values as extras to
	 * RecheckInActivity and closes the dialog while this screen stays open; Exit clears the number
	 * field.
	 */
	public void Recheckin(final String name, final String _mobile,
			final String _type, final String _image, final String userid,
			final String _vehicle) {
		final Dialog dialog = new Dialog(FactoryFTCheckinActivity.this);
		dialog.setContentView(R.layout.row_existing_user);
		dialog.setTitle(getResources().getString(R.string.RECHECKIN));

		RoundedImage rImg = (RoundedImage) dialog.findViewById(R.id.imgUser);
		TextView txtextname = (TextView) dialog.findViewById(R.id.txtExistName);
		TextView txtExtMobile = (TextView) dialog
				.findViewById(R.id.txtExtMobile);
		txtextname.setText(" " + name);
		txtExtMobile.setText("+91" + _mobile);
		ImageLoader imageLoader = new ImageLoader(
				FactoryFTCheckinActivity.this.getApplicationContext());

		String path_image = MyDgFunction.IMAGE_PATH + _image;
		Log.d("verify", "Path image -->" + path_image);

		imageLoader.DisplayImage(MyDgFunction.IMAGE_PATH + _image, rImg);

		Button btnReCheckIn = (Button) dialog.findViewById(R.id.btnReCheckIn);
		Button btnExit = (Button) dialog.findViewById(R.id.btnExit);
		btnReCheckIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FactoryFTCheckinActivity.this,
						RecheckInActivity.class);
				intent.putExtra("visitor_name", name);
				intent.putExtra("visitor_no", _mobile);
				intent.putExtra("visitor_type", _type);
				intent.putExtra("image", _image);
				intent.putExtra("user_id", userid);
				intent.putExtra("vehicle_no", _vehicle);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edtOTPMainMobile.setText("");
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Reuses the re-check-in layout with the button relabelled IN; pressing it starts
	 * ExpectedCheckinTask with the arguments in the order name, number, type, id and factuser id,
	 * which the task reads as params[0] to params[4].
	 */
	public void expectedCheckin(final String name, final String _mobile,
			final String _type, final String _image, final String id,
			final String userid) {
		final Dialog dialog = new Dialog(FactoryFTCheckinActivity.this);
		dialog.setContentView(R.layout.row_existing_user);
		dialog.setTitle(getResources().getString(R.string.VISITOR_EXPECTED));
		RoundedImage rImg = (RoundedImage) dialog.findViewById(R.id.imgUser);
		TextView txtextname = (TextView) dialog.findViewById(R.id.txtExistName);
		TextView txtExtMobile = (TextView) dialog
				.findViewById(R.id.txtExtMobile);
		txtextname.setText(" " + name);
		txtExtMobile.setText("+91" + _mobile);
		ImageLoader imageLoader = new ImageLoader(
				FactoryFTCheckinActivity.this.getApplicationContext());

		String path_image = MyDgFunction.IMAGE_PATH + _image;
		Log.d("verify", "Path image -->" + path_image);
		imageLoader.DisplayImage(MyDgFunction.IMAGE_PATH + _image, rImg);
		Button btnReCheckIn = (Button) dialog.findViewById(R.id.btnReCheckIn);
		Button btnExit = (Button) dialog.findViewById(R.id.btnExit);

		btnReCheckIn.setText(getResources().getString(R.string.IN));

		btnReCheckIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				new ExpectedCheckinTask().execute(name, _mobile, _type, id,
						userid);
				dialog.dismiss();
			}
		});

		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edtOTPMainMobile.setText("");
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Posts the "checkin" request for an expected visitor; on error_code 0 it confirms, opens
	 * MainActivity and finishes this screen, and any other code shows the failure toast.
	 */
	public class ExpectedCheckinTask extends AsyncTask<String, Void, String> {
		String result;
		ProgressDialog pDialog;
		String code;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(FactoryFTCheckinActivity.this);
			pDialog.setTitle(FactoryFTCheckinActivity.this.getResources()
					.getString(R.string.PLEASE_WAIT));
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject postParameters = new JSONObject();
				postParameters.put("username", userSessionManager
						.getShareDetails()[0]);
				postParameters.put("password", userSessionManager
						.getShareDetails()[1]);
				postParameters.put("guard_id",
						userSessionManager
						.getShareDetails()[2]);
				postParameters
						.put("factory_id",
								userSessionManager
										.getShareDetails()[3]);
				postParameters.put("device_id", userSessionManager
						.getShareDetails()[7]);
				postParameters.put("contact_no", edtOTPMainMobile.getText()
						.toString());
				postParameters.put("method", "checkin");
				Date date = new Date();
				Timestamp ts = new Timestamp(date.getTime());
				postParameters.put("check_in", ts.toString());

				postParameters.put("visitor_name", params[0]);

				postParameters.put("visitor_no", params[1]);
				
                postParameters.put("visitor_type", params[2]);
				
				postParameters.put("factuser_id", params[4]);
				
				postParameters
				.put("factory_guard_id",
						userSessionManager
						.getShareDetails()[2]);
				postParameters.put("id", params[3]);

				result = SendDataToServer.executeHttpPost(
						MyDgFunction.FEXPECTED_IN, postParameters);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.d("expected", "Result-->" + result);
			try {
				if (result != null) {
					// As with the authenticate reply, a null result or an HTML page is ignored and
					// only the first array object is read.
					if (!result.contains("<html>")) {
						JSONArray array = new JSONArray(result);
						JSONObject jsonObject = array.getJSONObject(0);

						code = jsonObject.getString("error_code");
						Log.d("expected", "Result-->" + result);
						if (code.equals("0")) {
							toast = Toast
									.makeText(
											FactoryFTCheckinActivity.this,
											FactoryFTCheckinActivity.this
													.getResources()
													.getString(
															R.string.CHECKIN_SUCESSFULL),
											Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							Intent intent = new Intent(
									FactoryFTCheckinActivity.this,
									MainActivity.class);
							startActivity(intent);
							FactoryFTCheckinActivity.this.finish();
						} else {
							toast = Toast
									.makeText(
											FactoryFTCheckinActivity.this,
											FactoryFTCheckinActivity.this
													.getResources()
													.getString(
															R.string.CHECKIN_NOT_SUCESSFULL),
											Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}
				pDialog.dismiss();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Looks the number up in the local deny list through ConstantClass and sets denySociety true
	 * when any row comes back, so the decision rests only on the row count. The flag is reset to
	 * false first, so an earlier result does not carry over, and an exception before the count
	 * check leaves it false.
	 */
	private void getDenyAdmin(String mobile) {
		denySociety = false;
		try {
			cursor = constant.getDenyAdmin(mobile);
			Log.d("denyadmin",
					"inside  getDenyAdmin method -->" + cursor.getCount());
			String visitor_name, visitor_no, society_id;
			if (cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					visitor_name = cursor.getString(cursor
							.getColumnIndex("visitor_name"));
					visitor_no = cursor.getString(cursor
							.getColumnIndex("visitor_no"));
					society_id = cursor.getString(cursor
							.getColumnIndex("fact_id"));

					cursor.moveToNext();

				}

				denySociety = true;

			} else {
				denySociety = false;

			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
