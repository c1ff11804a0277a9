package com.valdalin.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

	private EditActivity edit;

	@Before
	public void setUp() throws Exception {
		Pruebas.preparar();
		Pruebas.escribirWav(Pruebas.temp("Temp.wav"), Pruebas.rampa(8820, 2));
		edit = Robolectric.buildActivity(EditActivity.class).setup().get();
	}

	private ImageView vista(int fila, int id) {
		return (ImageView) edit.lstTones.getChildAt(fila).findViewById(id);
	}

	private int imagen(int fila, int id) {
		return shadowOf(vista(fila, id).getDrawable()).getCreatedFromResId();
	}

	/** Jobs 5 and 6: a row plays its effect until the take ends, pause stops it, OK opens the options. */
	@Test
	public void previewPausesAndChoosesEffect() throws Exception {
		assertEquals(19, edit.lstTones.getAdapter().getCount());
		assertEquals("OLD-RADIO", ((TextView) edit.lstTones.getChildAt(8).findViewById(R.id.txtItem)).getText().toString());
		assertEquals(R.drawable.efecto_oldradio, imagen(8, R.id.imgTipoSound));

		vista(3, R.id.btnPlayItem).performClick();
		assertTrue(edit.mEffects.cIsPlayingSound());
		assertEquals(R.drawable.mini_pause, imagen(3, R.id.btnPlayItem));
		Pruebas.esperar(() -> imagen(3, R.id.btnPlayItem) == R.drawable.mini_play);
		assertFalse(edit.mEffects.cIsPlayingSound());

		vista(1, R.id.btnPlayItem).performClick();
		vista(0, R.id.btnPlayItem).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.mini_play, imagen(1, R.id.btnPlayItem));
		assertEquals(R.drawable.mini_pause, imagen(0, R.id.btnPlayItem));
		vista(0, R.id.btnPlayItem).performClick();
		assertFalse(edit.mEffects.cIsPlayingSound());
		assertEquals(R.drawable.mini_play, imagen(0, R.id.btnPlayItem));

		vista(4, R.id.btnOkItem).performClick();
		Intent opciones = shadowOf(edit).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), opciones.getComponent().getClassName());
		assertEquals(4, opciones.getIntExtra("posicionEfecto", -1));
		assertTrue(edit.isFinishing());
	}
}
