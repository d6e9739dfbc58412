package unnamed;

import com.google.ads.util.AdUtil;

/**
 * Web view that shows an ad and does not scroll.
 */
public final class AdWebView extends AdWebViewBase {
    /**
     * Never null once built: the field is final and set in the constructor.
     */
    final public AdWebViewClient getWebClient() {
		return webClient;
	}

	/**
     * Sets the sizeIndex of the webview.
     *
     * @param sizeIndex of the webview.
     */
	final public void setSizeIndex(int sizeIndex) {
		// Stored as given, with no range check.
		this.sizeIndex = sizeIndex;
	}

	/** Whether the webView is visible. */
    private volatile boolean visible;

    /** Whether the webView is interactive. */
    private boolean interactive;

    /** Size index of the webview. */
    private int sizeIndex;

    /** State of the webview. */
    private int state;

    /** Client of the webview. */
    private final AdWebViewClient webClient;

    /**
     * Constructor for the class.
     *
     * @param adState The ad the view belongs to.
     */
    public AdWebView(com.google.ads.an adState) {
        super(adState, null);

        // initialize variables
        sizeIndex = 0;
        this.state = 0;
        this.visible = true;
        this.interactive = true;

        com.google.ads.am.a config = adState.d.a().b.a();
        // Legacy settings are applied only when AdUtil.a is below the configured value;
        // otherwise the base settings stay.
        if (AdUtil.a < config.c.a().intValue()) {
            com.google.ads.util.c.a();
            applyLegacySettings();
        }

        // creates the client
        webClient = AdWebViewClient.newInstance(adState.b.a(), AdSize.WEB_VIEW, true, true);
        setWebViewClient(webClient);

    }

    /**
     * Controls the visibility of the webview. If the webview is not visible,
     * it is removed from its parent.
     *
     * @param visible Boolean that indicates the visibility status of the webview.
     */
	final public void setVisible(boolean visible) {
        // Removal from the parent is posted, not run inline, so it happens later. The flag below
        // is set at once, so isVisible can report false while the view is still attached.
        if (!visible) {
            final AdWebView thisWebView = this;
            com.google.ads.am.a().c.a().post(
                    new Runnable() {
                    	@Override
                        public void run() {
                            adState.j.a().removeView(thisWebView);
                        }
                    }
            );
        }
        this.visible = visible;
    }

    /**
     * Stores the interactivity state of the webView.
     *
     * @param interactive Boolean that indicates the interactivity state of the webview.
     */
    final public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Returns the visibility status of the webview.
     *
     * @return Status of the visibility of the webview.
     */
    final public boolean isVisible() {
        return visible;
    }

    /**
     * Returns the interactivity status of the webview.
     *
     * @return Status of the interactivity of the webview.
     */
    final public boolean isInteractive() {
        return interactive;
    }

    /**
     * Returns the state of the webview.
     *
     * @return State of the webview.
     */
    final public int getState() {
        return state;
    }

    /**
     * Sets the state of the webview.
     *
     * @param state State of the webview.
     */
    final public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns the sizeIndex of the webview.
     *
     * @return sizeIndex of the webview.
     */
    final public int getSizeIndex() {
        return sizeIndex;
    }

    /**
     * Disables horizontal scrolling.
     *
     * @return False.
     */
    @Override
    final public boolean canScrollHorizontally (int direction) {
        // Always false whatever the direction, so parents treat this view as unscrollable.
        return false;
    }

    /**
     * Disables vertical scrolling.
     *
     * @return False.
     */
    @Override
    final public boolean canScrollVertically (int direction) {
        // Always false whatever the direction, so the ad content never scrolls vertically.
        return false;
    }
}
