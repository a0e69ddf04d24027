/*
 * Opens the zxing CaptureActivity scan. When it returns OK, stores the "SCAN_RESULT" text in the
 * static result and broadcasts it under PACK with extra "result", which QRHandler's receiver
 * listens for. A canceled scan only shows a toast, and the activity finishes after any result.
 */
package com.nn.webClientHandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

public class QRActivity extends Activity {
	public static final String PACK = "com.nn.webClientHandler.QRActivity.PACK";

	public static String result = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(getApplicationContext(),
				CaptureActivity.class);
		intent.setAction("com.google.zxing.client.android.SCAN");
		startActivityForResult(intent, 1);
		// This runs right after the scan is launched; the new value only arrives later in
		// onActivityResult.
		QRActivity.result = "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				QRActivity.result = (String) intent.getExtras().get("SCAN_RESULT");
				Log.d("SDK", QRActivity.result);
				Intent packIntent = new Intent(PACK);
				packIntent.putExtra("result", result);
				this.sendBroadcast(packIntent);	
			} else if (resultCode == RESULT_CANCELED) {
				Log.i("QRcode", "QRcode canceled, No result data");
				Toast.makeText(this, "QRcode canceled", Toast.LENGTH_LONG).show();
			}
		}
		finish();
	}
	public String getResult(){
		return QRActivity.result;
	}
}
