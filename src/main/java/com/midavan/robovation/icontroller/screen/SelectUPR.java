/*
 * Copter selection screen. Four copter buttons each open a different iCon subclass, and each of
 * those subclasses sets its own encoder type and hides its own set of controls. The back button
 * starts the home screen.
 */
package com.midavan.robovation.icontroller.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.R;

public class SelectUPR extends SelectSCN {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_upr);

        findViewById(R.id.copter1).setOnClickListener(this);
        findViewById(R.id.copter2).setOnClickListener(this);
        findViewById(R.id.copter3).setOnClickListener(this);
        findViewById(R.id.copter4).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // A click from any id not listed does nothing.
        switch (v.getId()) {
            case R.id.copter1:
                intent = new Intent(this, iConUPR.class);
                startActivity(intent);
                break;
            case R.id.copter2:
                intent = new Intent(this, iConUWL.class);
                startActivity(intent);
                break;
            case R.id.copter3:
                intent = new Intent(this, iConFlyGod.class);
                startActivity(intent);
                break;
            case R.id.copter4:
                intent = new Intent(this, iConUPRv4.class);
                startActivity(intent);
                break;
            // Back starts HomeUPR through an intent and does not call finish on this screen.
            case R.id.back:
                intent = new Intent(this, HomeUPR.class);
                startActivity(intent);
                break;
        }
    }
}
