/*
 * Drives BibleCrossword end to end under Robolectric: each test taps, swipes, picks dialog items
 * or clicks keyboard buttons through Play, then checks game state, preferences, database counts,
 * frame-buffer pixels, started intents and toasts. action opens the Choose Action dialog with the
 * back key and choose picks an item and draws a frame. Tests that stop or restart reuse the same
 * Play, so what stop saves is what the next launch reads.
 */
package com.torretix.crossword;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import crossword.database.QuestionRepository;

/**
 * One test a job of the app, driven as a user would through the launcher's touches and dialogs.
 */
public class JobsTest extends GameTestBase {

    /**
     * Picks the dialog item with this text, then draws a frame so the game reacts.
     */
    public void choose(String text) throws Exception {
        Play.choose(text);
        frame();
    }

    public void action(String text) throws Exception {
        // The back key opens the Choose Action dialog before the item is picked.
        app.onBackPressed();
        frame();
        choose(text);
    }

    /**
     * Database ids of a puzzle's questions in placement order, used to tell puzzles apart across
     * restarts.
     */
    public List<Long> ids(CrosswordGenerator puzzle) {
        List<Long> ids = new ArrayList<>();
        for (Clue clue : puzzle.getPlacements()) ids.add(clue.getQuestion().getId());
        return ids;
    }

    @Test
    public void startSeedsQuestionsShowsTheQuoteAndDrawsTheFirstPuzzle() {
        // Counts entries whose text before the first | is letters only; the seeded count must
        // equal it, so entries with any other character are left out.
        int letterOnly = 0;
        for (String entry : game.getQuizManager().questions) {
            if (entry.split("\\|")[0].matches("[a-zA-Z]+")) letterOnly++;
        }
        assertEquals(letterOnly, game.getQuizManager().getQuestionCount());
        assertEquals("Quote for you!", title());
        assertEquals(new QuoteHolder().getText(), message());
        List<Clue> clues = game.getPuzzle().getPlacements();
        assertTrue(clues.size() > 1 && clues.size() <= 25);
        // Every placed clue's question is counted as used in the database.
        assertEquals(clues.size(), game.getQuizManager().getDatabase().countUsedQuestions());
        Cell first = cell(start(clues.get(0)));
        // Pixels are compared through near: a cell interior is white, the grid area's left margin
        // light grey, the Menu button dark grey and the Keys button 0xFF424242.
        assertTrue(near(pixel(first.getLeft() + 36, first.getTop() + 37), Color.WHITE));
        assertTrue(near(pixel(3, game.gridRect.top + 300), Color.LTGRAY));
        assertTrue(near(pixel(game.menuRect.left + 4, game.menuRect.top + 4), Color.DKGRAY));
        assertTrue(near(pixel(game.keypadRect.left + 3, game.keypadRect.top + 16), 0xFF424242));
        // The floating keyboard has a parent view but sits at least a screen height down, out of
        // sight.
        assertNotNull(app.keyboard.view.getParent());
        assertTrue(app.keyboard.view.getTranslationY() >= app.getResources().getDisplayMetrics().heightPixels);
    }

