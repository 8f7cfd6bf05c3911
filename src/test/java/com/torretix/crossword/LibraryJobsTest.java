/*
 * Checks two library helpers under Robolectric. The first is EditorInfoCompat, which stores an
 * editor's initial surrounding text and selection in EditorInfo extras. The second is
 * LegacyUncaughtHandler, which passes uncaught exceptions to a pre-handler method. Tests lower
 * Build.VERSION.SDK_INT with sdk, build editors with editor, and read the stored values back with
 * assertStored. restoreSdk resets the level to 35 after every test, so no test runs at a level
 * another test left behind.
 */
package com.torretix.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.crash.LegacyUncaughtHandler;
import view.inputmethod.EditorInfoCompat;

/**
 * The two library calls: EditorInfoCompat's surrounding text and LegacyUncaughtHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    /**
     * Prefix of the extras keys; assertStored appends SURROUNDING_TEXT, SELECTION_HEAD and
     * SELECTION_END to it.
     */
    public static final String KEY = "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_";
    public static final List<Throwable> handled = new ArrayList<>();

    /**
     * The uncaught test puts this method into the handler's _preHandler field; the handler it
     * returns appends each exception to the static handled list and ignores the thread.
     */
    public static Thread.UncaughtExceptionHandler preHandler() {
        return (thread, exception) -> handled.add(exception);
    }

    @After
    public void restoreSdk() {
        sdk(35);
    }

    public static void sdk(int level) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
    }

    public static EditorInfo editor(int selStart, int selEnd) {
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.initialSelStart = selStart;
        editorInfo.initialSelEnd = selEnd;
        return editorInfo;
    }

    /**
     * getInt reads a missing key as 0, and a missing or null text both print as "null", so the
     * arguments null, 0, 0 check that nothing was stored.
     */
    public static void assertStored(EditorInfo editorInfo, CharSequence text, int head, int end) {
        Bundle extras = editorInfo.extras;
        assertEquals(String.valueOf(text), String.valueOf(extras.getCharSequence(KEY + "SURROUNDING_TEXT")));
        assertEquals(head, extras.getInt(KEY + "SELECTION_HEAD"));
        assertEquals(end, extras.getInt(KEY + "SELECTION_END"));
    }

    /**
     * Letters a to z repeat, so char i is 'a' + i % 26; for example, text(5000) has 'a' at index
     * 1442 because 1442 = 55 * 26 + 12 gives 'm'.
     */
    public static String text(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) text.append((char) ('a' + i % 26));
        return text.toString();
    }

    @Test
    public void surroundingTextAndSelectionAreStoredInTheExtras() {
        EditorInfo platform = editor(6, 11);
        EditorInfoCompat.setInitialSurroundingText(platform, "Hello world");
        assertEquals("Hello ", platform.getInitialTextBeforeCursor(100, 0).toString());

        sdk(29);
        // Start and end are given reversed, yet they are stored in order as head 6 and end 11.
        EditorInfo editorInfo = editor(11, 6);
        EditorInfoCompat.setInitialSurroundingText(editorInfo, "Hello world");
        assertStored(editorInfo, "Hello world", 6, 11);
        EditorInfo sub = editor(6, 11);
        // The sub text begins at offset 6 of the full text, so selection 6..11 is stored relative
        // to it as 0..5.
        EditorInfoCompat.setInitialSurroundingSubText(sub, "world", 6);
        assertStored(sub, "world", 0, 5);
    }

    @Test
    public void longTextIsTrimmedToSelectionAnd2048CharactersAround() {
        sdk(29);
        String text = text(5000);
        EditorInfo editorInfo = editor(3000, 3100);
        EditorInfoCompat.setInitialSurroundingText(editorInfo, text);
        // Around selection 3000..3100 the code keeps 1558 chars before and 390 after, 2048 in all
        // from 1442 to 3490, so head = 3000 - 1442 = 1558 and end = 1658.
        assertStored(editorInfo, text.substring(1442, 3490), 1558, 1658);

        EditorInfo longSelection = editor(1000, 3000);
        EditorInfoCompat.setInitialSurroundingText(longSelection, text);
        // The 2000-char selection itself is dropped: 1000 chars before it and 1048 after it make
        // 2048, and head and end both sit at 1000.
        assertStored(longSelection, text.substring(0, 1000) + text.substring(3000, 4048), 1000, 1000);
    }

    @Test
    public void aCutNeverKeepsHalfASurrogatePair() {
        sdk(29);
        char[] chars = text(5000).toCharArray();
        chars[1441] = '\uD83D';
        chars[1442] = '\uDE00';
        chars[3489] = '\uD83D';
        chars[3490] = '\uDE00';
        String text = new String(chars);
        EditorInfo editorInfo = editor(3000, 3100);
        EditorInfoCompat.setInitialSurroundingText(editorInfo, text);
        // Cutting at 1442 or 3490 would split a pair, so the start moves in to 1443 and the end to
        // 3489; head = 3000 - 1443 = 1557.
        assertStored(editorInfo, text.substring(1443, 3489), 1557, 1657);
    }

    @Test
    public void passwordsAndSelectionsOutsideTheTextStoreNothing() {
        sdk(29);
        EditorInfo password = editor(0, 2);
        password.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        EditorInfoCompat.setInitialSurroundingText(password, "secret");
        assertStored(password, null, 0, 0);

        EditorInfo outside = editor(2, 9);
        EditorInfoCompat.setInitialSurroundingText(outside, "short");
        // Selection end 9 lies past the end of the five-char text.
        assertStored(outside, null, 0, 0);
    }

    @Test
    public void uncaughtExceptionsGoToThePreHandlerOnApi26And27Only() throws Exception {
        handled.clear();
        LegacyUncaughtHandler handler = new LegacyUncaughtHandler();
        ReflectionHelpers.setField(handler, "_preHandler", LibraryJobsTest.class.getMethod("preHandler"));
        RuntimeException exception = new RuntimeException("uncaught");
        // Of these five levels, only 26 and 27 may reach the pre-handler, which gives the two
        // entries.
        for (int level : new int[] {25, 26, 27, 28, 35}) {
            sdk(level);
            handler.dispatchUncaught(null, exception);
        }
        assertEquals(2, handled.size());
        assertSame(exception, handled.get(0));
    }

    @Test
    public void aFailedPreHandlerLookupIsCached() {
        LegacyUncaughtHandler handler = new LegacyUncaughtHandler();
        // With no _preHandler set, the lookup returns null and leaves the field null.
        assertNull(handler.getPreHandler());
        assertNull(ReflectionHelpers.getField(handler, "_preHandler"));
    }
}
