package framework;

/**
 * The host of the screens: it hands them input, files and the canvas, and supplies the first
 * screen.
 */
public interface Game {
    public Input getInput();

    public FileIO getFileIO();

    public Graphics getCanvas();

    /**
     * Display height over width.
     */
    public float getAspectRatio();

    public GameView createGameView();
}
