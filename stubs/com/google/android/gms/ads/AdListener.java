// Stand-in for the ad service's AdListener: never called, since the stand-in ads never load.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
