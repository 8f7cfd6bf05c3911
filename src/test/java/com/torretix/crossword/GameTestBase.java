/*
 * Each test gets a freshly launched game through a shared Play instance, with the activity and its
 * CrosswordView kept in fields; the helpers tap and draw frames, reach cells and clues, solve the
 * puzzle, and read the top dialog, preferences and frame-buffer pixels.
 */
package com.torretix.crossword;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts BibleCrossword as the Play launcher does, one frame drawn, for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    public final Play play = new Play();
    public BibleCrossword app;
    public CrosswordView game;

    @Before
    public void start() throws Exception {
        // beforeLaunch is an overridable hook that runs before the activity starts.
        beforeLaunch();
        launch();
    }

    public void beforeLaunch() throws Exception {
    }

    public void launch() throws Exception {
        play.launch();
        // app and game are read again on every launch, so after restart they point at the new
        // activity.
        app = play.app;
        game = app.game;
    }

    /** Pauses and destroys the activity, which saves the puzzle. */
    public void stop() {
        play.controller.pause().stop().destroy();
    }

    public void restart() throws Exception {
        stop();
        launch();
    }

    public void frame() throws Exception {
        play.frame();
    }

    public void tap(Rect rect) throws Exception {
        // Taps the rectangle's centre, then draws a frame so the game handles the touch before the
        // next assertion.
        play.tap(rect.centerX(), rect.centerY());
        frame();
    }

    public Cell cell(int index) {
        return game.grid.getCells().get(index);
    }

    public int start(Clue clue) {
        // The clue's start cell as an index into the grid's cell list.
        return game.getPuzzle().toIndex(clue.getPosition());
    }

    /** The first clue in the given direction, 0 across or 1 down. */
    public Clue clue(int direction) {
        for (Clue clue : game.getPuzzle().getPlacements()) {
            if (clue.getDirection() == direction) return clue;
        }
        // Fails the test if the puzzle has no clue in that direction.
        throw new AssertionError("no clue in direction " + direction);
    }

    public void solve() {
        for (Clue clue : game.getPuzzle().getPlacements()) {
            // Fails the test if fillAnswer refuses a correct answer.
            assertTrue(game.fillAnswer(clue, clue.getAnswer()));
        }
    }

    public Dialog top() {
        return Play.top();
    }

    public String title() {
        // String.valueOf turns a missing title into the text "null" instead of throwing.
        return String.valueOf(((ShadowAlertDialog) Shadow.extract(top())).getTitle());
    }

    public String message() {
        return String.valueOf(((ShadowAlertDialog) Shadow.extract(top())).getMessage());
    }

    public SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    public int pixel(int x, int y) {
        return app.renderView.frameBuffer.getPixel(x, y);
    }

    /** Colours as the RGB565 frame buffer keeps them. */
    public static boolean near(int color, int expected) {
        // Each RGB channel may differ by up to 8 and alpha is not compared; a 5-bit channel has 32
        // levels, about 8 apart in 0 to 255.
        return Math.abs(Color.red(color) - Color.red(expected)) < 9 && Math.abs(Color.green(color) - Color.green(expected)) < 9
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 9;
    }
}
