/*
 * Extends iConV9 with a different plug-in prompt and an RfController encoder. Its signal thread is
 * a BootupSignalWorker, started after a 300 ms vibration.
 */
package com.midavan.robovation.icontroller.screen;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import com.midavan.robovation.icontroller.BootupSignalWorker;
import com.midavan.robovation.icontroller.RfController;

public class iConRF extends iConV9 {
    public iConRF() {
        plugInMessage = "Please plug in RF Controller!!";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the V9Controller set by super.onCreate, and startSignalThread relies on this
        // when it casts encoder to RfController.
        encoder = new RfController();
    }

    @Override
    protected final void startSignalThread() {
        ((Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);

        signalThread = new BootupSignalWorker((RfController) encoder, state);
        signalThread.start();
    }
}
