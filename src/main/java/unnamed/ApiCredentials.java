package unnamed;

/**
 * Holds the API user and secret key.
 */
public final class ApiCredentials {
    /**
     * These fields are static and non-final, so any code can replace them at runtime.
     */
    public static String apiUser = "example_user";
    public static String apiSecret = "YOUR_API_SECRET";
}
