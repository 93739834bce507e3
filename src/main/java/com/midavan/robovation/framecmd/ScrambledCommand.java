package com.midavan.robovation.framecmd;

import com.midavan.robovation.icontroller.BaseController;
import com.midavan.robovation.icontroller.ControllerState;

import java.util.ArrayList;

/**
 * Scrambled frame code generator.
 *
 */
public class ScrambledCommand extends BaseController {
	
	int lowMask = 31;
	int highMask = 63;
	int lastval = 0;
	
	public ArrayList pendingFrames = new ArrayList();
	public ArrayList sentFrames = new ArrayList();
	public ArrayList queueA = new ArrayList();
	public ArrayList queueB = new ArrayList();
	public int frameCount = 0;
	
	public ScrambledCommand() {		
		// used in parent class
		this.weight = 0.6f;
		this.primaryScale = 1.35f;
		this.secondaryScale = 0.5f;
		
		this.highRatio1 = 0.77f;
		this.lowRatio1 = 0.4f;
		
		this.highRatio0 = 0.38f;
		this.lowRatio0 = 0.4f;
		
		this.bootupEnabled = true;
		
		init();
		
	}
	
	@Override
	protected void prepare() {
		pulse(1, 0);
	}
	
	@Override
	protected final void encode(ControllerState command) {
		
		int[] data = new int[5];
		
		int turn;
		int pitch;
		int levelBits;
		
		// For gains 0..1 this spans 0..63 around 32: turnRight 1 gives 63, turnLeft 1 gives 0.
		turn = (int) ((command.turnLeft > command.turnRight ? -32 * command.turnLeft : 31 * command.turnRight) + 32);
		// Same in 5 bits around 16, spanning 0..31.
		pitch = (int) ((command.forward > command.backward ? -16 * command.forward : 15 * command.backward) + 16);
		// Stays within 6 bits only for levelH 0..32, since it is ORed into byte 2 unmasked.
		levelBits = (int) (32.0 + 31.0 * command.levelH / 32.0);
		
		/* Byte 0: 7 bits of throttle, then the top bit of turn */
		data[0] |= ((int) (100 * command.throttle)) << 1;
		
		// The top bit of turn ends byte 0; its low 5 bits and the top 3 bits of pitch fill byte
		// 1.
		data[0] |= (turn & 0x20) >> 5;
		data[1] |= ((turn & 0x1F) << 3);
		
		data[1] |= ((pitch & 0x1C) >> 2);
		data[2] |= ((pitch & 0x03) << 6);
		
		/* The low 6 bits of byte 2 */
		data[2] |= levelBits;
		
		/* Channel flag and frame delay */
		switch (command.channel) {
		// delayMs sets the sending loop's sleep; an unknown channel keeps the previous delay.
		case CHANNEL_A:
			data[3] |= 0x00;
			data[3] |= 0x40;
			
			/* Delay per channel: A 132ms, B 162ms, C 100ms */
			delayMs = 132;
			break;
		case CHANNEL_B:
			data[3] |= 0x80;
			data[3] |= 0x00;
			delayMs = 162;
			break;
		case CHANNEL_C:
			data[3] |= 0x00;
			data[3] |= 0x00;
			delayMs = 100;
			break;
		default:
			break;
		}
		
		if (command.light == 1) {
			data[3] |= 0x20;
		}
		/* Color A valid flag is ON */
		if (command.hasChannelA) {
			data[3] |= 0x10;
			// Colour flags go out once; clearing them on the shared state keeps them off the next
			// frame.
			command.hasChannelA = false;
		}
		/* Color B valid flag is ON */
		if (command.hasChannelB) {
			data[3] |= 0x08;
			command.hasChannelB = false;
		}
				
		// The register works on a copy, so bytes 0-2 are sent unscrambled.
		int[] myData = new int[4];
		for (int i = 0; i < 4; i++) {
			myData[i] = data[i];
		}
		
		/* Shift the first four bytes through a 29-step feedback register */
		int x = 0;
		// Bytes 0-3 act as one word with byte 0 highest; each step shifts left, the bit leaving
		// byte 0 re-enters byte 3 and, if set, toggles 0xA0. lastval is a field, so the carry runs
		// on into the next frame.
		for (int j = 0; j < 29; j++) {
			for (int i = 3; i >= 0; i--) {
				x = (myData[i] & 0x80) >> 7;
				myData[i] = (myData[i] & 0x7F) << 1;
				myData[i] += lastval;
				lastval = x;
			}
			if (x == 1) myData[0] ^= 0xA0;
		}
		
		/* The top 3 bits of the register go into the low bits of the flag byte */
		myData[0] = myData[0] >> 5;
		// All flags use bits 3-7, so the low 3 bits are clear and the add acts as an OR.
		data[3] += myData[0];
		
		data[4] |= 0x80;
		
		this.sendFrame(data, 0x21);
	}
}
