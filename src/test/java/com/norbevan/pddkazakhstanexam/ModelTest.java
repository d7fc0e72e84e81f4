/*
 * Checks the model rules directly, without the UI: the bundled question bank, saving and reloading
 * the mistakes ticket, energy use and hourly refill, answer counting and statistics, and time
 * formats. Energy is driven by Robolectric's clock, which advanceBy moves forward instantly.
 * question builds small two-answer questions. The tests rely on a fresh question with the same
 * ticket and index being equal to a stored one.
 */
package com.norbevan.pddkazakhstanexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norbevan.pddkazakhstanexam.model.ExamEnergy;
import com.norbevan.pddkazakhstanexam.model.ExamingStatistic;
import com.norbevan.pddkazakhstanexam.model.ExamingViewStateData;
import com.norbevan.pddkazakhstanexam.model.FileManager;
import com.norbevan.pddkazakhstanexam.model.QuestionData;
import com.norbevan.pddkazakhstanexam.model.TicketData;
import com.norbevan.pddkazakhstanexam.model.TicketStatistic;
import com.norbevan.pddkazakhstanexam.model.TicketsDataParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static QuestionData question(int ticket, int index) {
        // Right answer index 0, so answering 0 is right and answering 1 is wrong.
        return new QuestionData(ticket, index, "q", Arrays.asList("a", "b"), 0);
    }

    @Test
    public void questionBankHoldsSixteenTicketsOfThree() {
        List<TicketData> tickets = new TicketsDataParser().parse(context);
        assertEquals(MainActivity.TICKETS_COUNT, tickets.size());
        for (TicketData ticket : tickets) {
            assertEquals(3, ticket.getSize());
            for (QuestionData question : ticket.getQuestions()) {
                int answers = question.getAnswers().size();
                // Every question has 2 to 4 answers and a right index that falls inside them.
                assertTrue(answers >= 2 && answers <= 4 && question.getRightAnswer() < answers);
            }
        }
    }

    @Test
    public void mistakesStayDistinctAfterReloading() throws Exception {
        TicketData mistakes = new TicketData(-1);
        assertTrue(mistakes.addQuestion(question(1, 2), 0));
        FileManager.saveObject(context, "exeptions", mistakes);
        TicketData loaded = (TicketData) FileManager.loadObject(context, "exeptions", null);
        // Duplicate detection survives a save and reload: the same ticket and index is refused,
        // while a new one is accepted.
        assertFalse(loaded.addQuestion(question(1, 2), 0));
        assertTrue(loaded.addQuestion(question(2, 1), 0));
        loaded.removeQuestion(question(1, 2));
        // Removing the first question leaves the one added later at index 0, with size 1.
        assertEquals(question(2, 1), loaded.getQuestion(0));
        assertEquals(1, loaded.getSize());

        TicketData fallback = new TicketData(-1);
        // A missing file and a file that fails to load both return the given fallback instance
        // itself.
        assertSame(fallback, FileManager.loadObject(context, "absent", fallback));
        try (FileOutputStream out = context.openFileOutput("broken", Context.MODE_PRIVATE)) {
            out.write(1);
        }
        assertSame(fallback, FileManager.loadObject(context, "broken", fallback));
    }

    @Test
    public void energyRefillsAnHourAfterItIsUsedUp() {
        ExamEnergy energy = new ExamEnergy();
        for (int i = 0; i < 10; ++i) {
            // There is no wait while energy remains; the tenth use starts a 3600 s countdown.
            assertEquals(0, energy.getSecondsRemaining());
            energy.use();
        }
        assertEquals(0, energy.getCount());
        assertEquals(10, energy.getUsedCount());
        assertEquals(3600, energy.getSecondsRemaining());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        // After 59 minutes, 60 s remain, shown as 00:01:00; one more minute restores all ten.
        assertFalse(energy.checkRestore());
        assertEquals("00:01:00", Tools.getStringTimeFromSeconds(energy.getSecondsRemaining()));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertEquals(10, energy.getCount());
        assertFalse(energy.checkRestore());

        // setupData sets the count directly and counts how often it was called.
        energy.setupData(100);
        assertEquals(100, energy.getCount());
        assertEquals(1, energy.getSetupCount());
    }

    @Test
    public void resultsCountRightAnswersAndKeepTheBest() {
        ExamingViewStateData stateData = new ExamingViewStateData(3, 4);
        assertTrue(stateData.answer(question(3, 0), 0));
        // Answer 1 is wrong for a question whose right index is 0, and only the two right
        // questions are kept in the right-answer list.
        assertFalse(stateData.answer(question(3, 1), 1));
        assertTrue(stateData.answer(question(3, 2), 0));
        assertEquals(3, stateData.getAmountAnswers());
        assertEquals(1, stateData.getWrongAnswers());
        assertEquals(Arrays.asList(question(3, 0), question(3, 2)), stateData.getRightAnswersQuestiondata());

        ExamingStatistic statistic = new ExamingStatistic();
        statistic.addData(stateData);
        statistic.addData(new ExamingViewStateData(-1, 4));
        // Two recorded exams, one with answers and one empty, give 50 progress.
        assertEquals(50, statistic.getExamProgress());

        assertEquals(26, new TicketStatistic(0, 66).getBestResultAnswers());
    }

    @Test
    public void timesAreFormatted() {
        // 3723 s is 1 h 2 min 3 s; 125437 ms is 2 min 5.437 s, shown to hundredths as 05.43.
        assertEquals("01:02:03", Tools.getStringTimeFromSeconds(3723));
        assertEquals("02:05.43", Tools.getStringTimeFromMilisecondsWithOutHours(125437));
    }
}
