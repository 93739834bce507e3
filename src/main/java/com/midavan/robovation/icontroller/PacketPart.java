/*
 * Labels passed to the sample writers and the duration lookups, so subclasses can time each part.
 */
package com.midavan.robovation.icontroller;

/**
 * The parts of a frame or packet that a controller renders.
 */
public enum PacketPart {
  SECURITY_HEADER_H,

  SECURITY_HEADER_L_L,

  SECURITY_HEADER_S,

  SECURITY_S,

  SECURITY_COMMAND_L_H,

  SECURITY_COMMAND_L_L,

  COMMAND1_H,

  COMMAND1_L,

  COMMAND0_H,

  COMMAND0_L;
}
