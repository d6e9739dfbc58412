// Stand-in for the ad library's web view client: can open followed links outside the view and
// count finished page loads.
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdWebViewClient extends WebViewClient {
	private final com.google.ads.d ad;
	private final AdSize size;
	private final boolean opensLinksOutside;
	private final boolean countsLoads;
	private int pagesLoaded;

	private AdWebViewClient(com.google.ads.d ad, AdSize size, boolean opensLinksOutside,
			boolean countsLoads) {
		this.ad = ad;
		this.size = size;
		this.opensLinksOutside = opensLinksOutside;
		this.countsLoads = countsLoads;
	}

	/**
	 * @param opensLinksOutside a link followed in the ad opens in another app, not in the view
	 * @param countsLoads finished page loads are counted in getPagesLoaded()
	 */
	public static AdWebViewClient newInstance(com.google.ads.d ad, AdSize size,
			boolean opensLinksOutside, boolean countsLoads) {
		return new AdWebViewClient(ad, size, opensLinksOutside, countsLoads);
	}

	/** The String form, since the ad targets web views older than the request form. */
	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!opensLinksOutside) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			view.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			com.google.ads.util.c.d();
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (countsLoads) {
			pagesLoaded++;
		}
	}

	public int getPagesLoaded() {
		return pagesLoaded;
	}
}
