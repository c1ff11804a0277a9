/*
 * Stand-in for FMOD's Java audio device (org.fmod.FMODAudioDevice), which no registry here serves.
 * The FMOD Ex stand-in in stubs/fmodex plays to no sound card, so there is nothing to start or stop.
 */
package org.fmod;

public class FMODAudioDevice {

	public void start() {
	}

	public void stop() {
	}
}
