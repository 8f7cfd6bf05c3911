/*
 * Tests the question download and the quote fetch against a local HttpServer. The server records
 * each request URI in requests. It answers paths containing iu.php with the quotes text and every
 * other path with the questions text. beforeLaunch starts the server and points the two static URL
 * fields of Urls at it; stopServer stops it and restores them, since every test shares those
 * fields. Question counts come from QuestionDatabaseTest.count on the quiz manager's database.
 */
package com.torretix.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.torretix.crossword.database.Question;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import crossword.database.QuestionRepository;

/**
 * The jobs that talk to the question and quote server, against a server on 127.0.0.1.
 */
public class NetworkJobsTest extends GameTestBase {
    /**
     * The original URLs, kept so that stopServer can undo what beforeLaunch writes into the static
     * fields.
     */
    public static final String QUOTE_URL = Urls.QUOTE_URL_PREFIX;
    public static final String QUESTIONS_URL = Urls.QUESTIONS_URL_TEMPLATE;
    public HttpServer server;
    public final List<String> requests = new ArrayList<>();
    /**
     * A single quote line: id 7 and its text.
     */
    public String quotes = "7|A quote from the server\n";
    /**
     * Two-field lines add a question and the Boaz line appears twice; the four-field Adam line
     * pairs a new question with an older one, "First Man".
     */
    public String questions = "Ruth|Wherever you go, I will go\nBoaz|Married Ruth\nBoaz|Married Ruth\n"
            + "Adam|The first man, made from dust|Adam|First Man\n";

    @Override
    public void beforeLaunch() throws Exception {
        // Port 0 lets the system choose a free port, which getAddress reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = (exchange.getRequestURI().getPath().contains("iu.php") ? quotes : questions).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        Urls.QUOTE_URL_PREFIX = QUOTE_URL.replace("https://puzzles.example", local);
        Urls.QUESTIONS_URL_TEMPLATE = QUESTIONS_URL.replace("https://puzzles.example", local);
    }

    @After
    public void stopServer() {
        server.stop(0);
        Urls.QUOTE_URL_PREFIX = QUOTE_URL;
        Urls.QUESTIONS_URL_TEMPLATE = QUESTIONS_URL;
    }

    public int downloads() {
        int count = 0;
        for (String request : requests) {
            // Counts only question downloads, because quote fetches also land in requests.
            if (request.contains("ou3.php")) count++;
        }
        return count;
    }

    public int count(String answer, String question) {
        return QuestionDatabaseTest.count(game.getQuizManager().getDatabase(), answer, question);
    }

    @Test
    public void downloadAddsNewQuestionsCorrectsOldOnesAndDropsDuplicates() throws Exception {
        QuestionRepository db = game.getQuizManager().getDatabase();
        int before = game.getQuizManager().getQuestionCount();
        app.onBackPressed();
        frame();
        Play.choose("Download more questions");
        frame();
        // The toast reports the count from before the download.
        assertEquals("Database will be updated if updates exist. Current size is: " + before, ShadowToast.getTextOfLatestToast());
        // The request carries the question count, the used-question count and the total usage
        // taken from the database.
        assertEquals("/biblecrossword/ou3.php/?id=" + before + "&used=" + db.countUsedQuestions() + "&usage=" + db.getTotalUsage(),
                requests.get(requests.size() - 1));
        // The count grows by two: the repeated Boaz line adds one question, not two, and ADAM is
        // left with the new question and no "First Man" entry.
        assertEquals(before + 2, game.getQuizManager().getQuestionCount());
        assertEquals(before + 2, game.questionCount);
        assertEquals(1, count("BOAZ", "Married Ruth"));
        assertEquals(1, count("ADAM", "The first man, made from dust"));
        assertEquals(0, count("ADAM", "First Man"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, downloadQuestions shows a toast and sends no request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int asked = requests.size();
        app.downloadQuestions(true);
        Play.settle();
        assertEquals("It seems you are not connected to the internet", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, requests.size());
    }

    @Test
    public void browsingCluesDownloadsQuietlyAtMostOnceAMinuteUntil2200Questions() throws Exception {
        // 61 s in nanoseconds, just over the one-minute gap, so the next clue-page tap may
        // download.
        game.lastCheckTime = System.nanoTime() - 61_000_000_000L;
        int toasts = ShadowToast.shownToastCount();
        tap(game.nextRect);
        assertEquals(1, downloads());
        // A second tap within that minute doesn't download again, and neither tap shows a toast.
        tap(game.nextRect);
        assertEquals(1, downloads());
        assertEquals(toasts, ShadowToast.shownToastCount());

        List<Question> more = new ArrayList<>();
        // Fills the quiz up to exactly 2200 questions.
        for (int i = game.getQuizManager().getQuestionCount(); i < 2200; i++) more.add(new Question("Filler", "Question " + i));
        game.getQuizManager().addShuffledQuestions(more);
        game.lastCheckTime = System.nanoTime() - 61_000_000_000L;
        // Even after the minute has passed, 2200 questions stop the download and set
        // checkLimitReached.
        tap(game.nextRect);
        assertEquals(1, downloads());
        assertTrue(game.checkLimitReached);
    }

    @Test
    public void theFetchedQuoteIsStoredAndShownAtTheNextStart() throws Exception {
        // The fetch at launch sends id=0, and the reply is stored without its line break.
        assertEquals("/biblecrossword/iu.php/?id=0", requests.get(0));
        assertEquals("7|A quote from the server", prefs().getString(game.quoteKey, ""));
        restart();
        assertEquals("Quote for you!", title());
        assertEquals("A quote from the server", message());
        // After the restart the stored quote is shown, and its id 7 goes out with the next fetch.
        assertEquals("/biblecrossword/iu.php/?id=7", requests.get(requests.size() - 1));
    }

    @Test
    public void onlyTwoAndFourFieldLinesOfADownloadCount() {
        int before = game.getQuizManager().getQuestionCount();
        // Only the Lot line is stored, because its trailing bar adds no field; the lines with one
        // or three fields and the blank line are skipped.
        app.new QuestionDownloadTask().parseAndStore("Lot|Left Sodom|\nOne field\nA|B|C\nShem|Son of Noah|Ham\n \n");
        assertEquals(before + 1, game.getQuizManager().getQuestionCount());
        assertEquals(1, count("LOT", "Left Sodom"));
        // A body of only spaces adds nothing.
        app.new QuestionDownloadTask().parseAndStore("  ");
        assertEquals(before + 1, game.getQuizManager().getQuestionCount());
    }

    @Test
    public void onlyDigitsAndTextQuoteLinesAreStoredTheLastOneWinning() {
        CrosswordView.QuoteFetchTask task = game.new QuoteFetchTask();
        // x1 isn't all digits and the 4 line has three fields, so only 3 and then 5 are saved, and
        // 5 stays as the last.
        task.saveQuote("x1|Not a number\n3|Three\n4|Four|Extra\n5|Five\n");
        assertEquals("5|Five", prefs().getString(game.quoteKey, ""));
        // A non-digit id and an empty body leave the stored quote unchanged.
        task.saveQuote("six|Six\n");
        task.saveQuote("");
        assertEquals("5|Five", prefs().getString(game.quoteKey, ""));
    }
}
