/*
 * Declares the app's screen states and the two calls a navigation controller provides: switching
 * state and handling back.
 */
package com.norbevan.pddkazakhstanexam.viewcontroller;

public abstract class ViewStateControllerBase {
    public enum VIEW_STATE {
        SPLASH, MENU, TICKETS, TICKET_EDUCATION, TICKET_RESULT, EXAM, EXAM_RESULT,
        CHALLENGE_EXAM, CHALLENGE_EXAM_RESULT, MY_EXEPTIONS, EXEPTION_WORK_RESULT
    }

    public abstract void setState(VIEW_STATE state);

    public abstract void onBackPressed();
}
