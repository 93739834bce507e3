/*
 * Screen that copies identifying strings from android.os.Build into nine text views, one value per
 * view. onCreate only runs the base setup.
 */
package com.midavan.robovation.icontroller.screen;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.midavan.robovation.icontroller.R;

/**
 * Information screen
 */
public class InformationSCN extends BasicScreen {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires a content view holding these views. onCreate sets none, so findViewById
     * would return null until a layout is set.
     */
    public final void showDeviceInfo() {
        TextView manufacturer = findViewById(R.id.manufacturer);
        TextView device = findViewById(R.id.device);
        TextView board = findViewById(R.id.board);
        TextView cpuAbi = findViewById(R.id.cpuAbi);

        TextView host = findViewById(R.id.host);
        TextView id = findViewById(R.id.id);
        TextView model = findViewById(R.id.model);
        TextView product = findViewById(R.id.product);
        TextView version = findViewById(R.id.version);

        // Concatenating with an empty string turns a null Build field into the text "null", so
        // setText always receives a String.
        manufacturer.setText(Build.MANUFACTURER + "");
        device.setText(Build.DEVICE + "");
        board.setText(Build.BOARD + "");
        // CPU_ABI reports only the primary ABI and is deprecated in favour of SUPPORTED_ABIS.
        cpuAbi.setText(Build.CPU_ABI + "");

        host.setText(Build.HOST + "");
        id.setText(Build.ID + "");
        model.setText(Build.MODEL + "");
        product.setText(Build.PRODUCT + "");

        // RELEASE is the user-visible version string, not the numeric API level.
        version.setText(Build.VERSION.RELEASE + "");
    }
}
