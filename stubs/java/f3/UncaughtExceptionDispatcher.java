// Stand-in for a small library type that the code names under a short package name: hands an
// uncaught exception on; KEY names this kind of element in a coroutine context. Kotlin's own
// handler type can't take its place, as LegacyUncaughtHandler overrides this method under this
// name and with checked exceptions.
package f3;

import kotlin.coroutines.CoroutineContext;

public interface UncaughtExceptionDispatcher extends CoroutineContext.Element {
    public static final CoroutineContext.Key<UncaughtExceptionDispatcher> KEY =
            new CoroutineContext.Key<UncaughtExceptionDispatcher>() {};

    public void dispatchUncaught(CoroutineContext context, Throwable exception) throws Exception;
}
