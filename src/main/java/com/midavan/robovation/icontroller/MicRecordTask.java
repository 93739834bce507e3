package com.midavan.robovation.icontroller;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

final class MicRecordTask implements Runnable {
	final MicDetector detector;

	MicRecordTask(MicDetector detector) {
		this.detector = detector;
	}

	@Override
	public final void run() {
		// Buffer size is in bytes: 44100 bytes hold 22050 16-bit mono samples.
		this.detector.recorder = new AudioRecord(
									MediaRecorder.AudioSource.MIC, 
									this.detector.sampleRate, 
									AudioFormat.CHANNEL_IN_MONO, 
									AudioFormat.ENCODING_PCM_16BIT, 
									this.detector.sampleRate);
		// After a 500 ms pause, a recorder that is still not initialized never will be (no
		// permission, mic busy): boot-up goes on as without the mic.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} // delay to ensure initialization
		if (this.detector.recorder.getState() != AudioRecord.STATE_INITIALIZED) {
			this.detector.recorder.release();
			this.detector.bootupDone = true;
			this.detector.detecting = false;
			return;
		}
		this.detector.recorder.startRecording();
		
		// Ends on a match, when detecting or running is cleared, or once five boot steps pass
		// without a match.
		while (this.detector.detecting && this.detector.running) {
			
			// runBootup waits on micActive before stepping.
			this.detector.micActive = ( this.detector.recorder.getState() == AudioRecord.STATE_INITIALIZED );
			if (!this.detector.micActive) continue;
			
			// boot up
			if (this.detector.matchesSignal()) {
				// success
				this.detector.bootupDone = true;
				this.detector.detecting = false;
				break;
			}
			else if(this.detector.bootupCount >= 5) {
				break;
			}
		}
		
		// Reached on every exit from the loop.
		this.detector.recorder.stop();
		this.detector.recorder.release();
	}
}
