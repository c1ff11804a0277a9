/*
 * Wraps a native audio engine reached through JNI; the constructor loads the native libraries,
 * creates the FMOD audio device and starts it. applyEffects turns a list index into one preset.
 * Each preset is a fixed sequence of native calls that set pitch, filters, echo and similar stages
 * on the sound. estado is changed only by startEffects and the two stop methods, and callers check
 * it with getEstado before ending the engine.
 */
package com.valdalin.free;

import org.fmod.FMODAudioDevice;

public class Effects {
	public enum Estado {START, STOP};	
	private Estado estado;
	
	/*
	 * FMOD Android Device
	 */
	private FMODAudioDevice mFMODAudioDevice;
		
	/**
	 * System.loadLibrary ignores a library already loaded, so building a second instance does not
	 * load them twice.
	 */
	public Effects(){	
		//Recursos fmod
		System.loadLibrary("fmodex");
		System.loadLibrary("main");
		
		mFMODAudioDevice = new FMODAudioDevice();
		startEffects();
	}
	
	/////////////////////////////////////////////////////////
	/////////////////LLAMADAS AL C++/////////////////////////
	////////////////////////////////////////////////////////
	public native void cBegin();
	public native void cUpdate();
	public native void cRemoveEffects();
		
	//Reverse Audio
	public native void cReverseAudio();
		
	//Chorus
	private native void cApplyChorus (float mix, float depth, float rate);
	
	//Oscillator
	private native void cApplyOscillator(int type, float rate); 
		
	//High-Pass Filter
	private native void cApplyHighPass (int cutoff, float resonance);
	
	//Low-Pass Filter
	private native void cApplyLowPass (int cutoff, float resonance);
	
	//Echo
	private native void cApplyEcho(int delay, float feedback, float wetLevel, float dryLevel);
		
	//Flange
	private native void cApplyFlange(float mix, float rate);
	
	//Distortion
	private native void cApplyDistortion(float level);
	
	//Tremolo
	private native void cApplyTremolo(float frequency, float depth, float shape, float skew, float duty);
	
	//Reeverb
	private native void cApplyReeverb(float roomSize, float damp, float width, float level);
	
	//Pitch
	private native void cApplyPitch(float pitch, int fftSize);
	
	//Change Frequency
	private native void cChangeFrequency(float freq);
	
	//Play and Stop
	public native void cPlaySound();
	public native void cStop();
	/**
	 * TaskPlay in EditActivity polls this to detect the end of playback.
	 */
	public native boolean cIsPlayingSound();
	
	//End
	public native void cEnd();
	public native void cEndSave();
	
	//Play saved Sound
	public native void cInitSave();
	public native void cPlaySave();
	public native boolean cIsPlayingSave();	
	//////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	//////////FUNCIONES EFECTOS LLAMADAS POR JAVA/////////////////////
	///////////////////////////////////////////////////////////////
	public void applyEffects(int type){

		// Indices follow the order of names in EditActivity's list. -1 removes all effects, and
		// any other value outside -1 to 18 does nothing.
		switch(type){
			case -1: cRemoveEffects(); break;
			case 0: effectReverse(); break;
			case 1: effectHelium(); break;
			case 2: effectHexafluoride(); break;
			case 3: effectCave(); break;
			case 4: effectRobot(); break;
			case 5: effectAlien(); break;
			case 6: effectMonster(); break;
			case 7: effectSmurf(); break;
			case 8: effectOldRadio(); break;
			case 9: effectOnlyVocals(); break;
			case 10: effectDrunk(); break;
			case 11: effectMinion();break; 
			case 12: effectExorcism(); break;
			case 13: effectBee(); break;
			case 14: effectKid(); break;
			case 15: effectChurch(); break;
			case 16: effectFan(); break;
			case 17: effectUnderwater(); break;
			case 18: effectWalkieTalkie(); break;
			default: break;
		}
	}		
		
	/**
	 * Reverse does not clear the chain first; for this index and the other presets that skip
	 * cRemoveEffects, EditActivity clears the chain itself before applying.
	 */
	public void effectReverse() {
		cReverseAudio();
	}
	
	/**
	 * Most presets begin with cRemoveEffects so that they replace the previous chain instead of
	 * stacking on it.
	 */
	public void effectHelium(){
		cRemoveEffects();
		cApplyPitch(2.0f, 2048);
	}
	
	public void effectHexafluoride(){
		cRemoveEffects();
		cApplyPitch(0.7f, 2048);
	}
	
