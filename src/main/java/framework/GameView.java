package framework;

/**
 * One screen of a game. The render loop calls update and then render once per frame; the
 * activity passes on its resume, pause and dispose.
 */
public abstract class GameView {
    public final Game game;

    public GameView(Game game) {
        this.game = game;
    }

    public abstract void update(float deltaTime);

    public abstract void render(float deltaTime);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDispose();
}
