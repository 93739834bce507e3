/*
 * Shows the about_upr layout, then calls showDeviceInfo() from InformationSCN once the layout is
 * set.
 */
package com.midavan.robovation.icontroller.screen;

import android.os.Bundle;

import com.midavan.robovation.icontroller.R;

public class HelpUPR extends InformationSCN {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_upr);

        showDeviceInfo();
    }
}
