package unnamed;

/**
 * Defines a single mediation adapter that is responsible for fulfilling requests for banner ads.  
 *
 * @param <ADDITIONAL_PARAMETERS> The additional parameters type that this adapter supports.
 * @param <SERVER_PARAMETERS> The server parameters type that this adapter supports.
 */
public interface BannerAdapter<ADDITIONAL_PARAMETERS extends AdditionalParameters,
    SERVER_PARAMETERS extends ServerParameters> extends
    MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

  /**
   * Requests a banner ad from the adapter.
   */
  void requestAd();
}
