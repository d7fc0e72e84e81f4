/*
 * A ticket's best percent of right answers.
 */
package com.norbevan.pddkazakhstanexam.model;

import com.norbevan.pddkazakhstanexam.MainActivity;

import java.io.Serializable;

public class TicketStatistic implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int ticketIndex;
    // Percent of right answers
    private int bestResult;

    public TicketStatistic(int ticketIndex, int bestResult) {
        this.ticketIndex = ticketIndex;
        this.bestResult = bestResult;
    }

    public int getBestResult() {
        return bestResult;
    }

    public void setBestResult(int bestResult) {
        this.bestResult = bestResult;
    }

    public int getBestResultAnswers() {
        // Turns the percent back into a count of EXAM_SIZE answers, rounding down: for a size of
        // 20, 85 gives 20 × 85 / 100 = 17.
        return bestResult * MainActivity.EXAM_SIZE / 100;
    }
}
