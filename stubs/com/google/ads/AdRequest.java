// Stand-in for the ad service's request (the real ad SDK is not served here): it carries nothing,
// since nothing is fetched from any network.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode { NO_FILL, NETWORK_ERROR }
}
