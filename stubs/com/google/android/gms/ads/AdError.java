// Stand-in for the Google Mobile Ads SDK, which no registry here serves; it reaches no ad service.
package com.google.android.gms.ads;

public class AdError {
}
