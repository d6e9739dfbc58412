package unnamed;

import android.content.Context;

/**
 * Holds an ad listener and whether it reported being ready for the given context.
 */
public final class AdLoadState {
  private boolean ready;
  private com.google.ads.c adListener;
  private boolean fromCache;

  /**
   * Stores the listener and flag; without a context the state counts as ready.
   */
  public AdLoadState(com.google.ads.c adListener, Context context, boolean fromCache) {
    this.adListener = adListener;
    this.fromCache = fromCache;
    
    // Without a context, adListener is never called, so it is not dereferenced here.
    if (context == null) {
      ready = true;
      return;
    }
    
    ready = adListener.b(context);
  }
}
