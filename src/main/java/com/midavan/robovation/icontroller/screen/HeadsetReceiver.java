package com.midavan.robovation.icontroller.screen;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * A receiver for headset plug and Bluetooth ACL broadcasts. When the earphone is plugged-in or
 * unplugged, this receiver updates the headset state of iCon and stops its output on unplug.
 */
final class HeadsetReceiver extends BroadcastReceiver {
    final iCon screen;

    /**
     * Constructor to build-up an instance of this receiver.
     * @param screen The screen that contains the outer context of this receiver.
     */
    HeadsetReceiver(iCon screen) {
        this.screen = screen;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        BluetoothDevice bluetoothDevice;

        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            Bundle extras = intent.getExtras();

            // A state above zero means plugged in. Zero, or an absent extra (getInt returns 0),
            // counts as unplugged.
            if (extras.getInt("state") > 0) {
                screen.state.headsetPlugged = true;
            } else {
                screen.state.headsetPlugged = false;

                // The flag is cleared before stopOutput so other readers of the state see the stop
                // at once.
                if (screen.state.transmitting) {
                    screen.state.transmitting = false;
                    screen.stopOutput();
                }
            }
        } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                || intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            Log.i("Bingo", "Bluetooth low level device disconnect requested");
            bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (bluetoothDevice.getBluetoothClass().getMajorDeviceClass()
                    == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                Log.i("Bingo", "Bluetooth audio/video device disconnected while player was playing");
            }
        }
    }
}
