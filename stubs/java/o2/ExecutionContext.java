// Stand-in for a small library type that the code names under a short package name.
package o2;

public interface ExecutionContext {
}
