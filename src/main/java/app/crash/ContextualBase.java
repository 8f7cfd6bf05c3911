package app.crash;

import f3.DispatcherBase;
import f3.DispatcherCapability;

import y2.ConstructorMarker;

public abstract class ContextualBase extends DispatcherBase implements DispatcherCapability {
    /**
     * The marker is ignored; this only delegates to the no-argument constructor.
     */
    public ContextualBase(ConstructorMarker marker) {
        this();
    }

    public ContextualBase() {}
}
