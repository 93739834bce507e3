/*
 * Feeds a fixed ControllerState to each coder under Robolectric and reads back the PCM its
 * AudioTrack receives through Pcm, decoding marks or spaces into bits by run length. encode()
 * takes only the first chunk written, so each check covers one frame. Two tests start the warm-up
 * and signal threads instead and compare the channel bits of the packets sent before the first
 * full frame.
 */
package com.midavan.robovation.icontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.midavan.robovation.levelcmd.LevelCommand;
import com.robot.audio.command.sound.SoundCommand;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoderTest {
    private final Pcm pcm = new Pcm();
    private final ControllerState state = new ControllerState();

    @After
    public void close() {
        // Removes the audio listener so later tests do not collect into this instance.
        pcm.close();
    }

    private List<Integer> encode(BaseController coder) {
        pcm.chunks.clear();
        coder.encode(state);
        return Pcm.runs(pcm.chunks.get(0), true);
    }

    @Test
    public void scrambledFrameCarriesStateChannelAndDelay() {
        BaseController coder = new FullVolumeCommand();
        state.throttle = 0.5f;
        state.light = 1;
        state.hasChannelA = true;

        // header, 33 bits (1: 0.77 ms, 0: 0.38 ms), closing mark
        List<Integer> marks = encode(coder);
        assertEquals(35, marks.size());
        // Index 1 skips the header; split 25 lies between 17 samples for a 0 and 34 for a 1.
        int[] data = Pcm.bytes(marks, 1, 33, 25, true);
        assertEquals(0x65, data[0]);
        assertEquals(0x04, data[1]);
        assertEquals(0x20, data[2]);
        assertEquals(0x40 | 0x20 | 0x10, data[3] & 0xF8);
        assertEquals(0x80, data[4]);
        // encode sets delayMs by channel and clears hasChannelA.
        assertEquals(132, coder.delayMs);
        assertFalse(state.hasChannelA);

        // Each row: channel ordinal, expected top bits of byte 3, expected delayMs.
        int[][] channels = {{1, 0x80, 162}, {2, 0x00, 100}};
        for (int[] c : channels) {
            state.channel = Channel.values()[c[0]];
            data = Pcm.bytes(encode(coder), 1, 33, 25, true);
            assertEquals(c[1] | 0x20, data[3] & 0xF8);
            assertEquals(c[2], coder.delayMs);
        }
    }

    @Test
    public void levelFrameHasChecksumAndLevelsWithoutClosingMark() {
        state.throttle = 0.5f;
        state.light = 1;
        state.turbo = 1;

        // header mark, then 32 bits, each a space and a mark (1: 0.3 ms, 0: 0.85 ms), no closing mark
        List<Integer> marks = encode(new LevelCommand());
        assertEquals(33, marks.size());
        // With longIsOne false the 13-sample mark of 0.3 ms reads as 1 and the 37-sample mark as
        // 0.
        assertArrayEquals(new int[] {0x3F, 0x88, 0x40, 0xCC}, Pcm.bytes(marks, 1, 32, 25, false));

        state.turbo = 0;
        state.demo = 1;
        state.throttle = 1;
        assertArrayEquals(new int[] {0x78, 0x88, 0x40, 0x9D}, Pcm.bytes(encode(new LevelCommand()), 1, 32, 25, false));
    }

    @Test
    public void soundFrameHasChecksumAndTurboSnapsTheTurn() {
        BaseController coder = new SoundCommand();
        state.throttle = 1;
        state.turnRight = 0.5f;
        state.channel = Channel.CHANNEL_B;

        // 48 bits told apart by their spaces (1: 0.66 ms, 0: 0.345 ms) after the header's space
        pcm.chunks.clear();
        coder.encode(state);
        List<Integer> spaces = Pcm.runs(pcm.chunks.get(0), false);
        assertEquals(49, spaces.size());
        // Spaces of 0.66 ms are 29 samples and of 0.345 ms 15, split at 22; index 1 skips the
        // header space.
        assertArrayEquals(new int[] {0xFE, 0x0A, 0x60, 0x5D, 0, 0}, Pcm.bytes(spaces, 1, 48, 22, true));

        state.turbo = 1;
        pcm.chunks.clear();
        coder.encode(state);
        int[] data = Pcm.bytes(Pcm.runs(pcm.chunks.get(0), false), 1, 48, 22, true);
        assertEquals(0x0D, data[1] & 0x0F);
        assertEquals(0xC0, data[2] & 0xC0);
    }

    @Test
    public void warmupSendsStartFlagSixStepsThenFrames() throws Exception {
        // the constructor's packet: the first header part at 0.6 ms, then shortened to 0.4 ms
        PacketEncoder coder = new PacketEncoder();
        coder.step();
        assertEquals(List.of(26, 18, 18, 34, 34, 14, 14, 14, 14, 34, 36, 54), Pcm.runs(pcm.chunks.get(0), true));

        pcm.chunks.clear();
        state.throttle = 1;
        WarmupThread thread = new WarmupThread(coder, state);
        thread.start();
        // Waits for the first chunk with at least 35 marks, the first full frame, then stops the
        // thread.
        byte[] frame = pcm.next(0, 35);
        thread.running = false;
        thread.join();

        // start flag (1,1), three steps, (1,0), three steps, then the frames
        int[] channelBits = {3, 3, 3, 3, 2, 2, 2, 2};
        for (int i = 0; i < channelBits.length; i++) {
            List<Integer> marks = Pcm.runs(pcm.chunks.get(i), true);
            assertEquals(18, (int) marks.get(0));
            // Marks 3 and 4 hold the channel bits, read into the top two bits of one byte.
            assertEquals(channelBits[i], Pcm.bytes(marks, 3, 2, 25, true)[0] >> 6);
        }
        // The frame must follow the eight packets directly.
        assertSame(frame, pcm.chunks.get(channelBits.length));
        assertEquals(100, Pcm.bytes(Pcm.runs(frame, true), 1, 33, 25, true)[0] >> 1);
    }

    @Test
    public void signalThreadStartsWithThePatternsPulses() throws Exception {
        // after the prepare pulse (1,1): patterns 1, 2, 3 with boot-up, then none without it
        int[][] channelBits = {{3, 3, 3, 3, 3, 2, 2, 2, 2}, {3, 3, 3, 3, 3, 1, 1, 1, 1},
                {3, 3, 2, 2, 2, 2, 1, 1, 1, 1, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3}};
        for (int p = 0; p < channelBits.length; p++) {
            BaseController coder = new FullVolumeCommand();
            // Static settings, set before each thread starts.
            BaseController.pattern = p + 1;
            BaseController.bootupEnabled = p < 3;
            pcm.chunks.clear();

            SignalThread thread = new SignalThread(coder, state);
            thread.start();
            // Runs until the first full frame; the packets before it are then checked.
            pcm.next(0, 35);
            thread.stopSignal();
            thread.join();

            for (int i = 0; i < channelBits[p].length; i++) {
                List<Integer> marks = Pcm.runs(pcm.chunks.get(i), true);
                assertEquals(3, marks.size());
                assertEquals(channelBits[p][i], Pcm.bytes(marks, 1, 2, 25, true)[0] >> 6);
            }
            // The chunk right after the pulses must be a full frame.
            assertEquals(35, Pcm.runs(pcm.chunks.get(channelBits[p].length), true).size());
        }
    }
}
