/*
 * Stand-in for FMOD Ex (a proprietary audio engine that no registry here serves), built as
 * libfmodex.so: the calls declared in fmod.h, whose top says what it does and does not do.
 */
#include "fmod.h"

#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MEZCLA 44100      /* output rate, Hz */
#define BLOQUE 1024       /* frames written per update in WAV-writer mode */
#define MAX_CANALES 32
#define MAX_PARAMS 8

struct FMOD_SOUND {
	short *datos;         /* mono 16-bit samples */
	unsigned int frames;
	int frecuencia;
};

struct FMOD_CHANNEL {
	FMOD_SOUND *sonido;
	int activo;
	float frecuencia;     /* source frames per second; negative plays backwards */
	int64_t pos;          /* position in 1/MEZCLA source frames */
	double t;             /* last time it advanced, real-time output only */
};

struct FMOD_DSP {
	FMOD_SYSTEM *sistema; /* set while added to a system */
	FMOD_DSP *siguiente;
	FMOD_DSP_TYPE tipo;
	float params[MAX_PARAMS];
};

struct FMOD_SYSTEM {
	FMOD_OUTPUTTYPE salida;
	int iniciado;
	int maxcanales;
	FMOD_CHANNEL canales[MAX_CANALES];
	FMOD_DSP *dsps;
	FILE *wav;
	unsigned int bytes;
};

static double ahora(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

static unsigned int le32(const unsigned char *p) {
	return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned int) p[3] << 24);
}

static void escribir32(FILE *f, unsigned int v) {
	unsigned char b[4] = { v & 0xff, (v >> 8) & 0xff, (v >> 16) & 0xff, v >> 24 };
	fwrite(b, 1, 4, f);
}

static void escribir16(FILE *f, unsigned int v) {
	unsigned char b[2] = { v & 0xff, (v >> 8) & 0xff };
	fwrite(b, 1, 2, f);
}

/* 16-bit mono PCM header at the start of the file, with the sizes written so far */
static void cabecera(FMOD_SYSTEM *s) {
	fseek(s->wav, 0, SEEK_SET);
	fwrite("RIFF", 1, 4, s->wav);
	escribir32(s->wav, 36 + s->bytes);
	fwrite("WAVEfmt ", 1, 8, s->wav);
	escribir32(s->wav, 16);
	escribir16(s->wav, 1);
	escribir16(s->wav, 1);
	escribir32(s->wav, MEZCLA);
	escribir32(s->wav, MEZCLA * 2);
	escribir16(s->wav, 2);
	escribir16(s->wav, 16);
	fwrite("data", 1, 4, s->wav);
	escribir32(s->wav, s->bytes);
	fseek(s->wav, 0, SEEK_END);
}

/* floor of a position in 1/MEZCLA units, i.e. the source frame it stands on */
static int64_t frame(int64_t pos) {
	return pos >= 0 ? pos / MEZCLA : -((-pos + MEZCLA - 1) / MEZCLA);
}

static void comprobarFin(FMOD_CHANNEL *c) {
	int64_t f = frame(c->pos);
	if (f < 0 || f >= (int64_t) c->sonido->frames) c->activo = 0;
}

FMOD_RESULT FMOD_System_Create(FMOD_SYSTEM **system) {
	if (!system) return FMOD_ERR_INVALID_PARAM;
	*system = calloc(1, sizeof(FMOD_SYSTEM));
	return *system ? FMOD_OK : FMOD_ERR_MEMORY;
}

FMOD_RESULT FMOD_System_SetOutput(FMOD_SYSTEM *system, FMOD_OUTPUTTYPE output) {
	if (!system || system->iniciado) return FMOD_ERR_INVALID_PARAM;
	system->salida = output;
	return FMOD_OK;
}

FMOD_RESULT FMOD_System_Init(FMOD_SYSTEM *system, int maxchannels, FMOD_INITFLAGS flags, void *extradriverdata) {
	(void) flags;
	if (!system || system->iniciado || maxchannels < 1) return FMOD_ERR_INVALID_PARAM;
	if (system->salida == FMOD_OUTPUTTYPE_WAVWRITER_NRT) {
		system->wav = fopen(extradriverdata ? (const char *) extradriverdata : "fmodoutput.wav", "wb");
		if (!system->wav) return FMOD_ERR_OUTPUT_INIT;
		cabecera(system);
	}
	system->maxcanales = maxchannels < MAX_CANALES ? maxchannels : MAX_CANALES;
	system->iniciado = 1;
	return FMOD_OK;
}

