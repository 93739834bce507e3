/*
 * Holds the controller's settings, stick levels and screen flags as public mutable fields that
 * callers read and write directly, with no validation or synchronization; an instance initializer
 * sets the starting values whenever an object is created.
 */
package com.midavan.robovation.icontroller;

/**
 * Mutable state of the controller.
 */
public final class ControllerState {

  public byte[] header = new byte[4];
  public int channelCodeA;
  public int channelCodeB;
  public int turbo;
  public int demo;
  public int light;
  public int levelF;
  public int levelG;
  public int levelH;
  public float throttle;
  public float forward;
  public float backward;
  public float turnLeft;
  public float turnRight;
  public boolean flagA;
  public boolean flagB;
  public boolean flagC;
  public boolean flagD;
  public float gainN;
  public float gainO;
  public boolean flagP;
  public boolean flagQ;
  public boolean flagR;
  public int bufferSize;

  public boolean isPaused = false;
  public boolean enabledW = true;
  public boolean enabledX = true;
  public boolean enabledY = true;
  public boolean enabledZ = true;

  public boolean hasChannelA;
  public boolean hasChannelB;
  /**
   * Starts as CHANNEL_A through the initializer below, while hasChannelA and hasChannelB keep
   * their false default.
   */
  public Channel channel;

  // screen flags
  public boolean headsetPlugged;
  public boolean transmitting;
  public boolean playing;
  public boolean playStopped;
  public boolean landing;
  public boolean landStopped;

  {
    // Runs after the field initializers above, so these values win; channelCodeA, channelCodeB,
    // turbo and demo are not touched and keep Java's zero default.
    bufferSize = 32;
    header[0] = header[1] = header[3] = header[2] = 0;
    light = levelF = levelG = levelH = 0;
    throttle = forward = backward = turnLeft = turnRight = 0f;
    flagA = flagB = flagC = flagD = false;
    gainN = gainO = 0f;
    flagP = flagQ = flagR = false;
    channel = Channel.CHANNEL_A;
  }

}
