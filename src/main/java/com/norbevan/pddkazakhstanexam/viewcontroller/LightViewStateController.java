/*
 * Drives screen navigation for MainActivity. Each setState call builds a fresh fragment for the
 * state and puts it in R.id.container in place of whatever was there. It remembers the current
 * state and fragment so back presses can be routed: on the menu the activity finishes, and
 * elsewhere the current fragment decides. States with no case of their own share
 * ResultViewFragment, which gets the state it shows from the "state" argument.
 */
package com.norbevan.pddkazakhstanexam.viewcontroller;

import android.os.Bundle;

import com.norbevan.pddkazakhstanexam.MainActivity;
import com.norbevan.pddkazakhstanexam.R;
import com.norbevan.pddkazakhstanexam.view.ChallengeExamViewFragment;
import com.norbevan.pddkazakhstanexam.view.ExamViewFragment;
import com.norbevan.pddkazakhstanexam.view.MenuViewFragment;
import com.norbevan.pddkazakhstanexam.view.MyExeptionsViewFragment;
import com.norbevan.pddkazakhstanexam.view.ResultViewFragment;
import com.norbevan.pddkazakhstanexam.view.SplashViewFragment;
import com.norbevan.pddkazakhstanexam.view.TicketEducationViewFragment;
import com.norbevan.pddkazakhstanexam.view.TicketsViewFragment;
import com.norbevan.pddkazakhstanexam.view.base.BaseFragment;

/** Shows each state's fragment in light_activity_main's container. */
public class LightViewStateController extends ViewStateControllerBase {
    private final MainActivity activity;
    /**
     * State and fragment are replaced together on each setState and describe the screen now shown.
     */
    private VIEW_STATE state;
    private BaseFragment fragment;

    public LightViewStateController(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setState(VIEW_STATE state) {
        this.state = state;
        fragment = createFragment(state);
        // The transaction is not added to the back stack, so the fragment manager never restores
        // earlier screens and back goes through onBackPressed; commit is applied later on the main
        // looper, which is why the tests idle it after each click.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private BaseFragment createFragment(VIEW_STATE state) {
        // A null state would throw NullPointerException at this switch.
        switch (state) {
            case SPLASH:
                return new SplashViewFragment();
            case MENU:
                return new MenuViewFragment();
            case TICKETS:
                return new TicketsViewFragment();
            case TICKET_EDUCATION:
                return new TicketEducationViewFragment();
            case EXAM:
                return new ExamViewFragment();
            case CHALLENGE_EXAM:
                return new ChallengeExamViewFragment();
            case MY_EXEPTIONS:
                return new MyExeptionsViewFragment();
            // Reached by TICKET_RESULT, EXAM_RESULT, CHALLENGE_EXAM_RESULT and
            // EXEPTION_WORK_RESULT, the four values without a case; any value added later without
            // a case also lands here.
            default:
                // Every result state
                BaseFragment resultFragment = new ResultViewFragment();
                Bundle arguments = new Bundle();
                // Enum values are Serializable, so the state fits in the arguments Bundle, which
                // the fragment keeps when it is re-created.
                arguments.putSerializable("state", state);
                resultFragment.setArguments(arguments);
                return resultFragment;
        }
    }

    @Override
    public void onBackPressed() {
        // The menu is the only state whose back press exits; any other state defers to its
        // fragment, which by BaseFragment's default returns to MENU.
        if (state == VIEW_STATE.MENU) {
            activity.finish();
        } else {
            fragment.onBackPressed();
        }
    }
}