    @Test
    public void tappingALetteredCellSelectsItAndATapOutsideTheGridHidesTheKeyboard() throws Exception {
        // a cell of an across word that no down word crosses, so that the tap selects across
        Clue clue = null;
        int index = -1;
        for (Clue across : game.getPuzzle().getPlacements()) {
            for (int j = 0; index < 0 && across.isAcross() && j < across.getAnswer().length(); j++) {
                // The index < 0 condition stops the search at the first such cell.
                if (cell(start(across) + j).getPreviousCell() == null) {
                    clue = across;
                    index = start(across) + j;
                }
            }
        }
        game.lineIndex = game.clueLines.size();
        tap(cell(index).getBounds());
        assertEquals(index, game.selectedIndex);
        assertTrue(game.acrossMode);
        // The keyboard goes 120 render pixels below the cell's top, or 80 from ceil(index /
        // columns) = 12 on; with 12 columns, index 140 gives ceil(11.67) = 12 and so 80.
        int top = cell(index).getTop() + (Math.ceil(index / (double) game.grid.getColumns()) >= 12 ? 80 : 120);
        assertEquals(top, game.scroller.getTop());
        // The device-pixel translation is that same top passed through toGridScale.
        assertEquals(game.toGridScale(top), (int) app.keyboard.view.getTranslationY());
        // The clue line shows the display number, a dot and the question text.
        assertTrue(game.currentClueText().contains(clue.getDisplayNumber() + ". " + clue.getQuestion().getQuestion()));

        // beside or below the grid, where neither the keyboard, the Menu nor the Keys button is
        Rect keys = new Rect(game.scroller.getLeft(), game.scroller.getTop(), game.scroller.getRight(), game.scroller.getBottom());
        int[] outside = null;
        // Scans upward from y 478 in steps of 4, trying the word area's centre and x 240; a y
        // below the grid counts too, rows being 40 render pixels tall here, and the last x that
        // fits at a y wins.
        for (int y = 478; outside == null && y > 0; y -= 4) {
            for (int x : new int[] {game.wordAreaRect.centerX(), 240}) {
                boolean besideOrBelow = game.wordAreaRect.contains(x, y) || y >= game.grid.getOriginY() + game.getPuzzle().getHeight() * 40;
                if (besideOrBelow && !keys.contains(x, y) && !game.menuRect.contains(x, y) && !game.keypadRect.contains(x, y)) {
                    outside = new int[] {x, y};
                }
            }
        }
        play.tap(outside[0], outside[1]);
        frame();
        // Tapping there clears the selection and pushes the keyboard off screen again.
        assertEquals(-1, game.selectedIndex);
        assertTrue(app.keyboard.view.getTranslationY() >= app.getResources().getDisplayMetrics().heightPixels);
    }

    @Test
    public void floatingKeyboardKeysTypeIntoTheSelectedCellAndAdvance() throws Exception {
        // Picks the longest across clue, starting from the first, to leave room for two letters
        // and the cursor step after them.
        Clue longest = clue(0);
        for (Clue clue : game.getPuzzle().getPlacements()) {
            if (clue.isAcross() && clue.getAnswer().length() > longest.getAnswer().length()) longest = clue;
        }
        int first = start(longest);
        tap(cell(first).getBounds());
        // Play.find locates each key button by its label; clicking types into the selected cell
        // and moves the cursor right.
        Play.find(app.keyboard.view, "J").performClick();
        Play.find(app.keyboard.view, "K").performClick();
        assertEquals("J", cell(first).getHint());
        assertEquals("K", cell(first + 1).getHint());
        assertEquals(first + 2, game.selectedIndex);

        // Reselecting the first cell and pressing delete empties only that cell; the K beside it
        // stays.
        tap(cell(first).getBounds());
        Play.find(app.keyboard.view, "\u232B").performClick();
        assertEquals("", cell(first).getHint());
        assertEquals("K", cell(first + 1).getHint());
    }

    @Test
    public void clueArrowsAndSwipesBrowseThePagesAndWrap() throws Exception {
        int pages = game.clueLines.size();
        assertTrue(pages > 1);
        // The arrows wrap: previous from page 0 goes to the last page and next from the last
        // returns to 0.
        tap(game.nextRect);
        assertEquals(1, game.lineIndex);
        tap(game.prevRect);
        tap(game.prevRect);
        assertEquals(pages - 1, game.lineIndex);
        tap(game.nextRect);
        assertEquals(0, game.lineIndex);

        // A drag 50 render pixels left, in five steps of 10, turns to the next page as the next
        // arrow does.
        play.touch(MotionEvent.ACTION_DOWN, 300, 600);
        for (int i = 1; i <= 5; i++) play.touch(MotionEvent.ACTION_MOVE, 300 - 10 * i, 600);
        play.touch(MotionEvent.ACTION_UP, 250, 600);
        frame();
        assertEquals(1, game.lineIndex);
    }

    @Test
    public void menuButtonBackKeyAndOptionsMenuOfferTheActions() throws Exception {
        // Both the Menu button and, while instructions show, the back key open Choose Action.
        tap(game.menuRect);
        assertEquals("Choose Action", title());
        choose("Help");
        assertEquals(CrosswordView.GameState.ShowingInstructions, game.getState());

        app.onBackPressed();
        assertEquals("Choose Action", title());
        choose("Take me back");
        // Options menu item 5 leads to the same check-answers confirmation.
        shadowOf(app).clickMenuItem(5);
        assertTrue(message().startsWith("Are you sure you want to check the answers?"));
    }

