/*
 * Turns touches on a two-stick pad into the ControllerState that a SignalThread encodes while
 * output runs, and drives recording, replay and landing. A touch starts the output only when the
 * headset receiver has marked the headset plugged; onPause and the back button stop it. Pointers
 * on the left half move the knob, which sets throttle and turn, and pointers on the right half set
 * forward and back; each offset is clamped to half of mediumSize. While recording, every touch
 * event appends one sample to each list in pathData. Replay and land hand lists of TimedStep
 * delays to a TimedMessageThread.
 */
package com.midavan.robovation.icontroller.screen;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.midavan.robovation.icontroller.BaseController;
import com.midavan.robovation.icontroller.Channel;
import com.midavan.robovation.icontroller.ControllerState;
import com.midavan.robovation.icontroller.PathData;
import com.midavan.robovation.icontroller.R;
import com.midavan.robovation.icontroller.SignalThread;
import com.midavan.robovation.icontroller.TimedMessageThread;
import com.midavan.robovation.icontroller.TimedStep;

import java.util.ArrayList;

/**
 * Control screen: the throttle stick (the knob) on the left half, the forward/back stick on the
 * right half, the toggles, the channel, record and replay, and land. While the headset is
 * plugged, the model's encoder sends the state as audio.
 */
public class iCon extends BasicScreen implements View.OnClickListener {
    /**
     * Twenty steps of 50 ms bring the knob down in one second through 21 positions.
     */
    private static final int LAND_STEPS = 20;
    private static final long LAND_STEP_MS = 50;

    public ControllerState state;
    protected BaseController encoder;
    protected SignalThread signalThread;
    public Handler playbackHandler;
    PathData pathData;

    View knobView;
    boolean knobVisible;
    int knobCenterX;
    int knobCenterY;
    int knobRadius;
    boolean playKnobTrack;

    protected String plugInMessage = "Please plug in the headset!";

    // px, set by the subclasses after initViews: knob, stick travel, stick area
    protected int smallSize;
    protected int mediumSize;
    protected int largeSize;
    protected float density;

    // share of the knob's sideways travel that turns the model
    protected float ratio = 1f;

    private HeadsetReceiver headsetReceiver;
    private TimedMessageThread replayThread;
    private boolean recording;
    private long lastSampleTime;
    private int knobX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        density = getResources().getDisplayMetrics().density;
        state = new ControllerState();
        pathData = new PathData();
        playbackHandler = new PlaybackHandler(this);

