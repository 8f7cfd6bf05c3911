// Stand-in for a small library type that the code names under a short package name.
package f3;

public interface DispatcherCapability {
}
