// Stand-in for the ad service's Ad type (the real ad SDK is not served here): only what ListNote uses.
package com.google.ads;

public interface Ad {
}
