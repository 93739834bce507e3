/*
 * Mic boot-up detector that sets the controller's delayMs to 5 and, once the inherited boot-up
 * returns, switches the run loop from boot frames to encoding commands.
 */
package com.midavan.robovation.icontroller;

/**
 * Microphone based boot-up audio signal detector.
 *
 */
public final class BootupSignalWorker extends MicDetector {
	
	public BootupSignalWorker(RfController controller, ControllerState command) {
		super(controller, command);
		
		this.controller.delayMs = 5;
	}
	
	@Override
	public final void runBootup() {
		
		super.runBootup();
		
		// active
		primed = true;
	}
}
