/*
 * Drives the effects list screen under Robolectric, starting each test from an emptied app folder
 * with a short take in Temp.wav. The tests check row previews, the dialog shown on opening, the
 * back key and the interstitial call. Rows are reached by list position. Their icons are compared
 * by the drawable resource they were created from, so the assertions follow what each row shows.
 */
package com.valdalin.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

	private EditActivity edit;

	@Before
	public void setUp() throws Exception {
		Pruebas.preparar();
		// 8820 samples at the 44100 Hz the header declares last 0.2 s, so a preview ends quickly.
		// The ramp steps by 2 up to 17638, inside the short range.
		Pruebas.escribirWav(Pruebas.temp("Temp.wav"), Pruebas.rampa(8820, 2));
		edit = Robolectric.buildActivity(EditActivity.class).setup().get();
	}

	private ImageView vista(int fila, int id) {
		return (ImageView) edit.lstTones.getChildAt(fila).findViewById(id);
	}

	private int imagen(int fila, int id) {
		// Gives the resource id the row's drawable was created from; the icon assertions compare
		// against it.
		return shadowOf(vista(fila, id).getDrawable()).getCreatedFromResId();
	}

	/** A row plays its effect until the take ends, pause stops it, OK opens the options. */
	@Test
	public void previewPausesAndChoosesEffect() throws Exception {
		assertEquals(19, edit.lstTones.getAdapter().getCount());
		assertEquals("OLD-RADIO", ((TextView) edit.lstTones.getChildAt(8).findViewById(R.id.txtItem)).getText().toString());
		assertEquals(R.drawable.efecto_oldradio, imagen(8, R.id.imgTipoSound));

		vista(3, R.id.btnPlayItem).performClick();
		assertTrue(edit.mEffects.cIsPlayingSound());
		assertEquals(R.drawable.mini_pause, imagen(3, R.id.btnPlayItem));
		// The engine plays off the main thread, so this polls while idling the main looper until
		// the icon turns back to play at the end of the 0.2 s take.
		Pruebas.esperar(() -> imagen(3, R.id.btnPlayItem) == R.drawable.mini_play);
		assertFalse(edit.mEffects.cIsPlayingSound());

		vista(1, R.id.btnPlayItem).performClick();
		vista(0, R.id.btnPlayItem).performClick();
		// Idling runs the posted icon updates. Starting row 0 must turn row 1 back to play, so
		// only one row shows pause at a time.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.mini_play, imagen(1, R.id.btnPlayItem));
		assertEquals(R.drawable.mini_pause, imagen(0, R.id.btnPlayItem));
		vista(0, R.id.btnPlayItem).performClick();
		assertFalse(edit.mEffects.cIsPlayingSound());
		assertEquals(R.drawable.mini_play, imagen(0, R.id.btnPlayItem));

		// OK while the row plays: the engine ends and the row's polling task still finishes
		vista(4, R.id.btnPlayItem).performClick();
		vista(4, R.id.btnOkItem).performClick();
		Intent opciones = shadowOf(edit).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), opciones.getComponent().getClassName());
		assertEquals(4, opciones.getIntExtra("posicionEfecto", -1));
		assertTrue(edit.isFinishing());
		// Polled after the screen is finishing, because the row's task keeps updating the icon
		// until it sees the engine stopped.
		Pruebas.esperar(() -> imagen(4, R.id.btnPlayItem) == R.drawable.mini_play);
	}

	/** The new-version dialog in Spanish or English; Download stores the flag and opens the market. */
	@Test
	public void newVersionDialogByLanguage() {
		assertEquals("NEW VERSION !!!!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		// The first dialog came from setUp under the default locale; a Spanish default makes the
		// next screen use the Spanish title.
		Locale.setDefault(new Locale("es"));
		EditActivity es = Robolectric.buildActivity(EditActivity.class).setup().get();
		AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("NUEVA VERSION !!", shadowOf(dialogo).getTitle());

		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getBoolean falls back to true, so false here means the Download button stored the flag.
		assertFalse(es.preferencias2.getBoolean("primeraVezDialogoVotar", true));
		assertEquals("market://details?id=com.selfie.creator", shadowOf(es).getNextStartedActivity().getDataString());
		Robolectric.buildActivity(EditActivity.class).setup();
		// With the flag stored, opening the screen again shows no new dialog, so the latest dialog
		// is still the one already clicked.
		assertSame(dialogo, ShadowDialog.getLatestDialog());
	}

	/** Back stops the engine and returns to the start screen. */
	@Test
	public void backStopsEngineAndStartsAgain() {
		// Kept before leaving so its state can still be read after the screen stops it.
		Effects motor = edit.mEffects;
		edit.onBackPressed();
		assertEquals(Effects.Estado.STOP, motor.getEstado());
		assertEquals(StartRecordingActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(edit.isFinishing());
	}

	/** The interstitial runs against the ads stand-in on both screens that call it. */
	@Test
	public void interstitialRunsWithoutAd() {
		// Passes when neither call throws.
		edit.Anuncio();
		OptionsActivityTest.abrir(2).Anuncio();
	}
}
