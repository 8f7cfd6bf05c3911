/*
 * Coroutine context element registered under UncaughtExceptionDispatcher.KEY. On API 26 and 27
 * only, it passes an uncaught coroutine exception to the handler returned by Thread's static
 * getUncaughtExceptionPreHandler. getPreHandler finds that method by reflection on first use and
 * caches it in a volatile field. dispatchUncaught invokes it and reports the exception against the
 * current thread. On any other API level the call does nothing.
 */
package app.crash;

import android.os.Build;

import f3.UncaughtExceptionDispatcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

/**
 * For API levels 26 and 27 we call the thread's `getUncaughtExceptionPreHandler` method
 * using reflection and pass the exception on to the handler it returns.
 */
public final class LegacyUncaughtHandler extends AbstractCoroutineContextElement implements UncaughtExceptionDispatcher {

    public LegacyUncaughtHandler() {super(UncaughtExceptionDispatcher.KEY);}

    private volatile Object _preHandler = this; // this until looked up, then null or method

    public final Method getPreHandler() {
        Object preHandler = this._preHandler;
        // A cached null also counts as looked up, so a missing method is never searched for again.
        if (preHandler != this) return (Method)preHandler;
        Method result;
        try {
            Method method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", null);
            // Only a public static method is kept, since it is invoked with a null receiver.
            result = Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers()) ? method : null;
        } catch (Throwable e) {
            result = null;
        }

        this._preHandler = result;
        return result;
    }

    @Override
    public void dispatchUncaught(CoroutineContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Method preHandler = this.getPreHandler();
            Object uncaughtExceptionHandler;
            if (preHandler != null) {
                uncaughtExceptionHandler = preHandler.invoke(null, null);
            } else {
                uncaughtExceptionHandler = null;
            }

            // A null result, or any object that is not an UncaughtExceptionHandler, leaves the
            // exception unreported.
            if (!(uncaughtExceptionHandler instanceof Thread.UncaughtExceptionHandler)) {
                uncaughtExceptionHandler = null;
            }

            Thread.UncaughtExceptionHandler exceptionHandler = (Thread.UncaughtExceptionHandler)uncaughtExceptionHandler;
            if (exceptionHandler != null) {
                exceptionHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