    @Test
    public void nextPuzzleConfirmsLoadsThePrebuiltPuzzleAndCountsItsUse() throws Exception {
        // The first entry of puzzleStack is the puzzle built ahead; its questions' usage counts
        // are noted before loading.
        CrosswordGenerator prebuilt = game.puzzleStack.get(0);
        QuestionRepository db = game.getQuizManager().getDatabase();
        List<Integer> usage = new ArrayList<>();
        for (Clue clue : prebuilt.getPlacements()) usage.add(db.getQuestion(clue.getQuestion().getId()).getUsage_count());
        action("Next Puzzle");
        assertTrue(message().startsWith("Are you sure you want to load the next puzzle?"));
        // Confirming makes that very object the current puzzle and raises each of its questions'
        // usage by one.
        choose("Yes");
        assertSame(prebuilt, game.getPuzzle());
        for (int i = 0; i < usage.size(); i++) {
            assertEquals(usage.get(i) + 1, db.getQuestion(prebuilt.getPlacements().get(i).getQuestion().getId()).getUsage_count());
        }

        game.showAnswers();
        Play.settle();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Once answers are shown, confirmNextPuzzle loads another puzzle without a further dialog,
        // as the unchanged dialog count shows.
        app.confirmNextPuzzle();
        Play.settle();
        assertNotSame(prebuilt, game.getPuzzle());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void checkAnswersConfirmsMarksCellsAndListsWrongWords() throws Exception {
        action("Check Answers");
        assertTrue(message().startsWith("Are you sure you want to check the answers?"));
        // Answering No leaves the game running.
        choose("No");
        assertEquals(CrosswordView.GameState.Running, game.getState());

        solve();
        Clue clue = clue(0);
        Cell wrong = cell(start(clue));
        // Q, or Z when the right letter is Q, so the first cell is certainly wrong.
        wrong.setHint(wrong.getLetter().equals("Q") ? "Z" : "Q");
        Cell right = cell(start(clue) + 1);
        action("Check Answers");
        assertEquals(CrosswordView.GameState.ShowingAnswers, game.getState());
        assertEquals("Sorry, you typed:", title());
        // The message brackets the wrong letter, keeps the rest of the answer and then names the
        // right one after "instead of".
        assertTrue(message().contains("[" + wrong.getHint() + "]" + clue.getAnswer().substring(1) + " instead of " + clue.getAnswer()));
        frame();
        // After a frame the wrong cell is drawn pink, #FFB6C1, and a right one white.
        assertTrue(near(pixel(wrong.getLeft() + 36, wrong.getTop() + 37), Color.parseColor("#FFB6C1")));
        assertTrue(near(pixel(right.getLeft() + 36, right.getTop() + 37), Color.WHITE));
        // One wrong cell keeps the score above 90 percent only with more than ten letter cells;
        // sparkles start as well.
        assertTrue(game.countCorrectPercent() > 90);
        assertFalse(game.sparkles.isEmpty());

        // With every cell right, showAnswers toasts one of these praises.
        wrong.setHint(wrong.getLetter());
        game.showAnswers();
        Play.settle();
        assertTrue(Arrays.asList("You are great!", "Bible Master!", "Genius!", "Perfect!", "Glory!", "Amen!", "Great!",
                "Excellent!", "Amazing!", "Nice!").contains(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void questionsButtonShowsTheSolutionWithBrowsableCluePages() throws Exception {
        game.showAnswers();
        frame();
        // The questions button opens the question-and-answer view, whose clue pages the next arrow
        // also turns.
        tap(game.questionsButtonRect);
        assertEquals(CrosswordView.GameState.ShowingQuestionsAndAnswers, game.getState());
        tap(game.nextRect);
        assertEquals(1, game.lineIndex);
    }

    @Test
    public void tellFriendsStoresTheScreenshotAndOpensTheShareChooser() throws Exception {
        // Loads new puzzles until one has at least 12 clues.
        while (game.getPuzzle().getPlacements().size() < 12) {
            game.loadQuestions(false);
            frame();
        }
        solve();
        game.showAnswers();
        frame();
        // update runs directly to handle the share tap, then Play.joinWorkers waits for work off
        // the main thread.
        play.tap(game.shareButtonRect.centerX(), game.shareButtonRect.centerY());
        game.update(1.67f);
        Play.joinWorkers();
        // the answers stay on the canvas until the screenshot is taken on the UI thread
        assertEquals(CrosswordView.GameState.SharingApp, game.getState());
        frame();
        assertEquals(CrosswordView.GameState.ShowingAnswers, game.getState());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text reports 100% because every answer was right; the picture goes as a PNG stream.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey! I got 100% in Bible Crossword."));
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The screenshot is inserted into MediaStore with a display name beginning BibleCrossword_
        // and ending .png.
        String name = resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME);
        assertTrue(name.startsWith("BibleCrossword_") && name.endsWith(".png"));
        assertEquals("One moment please!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyboardDialogUpdatesAnswersOfTheRightLengthAndCrossingFields() throws Exception {
        Clue across = null;
        Clue down = null;
        // field ends as the chosen clue's 1-based position among across clues, which Play.field
        // receives ahead of the text.
        int field = 0;
        for (Clue clue : game.getPuzzle().getPlacements()) {
            // Skips down clues and, once a crossing pair is found, every later clue.
            if (!clue.isAcross() || across != null) continue;
            field++;
            for (Clue crossing : clue.getConnections()) {
                if (!crossing.isAcross()) {
                    across = clue;
                    down = crossing;
                }
            }
        }
        tap(game.keypadRect);
        // An answer one letter short is refused, so every cell stays blank.
        Play.field(field + " " + across.getAnswer().substring(1));
        assertEquals(across.getAnswer().replaceAll(".", "_"), game.answerText(across));

        // A lowercase answer of the right length is taken and shown in capitals.
        Play.field(field + " " + across.getAnswer().toLowerCase());
        assertEquals(across.getAnswer(), game.answerText(across));
        // The down field is found by the down clue's id string; its hint now holds the crossing
        // letter just filled.
        EditText downField = (EditText) Play.find(top().getWindow().getDecorView(), down.getIdString());
        assertEquals(game.answerText(down), downField.getHint().toString());
        assertTrue(downField.getHint().toString().matches(".*[A-Z].*"));

        choose("Close");
        // Close dismisses the keyboard dialog.
        assertFalse(app.keyboardDialog.isShowing());
    }

    @Test
    public void fontChoiceIsSavedAppliedAndPicksTheThemeAtTheNextStart() throws Exception {
        // AppTheme is the theme used with the default font choice.
        assertEquals(R.style.AppTheme, app.themeId);
        action("Change font type");
        choose("Phone's default font");
        assertEquals("FONT_PHONE_DEFAULT", prefs().getString("SELECTED_FONT", null));
        // The grid paint switches to Typeface.DEFAULT at once; the theme changes only at the next
        // start.
        assertSame(Typeface.DEFAULT, game.gridPaint.getTypeface());
        restart();
        assertEquals(R.style.PlainTheme, app.themeId);
    }

    @Test
    public void backgroundColourIsSetSavedDrawnAndKept() throws Exception {
        action("Change background color");
        choose("#00A0DC");
        int colour = Color.parseColor("#00A0DC");
        assertEquals(colour, prefs().getInt("THEME_COLOR", 0));
        // The background is sampled 30 render pixels below the grid area, at x 2.
        assertTrue(near(pixel(2, game.gridRect.bottom + 30), colour));
        restart();
        // The saved colour is read back at the next launch.
        assertEquals(colour, game.themeColor);
    }

    @Test
    public void helpShowsInstructionsUntilIUnderstand() throws Exception {
        action("Help");
        assertEquals(CrosswordView.GameState.ShowingInstructions, game.getState());
        tap(game.understandRect);
        assertEquals(CrosswordView.GameState.Running, game.getState());

        // Instructions opened from the answers view return to it rather than to Running.
        game.showAnswers();
        game.showInstructions();
        tap(game.understandRect);
        assertEquals(CrosswordView.GameState.ShowingAnswers, game.getState());
    }

    @Test
    public void storePagesOpenWhereAnAppHandlesThem() throws Exception {
        action("Rate this App");
        assertEquals(Urls.PLAY_STORE_URL, shadowOf(app).getNextStartedActivity().getDataString());
        action("Apps by Developer");
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("/store/apps/developer"));

        // With activity checking on, Robolectric starts only intents some activity resolves; here
        // none does, so nothing starts.
        shadowOf(app.getApplication()).checkActivities(true);
        action("Rate this App");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void exitThanksSavesThePuzzleAndEndsTheProcess() throws Exception {
        action("Exit");
        assertEquals("Thank you", title());
        choose("OK");
        // OK ends the process after saving: the saved flag and the JSON save with its
        // mockQuestions field are in preferences.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(game.savedFlag, prefs().getInt(game.savedKey, 0));
        assertTrue(prefs().getString("gsonPuzzle", "").contains("mockQuestions"));
    }

    @Test
    public void pausingSavesTypedLettersAndTheNextStartRestoresThem() throws Exception {
        int index = start(clue(0));
        // A typed hint survives pause and restart, along with the same questions.
        cell(index).setHint("W");
        List<Long> ids = ids(game.getPuzzle());
        restart();
        assertEquals(ids, ids(game.getPuzzle()));
        assertEquals("W", cell(index).getHint());

        // A puzzle whose answers were shown is not restored; the next start takes the prebuilt
        // one.
        game.showAnswers();
        List<Long> prebuilt = ids(game.puzzleStack.get(0));
        restart();
        assertEquals(prebuilt, ids(game.getPuzzle()));
    }

    @Test
    public void aSaveWithMissingQuestionsFallsBackToANewPuzzle() throws Exception {
        List<Long> ids = ids(game.getPuzzle());
        stop();
        // Deleting one saved question while stopped makes the save unusable, so launch builds a
        // fresh, non-empty puzzle.
        game.getQuizManager().getDatabase().deleteQuestion(ids.get(0));
        launch();
        assertEquals(CrosswordView.GameState.Running, game.getState());
        assertNotEquals(ids, ids(game.getPuzzle()));
        assertFalse(game.getPuzzle().getPlacements().isEmpty());
    }

    @Test
    public void theOlderSerialisedSaveFileIsReadWhenNoJsonIsStored() throws Exception {
        int index = start(clue(1));
        cell(index).setHint("V");
        PuzzleSerialiser save = new PuzzleSerialiser();
        save.setNumOfColums(game.grid.getColumns());
        save.setQuestionIds(game.getPuzzle().getPlacements());
        save.setCellValues(game.grid.getCells());
        // Writes the puzzle as a Java-serialised PuzzleSerialiser at savePath on external storage.
        File file = new File(Environment.getExternalStorageDirectory(), game.savePath);
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(save);
        }
        List<Long> ids = ids(game.getPuzzle());
        stop();
        // Removing gsonPuzzle after stop drops the JSON that stop just saved, so launch must read
        // the file.
        prefs().edit().remove("gsonPuzzle").commit();
        launch();
        assertEquals(ids, ids(game.getPuzzle()));
        assertEquals("V", cell(index).getHint());
    }

    @Test
    public void adSettingsShowTheEuNoticeAndThePrivacyOptionsForm() throws Exception {
        action("SETTINGS - Ads");
        // The ad settings action first toasts the EU notice, then shows the privacy options
        // dialog.
        assertEquals("This applies to users in the EU", ShadowToast.getTextOfLatestToast());
        assertEquals("Privacy options", title());
    }

    @Test
    public void bannersAreInTheLayoutAndInterstitialsAreAskedForAtMostEveryTenMinutes() throws Exception {
        View content = app.findViewById(android.R.id.content);
        // Play.views gathers the view tree under the content view, which must hold the top banner
        // and the render view.
        assertTrue(Play.views(content, new ArrayList<>()).containsAll(Arrays.asList(app.getTopAd(), app.renderView)));
        assertNotNull(app.getBottomAd());

        // 601 seconds back, just past the ten-minute gap, so the next load asks for an
        // interstitial and stamps lastAdTime anew.
        game.lastAdTime = System.nanoTime() - 601_000_000_000L;
        game.loadQuestions(true);
        Play.settle();
        long asked = game.lastAdTime;
        assertTrue(System.nanoTime() - asked < 60_000_000_000L);
        game.loadQuestions(true);
        Play.settle();
        // A second load within ten minutes leaves the stamp unchanged.
        assertEquals(asked, game.lastAdTime);
        // No interstitial is held, and three idle seconds on the main looper leave the game
        // running.
        assertNull(app.interstitialAd);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(CrosswordView.GameState.Running, game.getState());

        // without consent the game is shown with no banners, and the Keyboard dialog still opens
        UserMessagingPlatform.canRequestAds = false;
        // The finally sets the flag back so later tests get banners again.
        try {
            restart();
        } finally {
            UserMessagingPlatform.canRequestAds = true;
        }
        assertTrue(Play.views(app.findViewById(android.R.id.content), new ArrayList<>()).contains(app.renderView));
        assertNull(app.getBottomAd());
        action("Keyboard");
        assertTrue(app.keyboardDialog.isShowing());
    }

    @Test
    public void softMenuTogglesThePause() {
        // Options menu item 3 turns the pause on and, clicked again, off.
        shadowOf(app).clickMenuItem(3);
        assertTrue(game.paused);
        shadowOf(app).clickMenuItem(3);
        assertFalse(game.paused);
    }
}
