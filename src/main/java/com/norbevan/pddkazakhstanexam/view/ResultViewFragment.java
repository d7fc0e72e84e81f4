/*
 * Builds a single text from right and wrong counts. Exam and challenge results add a pass or fail
 * line, and a challenge also adds its time from "time"; a ticket result shows only the counts. The
 * menu button returns to the main menu.
 */
package com.norbevan.pddkazakhstanexam.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbevan.pddkazakhstanexam.MainActivity;
import com.norbevan.pddkazakhstanexam.R;
import com.norbevan.pddkazakhstanexam.Tools;
import com.norbevan.pddkazakhstanexam.model.ExamingViewStateData;
import com.norbevan.pddkazakhstanexam.view.base.BaseFragment;
import com.norbevan.pddkazakhstanexam.viewcontroller.ViewStateControllerBase;

/** The result of a test, from the communication value "stateData"; its argument "state" tells which. */
public class ResultViewFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.result_layout, container, false);
        return view;
    }

    @Override
    protected void init() {
        controller.setActionBarTitle(R.string.result);
        // The question screen sets this in showResult before changing state.
        ExamingViewStateData stateData = (ExamingViewStateData) controller.getCommunicationValue("stateData");
        int right = stateData.getRightAnswers();
        int wrong = stateData.getWrongAnswers();
        String text = getString(R.string.result_answers, right, wrong);
        // Enum constants keep their identity through serialization, so == works here.
        Object state = getArguments().getSerializable("state");
        if (state == ViewStateControllerBase.VIEW_STATE.EXAM_RESULT) {
            // An exam passes with at least PASSED_VALUE right answers.
            text += "\n" + getString(right >= MainActivity.PASSED_VALUE ? R.string.passed : R.string.failed);
        } else if (state == ViewStateControllerBase.VIEW_STATE.CHALLENGE_EXAM_RESULT) {
            text += "\n" + getString(ChallengeExamViewFragment.isPassed(stateData) ? R.string.passed : R.string.failed)
                    + "\n" + Tools.getStringTimeFromMilisecondsWithOutHours((Long) controller.getCommunicationValue("time"));
        }
        ((TextView) view.findViewById(R.id.resultTextView)).setText(text);
        view.findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.setState(ViewStateControllerBase.VIEW_STATE.MENU);
            }
        });
        controller.tryShowInstallExamDialog();
    }
}
