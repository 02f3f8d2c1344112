// Stand-in for Google Mobile Ads' AdRequest (an ad service, not rebuilt): the type alone.
package com.google.android.gms.ads;

public class AdRequest {
}
