/*
 * Controller screen variant on the shared main layout. It hides the demo and turbo controls,
 * encodes with FullVolumeCommand, and sets ratio to 0.3.
 */
package com.midavan.robovation.icontroller.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.FullVolumeCommand;
import com.midavan.robovation.icontroller.R;

public class iConUPR extends iCon {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_upr);

        initViews();

        findViewById(R.id.btn3).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn3_).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_demo).setVisibility(View.INVISIBLE);

        findViewById(R.id.btn2).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn2_).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_turbo).setVisibility(View.INVISIBLE);

        encoder = new FullVolumeCommand();

        // The sizes are scaled by screen density, so 220 at density 3.0 gives 660 pixels.
        smallSize = (int) (55 * density);
        mediumSize = (int) (220 * density);
        largeSize = (int) (260 * density);

        ratio = 0.3f;
    }

    /**
     * Info opens help and back finishes this activity. Either way the click still reaches
     * iCon.onClick, including after finish has been called.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.info) {
            Intent intent = new Intent(this, HelpUPR.class);
            startActivity(intent);
        } else if (v.getId() == R.id.back) {
            finish();
        }

        super.onClick(v);
    }
}
