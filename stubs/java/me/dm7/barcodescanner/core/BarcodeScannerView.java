/*
 * Stand-in for the barcode scanner library's core module (me.dm7.barcodescanner:core),
 * which no registry serves: the camera wrapper that the served ZXingScannerView extends.
 * Only the members that ZXingScannerView and the app call. It opens android.hardware.Camera
 * and hands its preview frames to onPreviewFrame.
 */
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BarcodeScannerView extends FrameLayout implements Camera.PreviewCallback {
	private Camera mCamera;
	private int mCameraId;

	public BarcodeScannerView(Context context) {
		super(context);
	}

	public BarcodeScannerView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public void startCamera() {
		startCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public void startCamera(int cameraId) {
		stopCamera();
		mCameraId = cameraId;
		mCamera = Camera.open(cameraId);
		mCamera.startPreview();
		resumeCameraPreview();
	}

	public void stopCamera() {
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void resumeCameraPreview() {
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	/** ZXingScannerView calls it before handing a result to its handler. */
	public void stopCameraPreview() {
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(null);
		}
	}

	/** The whole preview frame is the area that is scanned. */
	public Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
		return new Rect(0, 0, previewWidth, previewHeight);
	}

	/** Quarter turns that bring the camera's frame upright on the display. */
	public int getRotationCount() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		int degrees = 90 * ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
				? (360 - (info.orientation + degrees) % 360) % 360
				: (info.orientation - degrees + 360) % 360;
		return result / 90;
	}

	/** Turns the frame's luminance plane a quarter turn clockwise per rotation count. */
	public byte[] getRotatedData(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = size.width, height = size.height;
		for (int turn = getRotationCount(); turn > 0; turn--) {
			byte[] rotated = new byte[data.length];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int swap = width;
			width = height;
			height = swap;
		}
		return data;
	}
}
