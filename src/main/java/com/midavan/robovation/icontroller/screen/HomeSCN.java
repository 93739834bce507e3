package com.midavan.robovation.icontroller.screen;

import android.view.View;

/**
 * Home screen
 */
public abstract class HomeSCN extends BasicScreen implements View.OnClickListener {
}
