/*
 * Feeds CaptureActivity a built camera preview frame that holds a QR code for 100000000001. It
 * checks that decoding leads to CheckCodeSuccessActivity with that code in its checkCodeResult
 * JSON. The surface callbacks are called by hand to run the activity's camera setup, and the
 * camera's preview size then sets the frame dimensions.
 */
package com.melvovio.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvovio.AppTestCase;
import com.melvovio.R;
import com.melvovio.activity.CheckCodeSuccessActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

public class CaptureActivityTest extends AppTestCase {

	@Test
	public void previewFrameWithQrCodeIsVerified() throws Exception {
		login("staff01", "123456");
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// No real surface is created under Robolectric, so each registered callback gets
		// surfaceCreated directly.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The camera is read from the private field named camera, so renaming that field breaks
		// this test.
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// NV21: a Y plane of width*height, then the chroma at 128; the QR code is drawn into Y.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		// White luma gives the dark modules full contrast.
		Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
		// The code is as tall as the preview, and left centres it horizontally; at 640x480, left =
		// (640 - 480) / 2 = 80.
		BitMatrix qr = new QRCodeWriter().encode("100000000001", BarcodeFormat.QR_CODE, size.height, size.height);
		int left = (size.width - qr.getWidth()) / 2;
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					// Row y begins at y * width in the Y plane, and dark modules are set to 0.
					frame[y * size.width + left + x] = 0;
				}
			}
		}
		// Delivers the frame to the registered preview callback, as the camera would.
		shadowOf(camera).invokePreviewCallback(frame);

		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(CheckCodeSuccessActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("100000000001", new JSONObject(started[0].getStringExtra("checkCodeResult")).getString("verifyCode"));
	}
}
