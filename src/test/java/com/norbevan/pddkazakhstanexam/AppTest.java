package com.norbevan.pddkazakhstanexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Status;
import com.norbevan.pddkazakhstanexam.model.QuestionData;
import com.norbevan.pddkazakhstanexam.model.TicketData;
import com.norbevan.pddkazakhstanexam.view.NavigationDrawerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The app's jobs, run through MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private MainActivity activity;
    private final Map<String, Integer> rightAnswers = new HashMap<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        for (TicketData ticket : activity.getTickets()) {
            for (QuestionData question : ticket.getQuestions()) {
                rightAnswers.put(question.getQuestion(), question.getRightAnswer());
            }
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Answers the question shown, right or wrong, then goes on if the test goes on. */
    private void answer(boolean right) {
        int rightAnswer = rightAnswers.get(text(R.id.questionTextView));
        ViewGroup answers = activity.findViewById(R.id.answersLayout);
        answers.getChildAt(right ? rightAnswer : (rightAnswer + 1) % answers.getChildCount()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        if (activity.findViewById(R.id.nextButton) != null) click(R.id.nextButton);
    }

    private void answerAll(int wrong) {
        while (activity.findViewById(R.id.questionTextView) != null) {
            answer(wrong-- <= 0);
        }
    }

    private ListView shownList() {
        return (ListView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    private void openTicket(int position) {
        click(R.id.ticketsContainer);
        shownList().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private ActionBarDrawerToggle drawerToggle() {
        return ((NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer)).getDrawerToggle();
    }

    private void toMenu() {
        click(R.id.menuButton);
    }

    @Test
    public void startShowsMenu() {
        assertEquals(activity.getString(R.string.main_menu), text(R.id.title_text));
        assertEquals("10", text(R.id.energyButton));
        assertEquals("0%", text(R.id.ticketsProgressTextView));
        assertEquals("МОЙ ЛУЧШИЙ РЕЗУЛЬТАТ: --:--.--", text(R.id.myBestResultTextView));
        assertEquals(16, activity.getTickets().size());
    }

    @Test
    public void mistakesArePractisedAndRightOnesLeave() {
        click(R.id.workOnExceptionsContainer);
        assertEquals(activity.getString(R.string.no_exeptions), ShadowToast.getTextOfLatestToast());

        activity.addMyExeption(activity.getTickets().get(0).getQuestion(0));
        activity.addMyExeption(activity.getTickets().get(1).getQuestion(0));
        click(R.id.workOnExceptionsContainer);
        assertEquals("9", text(R.id.energyButton));
        answer(true);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.my_exeption_back_alert),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.explainTextView)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
        answer(false);

        assertEquals("Верно: 1\nНеверно: 1", text(R.id.resultTextView));
        assertEquals(1, activity.getExeptionsTicket().getSize());
        assertEquals(activity.getTickets().get(0).getQuestion(0), activity.getExeptionsTicket().getQuestion(0));
    }

    @Test
    public void ticketResultMovesStatisticAndMistakes() {
        openTicket(2);
        assertFalse(drawerToggle().isDrawerIndicatorEnabled());
        answer(true);
        answer(false);
        answer(true);
        assertEquals("Верно: 2\nНеверно: 1", text(R.id.resultTextView));
        assertEquals(66, activity.getStatistic(2).getBestResult());
        assertEquals(activity.getTickets().get(2).getQuestion(1), activity.getExeptionsTicket().getQuestion(0));
        toMenu();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("4%", text(R.id.ticketsProgressTextView));
        click(R.id.ticketsContainer);
        assertEquals("Билет 3, лучший результат 66%", shownList().getItemAtPosition(2));
    }
}
