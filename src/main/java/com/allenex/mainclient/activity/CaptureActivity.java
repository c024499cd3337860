/*
 * Opens the camera once the preview surface exists and passes each preview frame's luminance to a
 * ZXing QR reader. The first decoded text that ends in a number sends that number to
 * CaptureResultActivity as the int extra "id", and the scanner closes. surfaceCreated and
 * surfaceDestroyed own the camera between them: one opens it, binds it and starts the preview, and
 * the other removes the frame callback, stops the preview and releases it.
 */
package com.allenex.mainclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.allenex.mainclient.phone.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * QR scanner: shows the camera preview and decodes each preview frame. A code whose text is a
 * book's knowledge-point id, or ends with it (e.g. ".../qr?id=1018"), opens CaptureResultActivity.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Matches the last run of digits followed only by non-digits up to the end. For example
	 * "id=1018" gives 1018, "12x34" gives 34 and "abc" gives no match, so scanning continues.
	 */
	private static final Pattern ID = Pattern.compile("(\\d+)\\D*$");
	/**
	 * One reader serves every frame, so the finally block resets it after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera is opened only in surfaceCreated, which this callback triggers once the
		// surface is ready.
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure here, such as no camera, a camera in use or a failed display bind, shows
			// the toast and closes the screen.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, R.string.capture_no_camera, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is removed first so that no frame arrives after the camera has been
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole frame is used as the crop and is not mirrored; only its luminance plane is
		// read.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Matcher matcher = ID.matcher(result.getText());
			if (matcher.find()) {
				int id = Integer.parseInt(matcher.group(1));
				// Clearing the callback here stops later frames from opening a second result
				// screen before finish takes effect.
				camera.setPreviewCallback(null);
				Intent intent = new Intent(this, CaptureResultActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				finish();
			}
		} catch (ReaderException e) {
			// no QR code in this frame
		} catch (NumberFormatException e) {
			// number at the end of the text does not fit an int id; keep scanning
		} finally {
			reader.reset();
		}
	}
}
