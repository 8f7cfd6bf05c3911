package framework;

public interface Bitmap2 {
    public int getWidth();

    public int getHeight();
}
