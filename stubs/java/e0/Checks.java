// Stand-in for a small library class that the code names under a short package name.
package e0;

public class Checks {
    public static void check(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
