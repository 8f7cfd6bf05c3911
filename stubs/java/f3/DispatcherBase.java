// Stand-in for a small library class that the code names under a short package name: the base of
// a dispatcher.
package f3;

public abstract class DispatcherBase {
}
