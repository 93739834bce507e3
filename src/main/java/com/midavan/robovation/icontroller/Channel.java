package com.midavan.robovation.icontroller;

/**
 * Channel selection of the controller.
 */
public enum Channel {
  /**
   * Three channels; a new ControllerState selects CHANNEL_A.
   */
  CHANNEL_A,

  CHANNEL_B,

  CHANNEL_C;
}
