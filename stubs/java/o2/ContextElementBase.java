// Stand-in for a small library class that the code names under a short package name: an element
// of an execution context, known by its key.
package o2;

public abstract class ContextElementBase {
    public final Object key;

    public ContextElementBase(Object key) {
        this.key = key;
    }
}
