/*
 * Sends a seven-bit boot-up frame and reverses seven-bit detector answers.
 */
package com.midavan.robovation.icontroller;

import com.midavan.robovation.framecmd.ScrambledCommand;

/**
 * Scrambled frame control with a boot-up code that the transmitter answers.
 *
 */
public class V9Controller extends ScrambledCommand {
	
	// 7-bit boot-up code
	static final int BOOTUP_CODE = 0x6B;
	
	/**
	 * Begins the sequence and sends the boot-up code as a 7-bit frame, MSB first.
	 */
	public final void beginBootup() {
		beginSequence();
		// The shift puts the seven bits where sendFrame reads first.
		sendFrame(new int[] {BOOTUP_CODE << 1}, 7);
	}
	
	public final int readCode() {
		return BOOTUP_CODE;
	}
	
	/**
	 * The transmitter answers MSB first and the detector fills from bit 0, so the 7 bits turn
	 * around.
	 */
	public static int codeOf(int bits) {
		// Keeps only the low seven input bits, reversed: 1 becomes 64.
		return Integer.reverse(bits) >>> 25;
	}
}
