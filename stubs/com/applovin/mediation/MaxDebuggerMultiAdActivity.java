package com.applovin.mediation;

import android.app.Activity;

/**
 * Stand-in for AppLovin's MAX debugger screen: an empty activity, so that opening it can be seen.
 */
public class MaxDebuggerMultiAdActivity extends Activity {
}
