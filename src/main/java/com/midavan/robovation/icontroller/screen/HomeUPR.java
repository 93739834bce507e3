/*
 * Home screen that routes clicks from four views. Play opens the copter selection screen, info
 * opens help, website views a fixed web address, and mail starts composing to two fixed
 * recipients.
 */
package com.midavan.robovation.icontroller.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.R;

public class HomeUPR extends HomeSCN {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_upr);

        // The activity itself is the listener for every button, so onClick must have a case for
        // each of these ids.
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.info).setOnClickListener(this);
        findViewById(R.id.website).setOnClickListener(this);
        findViewById(R.id.mail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Uri uri;

        // A click from any other id matches no case and does nothing.
        switch (v.getId()) {
            case R.id.play:
                intent = new Intent(this, SelectUPR.class);
                startActivity(intent);
                break;
            case R.id.info:
                intent = new Intent(this, HelpUPR.class);
                startActivity(intent);
                break;
            case R.id.website:
                uri = Uri.parse("http://www.vendor.example");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.mail:
                // ACTION_SENDTO with a mailto URI is offered only to mail apps, and the comma in
                // the URI separates the two recipients.
                uri = Uri.parse("mailto:sales@vendor.example,robotics.team@mail.example");
                intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intent);
                break;
        }
    }
}
