/*
 * Records the user's voice into a temporary WAV file, then lets them play it back, record a new
 * take or keep it. Recording starts as soon as the screen is created. The flags grabar and reprod
 * track whether recording or playback is running, and one stop/play button toggles between them
 * through onRecord and onPlay. Saving returns RESULT_OK and back returns RESULT_CANCELED, each
 * after releasing the recorder and player, so the caller can use the file at the shared temp path.
 */
package com.valdalin.free;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class RecordingActivity extends Activity {
	
	ImageView btnStopPlay;
	ImageView btnSave;
	ImageView btnRepeat;
	Vibrator vib;
	
	/**
	 * Static, so every instance shares it; onCreate sets it to VoiceChanger2/Temp/Temp.wav under
	 * external storage.
	 */
	private static String mFileName = null;
	boolean grabar = false;
	boolean reprod = false;
	
	private MediaPlayer mPlayer = null;

	private AudioRecorderWav mRecorder = null;

	/**
	 * Stops any playback first, then starts a new recording, which deletes the previous take.
	 */
	public void doRepeat(View v){
		
		if (reprod) {
			reprod = !reprod;
			onPlay(reprod);
		}
		if(!grabar){
			grabar = !grabar;
			onRecord(grabar);
		}
		
	}//doRepeatRecording
	
	public void doSaveRecording(View v){
		
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		
		setResult(RESULT_OK, getIntent());
		
		finish();
		
	}//doSaveRecording
		
	/**
	 * While recording, the tap stops it and reveals the save and repeat buttons; otherwise it
	 * toggles playback of the take.
	 */
	public void doStop(View v){
		
		if(grabar){
			grabar = !grabar;
			onRecord(grabar);
		}
		else if(!grabar){
					
			reprod = !reprod;
			onPlay(reprod);
		}
		
	}//doStop
	
	@Override
	public void onBackPressed() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		
		setResult(RESULT_CANCELED, getIntent());
		
		finish();
		
		super.onBackPressed();
	}//onBackPressed
	
	/**
	 * Also destroyed without back or save, for example on rotation: the microphone and the player
	 * are freed, and the recreated screen records a new take.
	 */
	@Override
	protected void onDestroy() {
		if (mRecorder != null) {
			mRecorder.release();
		}
		if (mPlayer != null) {
			stopPlaying();
		}
		super.onDestroy();
	}//onDestroy
	
	/* Cuando el reproductor ha terminado */
	private MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			
			// Resets the flag so the next stop/play tap starts playback again, and restores the
			// play icon.
			reprod = false;
			onPlay(reprod);
	
		}//onCompletion
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_recording);
		
		mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFileName += "/VoiceChanger2/Temp/";
        
        File f = new File(mFileName);
        
        //Si no existe esa ruta la creamos
        if(!f.exists()){
        	// mkdirs also creates any missing parent folders, so the recorder has a directory to
        	// write into.
        	f.mkdirs();
        }
        
        mFileName+="Temp.wav";
		
		btnStopPlay = (ImageView) findViewById(R.id.btnStopPlay);
		btnSave = (ImageView) findViewById(R.id.btnSaveRecording);
		btnRepeat = (ImageView) findViewById(R.id.btnRepeatRecording);
		
		grabar = true;		
		
		onRecord(grabar);
		
	}//onCreate

	/* Comenzar o detener la reproduccion */
	private void onPlay(boolean start) {
		
		if (start) {
			startPlaying();
			Toast.makeText(this, "Playing...", Toast.LENGTH_SHORT).show();
			btnStopPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause_record));
		}else {
			stopPlaying();
			btnStopPlay.setImageDrawable(getResources().getDrawable(R.drawable.play_record));
		}
	}
	
	private void onRecord(boolean start) {
		if(start){
			startRecording();
			Toast.makeText(this, "Recording...", Toast.LENGTH_SHORT).show();
			btnStopPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause_record));
			btnSave.setVisibility(View.GONE);
			btnRepeat.setVisibility(View.GONE);
		}else{
			stopRecording();
			btnStopPlay.setImageDrawable(getResources().getDrawable(R.drawable.play_record));
			btnSave.setVisibility(View.VISIBLE);
			btnRepeat.setVisibility(View.VISIBLE);
		}
	}
	
	private void startPlaying() {
		mPlayer = new MediaPlayer();
		
		try {
			mPlayer.setDataSource(mFileName);
			mPlayer.setOnCompletionListener(completeListener);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
		}
	}

	private void startRecording() {
		File fTemp = new File(mFileName);
		
		//Borra la grabacion anterior si existe
		if(fTemp.exists()) fTemp.delete();
		
		// A device whose name contains S5830i gets getInstance(true); all others get
		// getInstance(false).
		if(Build.DEVICE.contains("S5830i")){
			mRecorder = AudioRecorderWav.getInstance(true);
		}else{
			mRecorder = AudioRecorderWav.getInstance(false);
		}
		
		mRecorder.setOutputFile(mFileName);
		mRecorder.prepare();
		mRecorder.start();
			
	}//startRecording

	private void stopPlaying() {
		mPlayer.release();
		mPlayer = null;
	}

	private void stopRecording() {
		// Stops and then resets the recorder, but leaves mRecorder set, so onDestroy and the
		// release calls still reach it.
		mRecorder.stop();
		mRecorder.reset();
	}
	
	
}//RecordingActivity
