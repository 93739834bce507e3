package com.midavan.robovation.icontroller;

/**
 * Control thread with a fixed start sequence.
 *
 */
public final class WarmupThread extends Thread {
	public boolean running = true;
	
	// process control variables
	long lastTime = 0;
	
	// data source
	BaseController controller;
	ControllerState command;
	
	public WarmupThread(BaseController controller, ControllerState command) {		
		this.controller = controller;
		this.command = command;
	}
	
	/**
	 * Fixed start: 300 ms pause, start flag, six steps with one (1,0) pulse before step 3;
	 * bootupEnabled and pattern are ignored and beginSequence is never called.
	 */
	@Override
	public final void run() {
		try {
			sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}	
		
		// --- bootup ---
		// start flag
		controller.pulse(1, 1);

		// 6 frame
		for (int i = 0; i < 6; i++) {
			if (i == 3) controller.pulse(1, 0);
			controller.step();
		}
		
		// work
		while(running) {
			controller.encode(command);
			
			// delay to stablize
			try {
				// running is checked once per frame; an interrupt during the sleep also ends the
				// loop.
				sleep(controller.delayMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}
}
