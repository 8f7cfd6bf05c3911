// Stand-in for a small library class that the code names under a short package name: marks a
// synthetic constructor and carries nothing.
package y2;

public final class ConstructorMarker {
}
