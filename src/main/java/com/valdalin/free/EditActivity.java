/*
 * Shows the list of nineteen voice effects and lets the user preview one at a time, or pick one
 * and move on to the options screen. onCreate sets up the list adapter, starts an interstitial
 * through Anuncio, may show a one-time new-version dialog, and creates the Effects engine that the
 * adapter drives. The adapter keeps one play flag per row in mStatusPlay, in step with mList. A
 * click updates those flags, calls into Effects and starts a TaskPlay that clears the flag when
 * playback ends. OK and back both end a started engine and finish the activity, and OK passes on
 * the chosen row index.
 */
package com.valdalin.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class EditActivity extends Anuncios{
	
	//Variables Efectos
	Effects mEffects;
	int mApplyEffect;
	boolean mApplyReverse;
	
	//Lista que muestra los efectos
	ListView lstTones;
	
	//Variables de las preferencias
	SharedPreferences preferencias2; 
	
	@Override
	public void onBackPressed() {
		
		// Only a started engine is ended; stopEffects removes effects, ends the native side and
		// stops the audio device before the reference is dropped.
		if (mEffects.getEstado() == Effects.Estado.START) {
			mEffects.stopEffects();
			mEffects = null;
		}
		Intent i = new Intent(this,StartRecordingActivity.class);
		startActivity(i);
		this.finish();
		super.onBackPressed();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		
		lstTones = (ListView)findViewById(R.id.lstTones);		
		lstTones.setAdapter(new ListAdapter(this));

		//Interstitial
		Anuncio();
		// Obtener las preferencias de las SHAREDPREFERENCES
		preferencias2 = PreferenceManager.getDefaultSharedPreferences(this);
	
		String mensajeDialogo ="";
		String mensajeDialogo2 ="";
		String mensajeOk ="";
		String mensajeCancelar ="";
		int sol=0;


		// Dialog texts follow the device language code, and sol marks a match among the six listed
		// codes. For a device set to Portuguese, getLanguage gives "pt", sol becomes 1 and the
		// English block below is skipped.
		String idioma= Locale.getDefault().getLanguage();
		if( idioma.equals("es")){
			mensajeDialogo= "NUEVA VERSION !!";
			mensajeDialogo2= "Descarga la nueva version  SELFIE CREATOR";
			mensajeOk ="Descargar";
			mensajeCancelar = "Cancelar";
			sol=1;

		}
		if(idioma.equals("it")){
			mensajeDialogo= "NUOVA VERSIONE !!";
			mensajeDialogo2= "Scarica la nuova versione  SELFIE CREATOR.";
			mensajeOk ="Scaricare";
			mensajeCancelar = "Cancellare";
			sol=1;
		}
		if(idioma.equals("tr")){
			mensajeDialogo= "YENI SÜRÜM !!!!";
			mensajeDialogo2= "Yeni sürümü SELFIE CREATOR";
			mensajeOk ="Indir";
			mensajeCancelar = "Iptal";
			sol=1;
		}
		if(idioma.equals("pt")){
			mensajeDialogo= "NOVA VERSãO !!!";
			mensajeDialogo2= "Baixe a nova versão do SELFIE CREATOR";
			mensajeOk ="Baixar";
			mensajeCancelar = "Cancelar";
			sol=1;
		}
		if( idioma.equals("fr")){
			mensajeDialogo= "NOUVELLE VERSION";
			mensajeDialogo2= "Téléchargez la nouvelle version SELFIE CREATOR ";
			mensajeOk ="Télécharger";
			mensajeCancelar ="Annuler";
			sol=1;
		}
		if( idioma.equals("de")){
			mensajeDialogo= "Neufassung !!!!";
			mensajeDialogo2= "Laden Sie die neue Version SELFIE CREATOR";
			mensajeOk ="Download";
			mensajeCancelar ="Stornieren";
			sol=1;
		}

		if(sol==0){
			mensajeDialogo= "NEW VERSION !!!!";
			mensajeDialogo2= "Download the new version SELFIE CREATOR ";
			mensajeOk ="DOWNLOAD";
			mensajeCancelar ="Cancel";
		}

		//Mostrar el dialogo de la nueva version hasta que se pulse descargar
		if(preferencias2.getBoolean("primeraVezDialogoVotar",true)){

			// The dialog cannot be cancelled with back or an outside tap, so one of the two
			// buttons must be pressed. It comes back on every creation while the preference stays
			// true.
			AlertDialog.Builder ayuda1= new AlertDialog.Builder(this);		
			ayuda1.setCancelable(false);
			ayuda1.setTitle(mensajeDialogo);
			ayuda1.setMessage(mensajeDialogo2);
			ayuda1.setPositiveButton(mensajeOk, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the download button clears the flag; commit writes it synchronously
					// before the store page opens.
					preferencias2.edit().putBoolean("primeraVezDialogoVotar",false).commit();
					//Acceso a la Play Store
					Intent intent2 = new Intent (Intent.ACTION_VIEW);
					intent2.setData(Uri.parse("market://details?id=com.selfie.creator"));
					startActivity(intent2);
				}
			});
			ayuda1.setNegativeButton(mensajeCancelar, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ayuda1.show();
		}

		// The constructor already calls startEffects, so a newly built engine is in START; an
		// engine still held in STOP is restarted instead.
		if(mEffects == null){
			mEffects = new Effects();
		}
		else if(mEffects.getEstado() == Effects.Estado.STOP) {
			mEffects.startEffects();
		}
	}		

	public class ListAdapter extends BaseAdapter implements View.OnClickListener{

		private Context mContext;		
		private ArrayList<String> mList;
		/**
		 * One flag per entry of mList at the same index. A play click clears them all before
		 * setting its own, so at most one is true after it.
		 */
		private ArrayList<Boolean> mStatusPlay;
		private int mPosActual;
		private TaskPlay mTask;

		@SuppressWarnings("static-access")
		public ListAdapter(Context context) {	
			mContext = context;
			rellenarLista();
		}		

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null){
				LayoutInflater infl = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infl.inflate(R.layout.list_view_item_tones, null);				
				
				mHolder = new ViewHolder();	
				mHolder.mBar = (LinearLayout)convertView.findViewById(R.id.lstBarraItem);
				mHolder.mImgIcono = (ImageView)convertView.findViewById(R.id.imgTipoSound);
				mHolder.mTxtItem = (TextView)convertView.findViewById(R.id.txtItem);			
				mHolder.mBtnPlay = (ImageView)convertView.findViewById(R.id.btnPlayItem);
				mHolder.mBtnOk = (ImageView)convertView.findViewById(R.id.btnOkItem);
				
				convertView.setTag(mHolder);								
			}
			else{
				mHolder = (ViewHolder)convertView.getTag();	
			}	
			
			String index = mList.get(position);
			// The icon is found by name: efecto_ followed by the entry with hyphens and spaces
			// removed. For "old-radio" that is efecto_oldradio, and for "only vocals" it is
			// efecto_onlyvocals; getIdentifier returns 0 when no such drawable exists.
			mHolder.mImgIcono.setImageResource(getResources().getIdentifier("efecto_" + index.replace("-", "").replace(" ", ""), "drawable", getPackageName()));
			mHolder.mTxtItem.setText(mList.get(position).toUpperCase());		
			
			//Establecemos el icono de play o pausa
			if(!mStatusPlay.get(position)){
				mHolder.mBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.mini_play));				
			}
			else{				
				mHolder.mBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.mini_pause));			
			}
			
			// Tags are set on every bind because a recycled row may have shown another position;
			// onClick reads the position back from these tags.
			mHolder.mBtnPlay.setTag(position);
			mHolder.mBtnOk.setTag(position);
			
			mHolder.mBtnPlay.setOnClickListener(this);
			mHolder.mBtnOk.setOnClickListener(this);
			
			convertView.setBackgroundResource(android.R.color.transparent);		

			return convertView;
		}

		@Override
		public void onClick(View v) {
			ImageView iv = (ImageView)v;

			mPosActual = Integer.parseInt(iv.getTag().toString());
			
			// When the row is not playing, only its play button does anything here; when it is
			// playing, the play button pauses it. The OK check below runs in both cases.
			if (!mStatusPlay.get(mPosActual)){	
				//Boton Play
				if (iv.getId() == R.id.btnPlayItem){							

					// All flags are cleared first, so the TaskPlay of any other playing row sees
					// its flag false and leaves its loop, and that row's icon goes back to play on
					// the next redraw.
					for (int i = 0; i < mStatusPlay.size(); i++){
						mStatusPlay.set(i, false);					
					}
					
					iv.setImageDrawable(getResources().getDrawable(R.drawable.mini_pause));	
					
					mStatusPlay.set(mPosActual, true);
					
					// Rows 0, 10, 11, 12 and 13 map to the reverse, drunk, minion, exorcism and
					// bee presets, which do not clear the chain themselves. So the chain is
					// cleared here and the preset is applied after playback starts. Every other
					// preset clears and rebuilds its own chain and is applied before play.
					if (mPosActual == 0 || mPosActual == 10 || mPosActual == 11 || mPosActual == 12 || mPosActual == 13) {
						if (mStatusPlay.get(mPosActual)){
							mEffects.cRemoveEffects();
							mEffects.cPlaySound();	
							mEffects.applyEffects(mPosActual);	
						} else {
							mEffects.cStop();
							mEffects.applyEffects(-1);
						}
					}
					else{
						if (mStatusPlay.get(mPosActual)){
							mEffects.applyEffects(mPosActual);
							mEffects.cPlaySound();
						}
						else{
							mEffects.applyEffects(-1);
							mEffects.cStop();
						}						
					}
					
					// A new task is made for each play because an AsyncTask instance can run only
					// once. It clears this row's flag when playback ends or when the flag is
					// cleared elsewhere.
					mTask = new TaskPlay();
					mTask.execute(mPosActual);							
				}
			}else{
				//Boton Pause
				if (iv.getId() == R.id.btnPlayItem){
					iv.setImageDrawable(getResources().getDrawable(R.drawable.mini_play));
					mStatusPlay.set(mPosActual, false);
					mEffects.cStop();
				 }
			}	
			//Boton OK
			if (iv.getId() == R.id.btnOkItem){				
				// A started engine is ended before leaving. The clicked row in mPosActual goes to
				// the options screen under posicionEfecto, and it is the same index that
				// Effects.applyEffects takes.
				if (mEffects.getEstado() == Effects.Estado.START){
					mEffects.stopEffects();
					mEffects = null;
				}
				
				Intent i = new Intent(EditActivity.this, OptionsActivity.class);				
				i.putExtra("posicionEfecto", mPosActual);
				startActivity(i);
				EditActivity.this.finish();
			}
			
			lstTones.invalidateViews();	
		}

		private class ViewHolder{
			
			private LinearLayout mBar;
			private ImageView mImgIcono;
			private TextView mTxtItem;
			private ImageView mBtnPlay;
			private ImageView mBtnOk;
		}
				
		private class TaskPlay extends AsyncTask<Integer, Void, Integer>{

			// Taken on the UI thread when the task is made: OK and back set mEffects to null while
			// this loop may still run, and the ended engine reports that nothing plays.
			private Effects mEfectos = mEffects;

			@Override
			protected Integer doInBackground(Integer... params) {
				// The loop polls without pausing and ends when the engine stops playing or another
				// click clears this row's flag. The row index is returned so onPostExecute can
				// reset it.
				while (mEfectos.cIsPlayingSound()) {
					if (!mStatusPlay.get(params[0])) {
						break;
					}
				}			
				return params[0];
			}			

			@Override
			protected void onPostExecute(Integer result) {
				mStatusPlay.set(result,false);
				lstTones.invalidateViews();
				super.onPostExecute(result);
			}		
		}
		//Relleno la lista con sus efectos
		private void rellenarLista(){
			// Order defines the indices: position i here is the preset number that
			// Effects.applyEffects takes, from 0 for reverse to 18 for walkie-talkie, so the two
			// must change together.
			mList = new ArrayList<String>();						
			mList.add("reverse");
			mList.add("helium");
			mList.add("hexafluoride");
			mList.add("cave");
			mList.add("robot");
			mList.add("alien");
			mList.add("monster");
			mList.add("smurf");
			mList.add("old-radio");
			mList.add("only vocals");		
			mList.add("drunk");
			mList.add("minion");
			mList.add("exorcism");
			mList.add("bee");
			mList.add("kid");
			mList.add("church");
			mList.add("fan");
			mList.add("underwater");
			mList.add("walkie-talkie");		

			mStatusPlay = new ArrayList<Boolean>();
			
			for (String attr : mList){
				mStatusPlay.add(false);
			}					
		}
	}
}
