package com.midavan.robovation.levelcmd;

import com.midavan.robovation.icontroller.BaseController;
import com.midavan.robovation.icontroller.ControllerState;
import com.midavan.robovation.icontroller.PacketPart;

/**
 * Level type command generator.
 *
 */
public final class LevelCommand extends BaseController {

	int levelScale = 0x7F;
	int gainRange = 7;

	int gainStep = 7;
	protected int levelLimit = 0x78;

	int centerA = 8;
	int centerB = 8;

	public LevelCommand() {
		this.weight = 1.2f;
		this.primaryScale = 2.3f;
		this.secondaryScale = 0;
		
		this.highRatio1 = 0.3f;
		this.lowRatio1 = 0.8f;
		
		this.highRatio0 = 0.85f;
		this.lowRatio0 = 0.3f;
		
		init();
	}
	
	@Override
	protected final void prepare() {
		// bootupEnabled and pattern are static on BaseController, so these values also hold for
		// controllers used afterwards; pattern 3 selects the staged start pulses.
		this.bootupEnabled = true;
		pattern = 3;
	}
	
	@Override
	protected final void encode(ControllerState command) {		
		int data[] = new int[4];
		
		/* Left, forward, backward, control speed level */
		if (command.throttle > 0) {
			data[0] = 0;
		} else {
			data[0] |= 0x80;
		}
		
		// Bit 7 marks throttle of zero or below; the magnitude is throttle times 127, capped at
		// levelLimit: 1.0 gives 127, sent as 120.
		if (command.throttle * levelScale >= levelLimit) {
			data[0] |= levelLimit;
		} else {
			data[0] |= (int)(command.throttle * levelScale);
		}
		
		/* Right, up, down */
		if (command.backward > 0) {
			// The high nibble centres on 8 and moves 7 per unit: backward 1 gives 1, forward 1 gives
			// 15.
			data[1] |= ((int) (centerA - command.backward * gainStep)) << 4;
		} else {
			data[1] |= ((int) (centerA + command.forward * gainStep)) << 4;
		}
		
		/* Right, turn left,turn right */
		if (command.turnRight > 0) {
			// Low nibble on the same scale, from turnRight or turnLeft.
			data[1] |= ((int) (centerB - command.turnRight * gainStep));
		} else {
			data[1] |= ((int) (centerB + command.turnLeft * gainStep));
		}
				
		/* Channel bits */
		switch(command.channel) {
		case CHANNEL_A:
			data[2] |= 0x00;
			data[2] |= 0x40;
			break;
		case CHANNEL_B:
			data[2] |= 0x80;
			data[2] |=  0x00;
			break;
		case CHANNEL_C:
			data[2] |= 0x80;
			data[2] |= 0x40;
			break;
		default:
			break;
		}
		
		/* Color A valid flag is ON */
		if (command.hasChannelA) {
			data[2] |= 0x02;
			command.hasChannelA = false;
		}
		/* Color B valid flag is ON */
		if (command.hasChannelB) {
			data[2] |= 0x01;
			command.hasChannelB = false;
		}
		
		if (command.light == 1) {
			data[3] |= 0x80;
		}
		if (command.turbo == 1) {
			data[3] |= 0x40;
		}
		
		if (command.demo == 1) {
			data[3] |= 0x10;
		}
			
		// + binds tighter than &, so bits 4-7 of the four-byte sum, flags included, go into the
		// free low nibble: a sum of 0x1A3 gives 0xA.
		data[3] |= (data[0] + data[1] + data[2] + data[3] & 0xf0) >> 4;
		
		this.sendFrame(data, -1, false);
	}
		
	@Override
	protected final void sendCommand1() {
		if (lowRatio1 > 0) {
			// Widths are the ratio times 44, truncated: 0.8 gives 35, 0.3 gives 13; a zero ratio
			// skips that part.
			writeLow(code1, PacketPart.COMMAND1_L, (int)(lowRatio1 * 44));
		}
		if (highRatio1 > 0) {
			writeHigh(code1, PacketPart.COMMAND1_H, (int)(highRatio1 * 44));
		}		
	}

	@Override
	protected final void sendCommand0() {
		if (lowRatio0 > 0) {
			// Here lowRatio0 0.3 gives 13 and highRatio0 0.85 gives 37.
			writeLow(code0, PacketPart.COMMAND0_L, (int)(lowRatio0 * 44));
		}
		if (highRatio0 > 0) {
			writeHigh(code0, PacketPart.COMMAND0_H, (int)(highRatio0 * 44));
		}
		
	}
	
}
