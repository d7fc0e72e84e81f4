/*
 * Runs the app end to end under Robolectric by building MainActivity, letting the main looper run
 * past the splash, then clicking, answering and reading texts as a user would. start maps every
 * question text to its right answer index, and answer uses that map to choose right or wrong on
 * whatever screen is showing. Fragment changes and delayed work run on the main looper, so each
 * click and answer idles it before the next check. signOut clears the sign-in account after each
 * test, so no test inherits a signed-in user from another.
 */
package com.norbevan.pddkazakhstanexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;
import com.norbevan.pddkazakhstanexam.billing.BillingManager;
import com.norbevan.pddkazakhstanexam.model.QuestionData;
import com.norbevan.pddkazakhstanexam.model.TicketData;
import com.norbevan.pddkazakhstanexam.view.NavigationDrawerFragment;
import com.norbevan.pddkazakhstanexam.viewcontroller.ViewStateControllerBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The app's jobs, run through MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private MainActivity activity;
    /**
     * Keyed by question text, so answer can look up the question currently on screen; two
     * questions with identical text would share one entry.
     */
    private final Map<String, Integer> rightAnswers = new HashMap<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of looper time carries the app past the splash to the main menu, which
        // every test takes as its starting screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        for (TicketData ticket : activity.getTickets()) {
            for (QuestionData question : ticket.getQuestions()) {
                rightAnswers.put(question.getQuestion(), question.getRightAnswer());
            }
        }
    }

    @After
    public void signOut() {
        zbn.zbc(activity).zbd(); // the library keeps the account in a static, beyond each test
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // One second lets the fragment change committed by the click, and short delayed work, run
        // before the caller reads the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Answers the question shown, right or wrong, then goes on if the test goes on. */
    private void answer(boolean right) {
        int rightAnswer = rightAnswers.get(text(R.id.questionTextView));
        ViewGroup answers = activity.findViewById(R.id.answersLayout);
        // A wrong choice is the child after the right one, wrapping round: with three choices and
        // right answer 2, (2 + 1) % 3 picks child 0.
        answers.getChildAt(right ? rightAnswer : (rightAnswer + 1) % answers.getChildCount()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        if (activity.findViewById(R.id.nextButton) != null) click(R.id.nextButton);
    }

    private void answerAll(int wrong) {
        while (activity.findViewById(R.id.questionTextView) != null) {
            // The wrong answers come first: with wrong = 2 the post-decrement yields 2 and 1, both
            // above 0, so wrong; then 0 and below answer right until the question view is gone.
            answer(wrong-- <= 0);
        }
    }

    private ListView shownList() {
        // Relies on the screen fragment's view being the container's first child, as with the
        // ListView that TicketsViewFragment returns.
        return (ListView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    private void openTicket(int position) {
        click(R.id.ticketsContainer);
        // The view argument can be null because the tickets listener reads only position.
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
        // A fresh start holds ten energy; the energy test spends exactly these ten, one per test
        // started.
        assertEquals("10", text(R.id.energyButton));
        assertEquals("0%", text(R.id.ticketsProgressTextView));
        assertEquals("МОЙ ЛУЧШИЙ РЕЗУЛЬТАТ: --:--.--", text(R.id.myBestResultTextView));
        assertEquals(16, activity.getTickets().size());
    }

    /**
     * Picks threads by the "Timer-" prefix that java.util.Timer gives its threads when no name is
     * passed.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) threads.add(thread);
        }
        return threads;
    }

    @Test
    public void destroyStopsTheVideoRetryTimer() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Threads alive before this activity, for example from earlier tests, are removed so only
        // the timer this setup started is counted.
        Set<Thread> before = timerThreads();
        controller.setup();
        Set<Thread> started = timerThreads();
        started.removeAll(before);
        assertEquals(1, started.size());
        controller.destroy();
        for (Thread thread : started) {
            // Waits up to one second for the timer thread to end after destroy before asserting it
            // is gone.
            thread.join(1000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void mistakesArePractisedAndRightOnesLeave() {
        click(R.id.workOnExceptionsContainer);
        // With no mistakes stored, the mistakes screen does not open and only a toast appears.
        assertEquals(activity.getString(R.string.no_exeptions), ShadowToast.getTextOfLatestToast());

        activity.addMyExeption(activity.getTickets().get(0).getQuestion(0));
        activity.addMyExeption(activity.getTickets().get(1).getQuestion(0));
        click(R.id.workOnExceptionsContainer);
        // Starting the practice costs one energy: 10 becomes 9.
        assertEquals("9", text(R.id.energyButton));
        answer(true);
        // Back during a practice asks for confirmation first; No keeps the practice running so the
        // second question can still be answered.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.my_exeption_back_alert),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.explainTextView)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
        answer(false);

        // The question answered right leaves the mistakes and the one answered wrong stays, so
        // ticket 0's first question is the only one left.
        assertEquals("Верно: 1\nНеверно: 1", text(R.id.resultTextView));
        assertEquals(1, activity.getExeptionsTicket().getSize());
        assertEquals(activity.getTickets().get(0).getQuestion(0), activity.getExeptionsTicket().getQuestion(0));
    }

    @Test
    public void ticketResultMovesStatisticAndMistakes() {
        // Position 2 is ticket 3.
        openTicket(2);
        // While a test runs, the drawer is locked closed and its indicator is hidden.
        assertFalse(drawerToggle().isDrawerIndicatorEnabled());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        answer(true);
        answer(false);
        answer(true);
        assertEquals("Верно: 2\nНеверно: 1", text(R.id.resultTextView));
        // Two right of three is stored as a best result of 66.
        assertEquals(66, activity.getStatistic(2).getBestResult());
        // The wrongly answered second question is now the mistake at index 0.
        assertEquals(activity.getTickets().get(2).getQuestion(1), activity.getExeptionsTicket().getQuestion(0));
        toMenu();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // One ticket at 66 out of sixteen shows as 4% overall.
        assertEquals("4%", text(R.id.ticketsProgressTextView));
        click(R.id.ticketsContainer);
        assertEquals("Билет 3, лучший результат 66%", shownList().getItemAtPosition(2));
    }

    @Test
    public void examPassesWithThirtyTwoRight() {
        click(R.id.examContainer);
        // 40 questions with 8 wrong, 32 right, pass; the next run with 9 wrong, 31 right, fails,
        // so 32 right is the lowest pass.
        answerAll(8);
        assertEquals("Верно: 32\nНеверно: 8\nСдано", text(R.id.resultTextView));
        toMenu();
        // After the first run, whose 32 of 40 is 80%, exam progress shows 80%.
        assertEquals("80%", text(R.id.examProgressTextView));
        click(R.id.examContainer);
        answerAll(9);
        assertEquals("Верно: 31\nНеверно: 9\nНе сдано", text(R.id.resultTextView));
    }

    @Test
    public void challengeAfterSignInCountsErrorsInItsTime() {
        click(R.id.challengeButton);
        // The challenge first starts the sign-in activity for a result; cancelling it leaves the
        // menu showing.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.challengeButton));
        // Google Play services signs the user in, as its sign-in activity does, and answers
        GoogleSignInAccount account = GoogleSignInAccount.createDefault();
        zbn.zbc(activity).zbe(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, account);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        ShadowLooper.idleMainLooper();
        answerAll(2); // 20 answers, 2 s each
        long time = activity.getMyBestTime();
        // 20 answers at 2 s each give about 40 s, and the two errors add 120000 ms, 60 s each, so
        // the time lies between 158 and 161 s.
        assertTrue(time > 120000 + 38000 && time < 120000 + 41000);
        String timeText = Tools.getStringTimeFromMilisecondsWithOutHours(time);
        assertEquals("Верно: 18\nНеверно: 2\nСдано\n" + timeText, text(R.id.resultTextView));
        toMenu();
        assertEquals("МОЙ ЛУЧШИЙ РЕЗУЛЬТАТ: " + timeText, text(R.id.myBestResultTextView));
        // With this first result the player's rank is 1.
        assertEquals("1", text(R.id.myChallengeRankTextView));
        click(R.id.resultTableButton);
        // The results button opens the leaderboard by its id.
        assertEquals(MainActivity.LEADERBOARD_RANK_ID,
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));

        click(R.id.challengeButton);
        answer(false);
        answer(false);
        answer(false);
        // Three wrong answers fail, and 3 × 60 s plus about 6 s of answering shows as 03:0x.
        assertTrue(text(R.id.resultTextView).startsWith("Верно: 0\nНеверно: 3\nНе сдано\n03:0"));
        // A failed run does not replace the best time.
        assertEquals(time, activity.getMyBestTime());
    }

    @Test
    public void energyRunsOutAndTheVideoRestoresIt() {
        // Each start spends one energy and back with Yes leaves the exam, so ten rounds use up all
        // ten.
        for (int i = 0; i < 10; ++i) {
            click(R.id.examContainer);
            activity.onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("0", text(R.id.energyButton));
        click(R.id.examContainer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no energy the exam does not open: a dialog with the remaining wait appears while
        // the menu stays.
        assertNotNull(dialog.findViewById(R.id.hintTimeTextView));
        assertNotNull(activity.findViewById(R.id.examContainer));
        dialog.findViewById(R.id.yesButton).performClick();
        ShadowLooper.idleMainLooper();
        // Yes in that dialog leads to the video, after which energy reads 100.
        assertEquals("100", text(R.id.energyButton));
    }

    @Test
    public void removeAdsStaysUnpaidUntilAPurchaseOfAds() throws Exception {
        click(R.id.removeADSContainer);
        // Before any purchase is known, the button shows only the check-connection toast.
        assertEquals(activity.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        // Google Play reports the purchase
        Field billingManager = MainActivity.class.getDeclaredField("billingManager");
        billingManager.setAccessible(true);
        ((BillingManager) billingManager.get(activity)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"ads\",\"purchaseToken\":\"t\"}", "")));
        click(R.id.removeADSContainer);
        assertEquals(activity.getString(R.string.ads_is_already_disabled), ShadowToast.getTextOfLatestToast());
        activity.setState(ViewStateControllerBase.VIEW_STATE.MENU);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Once the ads purchase is known, the menu shows 999 energy and the ads-done mark.
        assertEquals("999", text(R.id.energyButton));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adsDoneImageView).getVisibility());
    }

    @Test
    public void drawerRateShareAndOtherApps() {
        // The action bar's menu button
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        drawerLayout.computeScroll(); // a frame of its slide: Robolectric draws none
        assertTrue(drawerLayout.isDrawerVisible(GravityCompat.START));
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Drawer row 1 shares through a chooser; row 2 opens the store page of PDD_PACKAGE_APP.
        drawer.performItemClick(null, 1, 1);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        drawer.performItemClick(null, 2, 2);
        assertEquals("market://details?id=" + MainActivity.PDD_PACKAGE_APP,
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The rate row opens this app's own store page, and the menu then shows the rate-done
        // mark.
        click(R.id.rateContainer);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.setState(ViewStateControllerBase.VIEW_STATE.MENU);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rateDoneImageView).getVisibility());
    }

    @Test
    public void installDialogAfterTwoTestsUntilDeclined() {
        openTicket(0);
        answerAll(0);
        // After the first finished test no dialog appears; after the second the install offer
        // shows.
        assertNull(ShadowDialog.getLatestDialog());
        toMenu();
        openTicket(0);
        answerAll(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.install_parking),
                ((TextView) dialog.findViewById(R.id.explainTextView)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.dontShowCheckBox)).setChecked(true);
        dialog.findViewById(R.id.noButton).performClick();
        toMenu();
        openTicket(0);
        answerAll(0);
        assertEquals(activity.getString(R.string.install_gov_kz),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.explainTextView)).getText().toString());
    }

    @Test
    public void backLeavesTheMenuAndAsksInATest() {
        click(R.id.ticketsContainer);
        // Back from the tickets list returns to the menu.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.ticketsContainer));
        openTicket(0);
        activity.onBackPressed();
        // Inside a test back asks first; Yes returns to the menu, where back finishes the
        // activity.
        assertEquals(activity.getString(R.string.back_alert),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.explainTextView)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
