package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Additional parameters backed by a map.
 */
public class ExtrasBundle implements AdditionalParameters {
  private Map<String, Object> params;  
  private boolean locked = false;
  
  public ExtrasBundle() {
    reset();
  }
  
  /**
   * Returns the parameters within the ExtrasBundle.
   */
  public final Map<String, Object> getParams() {
    return params;
  }
  
  /**
   * Reset the underlying parameters, wiping out all existing parameters.
   */
  public ExtrasBundle reset() {
    // This replaces the map instead of clearing it. A map returned earlier by getParams() keeps
    // its old entries.
    params = new HashMap<String, Object>();
    return this;
  }
}
