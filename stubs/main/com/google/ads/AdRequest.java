// Stand-in for the AdMob library's ad request: it asks for nothing.
package com.google.ads;

public class AdRequest {
}
