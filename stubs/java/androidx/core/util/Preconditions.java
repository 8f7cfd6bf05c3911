// Stand-in for androidx.core, which only Google's own repository serves: a null check.
package androidx.core.util;

public class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
