/*
 * Audio output thread: it begins the controller's sequence, plays a start pattern of pulses and
 * steps, then encodes the shared command every delayMs until stopSignal() clears running.
 */
package com.midavan.robovation.icontroller;

/**
 * Audio signal output.
 *
 */
public class SignalThread extends Thread {
	
	protected boolean running = true;
	
	// process control variables
	long lastTime = 0;
	
	// data source
	BaseController controller;
	ControllerState command;
	
	public SignalThread(BaseController controller, ControllerState command) {
		
		this.controller = controller;
		this.command = command;
	}
	
	public final void stopSignal() {
		running = false;
	}
	
	@Override
	public void run() {			
		controller.beginSequence();
		try {
			// Waits 300 ms after beginSequence before the first pulse.
			sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}	
		
		// bootupEnabled and pattern are static, so every controller shares them; pattern 3 pulses
		// 1,0 before steps 0-1, 0,1 before steps 2-3 and 1,1 before steps 4-5.
		if (BaseController.bootupEnabled) {
			
			// start sequence
			controller.pulse(1, 1);
			
			for (int i = 0; i < 6; i++) {
				if (i == 3) {
					if (BaseController.pattern == 1) controller.pulse(1, 0);
					else if (BaseController.pattern == 2) controller.pulse(0, 1);
				}
				if (BaseController.pattern == 3) {
					if (i < 2) controller.pulse(1, 0);						
					else if (i < 4 && i > 1) controller.pulse(0, 1);
					else if (i > 3) controller.pulse(1, 1);
				}
				controller.step();
			}
		}
		else {
			// Without boot-up, five plain steps come before control.
			for (int i = 0; i < 5; i++) {
				controller.step();
			}
		}

		while(running) {
			
			// update command
			controller.encode(command);
			// delay to stablize
			try {
				sleep(controller.delayMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}
}
