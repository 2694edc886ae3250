/*
 * Holds a question's text and index together with its answer list, returned as the same list
 * object that the result adapter binds from.
 */
package com.jalvora.id_786945507204269993.modules.mQuiz;

import java.util.ArrayList;

public class MQuizQuestion {

    String question;
    ArrayList<MQuizAnswer> MQuizAnswers;
    int index;

    public MQuizQuestion(String question, int index, ArrayList<MQuizAnswer> MQuizAnswers){
        this.question = question;
        this.index = index;
        this.MQuizAnswers = MQuizAnswers;
    }

    public ArrayList<MQuizAnswer> getMQuizAnswers() {
        return this.MQuizAnswers;
    }

    public String getQuestion() {
        return question;
    }
}
