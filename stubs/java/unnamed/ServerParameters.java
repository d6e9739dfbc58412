// Stand-in for the ad mediation library's marker type for an adapter's server parameters.
package unnamed;

public interface ServerParameters {
}
