/*
 * Opens the launcher activity with Robolectric and prints each visible app view with its text. For
 * each name in the clicks property it then clicks that view and moves on to the activity the click
 * started. Each screen is built fresh from its intent.
 */
package com.midavan.robovation.icontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher intent under Robolectric, the phone's stand-in, and prints what
 * each screen shows; then clicks the views named in -Dclicks (view id names, comma separated) and
 * follows the screens they open. Not part of the test run:
 * mvn -q test -Dtest=StartApp -Dclicks=play,copter1
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity screen = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));

        // An unset property gives one empty name, which the check below skips.
        for (String name : System.getProperty("clicks", "").split(",")) {
            if (name.isEmpty()) continue;
            screen.findViewById(screen.getResources().getIdentifier(name, "id", context.getPackageName())).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            System.out.println("click " + name + (next == null ? "" : " -> " + next));
            // An intent without a component leaves the current screen in place.
            if (next != null && next.getComponent() != null) screen = open(next);
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through its start-up lifecycle to resumed and visible before
        // printing.
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== " + type.getSimpleName());
        print(screen.getWindow().getDecorView(), screen);
        return screen;
    }

    private static void print(View view, Activity screen) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is 0x7f, the app's own resource package, are named; other views
        // are walked but not printed.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            System.out.println("  " + screen.getResources().getResourceEntryName(view.getId())
                    + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
