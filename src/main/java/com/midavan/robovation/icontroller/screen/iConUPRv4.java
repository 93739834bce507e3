/*
 * Uses the same setup as iConUPR, but encodes with PacketEncoder and runs a WarmupThread, built
 * from the encoder and shared state, as its signal thread. Stopping pauses for 200 ms and then
 * clears the thread's running flag instead of interrupting it.
 */
package com.midavan.robovation.icontroller.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.PacketEncoder;
import com.midavan.robovation.icontroller.R;
import com.midavan.robovation.icontroller.WarmupThread;

public class iConUPRv4 extends iCon {
    /**
     * Null until startSignalThread first runs, and each later start replaces the reference with
     * the new thread.
     */
    protected WarmupThread warmupThread;

    @Override
    protected final void startSignalThread() {
        warmupThread = new WarmupThread(encoder, state);
        warmupThread.start();
    }

    @Override
    protected final void stopSignalThread() {
        try {
            // The 200 ms pause happens on the calling thread, before the flag is cleared.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // If the sleep is interrupted, the trace is printed and the stop goes ahead without
            // the full pause.
            e.printStackTrace();
        }

        // The null check covers a stop before any start, and a thread that has already ended needs
        // no flag change.
        if ((warmupThread != null) && warmupThread.isAlive()) {
            warmupThread.running = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_upr);

        initViews();

        findViewById(R.id.btn3).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn3_).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_demo).setVisibility(View.INVISIBLE);

        findViewById(R.id.btn2).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn2_).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_turbo).setVisibility(View.INVISIBLE);

        encoder = new PacketEncoder();

        smallSize = (int) (55 * density);
        mediumSize = (int) (220 * density);
        largeSize = (int) (260 * density);

        ratio = 0.3f;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.info) {
            Intent intent = new Intent(this, HelpUPR.class);
            startActivity(intent);
        } else if (v.getId() == R.id.back) {
            finish();
        }

        super.onClick(v);
    }
}
