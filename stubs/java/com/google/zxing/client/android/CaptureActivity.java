// Stand-in for the barcode scanner's capture screen: the picture file camera_frame.png in the app's
// files folder stands in for the camera frame, and ZXing decodes it. Answers RESULT_OK with the
// text in the extra SCAN_RESULT, or RESULT_CANCELED when the frame holds no code.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.nio.file.Files;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			byte[] png = Files.readAllBytes(new File(getFilesDir(), "camera_frame.png").toPath());
			Bitmap frame = BitmapFactory.decodeByteArray(png, 0, png.length);
			int[] pixels = new int[frame.getWidth() * frame.getHeight()];
			frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
			String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels)))).getText();
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
