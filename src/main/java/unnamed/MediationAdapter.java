package unnamed;

/**
 * Defines a single mediation adapter.
 *
 * @param <ADDITIONAL_PARAMETERS> The additional parameters type that this adapter supports.
 * @param <SERVER_PARAMETERS> The server parameters type that this adapter supports.
 */
public interface MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS extends
    ServerParameters> {
  /**
   * Releases resources held by this adapter.
   */
  void release();

  /**
   * Gets the additional parameters type that this adapter supports.
   */
  Class<ADDITIONAL_PARAMETERS> getAdditionalParamsType();

  /**
   * Gets the server parameters type that this adapter supports.
   */
  Class<SERVER_PARAMETERS> getServerParamsType();
}
