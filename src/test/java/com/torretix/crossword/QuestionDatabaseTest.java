/*
 * Checks the question store behind BibleQuizManager on a Robolectric application: seeding,
 * duplicate matching and draining, usage counts, a missing lookup and in-place correction. Each
 * test changes data through the manager and reads it back through the repository, often with the
 * count helper.
 */
package com.torretix.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torretix.crossword.database.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import crossword.database.BibleQuizManager;
import crossword.database.QuestionMissingException;
import crossword.database.QuestionRepository;

@RunWith(RobolectricTestRunner.class)
public class QuestionDatabaseTest {
    public final BibleQuizManager manager = new BibleQuizManager(RuntimeEnvironment.getApplication());
    public final QuestionRepository db = manager.getDatabase();

    public int count(String answer, String question) {
        return count(db, answer, question);
    }

    /**
     * Matches answer and question text exactly, case and spaces included, so callers pass the
     * stored uppercase answer such as RUTH.
     */
    public static int count(QuestionRepository db, String answer, String question) {
        int count = 0;
        for (Question stored : db.getAllQuestions()) {
            if (stored.getAnswer().equals(answer) && stored.getQuestion().equals(question)) count++;
        }
        return count;
    }

    @Test
    public void seedingHappensOnceAndKeepsLetterOnlyAnswers() {
        int seeded = manager.getQuestionCount();
        // Each answer must be one or more uppercase letters, so an empty answer fails too.
        for (Question question : db.getAllQuestions()) assertTrue(question.getAnswer().matches("[A-Z]+"));
        // A second manager must find the seeded rows and add none.
        assertEquals(seeded, new BibleQuizManager(RuntimeEnvironment.getApplication()).getQuestionCount());
    }

    @Test
    public void sameQuestionsMatchAfterTrimmingAndDuplicatesAreDrained() {
        assertTrue(BibleQuizManager.isSameQuestion(new Question("eve ", " First Woman "), new Question("EVE", "First Woman")));
        // After trimming, answers match ignoring case, but question text keeps case.
        assertFalse(BibleQuizManager.isSameQuestion(new Question("Eve", "first woman"), new Question("Eve", "First Woman")));

        int before = manager.getQuestionCount();
        manager.addShuffledQuestions(new ArrayList<>(Arrays.asList(new Question("Eve", "First Woman"),
                new Question("Ruth", "A Moabite"), new Question("Ruth", "A Moabite"), new Question("Ruth", "A Moabite"))));
        // Still one EVE row, yet all three Ruth copies of one batch are stored, uppercased.
        assertEquals(1, count("EVE", "First Woman"));
        assertEquals(3, count("RUTH", "A Moabite"));
        manager.removeDuplicates();
        assertEquals(1, count("RUTH", "A Moabite"));
        // Net gain of one, so the Eve entry added nothing.
        assertEquals(before + 1, manager.getQuestionCount());
    }

    @Test
    public void leastUsedQuestionsComeFirst() {
        List<Question> used = db.getLeastUsedQuestions(300);
        manager.saveQuestions(used);
        List<Question> again = new ArrayList<>();
        // Read back by id and saved again, the first 100 reach two uses.
        for (Question question : used.subList(0, 100)) again.add(db.getQuestion(question.getId()));
        manager.saveQuestions(again);
        int unused = manager.getQuestionCount() - 300;
        List<Question> least = db.getLeastUsedQuestions(unused + 20);
        assertEquals(unused + 20, least.size());
        // The first unused rows have 0 uses, the last 20 have 1.
        for (int i = 0; i < least.size(); i++) assertEquals(i < unused ? 0 : 1, least.get(i).getUsage_count());
        assertEquals(300, db.countUsedQuestions());
        // 200 questions used once plus 100 used twice: 200 + 200 = 400.
        assertEquals(400, db.getTotalUsage());
    }

    @Test(expected = QuestionMissingException.class)
    public void aMissingQuestionRaisesQuestionMissingException() throws Exception {
        // The 99999 entry should match no stored question, so the exception must escape.
        db.getQuestionsByMock(Arrays.asList(new MockQuestions(1, 0, 0, 0), new MockQuestions(99999, 0, 0, 1)));
    }

    @Test
    public void addEntriesCorrectsAQuestionInPlace() {
        Question adam = null;
        for (Question question : db.getAllQuestions()) {
            if (question.getQuestion().equals("First Man")) adam = question;
        }
        manager.saveQuestions(Arrays.asList(adam));
        // The test expects the First Man row to be rewritten under its id, answer uppercased,
        // usage kept at 1.
        manager.addEntries(Arrays.<String[]>asList(new String[] {"adam", "Made from dust", "adam", "First Man"}));
        Question corrected = db.getQuestion(adam.getId());
        assertEquals("ADAM", corrected.getAnswer());
        assertEquals("Made from dust", corrected.getQuestion());
        assertEquals(1, corrected.getUsage_count());
        assertEquals(0, count("ADAM", "First Man"));
    }
}
