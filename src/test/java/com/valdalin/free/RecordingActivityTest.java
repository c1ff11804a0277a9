/*
 * Drives the recording screen with a scripted microphone; the screen starts recording without a
 * tap. Each test waits until every sample has been read before stopping, so the WAV written by
 * AudioRecorderWav can be compared sample for sample with what the microphone gave.
 * Pruebas.leerWav also checks the header sizes, which AudioRecorderWav writes only when it stops.
 */
package com.valdalin.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

	/** A microphone that gives these samples, then nothing. */
	private static class Microfono implements ShadowAudioRecord.AudioRecordSource {
		final short[] muestras;
		/**
		 * Written on the recording thread and read by the test thread in Pruebas.esperar, hence
		 * volatile.
		 */
		volatile int leidas;

		Microfono(short[] muestras) {
			this.muestras = muestras;
			// The constructor registers this object as the microphone, so it must be created
			// before recording starts. A newer instance replaces the earlier source.
			ShadowAudioRecord.setSource(this);
		}

		@Override
		public int readInShortArray(short[] destino, int desde, int cuantas, boolean bloquear) {
			// Once every sample has been given, n is 0. AudioRecorderWav.grabar skips reads of
			// zero or less and keeps polling until stopped.
			int n = Math.min(cuantas, muestras.length - leidas);
			System.arraycopy(muestras, leidas, destino, desde, n);
			leidas += n;
			return n;
		}
	}

	@Before
	public void setUp() {
		Pruebas.preparar();
	}

	@After
	public void tearDown() {
		// Cleared so the next test does not read from this test's microphone.
		ShadowAudioRecord.clearSource();
	}

	/** Record, play back, record again over the take, keep it. */
	@Test
	public void recordsPlaysRepeatsAndKeeps() throws Exception {
		// 10000 samples stepping by 3 reach 29997, inside the short range.
		Microfono primera = new Microfono(Pruebas.rampa(10000, 3));
		RecordingActivity grabacion = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		View stopPlay = grabacion.findViewById(R.id.btnStopPlay);
		assertEquals(View.GONE, grabacion.findViewById(R.id.btnSaveRecording).getVisibility());
		// Polls until the recording thread has pulled the last sample; stopping earlier would
		// leave part of the ramp out of the file.
		Pruebas.esperar(() -> primera.leidas == primera.muestras.length);

		stopPlay.performClick();
		// The first tap stops recording, which writes the header sizes and closes the file.
		assertArrayEquals(primera.muestras, Pruebas.leerWav(Pruebas.temp("Temp.wav")));
		assertEquals(View.VISIBLE, grabacion.findViewById(R.id.btnSaveRecording).getVisibility());

		stopPlay.performClick();
		assertEquals("Playing...", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.pause_record, shadowOf(((android.widget.ImageView) stopPlay).getDrawable()).getCreatedFromResId());
		// DURACION, 75500 ms, is the length the MediaPlayer shadow reports, so advancing by it
		// reaches the end of playback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Pruebas.DURACION));
		assertEquals(R.drawable.play_record, shadowOf(((android.widget.ImageView) stopPlay).getDrawable()).getCreatedFromResId());

		// The new source replaces the first. Its ramp falls by 7 to -20993, so this take differs
		// from the first in every sample after the first.
		Microfono segunda = new Microfono(Pruebas.rampa(3000, -7));
		grabacion.findViewById(R.id.btnRepeatRecording).performClick();
		assertEquals("Recording...", ShadowToast.getTextOfLatestToast());
		Pruebas.esperar(() -> segunda.leidas == segunda.muestras.length);
		stopPlay.performClick();
		// Only the second take remains in Temp.wav.
		assertArrayEquals(segunda.muestras, Pruebas.leerWav(Pruebas.temp("Temp.wav")));

		grabacion.findViewById(R.id.btnSaveRecording).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(grabacion).getResultCode());
		assertTrue(grabacion.isFinishing());
	}

	/** A screen destroyed while recording, as on rotation, frees the microphone and completes the take. */
	@Test
	public void destroyEndsRecording() throws Exception {
		Microfono microfono = new Microfono(Pruebas.rampa(4000, 9));
		ActivityController<RecordingActivity> pantalla = Robolectric.buildActivity(RecordingActivity.class).setup();
		Pruebas.esperar(() -> microfono.leidas == microfono.muestras.length);
		// No stop tap here: the teardown alone must end recording and leave a complete file.
		pantalla.pause().stop().destroy();
		assertArrayEquals(microfono.muestras, Pruebas.leerWav(Pruebas.temp("Temp.wav")));
	}

	/** Back drops the take. */
	@Test
	public void backCancels() {
		// An empty microphone, so every read returns 0 and nothing is written while the screen
		// runs.
		new Microfono(new short[0]);
		RecordingActivity grabacion = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		grabacion.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(grabacion).getResultCode());
		assertTrue(grabacion.isFinishing());
	}
}
