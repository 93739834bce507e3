/*
 * Controller screen variant that encodes with LevelCommand. It hides the cindx view and every
 * record, playback and stop control, and unlike iConUPR it leaves ratio unset.
 */
package com.midavan.robovation.icontroller.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.R;
import com.midavan.robovation.levelcmd.LevelCommand;

public class iConUWL extends iCon {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_upr);

        initViews();

        // cindx is hidden only in this variant among the files here.
        findViewById(R.id.cindx).setVisibility(View.INVISIBLE);

        findViewById(R.id.recplay_off).setVisibility(View.INVISIBLE);
        findViewById(R.id.recplay_on).setVisibility(View.INVISIBLE);
        findViewById(R.id.rec_off).setVisibility(View.INVISIBLE);
        findViewById(R.id.rec_on).setVisibility(View.INVISIBLE);

        findViewById(R.id.white_rec).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_recplay).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_stop).setVisibility(View.INVISIBLE);
        findViewById(R.id.rec_stop).setVisibility(View.INVISIBLE);

        // LevelCommand is the encoder for this variant and comes from a separate levelcmd package.
        encoder = new LevelCommand();

        smallSize = (int) (55 * density);
        mediumSize = (int) (220 * density);
        largeSize = (int) (260 * density);
    }

    /**
     * Info opens help and back finishes the activity, and the click is then passed to iCon.onClick
     * in every case.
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
