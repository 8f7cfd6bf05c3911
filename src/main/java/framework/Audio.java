/*
 * An empty interface: it declares no methods for implementers or callers.
 */
package framework;

public interface Audio {
}
