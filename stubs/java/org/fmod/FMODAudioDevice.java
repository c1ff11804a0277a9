/*
 * Stand-in for FMOD's Java audio device (org.fmod.FMODAudioDevice), which no registry here serves.
 * The FMOD Ex stand-in in stubs/fmodex plays to no sound card, so the device only keeps whether it
 * runs.
 */
package org.fmod;

public class FMODAudioDevice {

	private boolean running;

	public synchronized void start() {
		running = true;
	}

	public synchronized void stop() {
		running = false;
	}
}
