/*
 * Runs a test one question at a time. On a fresh start the ticket comes from the communication
 * value with a new ExamingViewStateData; otherwise both are restored from the saved bundle.
 * showNext builds one button per answer. An answer colours the buttons, records the result and
 * shows Next. Once every question is answered, showNext calls showResultView. Subclasses replace
 * the ticket through createTicketData and the ending through showResultView, and the back key asks
 * before leaving for the menu.
 */
package com.norbevan.pddkazakhstanexam.view;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbevan.pddkazakhstanexam.MainActivity;
import com.norbevan.pddkazakhstanexam.R;
import com.norbevan.pddkazakhstanexam.model.ExamingViewStateData;
import com.norbevan.pddkazakhstanexam.model.FileManager;
import com.norbevan.pddkazakhstanexam.model.QuestionData;
import com.norbevan.pddkazakhstanexam.model.TicketData;
import com.norbevan.pddkazakhstanexam.model.TicketStatistic;
import com.norbevan.pddkazakhstanexam.view.base.BaseFragment;
import com.norbevan.pddkazakhstanexam.viewcontroller.ViewStateControllerBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The question screen: the questions of a ticket one by one. By default it practises the ticket
 * that the tickets list hands over under the communication value "ticket".
 */
public class TicketEducationViewFragment extends BaseFragment {
    /**
     * Saved in onSaveInstanceState, so a recreated screen resumes at the same question.
     */
    protected ExamingViewStateData stateData;
    /**
     * Slot i of stateData belongs to question i of this ticket.
     */
    protected TicketData ticketData;

    private TextView progressTextView;
    private TextView questionTextView;
    private LinearLayout answersLayout;
    private View nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ticket_education_layout, container, false);
        progressTextView = view.findViewById(R.id.progressTextView);
        questionTextView = view.findViewById(R.id.questionTextView);
        answersLayout = view.findViewById(R.id.answersLayout);
        nextButton = view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });

        // Must set both ticketData and stateData before showNext reads them; subclasses override
        // it to put a random ticket in place first.
        createTicketData(savedInstanceState);
        if (savedInstanceState == null) {
            // A fresh start is one more test
            controller.useEnergy();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(controller);
            // A missing counter starts from 0; commit writes synchronously.
            pref.edit().putInt("tests", pref.getInt("tests", 0) + 1).commit();
        }
        return view;
    }

    protected void createTicketData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            stateData = (ExamingViewStateData) savedInstanceState.getSerializable("stateData");
            ticketData = (TicketData) savedInstanceState.getSerializable("ticketData");
        } else {
            ticketData = (TicketData) controller.getCommunicationValue("ticket");
            stateData = new ExamingViewStateData(ticketData.getIndex(), ticketData.getSize());
        }
    }

    /** A ticket of size distinct random questions of all tickets. */
    protected TicketData createRandomTicket(int size) {
        // Pools every question of every ticket, shuffles the pool with the shared random, and
        // takes the first size; a size above the pool throws IndexOutOfBoundsException.
        List<QuestionData> questions = new ArrayList<>();
        for (TicketData ticket : controller.getTickets()) {
            questions.addAll(ticket.getQuestions());
        }
        Collections.shuffle(questions, MainActivity.random);
        // Index -1 matches no ticket in the bank, whose indices start at 0.
        TicketData ticket = new TicketData(-1);
        for (int i = 0; i < size; ++i) {
            // Pooled questions differ in ticket or index, so none is refused and the ticket gets
            // exactly size questions.
            ticket.addQuestion(questions.get(i), i);
        }
        return ticket;
    }

    @Override
    protected void init() {
        // Ticket numbers are shown from 1, though indices start at 0.
        controller.setActionBarTitle(getString(R.string.ticket, ticketData.getIndex() + 1));
        showNext();
    }

    @Override
    protected void updateActionBar() {
        controller.hideMenuButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both objects are Serializable, so the whole run, current position included, survives
        // recreation.
        super.onSaveInstanceState(outState);
        outState.putSerializable("stateData", stateData);
        outState.putSerializable("ticketData", ticketData);
    }

    private void showNext() {
        // current equals size only after the last answer; a run restored in that state goes
        // straight to the result.
        if (stateData.getCurrent() == stateData.getSize()) {
            showResultView();
            return;
        }
        // current is both the question's position in the ticket and the next answer slot.
        final QuestionData question = ticketData.getQuestion(stateData.getCurrent());
        progressTextView.setText((stateData.getCurrent() + 1) + " / " + stateData.getSize());
        questionTextView.setText(question.getQuestion());
        // Next stays hidden until an answer is given, so a question can't be skipped.
        nextButton.setVisibility(View.INVISIBLE);
        // Removes the previous buttons, so child i is answer i, which answer() relies on.
        answersLayout.removeAllViews();
        for (int i = 0; i < question.getAnswers().size(); ++i) {
            // Copy for the listener, which can capture only a final value.
            final int answer = i;
            Button answerButton = new Button(controller);
            answerButton.setText(question.getAnswers().get(i));
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(question, answer);
                }
            });
            answersLayout.addView(answerButton);
        }
    }

    /** Marks the answer given right or wrong; a wrong one goes to the mistakes. */
    protected void answer(QuestionData question, int answer) {
        // stateData.answer advances current, so the next showNext shows the following question.
        if (!stateData.answer(question, answer)) {
            controller.addMyExeption(question);
        }
        // Disabling every button allows one answer per question. The right one gets right_answer
        // and a wrong choice gets wrong_answer; the rest keep their look.
        for (int i = 0; i < answersLayout.getChildCount(); ++i) {
            View answerButton = answersLayout.getChildAt(i);
            answerButton.setEnabled(false);
            if (i == question.getRightAnswer()) {
                answerButton.setBackgroundResource(R.color.right_answer);
            } else if (i == answer) {
                answerButton.setBackgroundResource(R.color.wrong_answer);
            }
        }
        nextButton.setVisibility(View.VISIBLE);
    }

    /** The ticket's best result keeps the better percent. */
    protected void showResultView() {
        TicketStatistic ticketStatistic = controller.getStatistic(ticketData.getIndex());
        // A whole percent rounded down, e.g. 17 of 20 gives 85; only a strictly higher one
        // replaces the best.
        int result = stateData.getRightAnswers() * 100 / stateData.getSize();
        if (result > ticketStatistic.getBestResult()) {
            ticketStatistic.setBestResult(result);
            // Writes the controller's whole statistic, not just this ticket's entry.
            FileManager.saveObject(controller, FileManager.STATISTIC, controller.getStatistic());
        }
        showResult(ViewStateControllerBase.VIEW_STATE.TICKET_RESULT);
    }

    protected void showResult(ViewStateControllerBase.VIEW_STATE state) {
        // The result screen reads this value, so it must be set before the state changes.
        controller.setCommunicationValue("stateData", stateData);
        controller.setState(state);
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly; it asks first.
        showOnBackMessage();
    }

    protected void showOnBackMessage() {
        final Dialog dialog = new Dialog(controller);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.back_state_dialog_layout);
        ((TextView) dialog.findViewById(R.id.explainTextView)).setText(R.string.back_alert);
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        // Close and No only dismiss; only Yes leaves for the menu, dropping this run.
        dialog.findViewById(R.id.closeImageView).setOnClickListener(dismissListener);
        dialog.findViewById(R.id.noButton).setOnClickListener(dismissListener);
        dialog.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                controller.setState(ViewStateControllerBase.VIEW_STATE.MENU);
            }
        });
        dialog.show();
    }
}
