/*
 * Abstract base for a main coroutine dispatcher that also implements Delay; the marker constructor
 * just calls the no-argument one.
 */
package app.crash;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class ContextualBase extends MainCoroutineDispatcher implements Delay {
    public ContextualBase(DefaultConstructorMarker marker) {
        this();
    }

    public ContextualBase() {}
}
