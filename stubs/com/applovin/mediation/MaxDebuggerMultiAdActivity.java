package com.applovin.mediation;

import android.app.Activity;

import unnamed.MediatedNetwork;

/**
 * Stand-in for AppLovin's MAX debugger screen: an empty activity, so that opening it can be seen,
 * that keeps the network the detail screen hands it.
 */
public class MaxDebuggerMultiAdActivity extends Activity {

    public MediatedNetwork network;

    public void setNetwork(MediatedNetwork network) {
        this.network = network;
    }
}
