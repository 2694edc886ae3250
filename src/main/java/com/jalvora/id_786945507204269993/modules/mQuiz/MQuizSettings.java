package com.jalvora.id_786945507204269993.modules.mQuiz;

import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quiz settings of the module's "settings" object (which also holds the result "levels").
 * info_text and button_text are required; the others fall back to feedback and correct answers
 * shown, in green and red.
 */
public class MQuizSettings {

    private String infoText, buttonText, colorCorrect, colorWrong;
    private boolean showFeedback, showCorrectAnswers;

    public MQuizSettings(APSModuleClasses moduleData) throws JSONException {
        JSONObject settings = moduleData.getModuleData().getJSONObject("settings");
        infoText = settings.getString("info_text");
        buttonText = settings.getString("button_text");
        showFeedback = settings.optBoolean("show_feedback", true);
        showCorrectAnswers = settings.optBoolean("show_correct_answers", true);
        colorCorrect = settings.optString("color_correct", "#2E7D32");
        colorWrong = settings.optString("color_wrong", "#C62828");
    }

    public String getInfoText() {
        return infoText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isShowFeedback() {
        return showFeedback;
    }

    public boolean isShowCorrectAnswers() {
        return showCorrectAnswers;
    }

    public String getColorCorrect() {
        return colorCorrect;
    }

    public String getColorWrong() {
        return colorWrong;
    }
}
