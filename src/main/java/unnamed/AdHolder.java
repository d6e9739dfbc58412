/*
 * Keeps one ad object with two flags: empty, which is fixed at construction, and dismissed, which
 * can only be turned on.
 */
package unnamed;

import android.content.Context;

/**
 * Lightweight wrapper around com.google.ads.d. EMPTY holds no ad and its ad cannot be replaced.
 */
public final class AdHolder {
  public static final AdHolder EMPTY = new AdHolder(null, true);
  
  private com.google.ads.d ad;
  private final boolean empty;
  private boolean dismissed;

  public static AdHolder wrap(com.google.ads.d ad) {
    return wrap(ad, null);
  }
  
  public static AdHolder wrap(com.google.ads.d ad, Context context) {
    // Stores what com.google.ads.d.a returns rather than the given ad, and always marks the holder
    // as non-empty.
    return new AdHolder(com.google.ads.d.a(ad, context), false);
  }

  private AdHolder(com.google.ads.d ad, boolean empty) {
    this.ad = ad;
    this.empty = empty;
  }

  public boolean isEmpty() {
    return empty;
  }

  public boolean isDismissed()  {
    return dismissed;
  }

  public void setAd(com.google.ads.d ad) {
    if (!empty) {
      this.ad = ad;
    }
  }

  public com.google.ads.d getAd() {
    return ad;
  }
  
  public void dismiss() {
    // No method clears this flag, so a dismissed holder stays dismissed.
    dismissed = true;
  }
}
