package com.midavan.robovation.icontroller.screen;

import android.app.Activity;

/**
 * Base of every screen.
 */
public class BasicScreen extends Activity {
}
