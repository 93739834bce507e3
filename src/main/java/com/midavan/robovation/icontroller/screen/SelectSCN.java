package com.midavan.robovation.icontroller.screen;

import android.view.View;

/**
 * Model selection screen
 */
public abstract class SelectSCN extends BasicScreen implements View.OnClickListener {
}
