/*
 * A serializable ticket: an index and an ordered list of questions with no two equal, each asked
 * in list order.
 */
package com.norbevan.pddkazakhstanexam.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TicketData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int index;
    private final List<QuestionData> questions = new ArrayList<>();

    public TicketData(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public List<QuestionData> getQuestions() {
        return questions;
    }

    public QuestionData getQuestion(int position) {
        return questions.get(position);
    }

    /** Adds the question at the position unless it is already held; says whether it did. */
    public boolean addQuestion(QuestionData questionData, int position) {
        // Equality is by ticket and question index, and contains scans the whole list.
        if (questions.contains(questionData)) return false;
        // position must lie between 0 and the current size, else IndexOutOfBoundsException.
        questions.add(position, questionData);
        return true;
    }

    public void removeQuestion(QuestionData questionData) {
        // Removes the one equal question, matched by ticket and index; an absent question changes
        // nothing.
        questions.remove(questionData);
    }

    public boolean isEmpty() {
        return questions.isEmpty();
    }

    public int getSize() {
        return questions.size();
    }
}
