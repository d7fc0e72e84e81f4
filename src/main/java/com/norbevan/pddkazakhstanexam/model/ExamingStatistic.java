/*
 * Keeps the best exam score seen, as a whole percent.
 */
package com.norbevan.pddkazakhstanexam.model;

import java.io.Serializable;

public class ExamingStatistic implements Serializable {
    private static final long serialVersionUID = 1L;

    // The best exam's percent of right answers
    private int examProgress;

    public void addData(ExamingViewStateData data) {
        // Rounds down: 17 right of 20 gives 85; a lower score leaves it unchanged. A size of 0
        // throws ArithmeticException.
        examProgress = Math.max(examProgress, data.getRightAnswers() * 100 / data.getSize());
    }

    public int getExamProgress() {
        return examProgress;
    }
}
