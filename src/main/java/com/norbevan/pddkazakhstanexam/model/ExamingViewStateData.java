package com.norbevan.pddkazakhstanexam.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The run of a test: one slot per question, the current one and whether each answer was right. */
public class ExamingViewStateData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int ticketIndex;
    private final QuestionData[] questions;
    private final boolean[] rights;
    private int current;

    public ExamingViewStateData(int ticketIndex, int size) {
        this.ticketIndex = ticketIndex;
        questions = new QuestionData[size];
        rights = new boolean[size];
    }

    public int getTicketIndex() {
        return ticketIndex;
    }

    public int getSize() {
        return rights.length;
    }

    public int getCurrent() {
        return current;
    }

    /** Records the answer to the current question and moves on; says whether it was right. */
    public boolean answer(QuestionData questionData, int answer) {
        questions[current] = questionData;
        rights[current] = questionData.getRightAnswer() == answer;
        return rights[current++];
    }

    public int getAmountAnswers() {
        return current;
    }

    public int getRightAnswers() {
        return getRightAnswersQuestiondata().size();
    }

    public int getWrongAnswers() {
        return current - getRightAnswers();
    }

    public List<QuestionData> getRightAnswersQuestiondata() {
        List<QuestionData> result = new ArrayList<>();
        for (int i = 0; i < current; ++i) {
            if (rights[i]) result.add(questions[i]);
        }
        return result;
    }
}
