// Stand-in for the ad service's request (com.google.ads), which no registry here serves:
// carries nothing.
package com.google.ads;

public class AdRequest {
	public AdRequest() {
	}
}
