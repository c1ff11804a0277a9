/*
 * Offers the actions available after an effect has been chosen for a recording: saving the
 * processed audio, sharing it, and leaving for the edit, gallery or new-recording screens.
 * onCreate reads the effect number from the launching intent, picks the file-name prefix for it
 * and may show a localized rating request. doSave builds a timestamped destination path and runs
 * MyAsyncTask. The task drives the Effects object through its save calls, copies the processed
 * temporary WAV to that path and reports back on the UI thread. The archivoGuardado flag is set
 * only after a successful copy, and it gates both a repeat save and sharing.
 */
package com.valdalin.free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OptionsActivity extends Anuncios {

	/**
	 * True once a save has finished copying; doSave refuses to run again after that, and doShare
	 * refuses to run before it.
	 */
	boolean archivoGuardado = false;
	ProgressDialog mPDialog;
	Effects mEffects;
	int mNumEffect;
	String mPrefijo;
	String mFileEffect = "";
	SharedPreferences preferencias;
	
	/**
	 * Path where the effect output is expected; MyAsyncTask copies it to mFileEffect and then
	 * deletes it.
	 */
	public final String RUTA_MOD = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/VoiceChanger2/Temp/Modificado.wav";
	
	/**
	 * Each navigation handler stops an in-progress save, drops the Effects reference, opens its
	 * target screen and finishes this one so it is not left on the back stack.
	 */
	public void doBack(View v){
		if(mEffects.getEstado() == Effects.Estado.START){
			mEffects.stopEffectsSave();
		}
		mEffects = null;
		Intent intent = new Intent(this,EditActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void doMyRecordings(View v){
		if(mEffects.getEstado() == Effects.Estado.START){
			mEffects.stopEffectsSave();
		}
		mEffects = null;
		Intent intent = new Intent(this,GalleryFileActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void doRecordAnother(View v){
		if(mEffects.getEstado() == Effects.Estado.START){
			mEffects.stopEffectsSave();
		}
		mEffects = null;
		Intent intent = new Intent(this,StartRecordingActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	public void doSave(View v){
		
		if(archivoGuardado == true){
			Toast.makeText(OptionsActivity.this, "Ya ha guardado el archivo", Toast.LENGTH_SHORT).show();
		}else{
					
			// For example, effect 4 gives VoiceChanger2/ROBOT_ followed by the yyyyMMdd_HHmmss
			// time and .wav, so names for the same effect differ whenever the second differs.
			mFileEffect = Environment.getExternalStorageDirectory().getAbsolutePath()+
					"/VoiceChanger2/" + mPrefijo+"_"+
					new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".wav";
	
			// The spinner cannot be dismissed by the user; onPreExecute shows it and onPostExecute
			// closes it.
			mPDialog = new ProgressDialog(OptionsActivity.this);
			mPDialog.setCancelable(false);
			mPDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPDialog.setMessage(getResources().getString(R.string.message_progress_dialog_edit));
			
			MyAsyncTask myTask = new MyAsyncTask();
			myTask.execute();
		}
		
	}//
	
	private class MyAsyncTask extends AsyncTask<Void, Void, Void>{

		// Set only once the copy is complete; a failed save leaves it false so it can be retried.
		boolean copiado = false;

		@Override
		protected Void doInBackground(Void... params) {
			
			// These Effects calls run on the background thread in a fixed order: init, then effect
			// and playback, then the wait, then end.
			mEffects.cInitSave();
			// Effects 0 and 10 to 13 start save playback before the effect is applied; every other
			// effect is applied first and playback is started afterwards.
			if(mNumEffect == 0 || mNumEffect == 10 || mNumEffect == 11 || mNumEffect == 12 || mNumEffect == 13){
				mEffects.cPlaySave();
				mEffects.applyEffects(mNumEffect);
			}
			else{
				mEffects.applyEffects(mNumEffect);
				mEffects.cPlaySave();
			}
			
			
			// Spins without sleeping until Effects reports that save playback has ended, so
			// cEndSave and the copy below run only after that point.
			while (mEffects.cIsPlayingSave()) {
			}
			
			
			mEffects.cEndSave();
			
			//Copia el archivo modificado a su destino final
			try{
				
				File fileIn = new File(RUTA_MOD);
				File fileOut = new File(mFileEffect);
				InputStream in = new FileInputStream(fileIn);
				OutputStream out = new FileOutputStream(fileOut);
				
				//Copia el file
				byte[] buf  = new byte[1024];
				int len;
				// read returns -1 at end of file, which ends the loop; each pass writes only the
				// len bytes actually read.
				while((len = in.read(buf)) > 0){
					out.write(buf, 0, len);
				}
												
				in.close();
				out.close();
				// The temporary file is removed after copying, so it is gone for any later copy;
				// the archivoGuardado check in doSave keeps a second save from starting.
				fileIn.delete();								
				copiado = true;
				
				// Asks the media scanner to index the new file so it shows up in other media apps.
				OptionsActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
						Uri.fromFile(fileOut)));

			}catch(FileNotFoundException e){
				// onPostExecute then tells the user that nothing was saved.
				Log.e(getPackageName(), "Fail to charge File");
			}catch(IOException e){
				Log.e(getPackageName(), "Fail to copy File");
			}
			
			return null;
		}
		
		 @Override
		    protected void onPostExecute(Void result) {
		        super.onPostExecute(result);
		        // Runs on the UI thread after doInBackground, whether or not the copy worked; the
		        // save is stopped in both cases.
		        mPDialog.dismiss();
		        mEffects.stopEffectsSave();
		        if (!copiado) {
		        	Toast.makeText(OptionsActivity.this, "Fail to save the audio", Toast.LENGTH_SHORT).show();
		        	return;
		        }
		        Toast.makeText(OptionsActivity.this, "Audio saved in " + mFileEffect, Toast.LENGTH_SHORT).show();
				// Blocks any further save and enables doShare.
				archivoGuardado = true;
		    }
		
		@Override
        protected void onPreExecute() {
            mPDialog.show();
            super.onPreExecute();
        }
		
	}//MyAsyncTask
	

	public void doShare(View v){
		
		// Sharing needs both the saved flag and the file still on disk; if the file has gone, the
		// tap does nothing.
		if(archivoGuardado == true){
			File temp = new File(mFileEffect);
			if(temp.exists()){
				
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				// The file URI goes in EXTRA_STREAM with a generic audio type, and the chooser
				// lets the user pick the receiving app.
				sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(temp));
				sharingIntent.setType("audio/*");
				startActivity(Intent.createChooser(sharingIntent, "Send..."));
				
			}	
		}else{
			Toast.makeText(OptionsActivity.this, "First , you may save the file before share.", Toast.LENGTH_SHORT).show();
		}
		
	}//doShare
	
	@Override
	public void onBackPressed() {		
		// Same cleanup and navigation as doBack, followed by the default back handling.
		if(mEffects.getEstado() == Effects.Estado.START){
			mEffects.stopEffectsSave();
		}
		mEffects = null;
		Intent intent = new Intent(this,EditActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_options);
		
		Anuncio();
		
		preferencias = PreferenceManager.getDefaultSharedPreferences(this);
		
		String titulo = "";
		String descripcion = "";
		String botonVotar = "";
		String botonCancelar ="";
		int contador = 0;
		
		
		// The two-letter language code picks one of six translations; contador records a match,
		// and any other language falls through to the English texts while contador is 0.
		String idioma = Locale.getDefault().getLanguage();
		
		if (idioma.equals("es")) {
        	titulo = "POR FAVOR VOTA LA APLICACION";
        	descripcion = "Esta aplicacion es 100 % Gratuita y lo sera siempre. " +
					"Por favor Vota la aplicacion para que podamos seguir ampliandola . Gracias";
        	botonVotar = "Votar";
        	botonCancelar = "Cancelar";
        	contador = 1;
   		}
        
		if (idioma.equals("it")) {
        	titulo = "PER FAVORE VOTA L'APPLICAZIONE";
        	descripcion = "Questa applicazione è 100% gratuito e lo sarà sempre. " +
					"Valuta questa applicazione in modo che possiamo continuare espansione esso. Grazie";
        	botonVotar = "Valutare";
        	botonCancelar ="Cancellare";
        	contador = 1;
   		}
        
        if (idioma.equals("tr")) {
        	titulo = "UYGULANMASI İÇİN LÜTFEN OY";
        	descripcion = "Bu uygulama% 100 Ücretsiz ve her zaman olacaktır. " +
					"Bunu genişleyen tutabilir bu uygulamay" +
					"ı Oranı lütfen. teşekkürler";
        	botonVotar = "Nitelemek";
        	botonCancelar = "Iptal";
        	contador = 1;
   		}
		
        if (idioma.equals("pt")) {
        	titulo = "POR FAVOR , AVALIA A APLICAÇAO";
        	descripcion = "Esta aplicação é 100% gratuito e sempre será. " +
					"Avalie esta aplicação podemos continuar expandindo-o. Obrigado";
        	botonVotar = "Qualificar";
        	botonCancelar = "Cancelar";
        	contador = 1;
   		}
        if (idioma.equals("fr")) {
        	titulo = "S'IL VOUS PLAÎT VOTER LE APP";
        	descripcion = "Cette application est 100% gratuit et le sera toujours. " +
					"S'il vous plaît noter cette application, nous pouvons garder l'élargissant. Merci";
        	botonVotar = "Votez";
        	botonCancelar = "Annuler";
        	contador = 1;
   		}
        if (idioma.equals("de")) {
        	titulo = "Bitte bewerten Sie die Anwendung";
        	descripcion = "Diese Anwendung ist 100% kostenlos und wird es immer sein. " +
					"Bitte bewerten Sie diese Anwendung können wir erweitern es behalten. Dank";
        	botonVotar = "Bewilligen";
        	botonCancelar = "Stornieren";
        	contador = 1;
   		}
        if(contador==0){
        	titulo = "PLEASE RATE US APP";
        	descripcion = "This App is 100 % free and it always will be. " +
					"Please rate the app so that we can continue expanding it . Thanks";
        	botonVotar = "Rate";
        	botonCancelar = "Cancel";
        }
		
        //Mientras no se haya votado la app se muestra el dialogo
		if(preferencias.getBoolean("primeraVezDialogoVotar", true)){
			
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setCancelable(false);
			builder1.setTitle(titulo);
			builder1.setMessage(descripcion);
			builder1.setPositiveButton(botonVotar, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
						
					preferencias.edit().putBoolean("primeraVezDialogoVotar", false).commit();
					Intent i = new Intent(Intent.ACTION_VIEW);
					// Opens the store page for this package through the market scheme.
					i.setData(Uri.parse("market://details?id="+"com.valdalin.free"));
					startActivity(i);
						
					}
				});
				builder1.setNegativeButton(botonCancelar, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder1.show();
			}
		
		
		// posicionEfecto must be present in the launching intent's extras; its value selects the
		// file prefix and, in MyAsyncTask, the order of the Effects calls.
		mNumEffect = getIntent().getExtras().getInt("posicionEfecto");
		
		// Each value from 0 to 18 maps to a prefix; any other value leaves mPrefijo null.
		switch(mNumEffect){
			case 0:{
				mPrefijo = "REVERSE";
				break;
			}
			case 1:{
				mPrefijo = "HELIUM";
				break;
			}
			case 2:{
				mPrefijo = "HEXAFLUORIDE";
				break;
			}
			case 3:{
				mPrefijo = "CAVE";
				break;
			}
			case 4:{
				mPrefijo = "ROBOT";
				break;
			}
			case 5:{
				mPrefijo = "ALIEN";
				break;
			}
			case 6:{
				mPrefijo = "MONSTER";
				break;
			}
			case 7:{
				mPrefijo = "SMURF";
				break;
			}
			case 8:{
				mPrefijo = "OLD-RADIO";
				break;
			}
			case 9:{
				mPrefijo = "ONLY_VOCALS";
				break;
			}
			case 10:{
				mPrefijo = "DRUNK";
				break;
			}
			case 11:{
				mPrefijo = "MINION";
				break;
			}
			case 12:{
				mPrefijo = "EXORCISM";
				break;
			}
			case 13:{
				mPrefijo = "BEE";
				break;
			}
			case 14:{
				mPrefijo = "KID";
				break;
			}
			case 15:{
				mPrefijo = "CHURCH";
				break;
			}
			case 16:{
				mPrefijo = "FAN";
				break;
			}
			case 17:{
				mPrefijo = "UNDERWATER";
				break;
			}
			case 18:{
				mPrefijo = "WALKIE-TALKIE";
				break;
			}
		}//switch
		
		// A freshly created activity has no Effects yet, so this normally creates one; the STOP
		// branch restarts an existing object.
		if(mEffects == null) mEffects = new Effects();
		else if(mEffects.getEstado() == Effects.Estado.STOP) mEffects.startEffects();
	}//onCreate
	
}//Options
