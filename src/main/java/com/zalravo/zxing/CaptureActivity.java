/*
 * Scans QR codes with the camera: onResume opens it and onPause releases it, and the preview
 * starts once both the camera and the preview surface exist, whichever comes last. Each preview
 * frame's luminance is binarized and passed to a QRCodeReader with TRY_HARDER; the first decoded
 * code ends the activity with its text, and any failure waits for the next frame.
 */
package com.zalravo.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalravo.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner: shows the camera preview and decodes each preview frame; the first QR code found
 * returns RESULT_OK with its text as the "result" extra. Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder holder;
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture_screen);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open returns null without a back-facing camera and throws when it cannot
			// connect; either way camera stays null and no preview runs.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera != null) {
			camera.setPreviewCallback(this);
			// A surface that survived the pause gets no new surfaceCreated, so the preview
			// restarts here.
			if (holder.getSurface() != null && holder.getSurface().isValid()) {
				startPreview();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// When the surface appears after onResume has opened the camera, the preview starts here
		// instead.
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames arriving after finish() are dropped, so only the first code found is returned.
		if (data == null || camera == null || isFinishing()) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A buffer shorter than one luminance plane is skipped; 640 x 480 needs at least 307200
		// bytes.
		if (data.length < size.width * size.height) {
			return;
		}
		// The preview is NV21: its first width x height bytes are the luminance the decoder needs.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			// decode throws when it finds nothing, so the lines after it run only with a result.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (NotFoundException e) {
			// no code in this frame: keep scanning
		} catch (ReaderException e) {
			// a code that could not be read: keep scanning
		} finally {
			reader.reset();
		}
	}
}