        // The receiver is unregistered in onDestroy; the filter also passes Bluetooth link
        // changes.
        headsetReceiver = new HeadsetReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(headsetReceiver, filter);
    }

    @Override
    protected void onPause() {
        // Stops the signal thread and the track whenever the screen leaves the foreground.
        stopOutput();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(headsetReceiver);
        super.onDestroy();
    }

    /**
     * Requires the content view main_upr.
     */
    protected void initViews() {
        int[] controls = {R.id.back, R.id.info, R.id.cindx, R.id.light, R.id.light_, R.id.btn2,
                R.id.btn2_, R.id.btn3, R.id.btn3_, R.id.rec_off, R.id.rec_on, R.id.rec_stop,
                R.id.recplay_off, R.id.land_off};
        for (int id : controls) {
            findViewById(id).setOnClickListener(this);
        }

        knobView = findViewById(R.id.knob);
        knobVisible = true;
    }

    protected void startSignalThread() {
        signalThread = new SignalThread(encoder, state);
        signalThread.start();
    }

    protected void stopSignalThread() {
        if (signalThread != null) {
            signalThread.stopSignal();
        }
    }

    public void stopOutput() {
        stopSignalThread();
        // encoder must be set by the subclass before the first pause, since this dereferences it.
        encoder.stop();
        state.transmitting = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouchEvent(event);

        // Each event adds one entry to all seven lists, so they stay the same length. Pointer 0
        // and the last pointer are kept. The delay counts from the previous event, or for the
        // first from the rec_off click, both on the uptime clock.
        if (recording) {
            int last = event.getPointerCount() - 1;
            pathData.firstXs.add((int) event.getX(0));
            pathData.firstYs.add((int) event.getY(0));
            pathData.secondXs.add((int) event.getX(last));
            pathData.secondYs.add((int) event.getY(last));
            pathData.thirdXs.add(knobX);
            pathData.thirdYs.add(knobY());
            pathData.spareList.add(new TimedStep(event.getEventTime() - lastSampleTime));
            lastSampleTime = event.getEventTime();
        }
        return true;
    }

    /**
     * Starts the output on a touch that finds it stopped, then moves the stick under each
     * pointer; a lifted pointer lets its stick's sideways or forward/back travel spring back.
     */
    public void handleTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        // Any touch while plugged starts output, not only a press; the toast appears only on a
        // press, so a drag does not repeat it.
        if (!state.transmitting) {
            if (state.headsetPlugged) {
                state.transmitting = true;
                startSignalThread();
            } else if (action == MotionEvent.ACTION_DOWN) {
                Toast.makeText(this, plugInMessage, Toast.LENGTH_SHORT).show();
            }
        }

        View pad = (View) knobView.getParent();
        // The knob centre sits largeSize / 2 from the pad's left and bottom edges; the right stick
        // uses only that height, and its x only decides which half a pointer is in.
        int travel = mediumSize / 2;
        knobRadius = smallSize / 2;
        knobCenterX = largeSize / 2;
        knobCenterY = pad.getHeight() - largeSize / 2;

        for (int i = 0; i < event.getPointerCount(); i++) {
            // ACTION_UP lifts the last pointer; ACTION_POINTER_UP lifts only the one at
            // getActionIndex().
            boolean lifted = action == MotionEvent.ACTION_UP
                    || (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex());
            int x = (int) event.getX(i);
            int y = (int) event.getY(i);

            if (x < pad.getWidth() / 2) {
                // A lifted knob passes dx 0 but keeps dy, so sideways travel springs back while
                // the throttle stays at the height where the finger lifted. The layout then
                // centres the knob view on the clamped offset, since knobY() gives back the
                // clamped dy.
                handleKnobMove(lifted ? 0 : x - knobCenterX, y - knobCenterY);
                int knobTop = knobCenterY + knobY() - knobRadius;
                knobView.layout(knobCenterX + knobX - knobRadius, knobTop,
                        knobCenterX + knobX + knobRadius, knobTop + 2 * knobRadius);
            } else {
                // Up is negative y: with travel 100, dy -50 gives forward 0.5 and backward 0; a
                // lift zeroes both.
                int dy = lifted ? 0 : clamp(y - knobCenterY);
                state.forward = dy < 0 ? -dy / (float) travel : 0;
                state.backward = dy > 0 ? dy / (float) travel : 0;
            }
        }
    }

    /**
     * The knob's offset from its centre, within the travel: up and down is the throttle (0 at
     * the bottom), sideways turns left or right.
     */
    public void handleKnobMove(int dx, int dy) {
        int travel = mediumSize / 2;
        knobX = clamp(dx);
        int y = clamp(dy);

        // Maps y from -travel (top) to travel (bottom) onto throttle 1 to 0, so y = 0 gives 0.5;
        // with ratio 0.3, full sideways travel turns at 0.3.
        state.throttle = (travel - y) / (2f * travel);
        state.turnLeft = knobX < 0 ? -knobX * ratio / travel : 0;
        state.turnRight = knobX > 0 ? knobX * ratio / travel : 0;
    }

    /**
     * An offset from a stick's centre, kept within the travel.
     */
    private int clamp(int offset) {
        // mediumSize must be set before the first touch; with travel 0 the throttle division in
        // handleKnobMove yields NaN.
        int travel = mediumSize / 2;
        return Math.max(-travel, Math.min(travel, offset));
    }

    private int knobY() {
        int travel = mediumSize / 2;
        // Inverse of the throttle mapping: throttle 0.75 with travel 100 gives -50.
        return Math.round(travel * (1 - 2 * state.throttle));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                stopOutput();
                break;
            case R.id.light:
            case R.id.light_:
                // swap returns 1 when the off view was clicked, so the flag follows the view now
                // shown.
                state.light = swap(R.id.light, R.id.light_, v.getId() == R.id.light);
                break;
            case R.id.btn2:
            case R.id.btn2_:
                state.turbo = swap(R.id.btn2, R.id.btn2_, v.getId() == R.id.btn2);
                break;
            case R.id.btn3:
            case R.id.btn3_:
                state.demo = swap(R.id.btn3, R.id.btn3_, v.getId() == R.id.btn3);
                break;
            case R.id.cindx:
                // Steps to the next channel by ordinal, wrapping after the last; the label drops
                // the first eight characters of the name, so every name needs at least that many.
                state.channel = Channel.values()[(state.channel.ordinal() + 1) % Channel.values().length];
                ((TextView) v).setText(state.channel.name().substring("CHANNEL_".length()));
                break;
            case R.id.rec_off:
                // A fresh PathData drops the previous recording.
                pathData = new PathData();
                lastSampleTime = SystemClock.uptimeMillis();
                recording = true;
                swap(R.id.rec_off, R.id.rec_on, true);
                break;
            case R.id.rec_on:
                stopRecording();
                break;
            case R.id.rec_stop:
                // rec_stop ends a recording first; only when none runs does it cancel a replay and
                // mark it stopped.
                if (recording) {
                    stopRecording();
                } else if (state.playing) {
                    replayThread.cancel();
                    state.playing = false;
                    state.playStopped = true;
                    swap(R.id.recplay_off, R.id.recplay_on, false);
                }
                break;
            case R.id.recplay_off:
                // With n samples, n - 1 of them replay.
                if (pathData.firstXs.size() > 1) {
                    pathData.pathIndex = 0;
                    playKnobTrack = false;
                    state.playing = true;
                    state.playStopped = false;
                    swap(R.id.recplay_off, R.id.recplay_on, true);
                    replayThread = new TimedMessageThread(pathData.spareList, this, 1);
                    replayThread.start();
                }
                break;
            case R.id.land_off:
                land();
                break;
        }
    }

    private void stopRecording() {
        recording = false;
        // nothing is left to replay until replay starts
        pathData.pathIndex = pathData.firstXs.size() - 1;
        swap(R.id.rec_off, R.id.rec_on, false);
    }

    /**
     * Moves the knob from where it is straight down to throttle zero.
     */
    private void land() {
        // Overwrites pathData's knob track, so a recording made before landing loses its knob
        // positions.
        int travel = mediumSize / 2;
        int fromY = knobY();
        ArrayList steps = new ArrayList();

        pathData.thirdXs.clear();
        pathData.thirdYs.clear();
        for (int i = 0; i <= LAND_STEPS; i++) {
            pathData.thirdXs.add(knobX);
            // Multiplying before dividing keeps integer precision: from -100 to 100 in 20 steps, i
            // = 10 gives -100 + 200 * 10 / 20 = 0, and i = 20 reaches travel, throttle 0.
            pathData.thirdYs.add(fromY + (travel - fromY) * i / LAND_STEPS);
            steps.add(new TimedStep(LAND_STEP_MS));
        }
        pathData.sampleCount = 0;
        playKnobTrack = true;

        state.landing = true;
        state.landStopped = false;
        swap(R.id.land_off, R.id.land_on, true);
        new TimedMessageThread(steps, this, 2).start();
    }

    /**
     * Shows the off or the on view of a control; returns its level.
     */
    private int swap(int offId, int onId, boolean on) {
        // INVISIBLE rather than GONE keeps both views' space, so the layout does not shift.
        findViewById(offId).setVisibility(on ? View.INVISIBLE : View.VISIBLE);
        findViewById(onId).setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        return on ? 1 : 0;
    }
}
