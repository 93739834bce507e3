/*
 * Synchronizes boot-up by listening on the microphone while stepping the controller. run() tunes
 * the edge detector per device model, then runBootup() decides whether to use the mic, starts
 * MicRecordTask on its own thread and steps the controller, cast to V9Controller, up to five
 * times. The record thread calls matchesSignal() and reports back through the volatile flags
 * micActive, detecting and bootupDone, which both threads read. Afterwards run() keeps sending
 * frames every delayMs until running is cleared.
 */
package com.midavan.robovation.icontroller;

import android.media.AudioRecord;
import android.os.Build;

/**
 * Microphone based boot-up synchronization.
 *
 */
public class MicDetector extends SignalThread {
	
	/**
	 * Samples a pulse must stay past the threshold before its trailing edge counts; run() raises
	 * it for some models.
	 */
	protected int minPeakGap = 5;
	
	// internal variables
	protected int mode = 0;
	protected int stage = 0;
	int[] frameBitsA = new int[9];
	int[] frameBitsB = new int[7];
	
	//for sample analyze
	protected int sampleOffset = 0;
	protected int sampleRate = BaseController.SAMPLE_RATE;
	int bootupCount = 0;
	/**
	 * Sized to sampleRate, which is also the length each read asks for, so one read fills at most
	 * the whole buffer.
	 */
	short[] sampleBuffer = new short[sampleRate];
	/**
	 * Threshold as a fraction of the read's extreme: a max of 10000 at 0.6 gives 6000.
	 */
	private float peakRatio = 0.6f;
	/**
	 * Until set, the loop in run() sends bootCommand instead of encoding the command.
	 */
	boolean primed = false;
	volatile boolean bootupDone = false;
	int[] bootCommand = {0xa0};
	
	volatile boolean detecting = true;
	
	volatile boolean micActive = false;
	/**
	 * Static, so a model matching neither list below keeps the value left by an earlier instance.
	 */
	static private boolean micSkipped = false;
	
	// audio recording
	AudioRecord recorder;
	Thread recordThread; 
	
	public MicDetector(BaseController controller, ControllerState command) {
		super(controller, command);		
		
	}
	
