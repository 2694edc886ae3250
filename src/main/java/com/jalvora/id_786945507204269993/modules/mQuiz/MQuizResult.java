/*
 * Holds a result range with its title and text; the result adapter shows the title and text in its
 * header, and the range bounds are exposed only through getters.
 */
package com.jalvora.id_786945507204269993.modules.mQuiz;

public class MQuizResult {

    String title;
    String text;
    int rangeFrom;
    int rangeTo;

    public MQuizResult(int rangeFrom, int rangeTo, String text, String title){
        this.rangeFrom = rangeFrom;
        this.rangeTo = rangeTo;
        this.text = text;
        this.title = title;
    }

    public int getRangeFrom(){
        return this.rangeFrom;
    }

    public int getRangeTo(){
        return this.rangeTo;
    }

    public String getText(){
        return this.text;
    }

    public String getTitle(){
        return this.title;
    }
}