FMOD_RESULT FMOD_System_Update(FMOD_SYSTEM *system) {
	int i, n;
	if (!system || !system->iniciado) return FMOD_ERR_INVALID_HANDLE;
	if (system->salida != FMOD_OUTPUTTYPE_WAVWRITER_NRT) {
		double t = ahora();
		for (i = 0; i < system->maxcanales; i++) {
			FMOD_CHANNEL *c = &system->canales[i];
			if (!c->activo) continue;
			c->pos += (int64_t) llround((t - c->t) * c->frecuencia * MEZCLA);
			c->t = t;
			comprobarFin(c);
		}
		return FMOD_OK;
	}
	/* One block of the mix, cut short where the last channel ends */
	for (n = 0; n < BLOQUE; n++) {
		int sonando = 0;
		long muestra = 0;
		for (i = 0; i < system->maxcanales; i++) {
			FMOD_CHANNEL *c = &system->canales[i];
			if (!c->activo) continue;
			sonando = 1;
			muestra += c->sonido->datos[frame(c->pos)];
			c->pos += (int64_t) llroundf(c->frecuencia);
			comprobarFin(c);
		}
		if (!sonando) break;
		if (muestra > 32767) muestra = 32767;
		if (muestra < -32768) muestra = -32768;
		escribir16(system->wav, (unsigned int) (muestra & 0xffff));
		system->bytes += 2;
	}
	return FMOD_OK;
}

FMOD_RESULT FMOD_System_Close(FMOD_SYSTEM *system) {
	if (!system) return FMOD_ERR_INVALID_HANDLE;
	memset(system->canales, 0, sizeof(system->canales));
	while (system->dsps) FMOD_DSP_Remove(system->dsps);
	if (system->wav) {
		cabecera(system);
		fclose(system->wav);
		system->wav = NULL;
	}
	system->iniciado = 0;
	return FMOD_OK;
}

FMOD_RESULT FMOD_System_Release(FMOD_SYSTEM *system) {
	if (!system) return FMOD_ERR_INVALID_HANDLE;
	FMOD_System_Close(system);
	free(system);
	return FMOD_OK;
}

/* Reads an 8 or 16-bit PCM WAV file into mono 16-bit samples */
FMOD_RESULT FMOD_System_CreateSound(FMOD_SYSTEM *system, const char *name, FMOD_MODE mode,
		FMOD_CREATESOUNDEXINFO *exinfo, FMOD_SOUND **sound) {
	FILE *f;
	long tam;
	unsigned char *b;
	unsigned int p = 12, canales = 0, bits = 0, frecuencia = 0, ini = 0, len = 0, i, k;
	FMOD_SOUND *s;
	(void) mode; (void) exinfo;
	if (!system || !name || !sound) return FMOD_ERR_INVALID_PARAM;
	f = fopen(name, "rb");
	if (!f) return FMOD_ERR_FILE_NOTFOUND;
	fseek(f, 0, SEEK_END);
	tam = ftell(f);
	fseek(f, 0, SEEK_SET);
	b = malloc(tam > 0 ? tam : 1);
	if (!b || fread(b, 1, tam, f) != (size_t) tam) {
		free(b);
		fclose(f);
		return FMOD_ERR_FORMAT;
	}
	fclose(f);
	if (tam < 12 || memcmp(b, "RIFF", 4) || memcmp(b + 8, "WAVE", 4)) {
		free(b);
		return FMOD_ERR_FORMAT;
	}
	while (p + 8 <= (unsigned long) tam) {
		unsigned int t = le32(b + p + 4);
		if (!memcmp(b + p, "fmt ", 4) && t >= 16 && p + 24 <= (unsigned long) tam) {
			if (b[p + 8] != 1 || b[p + 9] != 0) break;
			canales = b[p + 10] | (b[p + 11] << 8);
			frecuencia = le32(b + p + 12);
			bits = b[p + 22] | (b[p + 23] << 8);
		} else if (!memcmp(b + p, "data", 4)) {
			ini = p + 8;
			len = t < tam - ini ? t : tam - ini;
			break;
		}
		p += 8 + t + (t & 1);
	}
	if (!canales || !frecuencia || (bits != 8 && bits != 16) || !ini) {
		free(b);
		return FMOD_ERR_FORMAT;
	}
	s = calloc(1, sizeof(FMOD_SOUND));
	if (!s) {
		free(b);
		return FMOD_ERR_MEMORY;
	}
	s->frecuencia = frecuencia;
	s->frames = len / (canales * bits / 8);
	s->datos = malloc(sizeof(short) * (s->frames ? s->frames : 1));
	for (i = 0; i < s->frames; i++) {
		long suma = 0;
		for (k = 0; k < canales; k++) {
			const unsigned char *m = b + ini + (i * canales + k) * (bits / 8);
			suma += bits == 16 ? (short) (m[0] | (m[1] << 8)) : (m[0] - 128) << 8;
		}
		s->datos[i] = (short) (suma / (long) canales);
	}
	free(b);
	*sound = s;
	return FMOD_OK;
}

