package com.midavan.robovation.icontroller;

/**
 * Layout resource identifier of the demo screen.
 */
public final class DemoLayout {
    /**
     * Fixed value handed to setContentView by DemoSCN; it must name an existing layout.
     */
    public static final int layoutId = 0x7f030001;
}
