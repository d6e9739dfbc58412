// Stand-in for the ad library's ad sizes, of which only the web view's is used.
package unnamed;

public enum AdSize {
	WEB_VIEW
}
