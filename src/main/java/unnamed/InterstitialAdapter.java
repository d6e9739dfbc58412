package unnamed;

/**
 * Defines a single mediation adapter that is responsible for fulfilling requests for interstitial
 * ads.
 * 
 * @param <ADDITIONAL_PARAMETERS> The additional parameters type.
 * @param <SERVER_PARAMETERS> The server parameters type.
 */
public interface InterstitialAdapter<ADDITIONAL_PARAMETERS extends AdditionalParameters,
    SERVER_PARAMETERS extends ServerParameters> extends
    MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

  /**
   * Requests an interstitial ad from the adapter.
   */
  void requestAd();
}
