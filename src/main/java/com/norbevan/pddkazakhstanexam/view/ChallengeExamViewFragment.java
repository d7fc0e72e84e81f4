/*
 * Builds on the question screen by swapping in a random ticket on a fresh start, running a
 * self-reposting clock, and overriding answer and showResultView. Both the shown and the recorded
 * time come from getTime, so every reading includes the penalty for wrong answers. A passing run's
 * time goes to updateMyBestTime and the leaderboard, and every run leaves it under "time" for the
 * result screen.
 */
package com.norbevan.pddkazakhstanexam.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.norbevan.pddkazakhstanexam.MainActivity;
import com.norbevan.pddkazakhstanexam.Tools;
import com.norbevan.pddkazakhstanexam.model.ExamingViewStateData;
import com.norbevan.pddkazakhstanexam.model.QuestionData;
import com.norbevan.pddkazakhstanexam.viewcontroller.ViewStateControllerBase;

/**
 * The challenge: CHALLENGE_EXAM_SIZE random questions against the clock shown in the action bar's
 * title. Each wrong answer costs CHALLENGE_EXAM_ERROR_TIME_COST; with more than
 * CHALLENGE_EXAM_PASSED_ERRORS wrong it ends at once, failed.
 */
public class ChallengeExamViewFragment extends TicketEducationViewFragment {
    /**
     * Set in createTicketData and not saved, so a recreated fragment starts its clock again.
     */
    private long startTime;
    private final Handler handler = new Handler();
    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            controller.setActionBarTitle(Tools.getStringTimeFromMilisecondsWithOutHours(getTime()));
            // Reposts itself, so it keeps ticking until removeCallbacks in showResultView or
            // onDestroyView.
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void createTicketData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Only on a fresh start; after a restore the parent reads the ticket and the state
            // from the bundle.
            controller.setCommunicationValue("ticket", createRandomTicket(MainActivity.CHALLENGE_EXAM_SIZE));
        }
        super.createTicketData(savedInstanceState);
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    protected void init() {
        super.init();
        clock.run();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(clock);
        super.onDestroyView();
    }

    /**
     * Milliseconds: 40 s elapsed with 2 wrong answers gives 40000 + 2 ×
     * CHALLENGE_EXAM_ERROR_TIME_COST.
     */
    private long getTime() {
        return SystemClock.uptimeMillis() - startTime
                + stateData.getWrongAnswers() * MainActivity.CHALLENGE_EXAM_ERROR_TIME_COST;
    }

    static boolean isPassed(ExamingViewStateData stateData) {
        return stateData.getWrongAnswers() <= MainActivity.CHALLENGE_EXAM_PASSED_ERRORS;
    }

    @Override
    protected void answer(QuestionData question, int answer) {
        // super records the answer first, so the wrong count checked below already includes it.
        super.answer(question, answer);
        if (!isPassed(stateData)) {
            showResultView();
        }
    }

    @Override
    protected void showResultView() {
        // The clock stops before the time is read, so the title and the recorded time agree. This
        // override also skips the parent's ticket percent.
        handler.removeCallbacks(clock);
        long time = getTime();
        if (isPassed(stateData)) {
            controller.updateMyBestTime(time);
            controller.submitResultToLeaderboard(time);
        }
        controller.setCommunicationValue("time", time);
        showResult(ViewStateControllerBase.VIEW_STATE.CHALLENGE_EXAM_RESULT);
    }
}
