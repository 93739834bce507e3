/*
 * Variant that hides none of the layout's controls and encodes with V9Controller. Its signal
 * thread is a MicDetector, started after a 100 ms vibration.
 */
package com.midavan.robovation.icontroller.screen;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import com.midavan.robovation.icontroller.MicDetector;
import com.midavan.robovation.icontroller.R;
import com.midavan.robovation.icontroller.V9Controller;

public class iConV9 extends iCon {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_upr);

        initViews();

        encoder = new V9Controller();

        smallSize = (int) (55 * density);
        mediumSize = (int) (220 * density);
        largeSize = (int) (260 * density);
    }

    /**
     * This method is not final, so iConRF can override it to change the thread type and the
     * vibration length.
     */
    @Override
    protected void startSignalThread() {
        ((Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);

        signalThread = new MicDetector(encoder, state);
        signalThread.start();
    }

    /**
     * Declared final so subclasses such as iConRF keep iCon's stop behaviour.
     */
    @Override
    protected final void stopSignalThread() {
        super.stopSignalThread();
    }
}
