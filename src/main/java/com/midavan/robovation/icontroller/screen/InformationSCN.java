package com.midavan.robovation.icontroller.screen;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.midavan.robovation.icontroller.ScreenIds;

/**
 * Information screen
 */
public class InformationSCN extends BasicScreen {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires a content view holding the ScreenIds views. onCreate sets none, so findViewById
     * would return null until a layout is set.
     */
    public final void showDeviceInfo() {
        TextView manufacturer = (TextView) findViewById(ScreenIds.manufacturer);
        TextView device = (TextView) findViewById(ScreenIds.device);
        TextView board = (TextView) findViewById(ScreenIds.board);
        TextView cpuAbi = (TextView) findViewById(ScreenIds.cpuAbi);

        TextView host = (TextView) findViewById(ScreenIds.host);
        TextView id = (TextView) findViewById(ScreenIds.id);
        TextView model = (TextView) findViewById(ScreenIds.model);
        TextView product = (TextView) findViewById(ScreenIds.product);
        TextView version = (TextView) findViewById(ScreenIds.version);

        // Appending "" turns a null Build field into the text "null" instead of failing in
        // setText.
        manufacturer.setText(Build.MANUFACTURER + "");
        device.setText(Build.DEVICE + "");
        board.setText(Build.BOARD + "");
        cpuAbi.setText(Build.CPU_ABI + "");

        host.setText(Build.HOST + "");
        id.setText(Build.ID + "");
        model.setText(Build.MODEL + "");
        product.setText(Build.PRODUCT + "");

        version.setText(Build.VERSION.RELEASE.toString() + "");
    }
}
