/*
 * Controller screen variant that reuses the shared main layout. It hides the record, playback,
 * demo, light and stop controls along with their white counterparts, and it encodes output with
 * SoundCommand.
 */
package com.midavan.robovation.icontroller.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.R;
import com.robot.audio.command.sound.SoundCommand;

public class iConFlyGod extends iCon {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_upr);

        initViews();

        // These calls come after initViews, so they are the later visibility setting for these
        // views.
        findViewById(R.id.recplay_off).setVisibility(View.INVISIBLE);
        findViewById(R.id.recplay_on).setVisibility(View.INVISIBLE);
        findViewById(R.id.rec_off).setVisibility(View.INVISIBLE);
        findViewById(R.id.rec_on).setVisibility(View.INVISIBLE);

        findViewById(R.id.white_rec).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_recplay).setVisibility(View.INVISIBLE);

        findViewById(R.id.btn3).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn3_).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_demo).setVisibility(View.INVISIBLE);

        findViewById(R.id.light_).setVisibility(View.INVISIBLE);
        findViewById(R.id.light).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_light).setVisibility(View.INVISIBLE);

        findViewById(R.id.white_stop).setVisibility(View.INVISIBLE);
        findViewById(R.id.rec_stop).setVisibility(View.INVISIBLE);

        // Each variant chooses its encoder type here, and this one uses SoundCommand.
        encoder = new SoundCommand();

        // These lines convert density-independent units to pixels. At density 2.0 the values 55,
        // 220 and 260 become 110, 440 and 520 pixels, and the int cast truncates, so 55 at density
        // 1.5 gives 82.
        smallSize = (int) (55 * density);
        mediumSize = (int) (220 * density);
        largeSize = (int) (260 * density);
    }

    /**
     * Info and back are handled here, and the click is still passed to iCon.onClick afterwards, so
     * the base class also sees these ids.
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
