/*
 * Scrambled-frame controller whose prepare() pulses 1, 1 where its parent pulses 1, 0.
 */
package com.midavan.robovation.icontroller;

import com.midavan.robovation.framecmd.ScrambledCommand;

/**
 * Scrambled frame command control
 *
 */
public final class FullVolumeCommand extends ScrambledCommand {
	
	@Override
	protected final void prepare() {
		pulse(1, 1);
	}
}
