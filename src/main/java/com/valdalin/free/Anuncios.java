package com.valdalin.free;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Anuncios extends Activity{
	// Constante utilizada para la depuración
    private static final String LOG_TAG = "Anuncios";
    // El Ad Unit ID del interstitial
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    // El interstitial ad
    private InterstitialAd interstitialAd;

	
	protected void Anuncio(){
		
		interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);

        //Definimos las opciones de la búsqueda
        AdRequest adRequest = new AdRequest.Builder().build();
        //El anuncio será cargado
        interstitialAd.loadAd(adRequest);	

        // loadAd is asynchronous, so this is normally false right after the call; the listener
        // below shows the ad once it has loaded.
        if (interstitialAd.isLoaded()) {
        	interstitialAd.show();
		}

        interstitialAd.setAdListener(new AdListener() {

			@Override
		    public void onAdLoaded() {
		      if (interstitialAd.isLoaded()) {
		        interstitialAd.show();
		      } 
		    }

		    // A failed load is ignored and no ad is shown.
		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		    }
		  });
		}
}
