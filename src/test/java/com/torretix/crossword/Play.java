/*
 * Restores the app's data folder from target/play/data, launches the activity, and carries out the
 * semicolon-separated actions of the play property. A frame is drawn after each action, then a
 * report is printed and the data folder is saved back for the next run. settle drives the whole
 * run: it drains the main looper, the app's own worker threads and the AsyncTasks counted in TASKS
 * until none is left. frame calls settle on both sides of one update and render. The static
 * helpers choose, field and settle work on whatever dialog or view tree is showing, and other
 * tests call them too.
 */
package com.torretix.crossword;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * Starts the app in Robolectric and does the host's part: it draws the frames that RenderView's
 * thread can't draw here, and carries out the actions of -Dplay, such as "tap 100 60; key A".
 * Like a device, it keeps the app's data folder between runs, in target/play/data.
 * Not a test: run it with -Dtest=Play.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    /** The app's AsyncTasks not yet done; launch has AsyncTask count them. */
    public static final AtomicInteger TASKS = new AtomicInteger();
    /**
     * Replaced at each launch; restart destroys the old activity first.
     */
    public ActivityController<BibleCrossword> controller;
    public BibleCrossword app;

    @Test
    public void play() throws Exception {
        // An optional server property swaps the host that the URLs start with for the given one.
        String server = System.getProperty("server", "");
        if (!server.isEmpty()) {
            Urls.QUOTE_URL_PREFIX = Urls.QUOTE_URL_PREFIX.replace("https://puzzles.example", server);
            Urls.QUESTIONS_URL_TEMPLATE = Urls.QUESTIONS_URL_TEMPLATE.replace("https://puzzles.example", server);
        }
        Path data = Paths.get("target/play/data");
        Path appData = RuntimeEnvironment.getApplication().getDataDir().toPath();
        // Restores the last run's data before launch, so the app starts with it; on a first run
        // there is nothing to copy.
        copy(data, appData);
        launch();
        for (String action : System.getProperty("play", "").split(";")) {
            // Splits off the action word, and the rest, possibly empty, is its argument; "tap 100
            // 60" gives "tap" and "100 60".
            String[] words = action.trim().split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                // Empty pieces, such as one after a trailing semicolon, are skipped without
                // drawing a frame.
                case "": continue;
                case "tap": tap(number(arg, 0), number(arg, 1)); break;
                case "key": find(app.keyboard.view, arg).performClick(); break;
                case "choose": choose(arg); break;
                case "field": field(arg); break;
                case "back": app.onBackPressed(); break;
                case "menu": shadowOf(app).clickMenuItem(Integer.parseInt(arg)); break;
                case "restart": restart(); break;
                // Sleeps real seconds for worker threads, then advances the looper clock by the
                // same amount so posts delayed up to that long run.
                case "wait": Thread.sleep(Long.parseLong(arg) * 1000); shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(arg))); break;
                default: throw new IllegalArgumentException("unknown action: " + action);
            }
            frame();
        }
        report();
        // Pausing lets the app save its state, and settle waits for that to finish before the
        // folder is copied.
        controller.pause();
        settle();
        if (Files.exists(data)) {
            try (Stream<Path> old = Files.walk(data)) {
                // Reverse order deletes each folder's contents before the folder itself, so no
                // stale file survives into the copy.
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        copy(appData, data);
    }

    /** Copies the folder from, with all that is in it, into the folder to. */
    public static void copy(Path from, Path to) throws IOException {
        if (!Files.exists(from)) return;
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Resolving the relative path as a string keeps the same layout under to.
                Path target = to.resolve(from.relativize(path).toString());
                // Files.walk yields a folder before its contents, so every folder exists before
                // files are copied into it.
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static float number(String words, int index) {
        // For "100 60", index 0 gives 100 and index 1 gives 60; extra spaces are ignored.
        return Float.parseFloat(words.trim().split("\\s+")[index]);
    }

    public void restart() throws InterruptedException {
        // The data stays in the app's data folder, so the new activity starts from the saved
        // state.
        controller.pause().stop().destroy();
        launch();
    }

    public void launch() throws InterruptedException {
        // Every task the app starts runs on AsyncTask's serial executor and is counted in TASKS.
        // The decrement in finally lowers the count even if the task throws, so settle doesn't
        // wait on it forever.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            TASKS.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    command.run();
                } finally {
                    TASKS.decrementAndGet();
                }
            });
        });
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(BibleCrossword.class).setup();
        app = controller.get();
        frame();
    }

    /** One frame as RenderView.run draws it, after the app's threads and posts are done. */
    public void frame() throws InterruptedException {
        settle();
        // update and render use the same fixed step. The settle before lets loaded data arrive
        // first, and the settle after runs whatever the frame posted.
        app.getCurrentScreen().update(1.67f);
        app.getCurrentScreen().render(1.67f);
        settle();
    }

    /** Runs the main looper until it is idle and no worker thread or AsyncTask of the app is left. */
    public static void settle() throws InterruptedException {
        boolean busy = true;
        while (busy) {
            shadowOf(getMainLooper()).idle();
            // A pass counts as busy if it joined a worker, waited for a task, or left posts on the
            // looper; those can post more work, so the loop repeats until a pass finds nothing.
            busy = joinWorkers();
            while (TASKS.get() > 0) {
                Thread.sleep(10);
                busy = true;
            }
            busy |= !shadowOf(getMainLooper()).isIdle();
        }
    }

    /** Waits for the app's worker threads; true if there was one. */
    public static boolean joinWorkers() throws InterruptedException {
        boolean busy = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads whose class lies in the app's package count; plain Thread objects don't
            // match.
            if (thread.getClass().getName().startsWith("com.torretix.")) {
                // Blocks until that thread ends.
                thread.join();
                busy = true;
            }
        }
        return busy;
    }

    /** x and y in render pixels, sent to the render view as device pixels. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void touch(int action, float x, float y) {
        // For example, a 1080-pixel-wide display with a render width of 360 gives scale 3, so a
        // tap at 100 60 arrives at 300, 180.
        float scale = app.getResources().getDisplayMetrics().widthPixels / (float) app.getRenderWidth();
        long now = SystemClock.uptimeMillis();
        app.renderView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * scale, y * scale, 0));
    }

    public static Dialog top() {
        // Returns the last dialog in the shown list that is still showing, or null when none is.
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) top = dialog;
        }
        return top;
    }

    /** A list item, button or view of the top dialog, by its text or tag. */
    public static void choose(String text) {
        Dialog dialog = top();
        CharSequence[] items = items(dialog);
        if (items != null) {
            // List items are tried first by exact text; otherwise the view of the dialog with that
            // text or tag is clicked.
            int index = Arrays.asList(items).indexOf(text);
            if (index >= 0) {
                ((ShadowAlertDialog) Shadow.extract(dialog)).clickOnItem(index);
                return;
            }
        }
        find(dialog.getWindow().getDecorView(), text).performClick();
    }

    /** "N TEXT": types TEXT into the dialog's N-th text field and presses the button after it. */
    public static void field(String arg) {
        String[] words = arg.split(" ", 2);
        List<View> views = views(top().getWindow().getDecorView(), new ArrayList<>());
        List<View> fields = new ArrayList<>();
        for (View view : views) {
            if (view instanceof EditText) fields.add(view);
        }
        // N counts from 1 in depth-first order, so "2 John" types John into the second field.
        EditText field = (EditText) fields.get(Integer.parseInt(words[0]) - 1);
        field.setText(words.length > 1 ? words[1] : "");
        // The button pressed is the first one at or after the field in that same order.
        for (View view : views.subList(views.indexOf(field), views.size())) {
            if (view instanceof Button) {
                view.performClick();
                return;
            }
        }
    }

    public static CharSequence[] items(Dialog dialog) {
        // Only an AlertDialog with a list view has items; any other dialog gives null, which
        // choose and report both check for.
        boolean list = dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null;
        return list ? ((ShadowAlertDialog) Shadow.extract(dialog)).getItems() : null;
    }

    public static View find(View root, String text) {
        for (View view : views(root, new ArrayList<>())) {
            // A tag matches by its string form, and a TextView also matches by its text; the first
            // match in depth-first order wins.
            if (text.equals(String.valueOf(view.getTag()))
                    || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        throw new IllegalArgumentException("nothing reads " + text);
    }

    public static List<View> views(View view, List<View> all) {
        // Parent before children, depth-first, added to the given list, which is then returned.
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), all);
            }
        }
        return all;
    }

    public void report() throws Exception {
        File png = new File("target/play/screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Saves the last drawn frame; PNG is lossless, so the quality argument has no effect.
            app.renderView.frameBuffer.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Dialogs already dismissed are listed too; only those still showing are marked open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ShadowAlertDialog shadow = Shadow.extract(dialog);
            List<String> fields = new ArrayList<>();
            for (View view : views(dialog.getWindow().getDecorView(), new ArrayList<>())) {
                if (view instanceof EditText) fields.add(String.valueOf(((EditText) view).getHint()));
            }
            System.out.println("dialog" + (dialog.isShowing() ? " (open)" : "") + ": " + shadow.getTitle() + " | "
                    + shadow.getMessage() + (items(dialog) == null ? "" : " | " + Arrays.toString(items(dialog)))
                    + (fields.isEmpty() ? "" : " | fields " + fields));
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        // Drains the started activities in order, adding the wrapped intent and its text when an
        // intent carries another under EXTRA_INTENT.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("activity started: " + intent + (inner == null ? "" : " with " + inner + " text: " + inner.getStringExtra(Intent.EXTRA_TEXT)));
        }
        // Whether the app killed its own process.
        System.out.println("process ended: " + ShadowProcess.wasKilled(Process.myPid()));
        CrosswordView game = app.game;
        System.out.println("state: " + game.getState() + (game.paused ? " (paused)" : "") + ", selected cell: " + game.selectedIndex
                + ", keyboard top: " + (int) app.keyboard.view.getTranslationY() + " of " + app.getResources().getDisplayMetrics().heightPixels
                + " px, theme colour: " + Integer.toHexString(game.themeColor) + ", clue page " + (game.lineIndex + 1) + " of " + game.clueLines.size());
        StringBuilder grid = new StringBuilder();
        for (int i = 0; i < game.grid.getCells().size(); i++) {
            Cell cell = game.grid.getCells().get(i);
            // A new row starts every getColumns cells. A cell without a letter prints #, one with
            // an empty hint prints _, and any other prints its hint's first character.
            grid.append(i % game.grid.getColumns() == 0 ? "\n  " : "").append(!cell.hasLetter() ? '#' : cell.getHint().isEmpty() ? '_' : cell.getHint().charAt(0));
        }
        System.out.println("grid (# blank, _ empty):" + grid + "\nclue page:\n" + game.currentClueText());
    }
}
