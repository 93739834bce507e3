/*
 * Drives each control screen through Robolectric. It opens the screen, broadcasts a headset state,
 * dispatches touches at offsets from the stick centres and clicks views. It then checks
 * ControllerState, the views shown and the frames captured by Pcm. throttle() decodes frames per
 * model, and replay and landing are awaited by idling the main looper while the timed threads run.
 */
package com.midavan.robovation.icontroller.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.midavan.robovation.icontroller.Pcm;
import com.midavan.robovation.icontroller.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ControlScreenTest {
    private final Pcm pcm = new Pcm();
    private ActivityController<? extends iCon> screen;

    @After
    public void close() {
        // Leaving first pauses the screen, which stops the output, before the listener is removed.
        leave();
        pcm.close();
    }

    private void leave() {
        if (screen != null) screen.pause().stop().destroy();
    }

    /**
     * Leaves the screen opened before, if any, and opens this one.
     */
    private iCon open(Class<? extends iCon> type, boolean plugged) {
        leave();
        // setup() runs the lifecycle up to resume; the headset broadcast follows, once the
        // receiver is registered.
        screen = Robolectric.buildActivity(type).setup();
        headset(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
        return screen.get();
    }

    private static void headset(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper delivers the broadcast and any posted work before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Touches the throttle stick at offset (dx, dy) from its centre, or the other stick.
     */
    private static void touch(iCon screen, int action, boolean knob, int dx, int dy, long time) {
        View pad = (View) screen.knobView.getParent();
        // The knob is placed largeSize / 2 from the left edge; the other stick is placed as far
        // from the right edge, so it falls in the right half.
        int x = knob ? screen.largeSize / 2 + dx : pad.getWidth() - screen.largeSize / 2 + dx;
        int y = pad.getHeight() - screen.largeSize / 2 + dy;
        // Down time 0 and no meta state; only the event time varies, which recording reads.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /**
     * A frame encoded after this call.
     */
    private byte[] nextFrame() throws InterruptedException {
        // The first frame found may have been encoded before the caller's change, so the one after
        // it is returned.
        pcm.next(pcm.chunks.size(), 30);
        return pcm.next(pcm.chunks.size(), 30);
    }

    private static int throttle(iCon screen, byte[] frame) {
        // Each model puts throttle elsewhere: UWL in the low seven bits of a byte where a short
        // mark is 1, FlyGod in the top six bits of a space-coded byte, the rest in the top seven
        // bits.
        if (screen instanceof iConUWL) return Pcm.bytes(Pcm.runs(frame, true), 1, 8, 25, false)[0] & 0x7F;
        if (screen instanceof iConFlyGod) return Pcm.bytes(Pcm.runs(frame, false), 1, 8, 22, true)[0] >> 2;
        return Pcm.bytes(Pcm.runs(frame, true), 1, 8, 25, true)[0] >> 1;
    }

    private static boolean shown(iCon screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The one-element array carries the flag out; it polls up to 300 times at 10 ms, idling the
     * looper so replay or land steps run, until neither playing nor landing is set.
     */
    private static void waitFor(iCon screen, boolean[] flag) throws InterruptedException {
        for (int i = 0; i < 300 && flag[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            flag[0] = screen.state.playing || screen.state.landing;
        }
    }

    @Test
    public void touchFliesEachModel() throws Exception {
        // Each row: screen class and the throttle value its frame carries at full throttle.
        Object[][] models = {{iConUPR.class, 100}, {iConUWL.class, 120}, {iConFlyGod.class, 63}, {iConUPRv4.class, 100}};
        for (Object[] model : models) {
            iCon screen = open((Class<? extends iCon>) model[0], true);
            // dy -travel is the top of the knob's travel, throttle 1.
            touch(screen, MotionEvent.ACTION_DOWN, true, 0, -screen.mediumSize / 2, 0);
            assertTrue(screen.state.transmitting);
            assertEquals(model[1], throttle(screen, nextFrame()));
        }
    }

    @Test
    public void withoutHeadsetTouchShowsPlugInMessage() throws Exception {
        iCon screen = open(iConUPR.class, false);
        touch(screen, MotionEvent.ACTION_DOWN, true, 0, 0, 0);
        // Gives any thread time to write before asserting nothing was written.
        Thread.sleep(500);

        assertEquals("Please plug in the headset!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.state.transmitting);
        assertEquals(0, pcm.chunks.size());
    }

    @Test
    public void sticksStayWithinTheirTravel() {
        iCon screen = open(iConUWL.class, true);
        // -1000 in both directions clamps to full left and full top, so the throttle is 1 and
        // UWL's turn reaches 1.
        touch(screen, MotionEvent.ACTION_DOWN, true, -1000, -1000, 0);
        touch(screen, MotionEvent.ACTION_MOVE, false, 0, 1000, 0);
        assertEquals(1, screen.state.throttle, 0);
        assertEquals(1, screen.state.turnLeft, 0);
        assertEquals(1, screen.state.backward, 0);

        // a lifted finger leaves the throttle where it lifts; sideways springs back
        touch(screen, MotionEvent.ACTION_UP, true, -1000, 1000, 0);
        // The lift point clamps to the bottom, throttle 0, and dx is forced to 0.
        assertEquals(0, screen.state.throttle, 0);
        assertEquals(0, screen.state.turnLeft, 0);

        // UPR turns at 0.3 of the sideways travel
        screen = open(iConUPR.class, true);
        touch(screen, MotionEvent.ACTION_DOWN, true, -1000, 0, 0);
        assertEquals(0.3f, screen.state.turnLeft, 0.001f);
        assertEquals(0.5f, screen.state.throttle, 0.001f);
    }

    @Test
    public void togglesAndChannelReachTheFrames() throws Exception {
        iCon screen = open(iConUWL.class, true);
        touch(screen, MotionEvent.ACTION_DOWN, true, 0, 0, 0);
        int[][] toggles = {{R.id.light, R.id.light_}, {R.id.btn2, R.id.btn2_}, {R.id.btn3, R.id.btn3_}};
        for (int[] toggle : toggles) {
            screen.findViewById(toggle[0]).performClick();
            assertTrue(shown(screen, toggle[1]) && !shown(screen, toggle[0]));
        }
        // Masks the bits that the three toggles set in byte 3, where a short mark is 1.
        assertEquals(0xD0, Pcm.bytes(Pcm.runs(nextFrame(), true), 1, 32, 25, false)[3] & 0xD0);
        for (int[] toggle : toggles) {
            screen.findViewById(toggle[1]).performClick();
            assertTrue(shown(screen, toggle[0]) && !shown(screen, toggle[1]));
        }
        assertEquals(0, Pcm.bytes(Pcm.runs(nextFrame(), true), 1, 32, 25, false)[3] & 0xD0);

        screen = open(iConUPR.class, true);
        touch(screen, MotionEvent.ACTION_DOWN, true, 0, 0, 0);
        // Starting from the first channel, each click moves one on and wraps.
        String[] names = {"B", "C", "A"};
        int[] bits = {0x80, 0x00, 0x40};
        for (int i = 0; i < names.length; i++) {
            screen.findViewById(R.id.cindx).performClick();
            assertEquals(names[i], ((TextView) screen.findViewById(R.id.cindx)).getText().toString());
            assertEquals(bits[i], Pcm.bytes(Pcm.runs(nextFrame(), true), 1, 33, 25, true)[3] & 0xC0);
        }
    }

    @Test
    public void recordedFlightReplaysIntoTheSticks() throws Exception {
        iCon screen = open(iConUPR.class, true);
        int travel = screen.mediumSize / 2;
        screen.findViewById(R.id.rec_off).performClick();
        assertTrue(shown(screen, R.id.rec_on));
        // Event times 1000 to 1300 ms give 100 ms steps; the first delay counts from the rec_off
        // click.
        touch(screen, MotionEvent.ACTION_DOWN, true, 0, 0, 1000);
        touch(screen, MotionEvent.ACTION_MOVE, true, 0, -travel, 1100);
        touch(screen, MotionEvent.ACTION_MOVE, true, 0, -travel / 2, 1200);
        touch(screen, MotionEvent.ACTION_UP, true, 0, -travel / 2, 1300);
        screen.findViewById(R.id.rec_on).performClick();
        assertTrue(shown(screen, R.id.rec_off));
        // Four touch events, four samples.
        assertEquals(4, screen.pathData.spareList.size());

        // Moves the knob to the bottom so the replay has to raise the throttle.
        touch(screen, MotionEvent.ACTION_DOWN, true, 0, travel, 1400);
        assertEquals(0, screen.state.throttle, 0);
        screen.findViewById(R.id.recplay_off).performClick();
        assertTrue(screen.state.playing && shown(screen, R.id.recplay_on));
        waitFor(screen, new boolean[] {true});

        // The last replayed y is -travel / 2: throttle (travel + travel / 2) / (2 * travel) =
        // 0.75.
        assertEquals(0.75f, screen.state.throttle, 0.01f);
        assertTrue(screen.state.playStopped && shown(screen, R.id.recplay_off) && !shown(screen, R.id.recplay_on));
        assertEquals(75, throttle(screen, nextFrame()));

        // rec_stop ends a replay
        screen.findViewById(R.id.recplay_off).performClick();
        screen.findViewById(R.id.rec_stop).performClick();
        assertFalse(screen.state.playing);
        assertTrue(shown(screen, R.id.recplay_off) && !shown(screen, R.id.recplay_on));
    }

    @Test
    public void landBringsTheThrottleToZero() throws Exception {
        iCon screen = open(iConUPR.class, true);
        // Starts at full throttle so the landing covers the whole travel.
        touch(screen, MotionEvent.ACTION_DOWN, true, 0, -screen.mediumSize / 2, 0);
        screen.findViewById(R.id.land_off).performClick();
        assertTrue(screen.state.landing && shown(screen, R.id.land_on) && !shown(screen, R.id.land_off));
        waitFor(screen, new boolean[] {true});

        assertEquals(0, screen.state.throttle, 0);
        assertTrue(screen.state.landStopped && shown(screen, R.id.land_off) && !shown(screen, R.id.land_on));
        assertEquals(0, throttle(screen, nextFrame()));
    }

    @Test
    public void unplugStopsTheOutputAndBluetoothIsLogged() throws Exception {
        iCon screen = open(iConUPR.class, true);
        assertTrue(screen.state.headsetPlugged);
        touch(screen, MotionEvent.ACTION_DOWN, true, 0, 0, 0);
        nextFrame();

        // no state extra counts as unplugged
        headset(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("name", "h"));
        // Unplugging must also stop output, and the signal thread must end within a second.
        assertFalse(screen.state.headsetPlugged || screen.state.transmitting);
        screen.signalThread.join(1000);
        assertFalse(screen.signalThread.isAlive());

        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.Major.AUDIO_VIDEO)));
        // A connected audio and video Bluetooth device must produce two log lines under the tag.
        headset(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertEquals(2, ShadowLog.getLogsForTag("Bingo").size());
    }

    @Test
    public void infoAndBack() throws Exception {
        iCon screen = open(iConFlyGod.class, true);
        touch(screen, MotionEvent.ACTION_DOWN, true, 0, 0, 0);
        nextFrame();

        screen.findViewById(R.id.info).performClick();
        // The short class name is relative to the app package.
        assertEquals(".screen.HelpUPR", shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName());
        screen.findViewById(R.id.back).performClick();
        // back must finish the screen as well as stop the output.
        assertTrue(screen.isFinishing());
        assertFalse(screen.state.transmitting);
    }
}
