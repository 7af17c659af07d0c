package com.syrator;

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
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;

import com.main.MainActivity;
import com.valteto.CustomHttpClient;
import com.valteto.MyDgFunction;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.NetworkLayer;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes the visitor's photo with the front camera, saves it under "gorkha" on external storage,
 * uploads it and stores its file name as "imagename" in the "factory" preferences. Then it
 * hands the extras it got (no_mobile, mobile_number) on to WhoareActivity. The local file stays:
 * MeetingActivity's badge PDF reads it.
 */
public class CameraPreviewActivity extends Activity {
	private static final int CAMERA_REQUEST = 0;
	UserSessionManager userSessionManager;
	/**
	 * The camera writes into this entry, so it must survive recreation while the camera app is
	 * open.
	 */
	private Uri imageUri;
	String uploadFilePath;
	int serverResponseCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_preview);
		userSessionManager = new UserSessionManager(getApplicationContext());
		// A recreated screen keeps waiting for the capture it already started.
		if (savedInstanceState == null) {
			startCamera();
		} else {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void startCamera() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Request code 1. onRequestPermissionsResult starts the camera once this is granted.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1);
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "New Picture");
		values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
		// As in getVisitorDetails, the camera writes the full photo into a new MediaStore entry.
		imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// This extra is not part of the platform API; camera apps that ignore it open their
		// default camera.
		intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only one permission is asked, so only the first result is checked. A denial leaves for
		// the home screen.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startCamera();
		} else {
			onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// As in Deliveries, a cancelled capture leaves this screen for the home screen.
		if (resultCode != RESULT_OK) {
			NetworkLayer.toastInCenter(this, getResources().getString(R.string.CANCELLED), false);
			onBackPressed();
			return;
		}
		try {
			// Decodes the full photo the camera wrote to imageUri.
			Bitmap bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
			// Scaled to 250x250 and turned upright from the EXIF orientation, as getVisitorDetails
			// does (270 added: the usual value of a front camera held upright).
			bm = Bitmap.createScaledBitmap(bm, 250, 250, false);
			int orientation = ExifInterface.ORIENTATION_NORMAL;
			// If the path or EXIF cannot be read, the orientation stays normal and the photo is
			// not turned.
			try {
				orientation = new ExifInterface(getRealPathFromURI(imageUri)).getAttributeInt(
						ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				bm = rotateImage(bm, 90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				bm = rotateImage(bm, 180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				bm = rotateImage(bm, 270);
			}
			// Any failure from here on lands in the catch: a toast and a new capture into a new
			// MediaStore entry.
			uploadFilePath = SavedImages(bm);
			new MyTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
			NetworkLayer.toastInCenter(this, getResources().getString(R.string.ERROR_IMAGE_UPLOAD), true);
			startCamera();
		}
	}

	/**
	 * ExifInterface takes a file path, so the DATA column of the MediaStore entry is read. Errors
	 * reach the caller's catch.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		cursor.moveToFirst();
		return cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
	}

	private Bitmap rotateImage(Bitmap src, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Writes the photo as a 90-quality JPEG named "<org name>_<16 digits>.jpg" into the "gorkha"
	 * folder of external storage, and returns its full path.
	 */
	public String SavedImages(Bitmap bm) throws Exception {
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/gorkha");
		myDir.mkdirs();
		// share[4] with all whitespace removed. Example: "Main Gate" gives "MainGate_…".
		String fname = userSessionManager.getShareDetails()[4].replaceAll("\\s+", "") + "_"
				+ CustomHttpClient.generateRandom(16) + ".jpg";
		FileOutputStream out = new FileOutputStream(new File(myDir, fname));
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.flush();
		out.close();
		return root + "/gorkha/" + fname;
	}

	class MyTask extends AsyncTask<String, String, String> {
		private ProgressDialog pDialogs;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialogs = new ProgressDialog(CameraPreviewActivity.this);
			pDialogs.setMessage(getResources().getString(R.string.PLEASE_WAIT));
			pDialogs.setCanceledOnTouchOutside(false);
			pDialogs.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Login type 2 is the office; the factory has its own upload address.
			serverResponseCode = CustomHttpClient.uploadFiles(uploadFilePath,
					userSessionManager.loginTypeName() == 2 ? NetworkLayer.IMAGE_UPLOAD_URL : MyDgFunction.IMAGE_UPLOAD);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialogs.dismiss();
			if (serverResponseCode == 200) {
				// commit() writes at once, so WhoareActivity and later screens find the name. Only
				// the file name is stored, not the path.
				getSharedPreferences("factory", Context.MODE_PRIVATE).edit()
						.putString("imagename", new File(uploadFilePath).getName()).commit();
				Intent intent = new Intent(CameraPreviewActivity.this, WhoareActivity.class);
				// Every extra this screen got, including no_mobile and mobile_number, goes on to
				// WhoareActivity.
				intent.putExtras(getIntent());
				startActivity(intent);
				finish();
			} else {
				// A failed upload takes the photo again.
				new File(uploadFilePath).delete();
				NetworkLayer.toastInCenter(CameraPreviewActivity.this,
						getResources().getString(R.string.ERROR_IMAGE_UPLOAD), true);
				startCamera();
			}
		}
	}
}
