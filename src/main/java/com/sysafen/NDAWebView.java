/*
 * Shows the agreement text from the session as HTML in a WebView and collects the visitor's
 * signature through CaptureSignature. When the signature comes back, the page is redrawn with the
 * image embedded, and the proceed button's tag switches from block_Next_Screen to
 * allow_Next_Screen. Proceed is refused until then. Once allowed, it saves the signature name,
 * runs SignUploadAsync, deletes the local image and opens CameraPreviewActivity. Back and the
 * header image both go to verifyMobileActivity.
 */
package com.sysafen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrator.CameraPreviewActivity;
import com.syrator.CaptureSignature;
import com.valteto.CustomHttpClient;
import com.valteto.MyUtil;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.fonts;
import com.pelravex.digitalgorkha.signwithdg.R;

public class NDAWebView extends Activity{
	private static String TAG = "NDAWebView";
	Context ctx = this;
	/**
	 * Holds the upload result, or 200 when the upload is skipped.
	 */
	int serverResponseCode = 0;
	String signaturename,signaturepath;
	TextView tvBack;
	Button btnOpenNDA, btnsaveNDA;
	WebView wv;
	ImageView imgback;
	String encodedSignature;
	private static String headerTitle="Non Disclosure Agreement";
	String NDA_DATA;
	public boolean openSignatureActivity;
	UserSessionManager userSessionManager;
	Toast toast;
	@Override
	public void onBackPressed() {
		Intent in = new Intent(NDAWebView.this, verifyMobileActivity.class);
		startActivity(in);
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		userSessionManager = new UserSessionManager(getApplicationContext());
		setContentView(R.layout.activity_office_ndawebview);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		openSignatureActivity = false;
		tvBack= (TextView)findViewById(R.id.txtTittle);
		imgback = (ImageView)findViewById(R.id.imgBack);
		tvBack.setText(getResources().getString(R.string.NDAWEB));
		imgback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(NDAWebView.this, verifyMobileActivity.class);
				startActivity(in);
				finish();
			}
		});
		showHtml();
		
	}
	
	public void showHtml(){
		wv = (WebView) findViewById(R.id.webView);
		btnOpenNDA = (Button) findViewById(R.id.buttonSign);
		btnsaveNDA = (Button) findViewById(R.id.buttonProceed);
		btnOpenNDA.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		btnsaveNDA.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		
		
		// The tag works as the gate flag. onActivityResult changes it to allow_Next_Screen once a
		// signature arrives.
		btnsaveNDA.setTag("block_Next_Screen");
		// Wraps the session agreement HTML with a right-aligned signature placeholder. No image is
		// included yet.
		NDA_DATA = "<html xmlns:class='http://www.w3.org/1999/xhtml'>" 
				+ userSessionManager.getNDA() + "<p align='right' style='padding : 45px'>(signature)</p>"
				+ "</body><html>";
		wv.loadDataWithBaseURL(
				null,
				 NDA_DATA, 
				"text/html",
				"utf-8", null);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "onPageFinished called");
			}
		});
		View.OnClickListener commonlistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.buttonSign:
					Intent i = new Intent(NDAWebView.this, CaptureSignature.class);
					// onActivityResult checks only resultCode, so the request code 1 is not what
					// accepts a result.
					startActivityForResult(i,1);
					break;
				case R.id.buttonProceed:
					Log.i(TAG, "getTag= "+btnsaveNDA.getTag().equals("block_Next_Screen"));
					// The return value is discarded here. SignUploadAsync reads the status again.
					userSessionManager.getVSignStatus();
					// Proceed stores the signature name, then uploads the signature and opens the
					// photo screen.
					if (btnsaveNDA.getTag().equals("allow_Next_Screen")) {
						// The name is saved under signaturename in the private preferences file
						// "factory" before the upload starts.
						SharedPreferences sharedPreferences = getSharedPreferences("factory", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("signaturename", signaturename);
						editor.apply();
						// The file path goes first and the URL second, matching the order
						// doInBackground passes them to uploadFiles.
						new SignUploadAsync().execute(signaturepath, com.sysafen.commonlibrary.NetworkLayer.SIGN_OFFICE_UPLOAD);
					}else{
						Toast toast = Toast.makeText(NDAWebView.this, getResources().getString(R.string.PLEASE_SIGN_NDA), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					break;
				}
			}
		};
	
		btnOpenNDA.setOnClickListener(commonlistener);
		btnsaveNDA.setOnClickListener(commonlistener);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a resultCode of 1 is accepted. Any other result leaves the tag blocked and the page
		// unchanged.
		if (resultCode==1) {
			encodedSignature = Base64.encodeToString(
					(data.getByteArrayExtra("byteArray")), Base64.DEFAULT);
			signaturepath =  data.getStringExtra("filepath");
			signaturename = data.getStringExtra("signaturename");
			// embed the signature image into the agreement page
			NDA_DATA = "<html xmlns:class='http://www.w3.org/1999/xhtml'>"+ userSessionManager.getNDA() 
					+ "<img src='data:image/png;base64," + encodedSignature + "' width='200' height='100' /></p>"+
					"<p align='right' style='padding : 45px'>(signature)</p></body><html>";
			wv.loadDataWithBaseURL(
					null,
					NDA_DATA, 
					"text/html",
					"utf-8", null);
			btnsaveNDA.setTag("allow_Next_Screen");
		}
		openSignatureActivity = false;
	}
	
	class SignUploadAsync extends AsyncTask<String, String, String>{
		private ProgressDialog pDialogs;
		private String code;
		int code_res;
		private String result; 
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialogs = new ProgressDialog(NDAWebView.this);
			pDialogs.setMessage(getResources().getString(R.string.PLEASE_WAIT));
			
		}
		@Override
		protected String doInBackground(String... params) {
			// A sign status of "0" skips the upload and records 200, so both paths return a code.
			if (!userSessionManager.getVSignStatus().equals("0")) {
				serverResponseCode = CustomHttpClient.uploadFiles(params[0],params[1]);
				Log.d("result", "signature NDA IF LOOP ---->" + serverResponseCode);
			}else{
				serverResponseCode = 200;	
			}
			return serverResponseCode + "";
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Runs the same way whatever code came back.
			Log.d("result", "signature NDA---->" + result+"-NDA ->"+userSessionManager.getVSignStatus());
			// The local signature image is deleted and the camera screen opens, whether or not the
			// upload succeeded.
			MyUtil.deletePhysicalImage(signaturename);
			startActivity(new Intent(NDAWebView.this, CameraPreviewActivity.class));
			finish();
		}
	}
	
}
