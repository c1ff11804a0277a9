/*
 * Stand-in for the FMOD Ex C API (a proprietary audio engine that no registry here serves): only
 * the calls that src/main/jni/main.cpp makes, implemented in fmodex.c and built as libfmodex.so.
 * It plays 8 or 16-bit PCM WAV files on channels at their frequency (a negative one plays
 * backwards), mixes to 44100 Hz mono and writes what the channels play to a WAV file with
 * FMOD_OUTPUTTYPE_WAVWRITER_NRT, one block per FMOD_System_Update while a channel plays; with
 * any other output nothing sounds and channels advance by elapsed time. DSPs keep their type and
 * parameters but change no sample. It is not thread-safe: its caller serialises the calls.
 */
#ifndef FMOD_STANDIN_H
#define FMOD_STANDIN_H

#ifdef __cplusplus
extern "C" {
#endif

typedef struct FMOD_SYSTEM FMOD_SYSTEM;
typedef struct FMOD_SOUND FMOD_SOUND;
typedef struct FMOD_CHANNEL FMOD_CHANNEL;
typedef struct FMOD_DSP FMOD_DSP;
typedef struct FMOD_DSPCONNECTION FMOD_DSPCONNECTION;
typedef struct FMOD_CREATESOUNDEXINFO FMOD_CREATESOUNDEXINFO;

typedef int FMOD_BOOL;
typedef unsigned int FMOD_MODE;
typedef unsigned int FMOD_INITFLAGS;
typedef unsigned int FMOD_TIMEUNIT;

typedef enum {
	FMOD_OK,
	FMOD_ERR_INVALID_PARAM,
	FMOD_ERR_INVALID_HANDLE,
	FMOD_ERR_FILE_NOTFOUND,
	FMOD_ERR_FORMAT,
	FMOD_ERR_MEMORY,
	FMOD_ERR_CHANNEL_ALLOC,
	FMOD_ERR_OUTPUT_INIT
} FMOD_RESULT;

#define FMOD_DEFAULT     0x00000000
#define FMOD_LOOP_OFF    0x00000001
#define FMOD_SOFTWARE    0x00000040
#define FMOD_INIT_NORMAL 0x00000000
#define FMOD_TIMEUNIT_MS  0x00000001
#define FMOD_TIMEUNIT_PCM 0x00000002

typedef enum {
	FMOD_OUTPUTTYPE_AUTODETECT,
	FMOD_OUTPUTTYPE_WAVWRITER_NRT
} FMOD_OUTPUTTYPE;

typedef enum {
	FMOD_CHANNEL_FREE = -1,
	FMOD_CHANNEL_REUSE = -2
} FMOD_CHANNELINDEX;

typedef enum {
	FMOD_DSP_TYPE_LOWPASS,
	FMOD_DSP_TYPE_HIGHPASS,
	FMOD_DSP_TYPE_ECHO,
	FMOD_DSP_TYPE_FLANGE,
	FMOD_DSP_TYPE_DISTORTION,
	FMOD_DSP_TYPE_PITCHSHIFT,
	FMOD_DSP_TYPE_TREMOLO
} FMOD_DSP_TYPE;

typedef enum { FMOD_DSP_LOWPASS_CUTOFF, FMOD_DSP_LOWPASS_RESONANCE } FMOD_DSP_LOWPASS;
typedef enum { FMOD_DSP_HIGHPASS_CUTOFF, FMOD_DSP_HIGHPASS_RESONANCE } FMOD_DSP_HIGHPASS;
typedef enum { FMOD_DSP_ECHO_DELAY, FMOD_DSP_ECHO_DECAYRATIO, FMOD_DSP_ECHO_DRYMIX, FMOD_DSP_ECHO_WETMIX } FMOD_DSP_ECHO;
typedef enum { FMOD_DSP_FLANGE_DRYMIX, FMOD_DSP_FLANGE_WETMIX, FMOD_DSP_FLANGE_DEPTH, FMOD_DSP_FLANGE_RATE } FMOD_DSP_FLANGE;
typedef enum { FMOD_DSP_DISTORTION_LEVEL } FMOD_DSP_DISTORTION;
typedef enum { FMOD_DSP_PITCHSHIFT_PITCH, FMOD_DSP_PITCHSHIFT_FFTSIZE } FMOD_DSP_PITCHSHIFT;
typedef enum {
	FMOD_DSP_TREMOLO_FREQUENCY, FMOD_DSP_TREMOLO_DEPTH, FMOD_DSP_TREMOLO_SHAPE,
	FMOD_DSP_TREMOLO_SKEW, FMOD_DSP_TREMOLO_DUTY
} FMOD_DSP_TREMOLO;

FMOD_RESULT FMOD_System_Create(FMOD_SYSTEM **system);
FMOD_RESULT FMOD_System_SetOutput(FMOD_SYSTEM *system, FMOD_OUTPUTTYPE output);
/* With FMOD_OUTPUTTYPE_WAVWRITER_NRT, extradriverdata is the path of the WAV file to write. */
FMOD_RESULT FMOD_System_Init(FMOD_SYSTEM *system, int maxchannels, FMOD_INITFLAGS flags, void *extradriverdata);
FMOD_RESULT FMOD_System_Update(FMOD_SYSTEM *system);
FMOD_RESULT FMOD_System_Close(FMOD_SYSTEM *system);
FMOD_RESULT FMOD_System_Release(FMOD_SYSTEM *system);
FMOD_RESULT FMOD_System_CreateSound(FMOD_SYSTEM *system, const char *name, FMOD_MODE mode,
		FMOD_CREATESOUNDEXINFO *exinfo, FMOD_SOUND **sound);
FMOD_RESULT FMOD_System_PlaySound(FMOD_SYSTEM *system, FMOD_CHANNELINDEX channelid, FMOD_SOUND *sound,
		FMOD_BOOL paused, FMOD_CHANNEL **channel);
FMOD_RESULT FMOD_System_CreateDSPByType(FMOD_SYSTEM *system, FMOD_DSP_TYPE type, FMOD_DSP **dsp);
FMOD_RESULT FMOD_System_AddDSP(FMOD_SYSTEM *system, FMOD_DSP *dsp, FMOD_DSPCONNECTION **connection);

FMOD_RESULT FMOD_Sound_GetLength(FMOD_SOUND *sound, unsigned int *length, FMOD_TIMEUNIT lengthtype);
FMOD_RESULT FMOD_Sound_Release(FMOD_SOUND *sound);

FMOD_RESULT FMOD_Channel_SetFrequency(FMOD_CHANNEL *channel, float frequency);
FMOD_RESULT FMOD_Channel_GetFrequency(FMOD_CHANNEL *channel, float *frequency);
FMOD_RESULT FMOD_Channel_SetPosition(FMOD_CHANNEL *channel, unsigned int position, FMOD_TIMEUNIT postype);
FMOD_RESULT FMOD_Channel_IsPlaying(FMOD_CHANNEL *channel, FMOD_BOOL *isplaying);
FMOD_RESULT FMOD_Channel_Stop(FMOD_CHANNEL *channel);

FMOD_RESULT FMOD_DSP_SetParameter(FMOD_DSP *dsp, int index, float value);
FMOD_RESULT FMOD_DSP_Remove(FMOD_DSP *dsp);
FMOD_RESULT FMOD_DSP_Release(FMOD_DSP *dsp);

#ifdef __cplusplus
}
#endif

#endif
