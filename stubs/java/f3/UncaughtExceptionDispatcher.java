// Stand-in for a small library type that the code names under a short package name: hands an
// uncaught exception on; KEY names this kind of element in an execution context.
package f3;

import o2.ExecutionContext;

public interface UncaughtExceptionDispatcher {
    public static final Object KEY = new Object();

    public void dispatchUncaught(ExecutionContext context, Throwable exception) throws Exception;
}
