/*
 * Robolectric tests for the control screens' audio handshake: answer installs a fake microphone
 * that replays a synthesized reply code, and start builds a screen, reports a plugged headset and
 * touches it. The frames captured by pcm are then counted by bootCommands and polled by waitFor
 * while the screen's signalThread runs in the background. The fields pcm, reads and screen are
 * shared by every helper, and start always calls leave first, so only one screen's thread is
 * producing frames at a time.
 */
package com.midavan.robovation.icontroller.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.midavan.robovation.icontroller.Pcm;
import com.midavan.robovation.icontroller.V9Controller;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HandshakeTest {
    /**
     * Its chunks are read by bootCommands and its next method is used by the RF test; the After
     * method closes it.
     */
    private final Pcm pcm = new Pcm();
    /**
     * Counts every fake microphone read, so a test can tell whether the screen opened the
     * microphone at all.
     */
    private final AtomicInteger reads = new AtomicInteger();
    /**
     * Kept across calls so leave can tear down the previous screen before start builds another.
     */
    private ActivityController<? extends iCon> screen;

    @After
    public void close() throws InterruptedException {
        // The screen is left before pcm is closed, so its signal thread has been waited on first.
        leave();
        pcm.close();
    }

    private void leave() throws InterruptedException {
        if (screen != null) {
            // Lifecycle order pause, stop, destroy; the join then waits up to 3000 ms so a
            // stopping thread does not add frames counted by the next start or test.
            screen.pause().stop().destroy();
            if (screen.get().signalThread != null) screen.get().signalThread.join(3000);
        }
    }

    /**
     * The microphone hears the transmitter answer code, MSB first: pulses (valleys when sign is
     * -1) whose edges lie 2500 samples apart for a 1 and 1500 for a 0.
     */
    private void answer(int code, int sign) {
        // Every read copies from index 0 of this buffer, so a read of at most 44100 samples always
        // begins with the pulse train.
        short[] signal = new short[44100];
        // Seven data bits plus a final pulse for bit -1 that closes the last gap. For 0x15 the
        // gaps run 1500, 1500, 2500, 1500, 2500, 1500, 2500, putting pulses at 1000, 2500, 4000,
        // 6500, 8000, 10500, 12000 and 14500.
        for (int bit = 6, at = 1000; bit >= -1; bit--) {
            // Each pulse is 20 samples of +20000 or -20000, well inside the short range.
            for (int i = 0; i < 20; i++) signal[at + i] = (short) (sign * 20000);
            if (bit >= 0) at += (code >> bit & 1) == 1 ? 2500 : 1500;
        }
        // The provider is static, so it affects every AudioRecord created after this call.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                System.arraycopy(signal, 0, buffer, offset, size);
                return size;
            }
        });
    }

    private iCon start(Class<? extends iCon> type) throws InterruptedException {
        leave();
        // setup drives the activity through create, start and resume.
        screen = Robolectric.buildActivity(type).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Idling the main looper delivers the headset broadcast before the touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // A single ACTION_DOWN at x 10, y 400, with no matching up event.
        screen.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        return screen.get();
    }

    /**
     * Total milliseconds of vibration requested; the tests expect 100 for the V9 screen and 300
     * for the RF screen.
     */
    private static long vibration() {
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds();
    }

    /**
     * bootCommand frames sent so far: header, a 1, closing mark.
     */
    private int bootCommands() {
        // Scans all chunks captured so far; a chunk counts only if its runs are exactly 60, 34,
        // 26.
        return (int) pcm.chunks.stream().filter(c -> Pcm.runs(c, true).equals(List.of(60, 34, 26))).count();
    }

    /**
     * Polls every 20 ms because the frames come from another thread; returns false if the count is
     * not reached within millis.
     */
    private boolean waitFor(int bootCommands, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            if (bootCommands() >= bootCommands) return true;
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void v9HearsTheAnswerOnEitherSideThenKeepsSendingBootCommand() throws Exception {
        // The answer is built from readCode, so it matches the code this controller reads.
        int code = new V9Controller().readCode();
        // Both signs are tried: pulses first, then valleys. The second start replaces the first
        // screen.
        for (int sign : new int[] {1, -1}) {
            answer(code, sign);
            iCon screen = start(iConV9.class);
            assertEquals(100, vibration());

            // 25 bootCommand frames follow the boot-up, then the control loop goes on sending it
            assertTrue(waitFor(30, 3000));
            // A positive read count shows the microphone was used, and a live thread shows the
            // control loop continues.
            assertTrue(reads.get() > 0 && screen.signalThread.isAlive());
        }
    }

    @Test
    public void v9WithoutTheRightAnswerEndsAfterFiveSteps() throws Exception {
        // The test expects 0x15 not to be accepted as the answer.
        answer(0x15, 1);
        iCon screen = start(iConV9.class);
        // Waits up to 10 s for the thread to end on its own; exactly 25 frames means nothing was
        // sent past the boot-up.
        screen.signalThread.join(10000);

        assertFalse(screen.signalThread.isAlive());
        assertEquals(25, bootCommands());
    }

    /**
     * A microphone that cannot be opened, e.g. without the permission.
     */
    @Implements(AudioRecord.class)
    public static class UninitializedRecorder {
        @Implementation
        protected int getState() {
            return AudioRecord.STATE_UNINITIALIZED;
        }
    }

    @Test
    @Config(shadows = UninitializedRecorder.class)
    public void v9GoesOnWithoutTheMicrophoneWhenTheRecorderFails() throws Exception {
        // The test passes only if frames keep coming and the thread stays alive despite the failed
        // recorder.
        iCon screen = start(iConV9.class);
        assertTrue(waitFor(30, 3000));
        assertTrue(screen.signalThread.isAlive());
    }

    @Test
    public void listedModelSkipsTheMicrophoneUntilAKidzStar() throws Exception {
        answer(0x15, 1);
        // With this model the screen must send frames without a single microphone read, even
        // though an answer is installed.
        ShadowBuild.setModel("Nexus 7");
        start(iConV9.class);
        assertTrue(waitFor(30, 3000));
        assertEquals(0, reads.get());

        ShadowBuild.setModel("KidzStar");
        start(iConV9.class);
        // A fixed wait, after which any read at all is enough.
        Thread.sleep(1500);
        assertTrue(reads.get() > 0);
    }

    @Test
    public void rfControllerSendsEncodedFramesOncePrimed() throws Exception {
        // Built without the headset broadcast, so the touch only produces the toast.
        screen = Robolectric.buildActivity(iConRF.class).setup();
        screen.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        assertEquals("Please plug in RF Controller!!", ShadowToast.getTextOfLatestToast());

        answer(new V9Controller().readCode(), 1);
        start(iConRF.class);
        assertEquals(300, vibration());
        // Once plugged and answered, the first 35 chunks yield 35 runs.
        assertEquals(35, Pcm.runs(pcm.next(0, 35), true).size());
    }
}
