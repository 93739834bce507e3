package com.robot.audio.command.sound;

import com.midavan.robovation.icontroller.BaseController;
import com.midavan.robovation.icontroller.ControllerState;

/**
 * Sound command generator.
 *
 */
public final class SoundCommand extends BaseController {
	
	public SoundCommand() {
		
		// used in parent class
		this.primaryScale = 1f;
		this.secondaryScale = 1;
		
		this.highRatio1 = 0.33f;
		this.lowRatio1 = 0.66f;
		
		this.highRatio0 = 0.34f;
		this.lowRatio0 = 0.345f;
		
		init();
	}

	@Override
	protected final void prepare() {
		pulse(1, 1);
	}
		
	@Override
	protected final void encode(ControllerState command) {
		
		int[] code = new int[6];
		int turn;
		int pitch;
		
		// Maps levelH 0..32 onto 32..63, e.g. 16 gives 47; only the low 6 bits are sent.
		int levelBits = (int) (32.0 + 31.0 * command.levelH / 32.0);
		
		// 32 marks turnLeft not above turnRight; the sum scales by 18, e.g. turnLeft 0 and turnRight 1
		// give 50.
		turn = (int) ((((command.turnLeft > command.turnRight) ? 0 : 32) + (command.turnLeft + command.turnRight) * 18f));
		// Same layout from forward and backward, scaled by -24.
		pitch = (int) (((command.forward > command.backward)?0:32) + ((command.forward + command.backward)*-24f));
		
		// B0: throttle
		code[0] = code[0] | (((int) (63 * command.throttle)) << 2);
		// With turbo set, any off-centre value snaps to 24 or 55 depending on direction.
		if (command.turbo == 1 && turn != 32) {
			if (command.turnLeft > command.turnRight) {
				turn = 32 - 8;
			}
			else {
				turn = 32 + 23;
			}
		}
		// B3: light
		if (command.light == 1)
			code[3] = code[3] | 0x00;
		else
			code[3] = code[3] | 0x10;
		
		// high 2 bits of pitch
		code[0] = code[0] | ((pitch & 0x30) >> 4);
		// rest 4 bits of pitch
		code[1] = code[1] | ((pitch & 0x0F) << 4);
		
		// high 4 bits of turn
		code[1] = code[1] | ((turn & 0x3C) >> 2);
		// rest 2 bits of turn
		code[2] = code[2] | ((turn & 0x03) << 6);
		
		// rest 6 bits of levelBits
		code[2] = code[2] | (levelBits & 0x3F);
		
		switch (command.channel) {
		case CHANNEL_A:
			code[3] = code[3] | 0x80;
			break;
		case CHANNEL_B:
			code[3] = code[3] | 0x40;
			break;
		case CHANNEL_C:
			
			break;
		default:
			break;
		}
				
		// Checksum
		// Covers bytes 0-2 and the high nibble of byte 3, so it must follow the channel and light
		// bits; the low nibble is 15 minus the nibble sum mod 16, e.g. a sum of 0x2B gives 4.
		int checksum = ((code[0] & 0xF0) >> 4) + ((code[1] & 0xF0) >> 4) + ((code[2] & 0xF0) >> 4);
		checksum = checksum + (code[0] & 0x0F) + (code[1] & 0x0F) + (code[2] & 0x0F) + ((code[3] & 0xF0) >> 4);
		checksum = checksum & 0x0F;
		checksum = 15 - checksum;
		code[3] = code[3] | (checksum & 0x0F);
		

		// Only four of the six bytes are ever set; bytes 4 and 5 go out as zero.
		this.sendFrame(code, -1);
	}
	
}
