package com.norbevan.pddkazakhstanexam.model;

import java.io.Serializable;
import java.util.List;

/** A question of a ticket with its answers and the right one. */
public class QuestionData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int ticketIndex;
    private final int index;
    private final String question;
    private final List<String> answers;
    private final int rightAnswer;

    public QuestionData(int ticketIndex, int index, String question, List<String> answers, int rightAnswer) {
        this.ticketIndex = ticketIndex;
        this.index = index;
        this.question = question;
        this.answers = answers;
        this.rightAnswer = rightAnswer;
    }

    public String getQuestion() {
        return question;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public int getRightAnswer() {
        return rightAnswer;
    }

    // The same question of the same ticket, also after it was reloaded from a file
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QuestionData)) return false;
        QuestionData other = (QuestionData) o;
        return ticketIndex == other.ticketIndex && index == other.index;
    }

    @Override
    public int hashCode() {
        return ticketIndex * 31 + index;
    }
}
