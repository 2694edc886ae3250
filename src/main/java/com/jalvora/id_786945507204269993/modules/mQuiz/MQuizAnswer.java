/*
 * Holds one quiz answer: its text, whether it is correct, feedback and position; answered starts
 * false and is set through setAnswered, and the result adapter reads all of these.
 */
package com.jalvora.id_786945507204269993.modules.mQuiz;

public class MQuizAnswer {

    String text;
    /**
     * True marks a correct answer, which the result adapter colours with the correct colour.
     */
    boolean value;
    boolean answered = false;
    String feedback;
    int index;

    public MQuizAnswer(String text, String feedback, boolean value, int index){
        this.text = text;
        this.feedback = feedback;
        this.value = value;
        this.index = index;
    }

    public String getFeedback(){
        return this.feedback;
    }

    public int getIndex(){
        return this.index;
    }

    public String getText(){
        return this.text;
    }

    public boolean getValue(){
        return this.value;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
