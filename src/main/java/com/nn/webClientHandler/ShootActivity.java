/*
 * Takes a photo, shrinks it so its longer side is at most 640 pixels, shows it and uploads it as a
 * multipart POST carrying the cookie from the starting intent. onCreate reserves a temp file on
 * external storage and asks the camera to write there. onActivityResult loads that file, or the
 * thumbnail in the result extras when no file URI was made, then rescales it. It re-encodes the
 * image as JPEG at quality 80 into test.JPEG in the app's files directory and starts uploadPhoto
 * on a worker thread, which toasts the HTTP outcome and deletes both files.
 */
package com.nn.webClientHandler;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nn.utils.AdOnUrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class ShootActivity extends Activity {
	public static final String PACK = "com.nn.webClientHandler.ShootActivity.PACK";
	static String logTag = "Photo Upload";
	// get ImageURI
	private Uri photoUri = null;

	/**
	 * The camera's output file; kept so uploadPhoto can delete it after the upload.
	 */
	private File imageFile;

	/**
	 * Static, so every instance shares it: each onCreate overwrites it from the "cookie" extra,
	 * and uploadPhoto reads it on the worker thread for the Cookie header.
	 */
	public static String cookie = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cookie = getIntent().getStringExtra("cookie");
		Log.i("cookie", "cookie received");

		Toast.makeText(getBaseContext(),
				"after Camera, please wait for uploading photo",
				Toast.LENGTH_LONG).show();

		imageFile = null;
		try {
			// createTempFile picks a unique name and makes an empty file; the empty file is
			// removed at once, and only its path goes to the camera as EXTRA_OUTPUT.
			imageFile = createTempImageFile("picture", ".jpg");
			imageFile.delete();
			photoUri = Uri.fromFile(imageFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

		} catch (Exception e) {
			// photoUri then stays null, and the camera still starts without EXTRA_OUTPUT, so
			// onActivityResult uses the thumbnail from the result extras.
			Log.e(logTag, "Can't create file to take picture!");
			Toast.makeText(ShootActivity.this,
					"Please check SD card! Image shot is impossible!",
					Toast.LENGTH_SHORT).show();
		}
		// Request code 0 is the only one onActivityResult acts on.
		startActivityForResult(intent, 0);
	}

	private File createTempImageFile(String prefix, String suffix)
			throws Exception {
		// The .temp folder sits at the external storage root; mkdir creates only this last level.
		File tempFolder = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/.temp/");
		if (!tempFolder.exists()) {
			tempFolder.mkdir();
		}
		File tempImage = File
				.createTempFile(prefix, suffix, tempFolder);
		return tempImage;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		// On cancel or any other request code nothing happens, and the activity stays open.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Toast.makeText(getBaseContext(), "uploading photo now, please wait",
					Toast.LENGTH_LONG).show();
			Bitmap bitmap;
			RelativeLayout mainLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			setContentView(mainLayout);

			// A non-null photoUri means the camera wrote to imageFile; otherwise only the small
			// "data" bitmap in the extras is available.
			if (photoUri != null) {
				bitmap = loadCapturedBitmap();
			} else {
				bitmap = scaleBitmap((Bitmap) data.getExtras().get("data"));
			}
			ImageView img = new ImageView(this);
			img.setImageBitmap(bitmap);
			mainLayout.addView(img, param);
			// Loading failed ("Failed to load" is shown): there is nothing to upload.
			if (bitmap == null)
				return;

			// save bitmap to file
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
			byte[] byteArray = bytes.toByteArray();
			// Fixed name, overwritten on each shot; uploadPhoto opens the same name, so the two
			// must match.
			File file = new File(getBaseContext().getFilesDir(), "test.JPEG");
			try {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(byteArray);

					fos.flush();
				} finally {
					// Closed in finally so the stream is released even when write throws.
					fos.close();
				}

				// On a worker thread: Android refuses network I/O on the UI thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							uploadPhoto();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

			} catch (FileNotFoundException e) {
				Toast.makeText(getBaseContext(), "Not found photo",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * notifyChange tells observers of photoUri that its content changed, then the full image is
	 * read through MediaStore and scaled. On any failure it shows "Failed to load" and returns
	 * null.
	 */
	private Bitmap loadCapturedBitmap() {
		getContentResolver().notifyChange(photoUri, null);
		ContentResolver cr = getContentResolver();
		Bitmap bitmap = null;
		try {
			bitmap = android.provider.MediaStore.Images.Media.getBitmap(cr,
					photoUri);
			bitmap = scaleBitmap(bitmap);
		} catch (Exception e) {
			Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
			Log.d(logTag, "Failed to load", e);
		}
		return bitmap;
	}

	/**
	 * Divides both sides by the longer side over 640 and truncates to int. E.g. 1280x960 gives
	 * scale 2, so 640x480; 480x800 gives 1.25, so 384x640. Images of 640 or less keep scale 1 and
	 * come back at the same size.
	 */
	Bitmap scaleBitmap(Bitmap bitmap) {
		// length of height/width > 640, we need to scale it
		final int BITMAP_SIZE = 640;
		double height = bitmap.getHeight();
		double width = bitmap.getWidth();
		double scale = 1;
		// height/width, whichever is greater than 640
		if (height >= width && height > BITMAP_SIZE) {
			scale = height / BITMAP_SIZE;
		} else if (width > height && width > BITMAP_SIZE) {
			scale = width / BITMAP_SIZE;
		}
		int scaleWidth = (int) (width / scale);
		int scaleHeight = (int) (height / scale);
		return Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);
	}

	/**
	 * POSTs test.JPEG as the "pictureFile" part to AdOnUrlUtil.getUploadUrl(). If execute throws,
	 * the exception leaves before the toast and the deletes, and the caller's runnable prints it.
	 */
	private void uploadPhoto() throws Exception {

		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		HttpPost httppost = null;
		httppost = new HttpPost(AdOnUrlUtil.getUploadUrl());

		File file = new File(getBaseContext().getFilesDir(), "test.JPEG");

		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("pictureFile", new FileBody(file, "image/jpeg"));

		httppost.setEntity(mpEntity);
		httppost.setHeader("Cookie", cookie);

		System.out.println("executing request " + httppost.getRequestLine());
		// final so the UI runnable can read it after the try.
		final HttpResponse response;
		try {
			response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			if (resEntity != null) {
				// Reads the response body through so the connection is released before shutdown.
				resEntity.consumeContent();
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		// The upload runs on a worker thread; toasts show on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// Only status 200 counts as success; any other code shows the failure toast.
				if (response.getStatusLine().getStatusCode() == 200) {
					Toast.makeText(getBaseContext(),
							"success, thanks for your patience ", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(getBaseContext(), "fail, please try again",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		boolean deleted = false;
		// deleted reflects only test.JPEG; the camera's file is deleted without checking.
		deleted = file.delete();
		imageFile.delete();
		if (deleted) {
			Log.v("shooting", "delete file");
		}
	}
}
