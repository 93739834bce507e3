/*
 * Registers with Robolectric's ShadowAudioTrack to collect every byte array written to a track. It
 * also decodes marks and spaces into bits by their run lengths and polls until a frame arrives.
 */
package com.midavan.robovation.icontroller;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Captures what the app writes to its AudioTrack and reads the marks and spaces back.
 */
public final class Pcm implements ShadowAudioTrack.OnAudioDataWrittenListener {
    /**
     * Copy-on-write because another thread adds chunks while the test thread reads them.
     */
    public final List<byte[]> chunks = new CopyOnWriteArrayList<>();

    public Pcm() {
        ShadowAudioTrack.addAudioDataListener(this);
    }

    public void close() {
        ShadowAudioTrack.removeAudioDataListener(this);
    }

    @Override
    public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
        chunks.add(data);
    }

    /**
     * Lengths in samples of the marks (signal) or of the spaces (silence), in order.
     */
    public static List<Integer> runs(byte[] pcm, boolean marks) {
        List<Integer> runs = new ArrayList<>();
        int n = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            // A sample counts as silence only when both bytes are zero; marks alternate ±32767, so
            // every mark sample is non-zero. A mark of 3, a space of 2 and a mark of 4 give [3,
            // 4].
            if ((pcm[i] != 0 || pcm[i + 1] != 0) == marks) {
                n++;
            } else if (n > 0) {
                runs.add(n);
                n = 0;
            }
        }
        if (n > 0) runs.add(n);
        return runs;
    }

    /**
     * Bytes, MSB first, from runs from..from + bits: a run longer than split is a 1 when longIsOne.
     */
    public static int[] bytes(List<Integer> runs, int from, int bits, int split, boolean longIsOne) {
        // 33 bits need 5 bytes; the unused low bits of the last stay 0.
        int[] data = new int[(bits + 7) / 8];
        for (int i = 0; i < bits; i++) {
            if ((runs.get(from + i) > split) == longIsOne) data[i / 8] |= 0x80 >> (i % 8);
        }
        return data;
    }

    /**
     * The first chunk from index from on with at least minMarks marks, waiting up to 3 s.
     */
    public byte[] next(int from, int minMarks) throws InterruptedException {
        // Polls every 10 ms, 300 times, about 3 s, rescanning from index from each time.
        for (int wait = 0; wait < 300; wait++) {
            for (int i = from; i < chunks.size(); i++) {
                if (runs(chunks.get(i), true).size() >= minMarks) return chunks.get(i);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no frame with " + minMarks + " marks");
    }
}
