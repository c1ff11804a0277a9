/*
 * Drives the saved-recordings screen by writing short WAV files into the folder it lists and
 * opening it under Robolectric. The tests check the rows, playback and the long-press menu. Every
 * MediaPlayer the screen creates is recorded through a create listener, so suena can tell whether
 * anything still plays after a pause, a back press or a destroy. Durations shown come from the
 * media info that Pruebas.preparar sets.
 */
package com.valdalin.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryFileActivityTest {

	/**
	 * Filled by the create listener with the shadow of every MediaPlayer created during the test.
	 */
	private final List<ShadowMediaPlayer> reproductores = new ArrayList<>();

	@Before
	public void setUp() {
		Pruebas.preparar();
		ShadowMediaPlayer.setCreateListener((reproductor, sombra) -> reproductores.add(sombra));
	}

	/**
	 * True if any recorded player is really playing; with no player created it is false.
	 */
	private boolean suena() {
		for (ShadowMediaPlayer r : reproductores) if (r.isReallyPlaying()) return true;
		return false;
	}

	private static void pulsarPlay(GalleryFileActivity galeria) {
		galeria.lstFiles.getChildAt(0).findViewById(R.id.btnPlayItemGallery).performClick();
	}

	private GalleryFileActivity abrir(String... archivos) throws Exception {
		// Each file holds 100 zero samples. The listed duration does not depend on them, since the
		// MediaPlayer shadow reports 75500 ms for every source. With no names, no file is written.
		for (String a : archivos) Pruebas.escribirWav(new File(GalleryFileActivity.BASE + a), new short[100]);
		return Robolectric.buildActivity(GalleryFileActivity.class).setup().get();
	}

	private static String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	private static int imagen(View fila, int id) {
		return shadowOf(((ImageView) fila.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** With no saved file, the single "Files not found" row; back opens the effects list. */
	@Test
	public void emptyFolderShowsFilesNotFoundAndGoesBack() throws Exception {
		GalleryFileActivity galeria = abrir();
		assertEquals(1, galeria.lstFiles.getAdapter().getCount());
		// The empty folder still yields one row, which carries the not-found text instead of a
		// file.
		assertEquals("Files not found", texto(galeria.lstFiles.getChildAt(0), R.id.txtItemGallery));
		Pruebas.pulsar(galeria, "BACK");
		assertEquals(EditActivity.class.getName(), shadowOf(galeria).getNextStartedActivity().getComponent().getClassName());
		assertTrue(galeria.isFinishing());
	}

	/** Rows show effect icon, MM:SS.mmm duration and date; a file plays with its running time. */
	@Test
	public void listsAndPlaysFiles() throws Exception {
		GalleryFileActivity galeria = abrir("ROBOT_20261217_101500.wav", "OLD-RADIO_20261217_101600.wav");
		View fila = galeria.lstFiles.getChildAt(0);
		assertEquals(new HashSet<>(Arrays.asList(R.drawable.efecto_robot, R.drawable.efecto_oldradio)), new HashSet<>(Arrays.asList(
				imagen(fila, R.id.imgTipoSoundGallery), imagen(galeria.lstFiles.getChildAt(1), R.id.imgTipoSoundGallery))));
		// The 75500 ms from preparar read as 1 min, 15 s and 500 ms.
		assertEquals("01:15.500", texto(fila, R.id.txtItemGallery));
		// Only the shape of the second line is checked: hour and minute, then a three-part date.
		// The file times depend on when the test runs.
		assertTrue(texto(fila, R.id.txtSubItemGallery).matches("\\d\\d:\\d\\d \\d\\d/\\d\\d/\\d\\d"));

		pulsarPlay(galeria);
		// Advances the main looper clock by the 250 ms start delay plus 61 s of play. The running
		// time should then read between 01:00 and 01:09, with any milliseconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61250));
		Pruebas.esperar(() -> texto(galeria.lstFiles.getChildAt(0), R.id.txtItemGallery).matches("01:0\\d\\.\\d{3}"));
		assertEquals(R.drawable.mini_pause, imagen(galeria.lstFiles.getChildAt(0), R.id.btnPlayItemGallery));

		pulsarPlay(galeria);
		// Polled because the icon changes back only after posted work runs.
		Pruebas.esperar(() -> imagen(galeria.lstFiles.getChildAt(0), R.id.btnPlayItemGallery) == R.drawable.mini_play);

		// a pause within the 250 ms before playback starts: nothing plays
		pulsarPlay(galeria);
		pulsarPlay(galeria);
		// Two presses inside the 250 ms delay cancel the start, so 500 ms later no player should
		// be playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(suena());

		// back while a file plays: the time loop ends with the released player
		pulsarPlay(galeria);
		// 250 ms is just the start delay, after which the player reports playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertTrue(suena());
		Pruebas.pulsar(galeria, "BACK");
		assertFalse(suena());
		// The icon still turns back to play once the loop ends, with the screen already finishing.
		Pruebas.esperar(() -> imagen(galeria.lstFiles.getChildAt(0), R.id.btnPlayItemGallery) == R.drawable.mini_play);
	}

	/** A screen destroyed while a file plays, as on rotation, stops it. */
	@Test
	public void destroyStopsPlayback() throws Exception {
		Pruebas.escribirWav(new File(GalleryFileActivity.BASE + "CAVE_20261217_101500.wav"), new short[100]);
		// The controller is kept so the lifecycle can be driven past setup.
		ActivityController<GalleryFileActivity> pantalla = Robolectric.buildActivity(GalleryFileActivity.class).setup();
		pulsarPlay(pantalla.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertTrue(suena());
		// Runs the callbacks in the order a rotation does before a new instance is created.
		pantalla.pause().stop().destroy();
		assertFalse(suena());
	}

	/** A long press offers the three uses; each stores one flag and sets that default. */
	@Test
	public void setsToneAsRingtoneNotificationAlarm() throws Exception {
		GalleryFileActivity galeria = abrir("BEE_20261217_101500.wav");
		// Parallel arrays: entry i of banderas is the column set by menu option i, and entry i of
		// tipos is the default that option changes.
		String[] banderas = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
		int[] tipos = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		ShadowContentResolver resolver = shadowOf(galeria.getContentResolver());
		for (int opcion = 0; opcion < 3; opcion++) {
			galeria.lstFiles.getChildAt(0).performLongClick();
			// Options 0, 1 and 2 pick ringtone, notification and alarm, matching the array order.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(opcion);
			shadowOf(Looper.getMainLooper()).idle();

			// Each choice adds one insert, so the insert at index opcion belongs to this pass of
			// the loop.
			ContentValues fila = resolver.getInsertStatements().get(opcion).getContentValues();
			assertEquals(GalleryFileActivity.BASE + "BEE_20261217_101500.wav", fila.getAsString(MediaStore.MediaColumns.DATA));
			// Exactly the flag of the chosen use is true; the other two are false.
			for (int b = 0; b < 3; b++) assertEquals(b == opcion, fila.getAsBoolean(banderas[b]));
			// The expected default is the insert URI followed by an id that counts 1, 2, 3 with
			// each insert made through this resolver.
			assertEquals(resolver.getInsertStatements().get(opcion).getUri() + "/" + (opcion + 1),
					RingtoneManager.getActualDefaultRingtoneUri(galeria, tipos[opcion]).toString());
		}
	}
}
