/*
 * Each ticket's index is its position in the outer array, and each question's index is its
 * position within its ticket. This makes QuestionData equality and hashing follow the file layout.
 * Any read or format error ends in a RuntimeException, never a partial list.
 */
package com.norbevan.pddkazakhstanexam.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Reads the question bank, assets/tickets.json: an array of tickets, each an array of
 * questions {"q": question, "a": [answers], "r": index of the right answer}. */
public class TicketsDataParser {
    public List<TicketData> parse(Context context) {
        List<TicketData> tickets = new ArrayList<>();
        try (InputStream in = context.getAssets().open("tickets.json")) {
            // The "\\A" delimiter matches only the start of input, so next() returns the whole
            // file as one string.
            JSONArray json = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int t = 0; t < json.length(); ++t) {
                TicketData ticket = new TicketData(t);
                JSONArray questions = json.getJSONArray(t);
                for (int i = 0; i < questions.length(); ++i) {
                    JSONObject question = questions.getJSONObject(i);
                    // A missing "a", "q" or "r" key, or a value of the wrong type, throws
                    // JSONException.
                    JSONArray answersJson = question.getJSONArray("a");
                    List<String> answers = new ArrayList<>();
                    for (int a = 0; a < answersJson.length(); ++a) {
                        answers.add(answersJson.getString(a));
                    }
                    // Questions are appended in order, so position i is always the end. Each (t,
                    // i) pair is unique, so none is refused as a duplicate.
                    ticket.addQuestion(new QuestionData(t, i, question.getString("q"), answers,
                            question.getInt("r")), i);
                }
                tickets.add(ticket);
            }
        } catch (IOException | JSONException e) {
            throw new RuntimeException("The question bank can't be read", e);
        }
        return tickets;
    }
}
