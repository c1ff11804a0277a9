package com.valdalin.free;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class GalleryFileActivityTest {

	@Before
	public void setUp() {
		Pruebas.preparar();
	}

	private GalleryFileActivity abrir(String... archivos) throws Exception {
		for (String a : archivos) Pruebas.escribirWav(new File(GalleryFileActivity.BASE + a), new short[100]);
		return Robolectric.buildActivity(GalleryFileActivity.class).setup().get();
	}

	private static String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	private static int imagen(View fila, int id) {
		return shadowOf(((ImageView) fila.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Job 10: with no saved file, the single "Files not found" row; back opens the effects list. */
	@Test
	public void emptyFolderShowsFilesNotFoundAndGoesBack() throws Exception {
		GalleryFileActivity galeria = abrir();
		assertEquals(1, galeria.lstFiles.getAdapter().getCount());
		assertEquals("Files not found", texto(galeria.lstFiles.getChildAt(0), R.id.txtItemGallery));
		Pruebas.pulsar(galeria, "BACK");
		assertEquals(EditActivity.class.getName(), shadowOf(galeria).getNextStartedActivity().getComponent().getClassName());
		assertTrue(galeria.isFinishing());
	}

	/** Job 10: rows show effect icon, MM:SS.mmm duration and date; a file plays with its running time. */
	@Test
	public void listsAndPlaysFiles() throws Exception {
		GalleryFileActivity galeria = abrir("ROBOT_20261217_101500.wav", "OLD-RADIO_20261217_101600.wav");
		View fila = galeria.lstFiles.getChildAt(0);
		assertEquals(new HashSet<>(Arrays.asList(R.drawable.efecto_robot, R.drawable.efecto_oldradio)), new HashSet<>(Arrays.asList(
				imagen(fila, R.id.imgTipoSoundGallery), imagen(galeria.lstFiles.getChildAt(1), R.id.imgTipoSoundGallery))));
		assertEquals("01:15.500", texto(fila, R.id.txtItemGallery));
		assertTrue(texto(fila, R.id.txtSubItemGallery).matches("\\d\\d:\\d\\d \\d\\d/\\d\\d/\\d\\d"));

		fila.findViewById(R.id.btnPlayItemGallery).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61250));
		Pruebas.esperar(() -> texto(galeria.lstFiles.getChildAt(0), R.id.txtItemGallery).matches("01:0\\d\\.\\d{3}"));
		assertEquals(R.drawable.mini_pause, imagen(galeria.lstFiles.getChildAt(0), R.id.btnPlayItemGallery));

		galeria.lstFiles.getChildAt(0).findViewById(R.id.btnPlayItemGallery).performClick();
		Pruebas.esperar(() -> imagen(galeria.lstFiles.getChildAt(0), R.id.btnPlayItemGallery) == R.drawable.mini_play);
	}

	/** Job 11: a long press offers the three uses; each stores one flag and sets that default. */
	@Test
	public void setsToneAsRingtoneNotificationAlarm() throws Exception {
		GalleryFileActivity galeria = abrir("BEE_20261217_101500.wav");
		String[] banderas = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
		int[] tipos = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		ShadowContentResolver resolver = shadowOf(galeria.getContentResolver());
		for (int opcion = 0; opcion < 3; opcion++) {
			galeria.lstFiles.getChildAt(0).performLongClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(opcion);
			shadowOf(Looper.getMainLooper()).idle();

			ContentValues fila = resolver.getInsertStatements().get(opcion).getContentValues();
			assertEquals(GalleryFileActivity.BASE + "BEE_20261217_101500.wav", fila.getAsString(MediaStore.MediaColumns.DATA));
			for (int b = 0; b < 3; b++) assertEquals(b == opcion, fila.getAsBoolean(banderas[b]));
			assertEquals(resolver.getInsertStatements().get(opcion).getUri() + "/" + (opcion + 1),
					RingtoneManager.getActualDefaultRingtoneUri(galeria, tipos[opcion]).toString());
		}
	}
}
