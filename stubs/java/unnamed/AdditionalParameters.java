// Stand-in for the ad mediation library's marker type for an adapter's additional parameters.
package unnamed;

public interface AdditionalParameters {
}
