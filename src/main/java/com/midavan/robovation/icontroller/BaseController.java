/*
 * Turns timings in milliseconds into 16-bit little-endian mono PCM at 44100 Hz and streams it to
 * one AudioTrack, opened at the first write. A subclass sets the frame timings and then calls
 * init(). init() copies them to the packet timings, renders a 1 and a 0 once into code1 and code0,
 * and builds the default packet. Frames are built in frame by copying those rendered bits after a
 * header, and packets are built in sampleBuffer mark by mark. Both go through write(), which
 * passes the byte array behind each short view to the track; prepare() and encode() are left to
 * subclasses.
 */
package com.midavan.robovation.icontroller;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Audio command generator: renders frames and packets as 16-bit mono PCM at 44100 Hz and plays
 * them on one AudioTrack. A mark is full-scale signal, a space is silence.
 *
 */
public abstract class BaseController {
	
	static final int SAMPLE_RATE = 44100;
	
	// shared by all controllers
	public static boolean bootupEnabled = false;
	public static int pattern = 0;
	
	/**
	 * Sleep of the signal loop between frames; coders that don't set it keep this default.
	 */
	public int delayMs = 100;
	
	String model = Build.MODEL;
	String manufacturer = Build.MANUFACTURER;
	String osVersion = Build.VERSION.RELEASE;
	
	// frame timings in ms: header mark and space, a 1 and a 0 as mark and space, closing mark
	protected float primaryScale;
	protected float secondaryScale;
	protected float highRatio1;
	protected float lowRatio1;
	protected float highRatio0;
	protected float lowRatio0;
	protected float weight;
	
	// packet timings in ms; init() sets them from the frame timings
	protected float pulseDuration;
	protected float headerHighDuration;
	protected float headerLowDuration;
	protected float oneHighDuration;
	protected float oneLowDuration;
	protected float zeroHighDuration;
	protected float zeroLowDuration;
	
	// rendered bits: a 1 and a 0
	protected ShortBuffer code1 = pcm(SAMPLE_RATE / 10).asShortBuffer();
	/**
	 * Each holds up to 4410 samples, 100 ms, for one mark and its space together; rendering more
	 * than that throws BufferOverflowException.
	 */
	protected ShortBuffer code0 = pcm(SAMPLE_RATE / 10).asShortBuffer();
	
	/**
	 * One second of samples each; the short views write straight into these arrays, so write()
	 * sends the array itself, counting two bytes per short written.
	 */
	private final ByteBuffer packetBytes = pcm(SAMPLE_RATE);
	protected ShortBuffer sampleBuffer = packetBytes.asShortBuffer();
	
	private final ByteBuffer frameBytes = pcm(SAMPLE_RATE);
	private final ShortBuffer frame = frameBytes.asShortBuffer();
	
	private AudioTrack track;
	
	private static ByteBuffer pcm(int samples) {
		return ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
	}
	
	/**
	 * Renders a 1 and a 0 from the timings the subclass has set, then the default packet.
	 */
	protected final void init() {
		// Must run after the subclass has set the frame timings, because both the copies and the
		// rendered bits use the values as they are now; later changes to highRatio1 and the rest
		// reach sendFrame only through another init().
		pulseDuration = weight;
		headerHighDuration = primaryScale;
		headerLowDuration = secondaryScale;
		oneHighDuration = highRatio1;
		oneLowDuration = lowRatio1;
		zeroHighDuration = highRatio0;
		zeroLowDuration = lowRatio0;
		
		((Buffer) code1).clear();
		// The clear() before and flip() after leave position 0 and the limit at the samples
		// written, which is the range sendFrame's duplicate() copies; without the flip the copy
		// would start past the bit and run through unused zeros.
		sendCommand1();
		((Buffer) code1).flip();
		
		((Buffer) code0).clear();
		sendCommand0();
		((Buffer) code0).flip();
		
		initialize();
	}
	
	protected void sendCommand1() {
		writeHigh(code1, PacketPart.COMMAND1_H, toSamples(highRatio1));
		writeLow(code1, PacketPart.COMMAND1_L, toSamples(lowRatio1));
	}
	
	protected void sendCommand0() {
		writeHigh(code0, PacketPart.COMMAND0_H, toSamples(highRatio0));
		writeLow(code0, PacketPart.COMMAND0_L, toSamples(lowRatio0));
	}
	
	/**
	 * Rounds to the nearest sample: 0.77 ms is 33.96, so 34 samples, and 0.38 ms is 16.76, so 17.
	 */
	protected final int toSamples(float ms) {
		return Math.round(ms * SAMPLE_RATE / 1000f);
	}
	
	/**
	 * n samples of mark: full scale, alternating in sign.
	 */
	protected final void writeHigh(ShortBuffer buffer, PacketPart part, int n) {
		for (int i = 0; i < n; i++) {
			buffer.put(i % 2 == 0 ? Short.MAX_VALUE : -Short.MAX_VALUE);
		}
	}
	
