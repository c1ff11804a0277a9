/*
 * Drives the effect options screen on a 5000-sample ramp written as Temp.wav before each test. The
 * tests cover saving, sharing, a failed save, the slowed drunk effect, the rate dialog and each
 * exit. Saved files are read back with Pruebas.leerWav, which also checks that the header sizes
 * match the file length. Effects are chosen by the posicionEfecto extra, as the effects list
 * passes it.
 */
package com.valdalin.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

	/**
	 * Values run 0, 5, 10 up to 24995, inside the short range. No two samples are equal, so
	 * reversal or stretching shows up sample by sample.
	 */
	private final short[] toma = Pruebas.rampa(5000, 5);

	@Before
	public void setUp() throws Exception {
		Pruebas.preparar();
		Pruebas.escribirWav(Pruebas.temp("Temp.wav"), toma);
	}

	/**
	 * Static so EditActivityTest can open an options screen too; efecto is the effect's list
	 * position.
	 */
	static OptionsActivity abrir(int efecto) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OptionsActivity.class).putExtra("posicionEfecto", efecto);
		return Robolectric.buildActivity(OptionsActivity.class, i).setup().get();
	}

	private File guardar(OptionsActivity opciones) throws Exception {
		Pruebas.pulsar(opciones, "SAVE");
		// Saving finishes on a background thread, so this polls the flag while idling the main
		// looper. It fails the test if the flag never turns true.
		Pruebas.esperar(() -> opciones.archivoGuardado);
		return new File(opciones.mFileEffect);
	}

	/** The reversed take is saved once, then shared. */
	@Test
	public void savesReversedTakeOnceAndShares() throws Exception {
		OptionsActivity opciones = abrir(0);
		Pruebas.pulsar(opciones, "SHARE");
		// Sharing before any save only shows this toast and starts nothing.
		assertEquals("First , you may save the file before share.", ShadowToast.getTextOfLatestToast());

		File guardado = guardar(opciones);
		assertEquals(new File(Pruebas.EXTERNO, "VoiceChanger2"), guardado.getParentFile());
		assertTrue(guardado.getName().matches("REVERSE_\\d{8}_\\d{6}\\.wav"));
		assertEquals("Audio saved in " + guardado, ShadowToast.getTextOfLatestToast());
		short[] muestras = Pruebas.leerWav(guardado);
		assertEquals(toma.length, muestras.length);
		// Effect 0 reverses the take: saved sample i equals take sample 4999 minus i.
		for (int i = 0; i < toma.length; i++) assertEquals(toma[toma.length - 1 - i], muestras[i]);
		// No Modificado.wav is left in the Temp folder after the save.
		assertFalse(Pruebas.temp("Modificado.wav").exists());

		Pruebas.pulsar(opciones, "SAVE");
		// A second save is refused with this message and keeps the same path.
		assertEquals("Ya ha guardado el archivo", ShadowToast.getTextOfLatestToast());
		assertEquals(guardado, new File(opciones.mFileEffect));

		Pruebas.pulsar(opciones, "SHARE");
		Intent selector = shadowOf(opciones).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("audio/*", envio.getType());
		assertEquals(Uri.fromFile(guardado), envio.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** A save whose output cannot be written says so, and can be tried again. */
	@Test
	public void failedSaveIsNotMarkedSaved() throws Exception {
		OptionsActivity opciones = abrir(5);
		// temp("") is the Temp folder itself, so this deletes it together with Temp.wav.
		Pruebas.borrar(Pruebas.temp(""));
		Pruebas.pulsar(opciones, "SAVE");
		// archivoGuardado never turns true here, so the end of the save is detected by the
		// progress dialog closing.
		Pruebas.esperar(() -> !opciones.mPDialog.isShowing());
		assertEquals("Fail to save the audio", ShadowToast.getTextOfLatestToast());
		assertFalse(opciones.archivoGuardado);

		Pruebas.escribirWav(Pruebas.temp("Temp.wav"), toma);
		// Once the take is back, the same screen saves again; effect 5 keeps the samples
		// unchanged.
		assertArrayEquals(toma, Pruebas.leerWav(guardar(opciones)));
	}

	/** Drunk plays the take at 17640 Hz, so the saved file is 2.5 times longer. */
	@Test
	public void drunkSavesTheTakeSlowed() throws Exception {
		short[] muestras = Pruebas.leerWav(guardar(abrir(10)));
		// 44100 / 17640 = 2.5, so 5000 samples become 12500.
		assertEquals(toma.length * 5 / 2, muestras.length);
		// Index i*2/5 repeats source samples three, then two times. Outputs 0, 1 and 2 copy sample
		// 0, and outputs 3 and 4 copy sample 1 (value 5).
		for (int i = 0; i < muestras.length; i++) assertEquals(toma[i * 2 / 5], muestras[i]);
	}

	/** The rate dialog in German or English; Cancel only dismisses, Rate stores the flag and opens the market. */
	@Test
	public void rateDialogByLanguage() {
		abrir(1);
		// Opened under the default locale, the dialog title is in English.
		assertEquals("PLEASE RATE US APP", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		Locale.setDefault(Locale.GERMAN);
		OptionsActivity opciones = abrir(1);
		AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Bitte bewerten Sie die Anwendung", shadowOf(dialogo).getTitle());

		dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialogo.isShowing());
		// With true as the fallback, this shows that Cancel stored nothing, so the dialog comes
		// back on the next opening.
		assertTrue(opciones.preferencias.getBoolean("primeraVezDialogoVotar", true));
		opciones = abrir(1);
		dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Rate opens the store page through a market URI and stores the flag as false.
		assertEquals("market://details?id=com.valdalin.free", shadowOf(opciones).getNextStartedActivity().getDataString());
		assertFalse(opciones.preferencias.getBoolean("primeraVezDialogoVotar", true));
		abrir(1);
		// With the flag stored, opening again shows no new dialog.
		assertSame(dialogo, ShadowDialog.getLatestDialog());
	}

	/** Each way out stops the engine first and opens its screen. */
	@Test
	public void leavesStoppingTheEngine() {
		// null stands for the back key
		Object[][] salidas = {{"BACK", EditActivity.class}, {"MY RECORDINGS", GalleryFileActivity.class},
				{"RECORD ANOTHER", StartRecordingActivity.class}, {null, EditActivity.class}};
		// Each pass opens a fresh screen, so one exit does not affect the next.
		for (Object[] salida : salidas) {
			OptionsActivity opciones = abrir(3);
			// Taken before leaving so its state can be read after the screen stops it.
			Effects motor = opciones.mEffects;
			// A null first entry presses the back key instead of tapping a button by its text.
			if (salida[0] == null) opciones.onBackPressed();
			else Pruebas.pulsar(opciones, (String) salida[0]);
			assertEquals(Effects.Estado.STOP, motor.getEstado());
			assertEquals(((Class<?>) salida[1]).getName(), shadowOf(opciones).getNextStartedActivity().getComponent().getClassName());
			assertTrue(opciones.isFinishing());
		}
	}
}
