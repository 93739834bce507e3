/*
 * Demo screen that runs BasicScreen's setup and then shows the layout whose id is held by
 * DemoLayout.
 */
package com.midavan.robovation.icontroller.screen;

import android.os.Bundle;

import com.midavan.robovation.icontroller.DemoLayout;

/**
 * Demo screen
 */
public class DemoSCN extends BasicScreen {
    private static boolean demoFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(DemoLayout.layoutId);
    }
}