FMOD_RESULT FMOD_System_PlaySound(FMOD_SYSTEM *system, FMOD_CHANNELINDEX channelid, FMOD_SOUND *sound,
		FMOD_BOOL paused, FMOD_CHANNEL **channel) {
	FMOD_CHANNEL *c = NULL;
	int i;
	(void) paused;
	if (!system || !system->iniciado || !sound || !channel) return FMOD_ERR_INVALID_PARAM;
	if (channelid == FMOD_CHANNEL_REUSE && *channel >= system->canales
			&& *channel < system->canales + system->maxcanales) {
		c = *channel;
	}
	for (i = 0; !c && i < system->maxcanales; i++) {
		if (!system->canales[i].activo) c = &system->canales[i];
	}
	if (!c) return FMOD_ERR_CHANNEL_ALLOC;
	c->sonido = sound;
	c->frecuencia = (float) sound->frecuencia;
	c->pos = 0;
	c->t = ahora();
	c->activo = 1;
	comprobarFin(c);
	*channel = c;
	return FMOD_OK;
}

FMOD_RESULT FMOD_System_CreateDSPByType(FMOD_SYSTEM *system, FMOD_DSP_TYPE type, FMOD_DSP **dsp) {
	if (!system || !dsp) return FMOD_ERR_INVALID_PARAM;
	*dsp = calloc(1, sizeof(FMOD_DSP));
	if (!*dsp) return FMOD_ERR_MEMORY;
	(*dsp)->tipo = type;
	return FMOD_OK;
}

FMOD_RESULT FMOD_System_AddDSP(FMOD_SYSTEM *system, FMOD_DSP *dsp, FMOD_DSPCONNECTION **connection) {
	if (!system || !dsp || dsp->sistema) return FMOD_ERR_INVALID_PARAM;
	dsp->sistema = system;
	dsp->siguiente = system->dsps;
	system->dsps = dsp;
	if (connection) *connection = NULL;
	return FMOD_OK;
}

FMOD_RESULT FMOD_Sound_GetLength(FMOD_SOUND *sound, unsigned int *length, FMOD_TIMEUNIT lengthtype) {
	if (!sound || !length) return FMOD_ERR_INVALID_PARAM;
	if (lengthtype == FMOD_TIMEUNIT_PCM) *length = sound->frames;
	else if (lengthtype == FMOD_TIMEUNIT_MS) *length = (unsigned int) ((uint64_t) sound->frames * 1000 / sound->frecuencia);
	else return FMOD_ERR_INVALID_PARAM;
	return FMOD_OK;
}

/* The caller stops the channels that play it first, as it closes its system */
FMOD_RESULT FMOD_Sound_Release(FMOD_SOUND *sound) {
	if (!sound) return FMOD_ERR_INVALID_HANDLE;
	free(sound->datos);
	free(sound);
	return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_SetFrequency(FMOD_CHANNEL *channel, float frequency) {
	if (!channel || !channel->activo) return FMOD_ERR_INVALID_HANDLE;
	channel->frecuencia = frequency;
	return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_GetFrequency(FMOD_CHANNEL *channel, float *frequency) {
	if (!channel || !channel->activo || !frequency) return FMOD_ERR_INVALID_HANDLE;
	*frequency = channel->frecuencia;
	return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_SetPosition(FMOD_CHANNEL *channel, unsigned int position, FMOD_TIMEUNIT postype) {
	if (!channel || !channel->activo) return FMOD_ERR_INVALID_HANDLE;
	if (postype == FMOD_TIMEUNIT_MS) position = (unsigned int) ((uint64_t) position * channel->sonido->frecuencia / 1000);
	else if (postype != FMOD_TIMEUNIT_PCM) return FMOD_ERR_INVALID_PARAM;
	if (position >= channel->sonido->frames) return FMOD_ERR_INVALID_PARAM;
	channel->pos = (int64_t) position * MEZCLA;
	channel->t = ahora();
	return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_IsPlaying(FMOD_CHANNEL *channel, FMOD_BOOL *isplaying) {
	if (!channel || !isplaying) return FMOD_ERR_INVALID_PARAM;
	*isplaying = channel->activo;
	return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_Stop(FMOD_CHANNEL *channel) {
	if (!channel) return FMOD_ERR_INVALID_HANDLE;
	channel->activo = 0;
	return FMOD_OK;
}

FMOD_RESULT FMOD_DSP_SetParameter(FMOD_DSP *dsp, int index, float value) {
	if (!dsp || index < 0 || index >= MAX_PARAMS) return FMOD_ERR_INVALID_PARAM;
	dsp->params[index] = value;
	return FMOD_OK;
}

FMOD_RESULT FMOD_DSP_Remove(FMOD_DSP *dsp) {
	FMOD_DSP **p;
	if (!dsp) return FMOD_ERR_INVALID_HANDLE;
	if (!dsp->sistema) return FMOD_OK;
	for (p = &dsp->sistema->dsps; *p; p = &(*p)->siguiente) {
		if (*p == dsp) {
			*p = dsp->siguiente;
			break;
		}
	}
	dsp->sistema = NULL;
	dsp->siguiente = NULL;
	return FMOD_OK;
}

FMOD_RESULT FMOD_DSP_Release(FMOD_DSP *dsp) {
	if (!dsp) return FMOD_ERR_INVALID_HANDLE;
	FMOD_DSP_Remove(dsp);
	free(dsp);
	return FMOD_OK;
}
