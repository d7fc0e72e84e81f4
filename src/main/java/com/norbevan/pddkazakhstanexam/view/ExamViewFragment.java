/*
 * Reuses the question screen with a fresh random ticket of EXAM_SIZE questions and a fixed title.
 * It reports the finished run to the controller before showing the exam result.
 */
package com.norbevan.pddkazakhstanexam.view;

import android.os.Bundle;

import com.norbevan.pddkazakhstanexam.MainActivity;
import com.norbevan.pddkazakhstanexam.R;
import com.norbevan.pddkazakhstanexam.viewcontroller.ViewStateControllerBase;

/** The exam: EXAM_SIZE random questions of all tickets, passed with PASSED_VALUE right. */
public class ExamViewFragment extends TicketEducationViewFragment {
    @Override
    protected void createTicketData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Only on a fresh start; a restore takes the ticket from the saved bundle.
            controller.setCommunicationValue("ticket", createRandomTicket(MainActivity.EXAM_SIZE));
        }
        super.createTicketData(savedInstanceState);
    }

    @Override
    protected void init() {
        super.init();
        controller.setActionBarTitle(R.string.exam);
    }

    @Override
    protected void showResultView() {
        // Replaces the parent's ticket percent, since the random ticket has no real ticket index.
        controller.examFinished(stateData);
        showResult(ViewStateControllerBase.VIEW_STATE.EXAM_RESULT);
    }
}