	public void effectKid(){
		cRemoveEffects();
		//Aplicar *"Pitch"Optimo*
		cApplyPitch(1.9f, 2048);		
	}
	
	/**
	 * Drunk, bee and minion add pitch and a frequency change to whatever chain is already present,
	 * without clearing it.
	 */
	public void effectDrunk(){
		cApplyPitch(2.0f, 2048);
		cChangeFrequency(17640);
	}
	
	public void effectBee(){
		//Aplicar *"Pitch"muy alto*
		cApplyPitch(2.0f, 2048);
		cChangeFrequency( 77175);
	}
	
	public void effectMinion() {
		//Aplicar *"Pitch"Medio*********
		cApplyPitch(1f, 2048);
		cChangeFrequency( 77175);
	}
	
	/**
	 * A high-pass then low-pass pair keeps one band, followed by distortion. The band is 500 to
	 * 2000 here, 300 to 1500 for old radio and 300 to 3000 for church, each with its own
	 * distortion level.
	 */
	public void effectWalkieTalkie() {
		cRemoveEffects();
		cApplyHighPass(500, 7f);
		cApplyLowPass(2000, 7f);
		cApplyDistortion(0.1f);
	}
	
	public void effectCave() {
		cRemoveEffects();
		cApplyEcho(200, 0.4f, 1.0f, 0.5f);
	}
	
	public void effectRobot() {
		cRemoveEffects();
		cApplyTremolo(15, 0.7f, 1, 0, 1);
		cApplyPitch(0.8f, 1024);
		//Aplicar *"Flange"Optimo*
		cApplyFlange(0.6f, 0.1f);
	}
	
	public void effectAlien() {
		cRemoveEffects();
		cApplyPitch(1.7f, 1024);
		cApplyEcho(65, 0.6f, 1f, 1f);
	}
	
	public void effectMonster() {
		cRemoveEffects();
		cApplyPitch(0.55f, 2048);
	}
	
	public void effectSmurf() {
		cRemoveEffects();
		//Aplicar *"Pitch"Optimo*
		cApplyPitch(1.3f, 512);
		cApplyTremolo(20, 0.3f, 1, 1, 0);
	}
	
	public void effectOldRadio() {
		cRemoveEffects();
		cApplyHighPass(300, 7f);
		cApplyLowPass(1500, 7f);
		cApplyDistortion(0.8f);
	}
	
	public void effectUnderwater() {
		cRemoveEffects();
		cApplyHighPass(100, 7f);
		cApplyLowPass(500, 7f);
	}
	
	public void effectFan() {
		cRemoveEffects();
		cApplyTremolo(20, 0.8f, 1, 0, 1);
		cApplyDistortion(0.3f);
	} 
	
	/**
	 * Starts from cReverseAudio instead of cRemoveEffects, so reversal and a low pitch are
	 * combined.
	 */
	public void effectExorcism() {
		cReverseAudio();
		//Aplicar *"Pitch"Optimo*
		cApplyPitch(0.65f, 2048);
	}
	
	public void effectOnlyVocals() {
		cRemoveEffects();
		cApplyHighPass(460, 6f);
	}
	
	public void effectChurch() {
		cRemoveEffects();
		//Aplicar *"Pitch"Optimo*
		cApplyPitch(1.0f, 2048);		
		cApplyEcho(60, 0.5f, 1, 0.5f);
		cApplyHighPass(300, 7f);
		cApplyLowPass(3000, 7f);
		cApplyDistortion(0.2f);
	}
	

	//////////////////////////////////////////////////////////	
	/////////////////////////ESTADOS//////////////////////////
	//////////////////////////////////////////////////////////
	public void startEffects(){
		// The audio device is started before cBegin. stopEffects does the reverse, ending the
		// native side before stopping the device.
		mFMODAudioDevice.start();
		cBegin();
		estado = Estado.START;
	}
	
	/**
	 * Removes effects before cEnd, unlike stopEffectsSave; EditActivity uses this one when
	 * leaving.
	 */
	public void stopEffects(){
		cRemoveEffects();
		cEnd();
		mFMODAudioDevice.stop();
		estado = Estado.STOP;		
	}
	
	/**
	 * Same shutdown as stopEffects but without the cRemoveEffects call before cEnd.
	 */
	public void stopEffectsSave(){
		cEnd();
		mFMODAudioDevice.stop();
		estado = Estado.STOP;		
	}
	
	/////////////////////////////////////////////////////
	////////////////GETS/////////////////////////////////
	/////////////////////////////////////////////////////
	public Estado getEstado(){
		return estado;
	}

}
