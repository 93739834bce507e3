package com.midavan.robovation.icontroller;

/**
 * Controller of the RF transmitter: the V9 boot-up, then scrambled frames.
 *
 */
public final class RfController extends V9Controller {
}
