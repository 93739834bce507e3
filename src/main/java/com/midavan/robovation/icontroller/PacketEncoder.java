/*
 * Builds one packet of audio samples in the inherited sampleBuffer. The constructor sets the pulse
 * timings and then calls initialize(). buildPacket writes two header and inverted header-low
 * pairs, a third header, the two channel bits, a fixed five-bit pattern and a final SECURITY_S
 * part. The overrides below supply per-part timing, and getLowDuration changes pulseDuration as it
 * runs, so the high durations returned afterwards depend on which parts were timed before.
 */
package com.midavan.robovation.icontroller;

import com.midavan.robovation.framecmd.ScrambledCommand;
import java.nio.Buffer;

/**
 * Encodes the iController security packet.
 */
public final class PacketEncoder extends ScrambledCommand {

  public PacketEncoder() {
    // Only a starting value, because getLowDuration overwrites this field with 0.4.
    this.pulseDuration = 0.6f;
    this.headerHighDuration = 1.5f;
    this.headerLowDuration = 0.32f;
    this.oneHighDuration = 0.77f;
    this.oneLowDuration = 0.44f;
    this.zeroHighDuration = 0.32f;
    this.zeroLowDuration = 0.4f;
    initialize();
  }

  @Override
  protected final void buildDefaultPacket() {
    buildPacket(1, 1);
  }

  @Override
  protected final void buildPacket(int ch1, int ch2) {
    int header0 = 4;
    int header2 = 0x7f;

    ((Buffer) sampleBuffer).clear();

    // The buffer is cleared first, so every call starts a new packet at position zero instead of
    // adding to the last one.
    writePart(sampleBuffer, PacketPart.SECURITY_HEADER_H, header0);
    writeInvertedPart(sampleBuffer, PacketPart.SECURITY_HEADER_L_L, header2);

    writePart(sampleBuffer, PacketPart.SECURITY_HEADER_H, header0);
    writeInvertedPart(sampleBuffer, PacketPart.SECURITY_HEADER_L_L, header2);

    writePart(sampleBuffer, PacketPart.SECURITY_HEADER_H, header0);
    writeBit(sampleBuffer, ch1);
    writeBit(sampleBuffer, ch2);

    writeBit(sampleBuffer, 0);
    writeBit(sampleBuffer, 0);
    writeBit(sampleBuffer, 0);
    writeBit(sampleBuffer, 0);
    writeBit(sampleBuffer, 1);
    writePart(sampleBuffer, PacketPart.SECURITY_S, 0x1b8);

    // keep the sample count even
    if (sampleBuffer.position() % 2 != 0) {
      // For example, a position of 101 gets one zero sample added, ending at 102.
      sampleBuffer.put((short) 0);
    }
  }

  @Override
  protected final float getHighDuration(PacketPart key) {
    return this.pulseDuration;
  }

  @Override
  protected final float getLowDuration(PacketPart key) {
    // the shortened duration stays in effect for later parts
    switch (key) {
      case SECURITY_HEADER_L_L:
        // The value persists, so getHighDuration returns 0.4 instead of 0.6 from then on; nothing
        // in this class sets it back to 0.6.
        this.pulseDuration = 0.4f;
        break;

      case SECURITY_COMMAND_L_H:
      case SECURITY_COMMAND_L_L:
        this.pulseDuration = 0.4f;
        break;

      default:
        break;

    }
    return this.pulseDuration;
  }

  @Override
  protected final int getGapSamples(PacketPart key) {
    switch (key) {
      case SECURITY_HEADER_L_L:
        // Header-low parts get no gap samples, while the other part types listed here get gaps of
        // their own length.
        return 0;

      case SECURITY_HEADER_H:
        return toSamples(0.2f);

      case SECURITY_HEADER_S:
        return toSamples(0.1f);

      default:
        return super.getGapSamples(key);
    }
  }
}
