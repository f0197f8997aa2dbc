package com.ym419.android.sale.base;

import android.app.Activity;

/**
 * Common base of the app's own native screens.
 */
public class BaseActivity extends Activity {
}
