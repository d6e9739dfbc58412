// Stand-in for the ad library's base web view: made in the ad's context, runs JavaScript and
// shows no scroll bars.
package unnamed;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class AdWebViewBase extends WebView {
	/** The ad this view belongs to. */
	protected final com.google.ads.an adState;
	/** May be null. */
	protected final AdSize size;

	public AdWebViewBase(com.google.ads.an adState, AdSize size) {
		super(adState.e.a());
		this.adState = adState;
		this.size = size;
		getSettings().setJavaScriptEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	/** For old web views: no caching of ad content. */
	protected void applyLegacySettings() {
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
}
