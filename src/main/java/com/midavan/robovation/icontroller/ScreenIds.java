package com.midavan.robovation.icontroller;

/**
 * View identifiers that the screens look up outside their own layouts.
 */
public final class ScreenIds {
    public static final int manufacturer = R.id.manufacturer;
    public static final int device = R.id.device;
    public static final int board = R.id.board;
    public static final int cpuAbi = R.id.cpuAbi;
    public static final int host = R.id.host;
    public static final int id = R.id.id;
    public static final int model = R.id.model;
    public static final int product = R.id.product;
    public static final int version = R.id.version;

    /**
     * Replay idle and running views.
     */
    public static final int stopPlay = R.id.recplay_off;
    public static final int recPlay = R.id.recplay_on;

    /**
     * Land idle and running views.
     */
    public static final int stopLand = R.id.land_off;
    public static final int land = R.id.land_on;
}
