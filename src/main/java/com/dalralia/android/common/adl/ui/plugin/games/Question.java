/*
 * Parses trivia questions from text with one question per line, in the form
 * question||choice|choice|...||answerIndex. parseQuestions skips blank lines, and it logs and
 * drops any line that fails to parse.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class Question
{
    private String text;
    private String[] choices;
    private int answerIndex;

    public Question(String line)
    {
        // Splitting on "||" first keeps the single-bar choice separators together inside a[1]. For
        // "Sky?||Red|Blue||1" the choices are Red and Blue and the answer index is 1. TriviaForm
        // compares that index with the zero-based spinner position.
        String[] a = line.split("[|][|]");
        if (a.length < 3)
        {
            throw new IllegalArgumentException(
                    "Question must have three parameters separated by \"||\".");
        }
        text = a[0];
        choices = a[1].split("[|]");
        try
        {
            answerIndex = Integer.parseInt(a[2]);
        }
        catch (NumberFormatException ex)
        {
            throw new IllegalArgumentException(
                    "Question answer index is not a number: " + a[2]);
        }
    }


    public String getText()
    {
        return text;
    }
    public String[] getChoices()
    {
        return choices;
    }
    public int getAnswerIndex()
    {
        return answerIndex;
    }

    public static List parseQuestions(String body)
    {
        List questions = new ArrayList();
        String[] a = body.split("\n");
        for (int i = 0; i < a.length; ++i)
        {
            String line = a[i].trim();
            if (!line.equals(""))
            {
                try
                {
                    questions.add(new Question(line));
                }
                catch (Exception ex)
                {
                    Log.w(TriviaForm.TAG, "Error parsing line: " + line, ex);
                }
            }
        }
        return questions;
    }


}
