/*
 * Robolectric tests for the menu screens: click performs a view click and returns the activity
 * intent it started, and opened reduces that intent to a short class name. The tests cover the
 * launcher entry, the home and model-selection buttons, the device-information fields taken from
 * Build, and the demo layout.
 */
package com.midavan.robovation.icontroller.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midavan.robovation.icontroller.DemoLayout;
import com.midavan.robovation.icontroller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own start only.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String opened(Activity screen, int id) {
        // The short class name is relative to the package, hence the ".screen." prefix in the
        // assertions.
        return click(screen, id).getComponent().getShortClassName();
    }

    @Test
    public void homeScreenFromTheLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so this checks which activity is the
        // entry point.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(".screen.HomeUPR", launcher.getComponent().getShortClassName());
        // The home screen is built with the launcher intent, as it would be started from the
        // launcher.
        Activity home = Robolectric.buildActivity(HomeUPR.class, launcher).setup().get();

        assertEquals(".screen.SelectUPR", opened(home, R.id.play));
        assertEquals(".screen.HelpUPR", opened(home, R.id.info));

        // The external links are checked by action and data rather than by target activity.
        Intent website = click(home, R.id.website);
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://www.vendor.example", website.getDataString());

        Intent mail = click(home, R.id.mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // getSchemeSpecificPart drops the URI scheme, leaving the comma-separated recipients.
        assertEquals("sales@vendor.example,robotics.team@mail.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void modelChoiceOpensEachControlScreen() {
        Activity select = Robolectric.buildActivity(SelectUPR.class).setup().get();

        // Each of the four model buttons starts its own control screen.
        assertEquals(".screen.iConUPR", opened(select, R.id.copter1));
        assertEquals(".screen.iConUWL", opened(select, R.id.copter2));
        assertEquals(".screen.iConFlyGod", opened(select, R.id.copter3));
        assertEquals(".screen.iConUPRv4", opened(select, R.id.copter4));
        // Back starts the home screen as a new activity.
        assertEquals(".screen.HomeUPR", opened(select, R.id.back));
    }

    @Test
    public void deviceInformationShowsEachBuildField() {
        // Build values are set before setup so the help screen reads them while it is created.
        ShadowBuild.setManufacturer("maker");
        ShadowBuild.setDevice("device");
        ShadowBuild.setProduct("product");
        ShadowBuild.setModel("model");
        Activity help = Robolectric.buildActivity(HelpUPR.class).setup().get();

        assertEquals("maker", ((TextView) help.findViewById(R.id.manufacturer)).getText().toString());
        assertEquals("device", ((TextView) help.findViewById(R.id.device)).getText().toString());
        assertEquals("product", ((TextView) help.findViewById(R.id.product)).getText().toString());
        assertEquals("model", ((TextView) help.findViewById(R.id.model)).getText().toString());
    }

    @Test
    public void demoScreenShowsItsLayout() {
        // The layout id is checked before the screen is built.
        assertEquals(R.layout.demo_scn, DemoLayout.layoutId);
        Activity demo = Robolectric.buildActivity(DemoSCN.class).setup().get();

        // The first child of the content frame is the layout's root, and it is expected to be a
        // TextView showing "Demo".
        ViewGroup content = demo.findViewById(android.R.id.content);
        assertEquals("Demo", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
