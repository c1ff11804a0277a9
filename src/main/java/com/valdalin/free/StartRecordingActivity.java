package com.valdalin.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher screen: the record button opens RecordingActivity, and a kept take (RESULT_OK) goes on
 * to the effects list.
 */
public class StartRecordingActivity extends Activity {

	private static final int GRABAR = 1;

	public void doRecord(View v){
		Intent intent = new Intent(this, RecordingActivity.class);
		startActivityForResult(intent, GRABAR);
	}//doRecord

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED leaves this screen as it is.
		if (requestCode == GRABAR && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, EditActivity.class);
			startActivity(intent);
			finish();
		}
	}//onActivityResult

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_recording);
	}//onCreate

}//StartRecordingActivity
