package util;

/**
 * A falling star on the answers screen, positioned in render pixels.
 */
public class Sparkle {
    public double x;
    public double y;

    public Sparkle(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
