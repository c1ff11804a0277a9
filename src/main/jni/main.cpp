// Motor de efectos de Effects.java sobre FMOD Ex: un sistema en tiempo real para escuchar
// Temp.wav y otro que escribe en Modificado.wav (cInitSave ... cEndSave) para guardar.
#include <jni.h>

#include <mutex>
#include <string>
#include <vector>

#include "fmod.h"

namespace {

struct Motor {
	FMOD_SYSTEM *sistema = nullptr;
	FMOD_SOUND *sonido = nullptr;
	FMOD_CHANNEL *canal = nullptr;
	std::vector<FMOD_DSP *> efectos;
};

// Las llamadas llegan del hilo principal y de las AsyncTask que sondean la reproduccion
std::mutex gCerrojo;
Motor gReal;
Motor gGuardado;
// Los efectos van al motor de guardado entre cInitSave y cEndSave, y al real el resto del tiempo
Motor *gActual = &gReal;

// <almacenamiento externo>/VoiceChanger2/Temp/<nombre>, como en las actividades
std::string rutaTemp(JNIEnv *env, const char *nombre) {
	jclass environment = env->FindClass("android/os/Environment");
	jmethodID getDir = env->GetStaticMethodID(environment, "getExternalStorageDirectory", "()Ljava/io/File;");
	jobject dir = env->CallStaticObjectMethod(environment, getDir);
	jclass file = env->GetObjectClass(dir);
	jmethodID getPath = env->GetMethodID(file, "getAbsolutePath", "()Ljava/lang/String;");
	jstring ruta = (jstring) env->CallObjectMethod(dir, getPath);
	const char *c = env->GetStringUTFChars(ruta, nullptr);
	std::string resultado = std::string(c) + "/VoiceChanger2/Temp/" + nombre;
	env->ReleaseStringUTFChars(ruta, c);
	env->DeleteLocalRef(ruta);
	env->DeleteLocalRef(file);
	env->DeleteLocalRef(dir);
	env->DeleteLocalRef(environment);
	return resultado;
}

void quitarEfectos(Motor &m) {
	for (FMOD_DSP *dsp : m.efectos) {
		FMOD_DSP_Remove(dsp);
		FMOD_DSP_Release(dsp);
	}
	m.efectos.clear();
}

void terminar(Motor &m) {
	quitarEfectos(m);
	if (m.canal) FMOD_Channel_Stop(m.canal);
	if (m.sonido) FMOD_Sound_Release(m.sonido);
	if (m.sistema) {
		FMOD_System_Close(m.sistema);
		FMOD_System_Release(m.sistema);
	}
	m = Motor();
}

// destino es el WAV que escribe el sistema, o nullptr para tiempo real
void iniciar(Motor &m, const std::string &origen, const char *destino) {
	terminar(m);
	FMOD_System_Create(&m.sistema);
	if (destino) FMOD_System_SetOutput(m.sistema, FMOD_OUTPUTTYPE_WAVWRITER_NRT);
	FMOD_System_Init(m.sistema, 32, FMOD_INIT_NORMAL, (void *) destino);
	if (FMOD_System_CreateSound(m.sistema, origen.c_str(), FMOD_SOFTWARE | FMOD_LOOP_OFF, nullptr, &m.sonido) != FMOD_OK) {
		m.sonido = nullptr;
	}
}

void reproducir(Motor &m) {
	if (m.sistema && m.sonido) FMOD_System_PlaySound(m.sistema, FMOD_CHANNEL_REUSE, m.sonido, 0, &m.canal);
}

bool sonando(Motor &m) {
	FMOD_BOOL activo = 0;
	if (m.sistema) FMOD_System_Update(m.sistema);
	if (m.canal) FMOD_Channel_IsPlaying(m.canal, &activo);
	return activo;
}

// Crea un DSP del tipo dado con sus parametros y lo añade a la salida del motor actual
void aplicar(FMOD_DSP_TYPE tipo, std::initializer_list<std::pair<int, float>> parametros) {
	Motor &m = *gActual;
	FMOD_DSP *dsp = nullptr;
	if (!m.sistema || FMOD_System_CreateDSPByType(m.sistema, tipo, &dsp) != FMOD_OK) return;
	for (const auto &p : parametros) FMOD_DSP_SetParameter(dsp, p.first, p.second);
	FMOD_System_AddDSP(m.sistema, dsp, nullptr);
	m.efectos.push_back(dsp);
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cBegin(JNIEnv *env, jobject) {
	std::lock_guard<std::mutex> l(gCerrojo);
	iniciar(gReal, rutaTemp(env, "Temp.wav"), nullptr);
	gActual = &gReal;
}

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cRemoveEffects(JNIEnv *, jobject) {
	std::lock_guard<std::mutex> l(gCerrojo);
	quitarEfectos(*gActual);
}

// El canal suena hacia atras desde el final
JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cReverseAudio(JNIEnv *, jobject) {
	std::lock_guard<std::mutex> l(gCerrojo);
	Motor &m = *gActual;
	float frecuencia;
	unsigned int longitud;
	if (!m.canal || !m.sonido || FMOD_Channel_GetFrequency(m.canal, &frecuencia) != FMOD_OK) return;
	FMOD_Channel_SetFrequency(m.canal, -frecuencia);
	FMOD_Sound_GetLength(m.sonido, &longitud, FMOD_TIMEUNIT_PCM);
	if (longitud > 0) FMOD_Channel_SetPosition(m.canal, longitud - 1, FMOD_TIMEUNIT_PCM);
}

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cApplyPitch(JNIEnv *, jobject, jfloat pitch, jint fftSize) {
	std::lock_guard<std::mutex> l(gCerrojo);
	aplicar(FMOD_DSP_TYPE_PITCHSHIFT, {{FMOD_DSP_PITCHSHIFT_PITCH, pitch}, {FMOD_DSP_PITCHSHIFT_FFTSIZE, (float) fftSize}});
}

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cChangeFrequency(JNIEnv *, jobject, jfloat freq) {
	std::lock_guard<std::mutex> l(gCerrojo);
	if (gActual->canal) FMOD_Channel_SetFrequency(gActual->canal, freq);
}

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cApplyHighPass(JNIEnv *, jobject, jint cutoff, jfloat resonance) {
	std::lock_guard<std::mutex> l(gCerrojo);
	aplicar(FMOD_DSP_TYPE_HIGHPASS, {{FMOD_DSP_HIGHPASS_CUTOFF, (float) cutoff}, {FMOD_DSP_HIGHPASS_RESONANCE, resonance}});
}

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cApplyLowPass(JNIEnv *, jobject, jint cutoff, jfloat resonance) {
	std::lock_guard<std::mutex> l(gCerrojo);
	aplicar(FMOD_DSP_TYPE_LOWPASS, {{FMOD_DSP_LOWPASS_CUTOFF, (float) cutoff}, {FMOD_DSP_LOWPASS_RESONANCE, resonance}});
}

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cApplyDistortion(JNIEnv *, jobject, jfloat level) {
	std::lock_guard<std::mutex> l(gCerrojo);
	aplicar(FMOD_DSP_TYPE_DISTORTION, {{FMOD_DSP_DISTORTION_LEVEL, level}});
}

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cApplyEcho(JNIEnv *, jobject, jint delay, jfloat feedback,
		jfloat wetLevel, jfloat dryLevel) {
	std::lock_guard<std::mutex> l(gCerrojo);
	aplicar(FMOD_DSP_TYPE_ECHO, {{FMOD_DSP_ECHO_DELAY, (float) delay}, {FMOD_DSP_ECHO_DECAYRATIO, feedback},
			{FMOD_DSP_ECHO_WETMIX, wetLevel}, {FMOD_DSP_ECHO_DRYMIX, dryLevel}});
}

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cApplyTremolo(JNIEnv *, jobject, jfloat frequency, jfloat depth,
		jfloat shape, jfloat skew, jfloat duty) {
	std::lock_guard<std::mutex> l(gCerrojo);
	aplicar(FMOD_DSP_TYPE_TREMOLO, {{FMOD_DSP_TREMOLO_FREQUENCY, frequency}, {FMOD_DSP_TREMOLO_DEPTH, depth},
			{FMOD_DSP_TREMOLO_SHAPE, shape}, {FMOD_DSP_TREMOLO_SKEW, skew}, {FMOD_DSP_TREMOLO_DUTY, duty}});
}

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cApplyFlange(JNIEnv *, jobject, jfloat mix, jfloat rate) {
	std::lock_guard<std::mutex> l(gCerrojo);
	aplicar(FMOD_DSP_TYPE_FLANGE, {{FMOD_DSP_FLANGE_WETMIX, mix}, {FMOD_DSP_FLANGE_RATE, rate}});
}

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cPlaySound(JNIEnv *, jobject) {
	std::lock_guard<std::mutex> l(gCerrojo);
	reproducir(gReal);
}

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cStop(JNIEnv *, jobject) {
	std::lock_guard<std::mutex> l(gCerrojo);
	if (gReal.canal) FMOD_Channel_Stop(gReal.canal);
}

JNIEXPORT jboolean JNICALL Java_com_valdalin_free_Effects_cIsPlayingSound(JNIEnv *, jobject) {
	std::lock_guard<std::mutex> l(gCerrojo);
	return sonando(gReal);
}

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cEnd(JNIEnv *, jobject) {
	std::lock_guard<std::mutex> l(gCerrojo);
	terminar(gReal);
}

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cInitSave(JNIEnv *env, jobject) {
	std::lock_guard<std::mutex> l(gCerrojo);
	iniciar(gGuardado, rutaTemp(env, "Temp.wav"), rutaTemp(env, "Modificado.wav").c_str());
	gActual = &gGuardado;
}

JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cPlaySave(JNIEnv *, jobject) {
	std::lock_guard<std::mutex> l(gCerrojo);
	reproducir(gGuardado);
}

// Cada sondeo escribe un bloque mas en Modificado.wav
JNIEXPORT jboolean JNICALL Java_com_valdalin_free_Effects_cIsPlayingSave(JNIEnv *, jobject) {
	std::lock_guard<std::mutex> l(gCerrojo);
	return sonando(gGuardado);
}

// Al cerrar el sistema el WAV queda completo
JNIEXPORT void JNICALL Java_com_valdalin_free_Effects_cEndSave(JNIEnv *, jobject) {
	std::lock_guard<std::mutex> l(gCerrojo);
	terminar(gGuardado);
	gActual = &gReal;
}

}  // extern "C"