	public void runBootup() {
		// start mic recording unless the device is known to have problems with it
		if (controller.model.indexOf("SM-G906") != -1 ||
				controller.model.indexOf("SM-G900") != -1 ||
				controller.model.indexOf("Nexus 7") != -1 ||
				controller.model.indexOf("UPRdisablerec") != -1 ||
				controller.manufacturer.indexOf("Sony") != -1 ||
				controller.manufacturer.indexOf("Xiaomi") != -1 ||
				controller.manufacturer.indexOf("HTC") != -1) {
			//skip mic detection
			micSkipped = true;
		}
		else if(controller.model.indexOf("KidzStar") != -1){
			micSkipped = false;
		}
		
		
		// With the mic, starts the record task and waits in 100 ms steps until it reports the
		// recorder initialized or gives the mic up.
		if(!micSkipped){
			// The wait ends once the recorder reports initialized, or once the task clears
			// detecting after failing to initialize.
			recordThread = new Thread(new MicRecordTask(this));
			recordThread.start();
			
			// delay
			while (!micActive && detecting) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		else{
			bootupDone = true;
			detecting = false;			
		}
		
		((V9Controller) controller).beginBootup();
		
		// bootupCount reaching 5 also ends the record loop in MicRecordTask.
		for (int i = 0; i < 5; i++) {
			if (!running) break;
			
			((V9Controller) controller).step();
			bootupCount++;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if (bootupDone)
				break;
			
			// These devices count as booted after a single step.
			if(controller.model.indexOf("SM-G906") != -1 ||
					controller.model.indexOf("SM-G900") != -1 ||
					controller.model.indexOf("Nexus 7") != -1 ||
					controller.manufacturer.indexOf("Sony") != -1 ||
					controller.manufacturer.indexOf("Xiaomi") != -1 ||
					controller.manufacturer.indexOf("HTC") != -1){
				bootupDone = true;
				detecting = false;
				break;
			}
		}
		
		// Every OS version not starting with 4.0.4 gets 25 boot frames; the listed models get 200
		// more.
		if(!controller.osVersion.startsWith("4.0.4")){
			for(int i = 0; i < 25; i++){
				controller.sendFrame(bootCommand, 1);
				
			}
			//for specific phones
			if(controller.model.indexOf("GT-P3100") != -1 ||
					((controller.model.indexOf("GT-I9300") != -1 || controller.model.indexOf("SHV-E210L") != -1)
							&& !controller.osVersion.startsWith("4.1.2")) ||
					controller.model.indexOf("GT-N7100") != -1 ||
					controller.model.indexOf("HTC One X") != -1){
				
				for(int i = 0; i < 200; i++){
					controller.sendFrame(bootCommand, 1);
				}
			}
		}
		
	}
	
	/**
	 * Decodes up to seven bits from pulse spacing, scanning falling edges from above a positive
	 * threshold and rising edges from below a negative one, and reports whether the code of either
	 * bit string equals the controller's readCode(). Bits are stored lowest first.
	 */
	protected final boolean matchesSignal() {
		int previousReadB = 0;
		int valleyIndex = 0;
		int countB = 0;
		int bitsA = 0;
		int reads = 0;
		int previousReadA = 0;
		int peakIndex = 0;
		int countA = 0;
		int bitsB = 0;
		
		// ----- record and analyze -----
		while (true) {
			int samples = recorder.read(sampleBuffer, 0, sampleRate);
			// Stops on an empty or failed read or when the thread is stopped; the bits gathered so
			// far are still compared.
			if (samples <= 0 || !running) break;
			reads++;
			
			int maxPeak = 0, minPeak = 0;

			for (int i = 0; i < samples; i++) {
				if (sampleBuffer[i] > maxPeak) maxPeak = sampleBuffer[i];
				else if (sampleBuffer[i] < minPeak) minPeak = sampleBuffer[i];
			}
			
			if (maxPeak > 5000) {
				// peak mode: bits come from the distance between falling edges
				int peakValue = (int)(maxPeak * peakRatio);
				int startedPeak = peakIndex;
				peakIndex = 0;
				int first = 0;
				
				while (true) {
					if (peakIndex >= samples) {
						// At the buffer end the last reference edge is kept so the next read can
						// measure across the boundary.
						peakIndex = startedPeak;
						break;
					}
					if (sampleBuffer[peakIndex] > peakValue) {
						if (peakIndex > 0 && sampleBuffer[peakIndex - 1] <= peakValue) {
							first = peakIndex;
						}
					}
					else if (peakIndex > 0 && sampleBuffer[peakIndex - 1] > peakValue) {
						int interval = peakIndex - startedPeak;
						// Edges whose pulse is no longer than minPeakGap samples are skipped.
						if (peakIndex - first > minPeakGap) {
							if (startedPeak == 0) {
								startedPeak = peakIndex;
							}
							else {
								// A negative interval spans two reads: with a previous read of
								// 8000, a last edge at 7000 and a new edge at 1500, it becomes
								// 8000 - 7000 + 1500 = 2500, a 1 bit.
								if (interval < 0) interval = previousReadA - startedPeak + peakIndex;
								
								// Spacings over 1000 and under 2100 samples give 0, from 2100 up
								// to 3099 give 1, and anything else restarts the bit string.
								if (interval > 1000 && interval < 2100) {
									// bit 0
									bitsA = bitsA | 0x00 << countA;
									countA++;
								}
								else if (interval >= 2100 && interval < 3100) {
									// bit 1
									bitsA = bitsA | 0x01 << countA;
									countA++;
								}
								else {
									countA = 0;
									bitsA = 0;
								}
								
								// Seven bits complete a code; the outer loop then stops too.
								if (countA >= 7) break;
								startedPeak = peakIndex;
							}
						}
					}
					peakIndex++;
				}
			}
			
			if (minPeak < -5000) {
				// valley mode: bits come from the distance between rising edges
				int peakValue = (int)(minPeak * peakRatio);
				int first = 0;
				int startedPeak = valleyIndex;
				valleyIndex = 0;
				
				while (true) {
					if (valleyIndex >= samples) {
						valleyIndex = startedPeak;
						break;
					}
					if (sampleBuffer[valleyIndex] < peakValue) {
						if (valleyIndex > 0 && sampleBuffer[valleyIndex - 1] >= peakValue) {
							first = valleyIndex;
						}
					}
					else if (valleyIndex > 0 && sampleBuffer[valleyIndex - 1] < peakValue) {
						int interval = valleyIndex - startedPeak;
						if (valleyIndex - first > minPeakGap) {
							if (startedPeak == 0) {
								startedPeak = valleyIndex;
							}
							else {
								if (interval < 0) interval = previousReadB - startedPeak + valleyIndex;
								
								if (interval > 1000 && interval < 2100) {
									// bit 0
									bitsB = bitsB | 0x00 << countB;
									countB++;
								}
								else if (interval >= 2100 && interval < 3100) {
									// bit 1
									bitsB = bitsB | 0x01 << countB;
									countB++;
								}
								else {
									countB = 0; 
									bitsB = 0;
								}
								
								if (countB >= 7) break;
								startedPeak = valleyIndex;
							}
						}
					}
					valleyIndex++;
				}
			}
			
			// Reading also stops after seven reads without a full code.
			if (countB >= 7 || countA >= 7 || reads > 6) break;
			
			// Both modes keep this read's length for the boundary case above.
			previousReadA = samples;
			previousReadB = samples;
		}
		
		int codeA = V9Controller.codeOf(bitsA);
		int codeB = V9Controller.codeOf(bitsB);
		return ((V9Controller) controller).readCode() == codeA ||
			((V9Controller) controller).readCode() == codeB;
	}
	
	@Override
	public void run() {
		
		bootupCount = 0;
		
		// Model-specific peakRatio and minPeakGap; the first matching branch wins and other models
		// keep the defaults.
		if ((controller.model.indexOf("GT-P3100") != -1 ||
				(controller.model.indexOf("GT-N7000") != -1 &&
						controller.osVersion.startsWith("4.")))) {
			minPeakGap = 35;
		}
		else if (controller.model.indexOf("GT-I9505") != -1 ||
				controller.model.indexOf("GT-I9300") != -1 || 
				controller.model.indexOf("GT-N7100") != -1) {
				peakRatio = 0.2f;
				minPeakGap = 15;
		}
		else if(controller.model.indexOf("SHV-E210L") != -1){
			peakRatio = 0.5f;
			minPeakGap = 20;
		}
		else if (controller.model.indexOf("SM-G9208") != -1 ||
				controller.model.indexOf("SM-G906") != -1 ||
				controller.model.indexOf("SM-G900") != -1 || 
				(controller.model.indexOf("GT-I9100") != -1 && 
						(controller.osVersion.startsWith("4.0.4") || controller.osVersion.startsWith("4.1."))) ||
				controller.model.indexOf("GT-I9200") != -1) {
			peakRatio = 0.2f;
			minPeakGap = 35;
		}
		else if (controller.model.indexOf("MI ") != -1 ||
						controller.model.indexOf("MI2") != -1 ||
						controller.manufacturer.indexOf("Xiaomi") != -1) {
			peakRatio = 0.2f;	
			minPeakGap = 35;
		}
		
		// Blocks through the steps and boot frames before any control frames are sent.
		runBootup();
		
		// enter controlling mode
		// Without completed boot-up the thread ends here, except on the two listed Build.MODEL
		// names.
		if (bootupDone ||
				Build.MODEL.indexOf("TabZ") != -1 || 
				Build.MODEL.indexOf("rk2928sdk") != -1)
			while(running) {
				// A plain MicDetector leaves primed false and so keeps sending bootCommand; a
				// subclass can set it in runBootup.
				if (primed)
					controller.encode(command);
				else
					controller.sendFrame(bootCommand, 1);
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