	/**
	 * n samples of space.
	 */
	protected final void writeLow(ShortBuffer buffer, PacketPart part, int n) {
		for (int i = 0; i < n; i++) {
			buffer.put((short) 0);
		}
	}
	
	protected void initialize() {
		buildDefaultPacket();
	}
	
	protected void buildDefaultPacket() {
		buildPacket(1, 1);
	}
	
	/**
	 * The header part writes value 2, binary 10: a mark of getHighDuration, a space of
	 * getLowDuration, then getGapSamples of silence (none by default), followed by the two channel
	 * bits; any ch other than 1 goes out as a 0.
	 */
	protected void buildPacket(int ch1, int ch2) {
		((Buffer) sampleBuffer).clear();
		writePart(sampleBuffer, PacketPart.SECURITY_HEADER_H, 2);
		writeBit(sampleBuffer, ch1);
		writeBit(sampleBuffer, ch2);
	}
	
	protected float getHighDuration(PacketPart key) {
		return headerHighDuration;
	}
	
	protected float getLowDuration(PacketPart key) {
		return headerLowDuration;
	}
	
	protected int getGapSamples(PacketPart key) {
		return 0;
	}
	
	/**
	 * The bits of value from its highest set bit: a 1 as a mark, a 0 as a space, then the gap.
	 */
	protected final void writePart(ShortBuffer buffer, PacketPart part, int value) {
		writeBits(buffer, part, value, false);
	}
	
	/**
	 * As writePart with 1 and 0 swapped.
	 */
	protected final void writeInvertedPart(ShortBuffer buffer, PacketPart part, int value) {
		writeBits(buffer, part, value, true);
	}
	
	private void writeBits(ShortBuffer buffer, PacketPart part, int value, boolean inverted) {
		// Starts at the top set bit, so leading zeros are never sent; value 0 writes only the gap,
		// and a negative value sends all 32 bits because >>>= brings in no sign. Example: 5,
		// binary 101, gives mark, space, mark.
		for (int bit = Integer.highestOneBit(value); bit != 0; bit >>>= 1) {
			if (((value & bit) != 0) != inverted)
				writeHigh(buffer, part, toSamples(getHighDuration(part)));
			else
				writeLow(buffer, part, toSamples(getLowDuration(part)));
		}
		writeLow(buffer, part, getGapSamples(part));
	}
	
	protected final void writeBit(ShortBuffer buffer, int b) {
		if (b == 1) {
			writeHigh(buffer, PacketPart.COMMAND1_H, toSamples(oneHighDuration));
			writeLow(buffer, PacketPart.COMMAND1_L, toSamples(oneLowDuration));
		}
		else {
			writeHigh(buffer, PacketPart.COMMAND0_H, toSamples(zeroHighDuration));
			writeLow(buffer, PacketPart.COMMAND0_L, toSamples(zeroLowDuration));
		}
	}
	
	public final void beginSequence() {
		prepare();
	}
	
	protected abstract void prepare();
	
	protected abstract void encode(ControllerState command);
	
	/**
	 * Builds the packet for the two channel bits and sends it.
	 */
	protected final void pulse(int ch1, int ch2) {
		buildPacket(ch1, ch2);
		step();
	}
	
	/**
	 * Sends the current packet once.
	 */
	protected final void step() {
		write(packetBytes, sampleBuffer);
	}
	
	protected final void sendFrame(int[] data, int bits) {
		sendFrame(data, bits, true);
	}
	
	/**
	 * Header, the first bits of data MSB first (-1: all of it), the closing mark unless closing
	 * is false.
	 */
	protected final void sendFrame(int[] data, int bits, boolean closing) {
		// A negative count means every bit of data: 3 bytes give 24.
		if (bits < 0) bits = data.length * 8;
		
		((Buffer) frame).clear();
		writeHigh(frame, PacketPart.SECURITY_HEADER_H, toSamples(primaryScale));
		writeLow(frame, PacketPart.SECURITY_HEADER_L_L, toSamples(secondaryScale));
		for (int i = 0; i < bits; i++) {
			// The shift binds tighter than &, so this takes bit 7 - i % 8 of byte i / 8: i = 9
			// reads bit 6 of data[1], and only the low 8 bits of each int count. duplicate() has
			// its own position, so code1 and code0 stay whole for the next bit and frame.
			frame.put((data[i / 8] >> (7 - i % 8) & 1) == 1 ? code1.duplicate() : code0.duplicate());
		}
		if (closing) writeHigh(frame, PacketPart.SECURITY_S, toSamples(weight));
		
		write(frameBytes, frame);
	}
	
	/**
	 * The track opens at the first write and plays again after stop().
	 */
	private void write(ByteBuffer bytes, ShortBuffer samples) {
		// The buffer holds one second of 16-bit mono; play() runs again whenever the track is not
		// playing, so stop() only halts output until the next write.
		if (track == null) {
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, SAMPLE_RATE * 2, AudioTrack.MODE_STREAM);
		}
		if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) track.play();
		track.write(bytes.array(), 0, samples.position() * 2);
	}
	
	public final void stop() {
		if (track != null) track.stop();
	}
}
