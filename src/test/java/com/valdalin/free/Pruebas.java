package com.valdalin.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Host set-up shared by the tests: one external storage folder for the whole run (GalleryFileActivity
 * keeps its path in a static field), emptied before each test, and MediaPlayer durations.
 */
final class Pruebas {

	static final int DURACION = 75500;
	static final File EXTERNO;

	static {
		try {
			EXTERNO = Files.createTempDirectory("externo").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void preparar() {
		borrar(new File(EXTERNO, "VoiceChanger2"));
		ShadowEnvironment.setExternalStorageDirectory(EXTERNO.toPath());
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(DURACION, 0));
	}

	static File temp(String nombre) {
		return new File(EXTERNO, "VoiceChanger2/Temp/" + nombre);
	}

	static void escribirWav(File f, short[] muestras) throws IOException {
		f.getParentFile().mkdirs();
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * muestras.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 2 * muestras.length).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(2 * muestras.length);
		for (short m : muestras) b.putShort(m);
		Files.write(f.toPath(), b.array());
	}

	/** The samples of a 16-bit mono PCM WAV whose header sizes must match the file. */
	static short[] leerWav(File f) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertTrue(b.getInt(4) == b.capacity() - 8 && b.getInt(40) == b.capacity() - 44);
		assertTrue(b.getShort(20) == 1 && b.getShort(22) == 1 && b.getShort(34) == 16);
		short[] muestras = new short[(b.capacity() - 44) / 2];
		b.position(44);
		b.asShortBuffer().get(muestras);
		return muestras;
	}

	static short[] rampa(int n, int paso) {
		short[] m = new short[n];
		for (int i = 0; i < n; i++) m[i] = (short) (i * paso);
		return m;
	}

	/** Taps the button that shows this text, as its layout wires it. */
	static void pulsar(Activity pantalla, String texto) {
		ArrayList<View> vistas = new ArrayList<>();
		pantalla.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
		assertTrue(vistas.get(0).performClick());
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 1000 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condicion.getAsBoolean());
	}

	static void borrar(File f) {
		File[] hijos = f.listFiles();
		if (hijos != null) for (File h : hijos) borrar(h);
		f.delete();
	}

	private Pruebas() {
	}
}
