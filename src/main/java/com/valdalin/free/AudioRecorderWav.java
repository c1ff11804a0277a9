package com.valdalin.free;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Graba del microfono con AudioRecord (mono, PCM 16 bits) en un hilo propio y escribe un WAV.
 * Las cabeceras con los tamaños se completan en stop(); reset() lo deja listo para otra toma.
 */
public class AudioRecorderWav {

	private enum State {INITIALIZING, READY, RECORDING, STOPPED, ERROR};

	private static final String LOG_TAG = "AudioRecorderWav";
	private static final int CABECERA = 44;

	private final int mFrecuencia;
	private volatile State mEstado = State.INITIALIZING;
	private String mRuta;
	private AudioRecord mAudioRecord;
	private RandomAccessFile mFichero;
	private int mTamBuffer;
	private int mBytesDatos;
	private Thread mHilo;

	/**
	 * 8000 Hz cuando muestreoBajo es true (solo lo pide el S5830i), si no 44100 Hz.
	 */
	public static AudioRecorderWav getInstance(boolean muestreoBajo) {
		return new AudioRecorderWav(muestreoBajo ? 8000 : 44100);
	}

	private AudioRecorderWav(int frecuencia) {
		mFrecuencia = frecuencia;
	}

	public void setOutputFile(String ruta) {
		if (mEstado == State.INITIALIZING) {
			mRuta = ruta;
		}
	}

	/**
	 * Crea el AudioRecord y el fichero, con una cabecera cuyos tamaños se escriben en stop().
	 */
	public void prepare() {
		if (mEstado != State.INITIALIZING || mRuta == null) {
			mEstado = State.ERROR;
			return;
		}
		try {
			mTamBuffer = Math.max(AudioRecord.getMinBufferSize(mFrecuencia, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), mFrecuencia / 10 * 2);
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mFrecuencia,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mTamBuffer);
			mFichero = new RandomAccessFile(mRuta, "rw");
			mFichero.setLength(0);
			mBytesDatos = 0;
			escribirCabecera();
			mEstado = State.READY;
		} catch (IOException e) {
			Log.e(LOG_TAG, "No se pudo preparar " + mRuta, e);
			mEstado = State.ERROR;
		}
	}

	public void start() {
		if (mEstado != State.READY) {
			return;
		}
		mEstado = State.RECORDING;
		mAudioRecord.startRecording();
		mHilo = new Thread(new Runnable() {
			@Override
			public void run() {
				grabar();
			}
		}, LOG_TAG);
		mHilo.start();
	}

	//Lee del microfono y escribe las muestras en little-endian mientras dure la grabacion
	private void grabar() {
		short[] muestras = new short[mTamBuffer / 2];
		byte[] bytes = new byte[mTamBuffer];
		while (mEstado == State.RECORDING) {
			int leidas = mAudioRecord.read(muestras, 0, muestras.length);
			if (leidas <= 0) {
				continue;
			}
			for (int i = 0; i < leidas; i++) {
				bytes[2 * i] = (byte) muestras[i];
				bytes[2 * i + 1] = (byte) (muestras[i] >> 8);
			}
			try {
				mFichero.write(bytes, 0, 2 * leidas);
				mBytesDatos += 2 * leidas;
			} catch (IOException e) {
				Log.e(LOG_TAG, "No se pudo escribir " + mRuta, e);
				mEstado = State.ERROR;
			}
		}
	}

	/**
	 * Espera al hilo y cierra el fichero con los tamaños de la cabecera ya correctos.
	 */
	public void stop() {
		if (mEstado != State.RECORDING) {
			return;
		}
		mEstado = State.STOPPED;
		try {
			mHilo.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mAudioRecord.stop();
		try {
			escribirCabecera();
			mFichero.close();
		} catch (IOException e) {
			Log.e(LOG_TAG, "No se pudo cerrar " + mRuta, e);
			mEstado = State.ERROR;
		}
	}

	/**
	 * Libera el AudioRecord y vuelve al estado inicial, listo para setOutputFile y prepare.
	 */
	public void reset() {
		release();
		mRuta = null;
		mEstado = State.INITIALIZING;
	}

	public void release() {
		stop();
		if (mAudioRecord != null) {
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}

	//Cabecera RIFF/WAVE de 44 bytes, PCM 16 bits mono
	private void escribirCabecera() throws IOException {
		mFichero.seek(0);
		mFichero.writeBytes("RIFF");
		mFichero.writeInt(Integer.reverseBytes(36 + mBytesDatos));
		mFichero.writeBytes("WAVEfmt ");
		mFichero.writeInt(Integer.reverseBytes(16));
		mFichero.writeShort(Short.reverseBytes((short) 1));
		mFichero.writeShort(Short.reverseBytes((short) 1));
		mFichero.writeInt(Integer.reverseBytes(mFrecuencia));
		mFichero.writeInt(Integer.reverseBytes(mFrecuencia * 2));
		mFichero.writeShort(Short.reverseBytes((short) 2));
		mFichero.writeShort(Short.reverseBytes((short) 16));
		mFichero.writeBytes("data");
		mFichero.writeInt(Integer.reverseBytes(mBytesDatos));
		mFichero.seek(CABECERA + mBytesDatos);
	}
}
