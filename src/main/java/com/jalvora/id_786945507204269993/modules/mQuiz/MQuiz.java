/*
 * Runs a multiple-choice quiz from module JSON. onRedrawView parses the settings, questions and
 * score levels, then enables the start button, which opens a full-screen PopupWindow built by the
 * inner PopUpQuizViews. Each answer tap records the choice on the current question, slides the
 * question card out, re-renders it through changeQuestion and slides it back in; after the last
 * question the same method swaps the card for a RecyclerView of results whose level calculateScore
 * picks. questionPosition is the shared cursor, with -2 marking the result screen, and
 * animationEnded gates taps and back presses while a slide or fade runs. The popup is dismissed on
 * state save and reopened on restore, relying on the retained fragment instance to keep the quiz
 * state.
 */
package com.jalvora.id_786945507204269993.modules.mQuiz;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.ViewId;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;
import com.jalvora.id_786945507204269993.graphics.LoadingView;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MQuiz extends MainFragment {

    /**
     * Built by the first startQuiz and reused after that; null until then, which is why
     * updateGraphics checks it.
     */
    PopUpQuizViews popUpQuizViews;
    Context context;
    /**
     * Second child of the popup background, created on the first result screen and reused on later
     * ones; cleanUp hides it.
     */
    RecyclerView resultContainer;
    LinearLayout llContainer;
    CustomTextView textViewInfo, textViewButton;
    CardView buttonStartQuiz;
    ProgressWheel loadingView;
    ScrollView scrollViewContainer;
    JsonHelper.DesignHelper designHelper;
    /**
     * Keeps its previous value, null on the first call, when MQuizSettings throws, and
     * onRedrawView then skips loading texts, questions and levels if it is still null.
     */
    MQuizSettings settings;
    MQuizRecyclerAdapterResult recyclerAdapterResult;
    PopupWindow popupWindowQuiz;
    /**
     * Ordered by each question's JSON index when those form a valid 0 to n-1 set; the answered
     * flag on each answer is the only record of the user's choices.
     */
    ArrayList<MQuizQuestion> arrayListQuestions;
    ArrayList<MQuizResult> arrmQuizResults;
    /**
     * Cursor into arrayListQuestions: 0 to size-1 while answering, size just after the last
     * answer, and -2 once the result screen is shown, which tells changeQuestion to restart from 0
     * and onBackPressed to close rather than step back.
     */
    int questionPosition = 0;
    /**
     * Written by calculateScore and handed to the result adapter.
     */
    int correctAnswers;
    /**
     * False while a slide or fade of the popup runs; answer taps are ignored and back presses are
     * swallowed until it is true again.
     */
    boolean animationEnded = true;
    /**
     * Each answer card carries its MQuizAnswer as the tag that changeQuestion sets. Matching the
     * answer's index, its position in the JSON answers list, against list positions marks exactly
     * that answer as chosen and clears the rest, so stepping back and choosing again replaces the
     * earlier choice.
     */
    View.OnClickListener onClickAnswer = v -> {
        if (animationEnded) {
            //The answer selected
            MQuizAnswer answer = (MQuizAnswer) v.getTag();
            ArrayList<MQuizAnswer> answers = arrayListQuestions.get(questionPosition).getMQuizAnswers();
            for (int i = 0; i < answers.size(); i++) {
                if (answer.getIndex() == i) {
                    answers.get(i).setAnswered(true);
                } else {
                    answers.get(i).setAnswered(false);
                }
            }
            nextQuestion();
        }
    };

    /**
     * Returns true when no question repeats an index and the highest index equals length - 1; for
     * non-negative indexes this means exactly 0 to length - 1 in any order. Example: [2, 0, 1]
     * passes, [0, 2] fails because 2 is not 1, and [0, 0] fails on the duplicate. A missing or
     * non-integer index also gives false, and an empty array passes since -1 equals -1.
     */
    private boolean areIndexesCorrect(JSONArray questions) {
        boolean correct;
        HashSet<Integer> indexes = new HashSet<>();
        int highest = -1;

        for (int i = 0; i < questions.length(); i++) {
            try {
                int index = questions.getJSONObject(i).getInt("index");
                if (!indexes.contains(index)) {
                    indexes.add(index);
                    if (index > highest) {
                        highest = index;
                    }
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        if(highest == questions.length() - 1) correct = true;
        else correct = false;

        return correct;
    }

    /**
     * Counts answers that are both correct and chosen. Since onClickAnswer marks one answer per
     * question, this is the number of questions answered correctly, and it is also stored in
     * correctAnswers for the result adapter.
     */
    private MQuizResult calculateScore() {
        int totalQuestions = arrayListQuestions.size();
        correctAnswers = 0;

        float percentageCorrect;
        for (int i = 0; i < totalQuestions; i++) {
            ArrayList<MQuizAnswer> answers = arrayListQuestions.get(i).getMQuizAnswers();
            for (int x = 0; x < answers.size(); x++) {
                if (answers.get(x).getValue() && answers.get(x).isAnswered()) {
                    correctAnswers++;
                }
            }
        }

        // Example: 2 correct out of 3 gives 66.66, which the int cast below truncates to 66, so a
        // level with range 60 to 70 matches. startQuiz opens the quiz only for a non-empty list,
        // so totalQuestions is above zero whenever this runs from the popup.
        percentageCorrect = (float) correctAnswers / (float) totalQuestions * 100;
        // Levels are tried in list order and the first whose inclusive range holds the percentage
        // wins; if none does, null is returned and passed on to the adapter.
        for (int i = 0; i < arrmQuizResults.size(); i++) {
            if (isInRange(arrmQuizResults.get(i).getRangeFrom(), arrmQuizResults.get(i).getRangeTo(), (int) percentageCorrect))
                return arrmQuizResults.get(i);
        }
        return null;
    }

    /**
     * Renders the screen for questionPosition into the popup. For a valid position it fills the
     * one-based counter (position 0 of 5 reads 1/5), the question text and one card per answer,
     * reusing cards from earlier questions; once the position passes the end it shows the result
     * list instead and marks the state with -2. Callers move questionPosition first and then call
     * this, usually while the card is off screen.
     */
    private void changeQuestion() {
        if (arrayListQuestions != null) {
            //Set the question, reset if necessary
            if (questionPosition < arrayListQuestions.size()) {
                // -2 is below any list size, so the result state lands in this branch and restarts
                // the quiz at question 1 with the question card visible again.
                if (questionPosition == -2) {
                    if (recyclerAdapterResult != null)recyclerAdapterResult = null;
                    //Reset the quiz layout
                    popUpQuizViews.getRelativeLayoutQuestionContainer().setVisibility(View.VISIBLE);
                    //Reset the question number
                    questionPosition = 0;
                }
                //Set the question number
                popUpQuizViews.getTextViewQuestionNumbers().setText(String.valueOf(questionPosition + 1) + "/" + arrayListQuestions.size());
                //Set the question text
                popUpQuizViews.getTextViewQuestion().setText(arrayListQuestions.get(questionPosition).getQuestion());

                //Loop to set the answer holders
                ArrayList<MQuizAnswer> answers = arrayListQuestions.get(questionPosition).getMQuizAnswers();
                final LinearLayout answerHolder = popUpQuizViews.getLlQuestionHolder();

                // Child 0 of the holder is the question text, so the card for answer i sits at
                // child i + 1.
                for (int i = 0; i < answers.size(); i++) {
                    //Get the child view, if there is none create a new cardview
                    CardView cv = (CardView) answerHolder.getChildAt(i + 1);
                    LinearLayout llAnswerHolder;
                    if (cv != null) {
                        cv.setVisibility(View.VISIBLE);
                        llAnswerHolder = (LinearLayout) cv.getChildAt(0);
                        llAnswerHolder.setVisibility(View.VISIBLE);
                    } else {
                        //cardview doesn't exist, create it
                        cv = popUpQuizViews.getCardViewAnswer(answers.get(i));
                        llAnswerHolder = (LinearLayout) cv.getChildAt(0);
                        answerHolder.addView(cv);
                    }

                    //Linearlayout holding the answer textview and the right arrow icon
                    @SuppressWarnings("ConstantConditions") CustomTextView tvAnswer = (CustomTextView) llAnswerHolder.getChildAt(0);
                    // Within the holder the answer text is child 0 and the arrow child 1, the
                    // order in which getLlAnswerHolder adds them.
                    @SuppressWarnings("ConstantConditions") IonIconsTextView textViewArrow = (IonIconsTextView) llAnswerHolder.getChildAt(1);
                    // Text, color and the tag below are refreshed on every pass, because a reused
                    // card may have shown another question's answer; onClickAnswer reads that tag.
                    tvAnswer.setText(answers.get(i).getText());

                    //Check if the answer is selected
                    if (answers.get(i).isAnswered()) {
                        // The chosen answer, if any, is drawn in the link color, so a user who
                        // steps back sees the earlier choice.
                        tvAnswer.setTextColor(Color.parseColor(designHelper.getContent().getColors().getLink()));
                        textViewArrow.setTextColor(Color.parseColor(designHelper.getContent().getColors().getLink()));
                    } else {
                        tvAnswer.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
                        textViewArrow.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
                    }

                    //Set the tag to retreive when clicked
                    cv.setTag(answers.get(i));
                }
                //Check if there are child views left
                for (int i = answers.size(); i < answerHolder.getChildCount() - 1; i++) {
                     //Child View isn't necessary, hide it
                     answerHolder.getChildAt(i + 1).setVisibility(View.GONE);
                }
            } else {
                //The questions are over, compute result if possible
                //Set reset possibility
                questionPosition = -2;
                //Hide the question holder
                popUpQuizViews.getRelativeLayoutQuestionContainer().setVisibility(View.GONE);
                //The result view
                resultContainer = (RecyclerView) popUpQuizViews.getFrameLayoutBackground().getChildAt(1);
                //Calculate the score
                MQuizResult result = calculateScore();

                //If there is no result view make a new one
                if (resultContainer == null) {
                    // First result screen: the list is added as the background's second child, the
                    // slot read above, stacked over the hidden question card. Later result screens
                    // find it in that slot and only make it visible.
                    resultContainer = new RecyclerView(context);
                    FrameLayout.LayoutParams resultContainerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    resultContainer.setLayoutParams(resultContainerParams);
                    //Set the background color
                    resultContainer.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));
                    //Add the layoutmanager
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    resultContainer.setLayoutManager(linearLayoutManager);
                    popUpQuizViews.getFrameLayoutBackground().addView(resultContainer);
                } else {resultContainer.setVisibility(View.VISIBLE);}

                //Fill the recycler view
                recyclerAdapterResult = new MQuizRecyclerAdapterResult(arrayListQuestions, result, designHelper, settings, correctAnswers);
                // The adapter is rebuilt each time from the current questions, the chosen level,
                // the settings and the score.
                resultContainer.setVisibility(View.VISIBLE);
                resultContainer.setAdapter(recyclerAdapterResult);

                //Reapply the margins
                updateGraphics();

                //Show the result view and animate it in
                resultContainer.setX(Units.getScreenSize(context).getX());
                // The list has just been placed one screen width to the right; animating
                // translation to 0 slides it in, the listener holds animationEnded false so back
                // is ignored meanwhile, and updateGraphics runs again at the end to reapply the
                // margins.
                resultContainer.setAlpha(1);
                resultContainer.animate().translationX(0).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { animationEnded = false; }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationEnded = true;
                        updateGraphics();
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) { animationEnded = true; }
                    @Override
                    public void onAnimationRepeat(Animator animation) {}});
            }
        }
    }

    /**
     * Clears every answered flag and hides the result list, so the next start begins with nothing
     * chosen. Expects arrayListQuestions to be non-null; its callers only run once startQuiz has
     * checked that.
     */
    private void cleanUp() {
        //Clean up the answer state
        for (MQuizQuestion question : arrayListQuestions) {
            for (MQuizAnswer answer : question.getMQuizAnswers()) {
                answer.setAnswered(false);
            }
        }

        //Hide the result view
        if (resultContainer != null) {
            resultContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Thin divider in the detail color, one Units.dpToPx(context, 1) tall. getCardViewAnswer
     * replaces its layout params so it sits at the card bottom.
     */
    private View getEmptyBorderView() {
        View borderView = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Units.dpToPx(context, 1));
        borderView.setLayoutParams(params);
        borderView.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getDetail()));
        return borderView;
    }

    /**
     * Both bounds are inclusive: with levels 0 to 50 and 50 to 100, a score of 50 falls in the
     * first because calculateScore takes the first match.
     */
    private boolean isInRange(int min, int max, int n) {
        return (n >= min && n <= max);
    }

    /**
     * Advances the cursor before animating, so changeQuestion renders the next question, or the
     * result screen after the last one, while the card is off screen. The card slides left by a
     * screen width, jumps to the right edge, is re-rendered and slides back in from the right.
     */
    private void nextQuestion() {
        questionPosition++;
        final int screenX = Units.getScreenSize(context).getX();
        final RelativeLayout llHolder = popUpQuizViews.getRelativeLayoutQuestionContainer();
        llHolder.animate().translationX(-screenX).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationEnded = false;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // setX places the card just past the right edge so the slide-in enters from that
                // side.
                llHolder.setX(screenX);
                changeQuestion();
                startSlideInAnimation(llHolder);
                animationEnded = true;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                animationEnded = true;
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}});
    }

    /**
     * Turns the module classes into questions. Each answer gets its position in the JSON list as
     * its index, which onClickAnswer compares with list positions. Questions go to their own index
     * when areIndexesCorrect accepts the set and otherwise follow JSON order. A missing field
     * throws JSONException to onRedrawView before arrayListQuestions is replaced.
     */
    private void prepareQuizNew(JSONObject moduleClasses) throws JSONException {
        JSONArray jQuestions = moduleClasses.getJSONArray("questions");
        // Filled aside and kept only once every question has parsed, so a failure leaves the
        // questions as they were.
        ArrayList<MQuizQuestion> questions = new ArrayList<>();

        boolean indexesCorrect = areIndexesCorrect(jQuestions);
        // Pre-sizing with nulls lets set() below place questions at their index in any order;
        // set() on an empty ArrayList would throw IndexOutOfBoundsException.
        for (int i = 0; i < jQuestions.length(); i++)
            questions.add(null);

        for (int i = 0; i < jQuestions.length(); i++) {
            JSONObject jQuestion = jQuestions.getJSONObject(i);
            ArrayList<MQuizAnswer> answerArrayList = new ArrayList<>();
            JSONArray aJAnswers = jQuestion.getJSONArray("answers");

            if (aJAnswers.length() > 0) {
                for (int y = 0; y < aJAnswers.length(); y++) {
                    JSONObject answer = aJAnswers.getJSONObject(y);
                    answerArrayList.add(new MQuizAnswer(
                            answer.getString("text"),
                            answer.getString("feedback"),
                            answer.getBoolean("value"),
                            y));
                }
            }

            int index;
            //Checks if the indexes are received are all unique and used from 0 to (length - 1)
            if (indexesCorrect) index = jQuestion.getInt("index");
            else index = i;
            // Example: JSON indexes [1, 0] put the first JSON question in slot 1 with index 1 and
            // the second in slot 0.
            questions.set(index, new MQuizQuestion(jQuestion.getString("text"), index, answerArrayList));
        }
        arrayListQuestions = questions;
    }

    private void prepareResultsNew(JSONObject modData) throws JSONException {
        JSONArray jsRanges = modData.getJSONObject("settings").getJSONArray("levels");
        // The list is replaced before parsing, and the button listener, button text and hidden
        // loading wheel below are reached only if every level parses; a JSONException leaves the
        // start button without a click listener and the wheel still showing.
        arrmQuizResults = new ArrayList<>();
        for (int i = 0; i < jsRanges.length(); i++) {
            JSONObject rng = jsRanges.getJSONObject(i);
            int rangeFrom = rng.getInt("range_from");
            int rangeTo = rng.getInt("range_to");
            String text = rng.getString("text");
            String title = rng.getString("title");
            arrmQuizResults.add(new MQuizResult(rangeFrom, rangeTo, text, title));
        }

        //Start the quiz
        buttonStartQuiz.setOnClickListener(v -> startQuiz());

        //No longer loading
        textViewButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of nextQuestion: steps the cursor back, slides the card right off screen, re-renders
     * it at the left edge and slides it in from the left. Here animationEnded is set back to true
     * only by the slide-in's end listener.
     */
    private void previousQuestion() {
        questionPosition--;
        final int screenX = Units.getScreenSize(context).getX();
        final RelativeLayout llHolder = popUpQuizViews.getRelativeLayoutQuestionContainer();
        llHolder.animate().translationX(screenX).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationEnded = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                llHolder.setX(-screenX);
                changeQuestion();
                startSlideInAnimation(llHolder);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animationEnded = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}});
    }

    /**
     * Opens the popup at the current questionPosition, so a restored quiz resumes where it stopped
     * and one closed from the result screen restarts. The popup views and PopupWindow are created
     * once and reused on later starts.
     */
    private void startQuiz() {
        //Check if the questions aren't empty
        if (arrayListQuestions != null && arrayListQuestions.size() != 0) {
            if (popUpQuizViews == null) {
                popUpQuizViews = new PopUpQuizViews();
            }

            final FrameLayout layoutPopQuiz = popUpQuizViews.getFrameLayoutBackground();
            final RelativeLayout layoutQuizMain = popUpQuizViews.getRelativeLayoutQuestionContainer();

            //Check if popup window already exist
            if (popupWindowQuiz == null) {
                popupWindowQuiz = new PopupWindow(popUpQuizViews.getFrameLayoutBackground(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }

            // The background stays hidden until the posted block below has rendered the question
            // and set its alpha to 0, so it is not drawn before the fade begins.
            layoutPopQuiz.setVisibility(View.INVISIBLE);
            // Posted to llContainer so it runs after the current message, with llContainer as the
            // anchor whose window the popup attaches to.
            llContainer.post(() -> {
                changeQuestion();
                popupWindowQuiz.showAtLocation(llContainer, Gravity.CENTER, 0, 0);
                layoutPopQuiz.setAlpha(0);
                layoutPopQuiz.setVisibility(View.VISIBLE);
                layoutQuizMain.setAlpha(1);
                // The question card starts one screen width to the right and slides in once the
                // background fade ends.
                layoutQuizMain.setTranslationX(Units.getScreenSize(context).getX());
                layoutPopQuiz.animate().alpha(1).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animationEnded = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startSlideInAnimation(layoutQuizMain);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animationEnded = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {}//Leave empty
                });
            });
        } else {
            // An unparsed or empty question list shows a Snackbar instead of the quiz.
            Snackbar.make(scrollViewContainer, getString(R.string.mquiz_no_questions), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Fades and slides a view to alpha 1 and translation 0, holding animationEnded false
     * meanwhile. Skipped when the fragment is not attached, since getResources needs an attached
     * fragment; the view then stays where it is.
     */
    private void startSlideInAnimation(View view) {
        if (isAdded()) {
            view.animate().alpha(1).translationX(0).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationEnded = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationEnded = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animationEnded = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {}//Leave empty
            });
        }
    }

    /**
     * Applies the design colors and fonts to the start screen and sets the popup margins. Small
     * screens use 15 dp on every side; wider ones get a quarter of the width in pixels left and
     * right, e.g. 2560 px at density 2 is 1280 dp, so each side margin is 640 px. PopUpQuizViews
     * uses the same rule when it builds the card.
     */
    private void updateGraphics() {
        // A width below 1100 after Units.pxToDp counts as small and keeps the plain side margin.
        boolean isScreenSmall = Units.pxToDp(context, Units.getScreenSize(context).getX()) < 1100;

        //Card view margins
        int viewMargins = Units.dpToPx(context, 15);
        int viewMarginsLeftRight = viewMargins;
        if (!isScreenSmall) {
            viewMarginsLeftRight = Units.getScreenSize(context).getX() / 4;
        }

        //Entire view holder background
        llContainer.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));

        //View holder for the textview and button
        buttonStartQuiz.setCardBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getButtonBackground()));

        //Button text
        textViewButton.setFontStyle(designHelper.getContent().getFonts().getButton().getName());
        textViewButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getButton().getSize());
        textViewButton.setTextColor(Color.parseColor(designHelper.getContent().getColors().getButtonText()));

        //Textview text
        textViewInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
        textViewInfo.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        textViewInfo.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));

        //Popupwindow
        if (popUpQuizViews != null) {
            // Reapplied here so a changed design or screen width takes effect on the existing
            // card's params.
            @SuppressWarnings("ConstantConditions") RelativeLayout relativeLayoutQuestionContainer = popUpQuizViews.getRelativeLayoutQuestionContainer();
            FrameLayout.LayoutParams frameLayoutQuestionHolderParams = (FrameLayout.LayoutParams) relativeLayoutQuestionContainer.getLayoutParams();
            frameLayoutQuestionHolderParams.setMargins(viewMarginsLeftRight, viewMargins, viewMarginsLeftRight, viewMargins);
        }

        //Results container
        if (resultContainer != null) {
            // Width greater than height counts as landscape; a square screen takes the portrait
            // branch.
            int navmargin = 0;
            if ((Units.getScreenSize(context).getX() > Units.getScreenSize(context).getY())) {
                // Landscape: no bottom margin for the navigation bar
            } else {
                // Portrait: leave room for the navigation bar at the bottom
                navmargin = Units.getNavigationBarHeight(context, Configuration.ORIENTATION_PORTRAIT);
            }
            FrameLayout.LayoutParams resultContainerParams = (FrameLayout.LayoutParams) resultContainer.getLayoutParams();
            // The top margin adds the status bar height so the list starts below it, e.g. a 24 px
            // status bar and a 45 px margin give 69 px.
            resultContainerParams.setMargins(viewMarginsLeftRight, Units.getStatusBarHeight(context) +viewMargins, viewMarginsLeftRight, viewMargins + navmargin);
        }
    }

    /**
     * Resolves the theme's selectableItemBackground, used as the foreground of the start button
     * and answer cards for touch feedback. Needs the fragment attached to an activity; the
     * TypedArray is recycled once the drawable is read.
     */
    public Drawable getSelectedItemDrawable() {
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray ta = getActivity().obtainStyledAttributes(attrs);
        Drawable selectedItemDrawable = ta.getDrawable(0);
        ta.recycle();
        return selectedItemDrawable;
    }

    @Override
    public void onAttach(Activity activity) {
        // context is set here, before onCreateView, and every view in this class is built with it.
        super.onAttach(activity);
        //Set context for MQuiz class
        context = activity;
    }

    /**
     * While an animation runs, back is consumed and does nothing. With the popup open, the result
     * screen fades the whole popup and dismisses it, leaving questionPosition at -2 so the next
     * start resets it; a later question steps back one; the first question fades and dismisses
     * without clearing answers. Only with no popup showing does the base fragment handle back.
     */
    @Override
    public boolean onBackPressed() {
        //Close the layout
        boolean handled = true;
        if (animationEnded) {
            if (popupWindowQuiz != null && popupWindowQuiz.isShowing()) {
                if (questionPosition == -2) {
                    // Clearing answers before the fade means the next quiz starts with nothing
                    // chosen.
                    cleanUp();
                    popUpQuizViews.getFrameLayoutBackground().animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            popupWindowQuiz.dismiss();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}//Leave empty
                    }).start();
                } else if (questionPosition > 0) {
                    previousQuestion();
                } else {
                    popUpQuizViews.getRelativeLayoutQuestionContainer().animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            animationEnded = false;
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationEnded = true;
                            popupWindowQuiz.dismiss();
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            animationEnded = true;
                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {}//Leave empty
                    }).start();
                    popUpQuizViews.getFrameLayoutBackground().animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
                }
            } else handled = super.onBackPressed();
        }
        return handled;
    }

    /**
     * setRetainInstance keeps this instance across configuration changes, so the views built on
     * the first call are returned again along with the quiz state in the fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Set the designhelper
        designHelper = getLayoutHelper();

        //Create the views if they don't exist
        if (llContainer == null) {
            setRetainInstance(true);

            scrollViewContainer = new ScrollView(context);
            LayoutParams scParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            scrollViewContainer.setLayoutParams(scParams);
            scrollViewContainer.setFillViewport(true);

            llContainer = new LinearLayout(context);
            LayoutParams llContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            llContainer.setLayoutParams(llContainerParams);
            llContainer.setOrientation(LinearLayout.VERTICAL);
            scrollViewContainer.addView(llContainer);

            textViewInfo = new CustomTextView(context);
            LinearLayout.LayoutParams textViewInfoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int startMargins = Units.dpToPx(context, 20);
            textViewInfoLayoutParams.setMargins(startMargins, startMargins, startMargins, startMargins);
            textViewInfo.setGravity(Gravity.CENTER_HORIZONTAL);
            textViewInfo.setLayoutParams(textViewInfoLayoutParams);

            buttonStartQuiz = new CardView(context);
            LinearLayout.LayoutParams buttonStartQuizLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            buttonStartQuiz.setCardElevation(Units.dpToPx(context, 2));
            final int buttonMargin = Units.dpToPx(context, 25);
            final int buttonPadding = Units.dpToPx(context, 12);
            buttonStartQuizLayoutParams.setMargins(buttonMargin, 0, buttonMargin, 0);
            buttonStartQuizLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            buttonStartQuiz.setLayoutParams(buttonStartQuizLayoutParams);
            buttonStartQuiz.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
            buttonStartQuiz.setClickable(true);
            buttonStartQuiz.setRadius(Units.dpToPx(context, 5));
            buttonStartQuiz.setForeground(getSelectedItemDrawable());
            buttonStartQuiz.setCardBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getButtonBackground()));

            textViewButton = new CustomTextView(context);
            FrameLayout.LayoutParams textViewButtonParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            textViewButtonParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
            textViewButton.setLayoutParams(textViewButtonParams);
            textViewButton.setGravity(Gravity.CENTER);
            // The button text stays hidden, with the loading wheel in its place, until
            // prepareResultsNew has parsed the levels.
            textViewButton.setVisibility(View.INVISIBLE);

            loadingView = LoadingView.getLoadingView(context, Color.parseColor(designHelper.getContent().getColors().getButtonText()));
            int loadingViewSize = Units.dpToPx(context, 45);
            FrameLayout.LayoutParams layoutParamsLoadingView = new FrameLayout.LayoutParams(loadingViewSize, loadingViewSize);
            layoutParamsLoadingView.gravity = Gravity.CENTER;
            loadingView.setLayoutParams(layoutParamsLoadingView);
            // CardView stacks its children like a FrameLayout; the wheel is added first, so the
            // text added later is drawn above it.
            buttonStartQuiz.addView(loadingView);

            //Add the views
            llContainer.addView(textViewInfo);
            buttonStartQuiz.addView(textViewButton);
            llContainer.addView(buttonStartQuiz);
        } else {
            //Check if there already was a parent layout
            ViewGroup parent = (ViewGroup) scrollViewContainer.getParent();
            // A reused view still attached to the previous container is detached, since adding a
            // view that already has a parent throws IllegalStateException.
            if (parent != null) parent.removeView(scrollViewContainer);
        }
        updateGraphics();
        super.onCreateView(inflater, container, savedInstanceState);
        return scrollViewContainer;
    }

    /**
     * Dismisses only when the fragment is being removed, so a pause for any other reason leaves
     * the popup open.
     */
    @Override
    public void onPause() {
        super.onPause();
        //Dismiss popupwindow if the fragment is removed
        if (isRemoving()) {
            if (popupWindowQuiz != null && popupWindowQuiz.isShowing())
                popupWindowQuiz.dismiss();
        }
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        // A null module leaves the screen and quiz state as they were.
        if (moduleData != null) {
            // The design is refreshed first, so a changed design is applied in this pass.
            designHelper = getLayoutHelper();
            updateGraphics();

            //Set the settings
            try {
                settings = new MQuizSettings(moduleData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (settings!=null) {
                textViewInfo.setText(settings.getInfoText());
                textViewButton.setText(settings.getButtonText());

                //Fill the question holder and set the results
                try {
                    // Questions and levels are parsed in separate try blocks so a fault in one
                    // still lets the other load.
                    prepareQuizNew(moduleData.getModuleClasses());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    prepareResultsNew(moduleData.getModuleData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * An open popup is dismissed before the state is saved and quiz_active records that it was
     * open, so onViewStateRestored can reopen it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (popupWindowQuiz != null && popupWindowQuiz.isShowing()) {
            popupWindowQuiz.dismiss();
            outState.putBoolean("quiz_active", true);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Same removal check as onPause, repeated when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        //Dismiss popupwindow
        if (isRemoving()) {
            if (popupWindowQuiz != null && popupWindowQuiz.isShowing()) popupWindowQuiz.dismiss();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The retained instance keeps questionPosition and the answers, so the quiz resumes: the
        // result screen is shown again as it was, and any other position goes through startQuiz to
        // re-render the current question.
        if (savedInstanceState != null) {
            //Checks if the quiz was active, shows all the results again
            boolean quizIsActive = savedInstanceState.getBoolean("quiz_active");
            if (quizIsActive) {
                //Show popupwindow again
                if (questionPosition == -2) {
                    // The result list is still the second child of the reused popup views, so
                    // showing the window is enough; posting waits for the current message with
                    // llContainer as anchor.
                    llContainer.post(() -> {
                        popupWindowQuiz.showAtLocation(llContainer, Gravity.CENTER, 0, 0);});
                } else
                    startQuiz();
            }
        }
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Builds and holds the popup's view tree. The dim background holds the question card as child
     * 0 and later the result list as child 1; the card holds the counter, a scroll view below it
     * and the cancel link at the bottom right; the scroll view's holder has the question text as
     * child 0 followed by the answer cards. Getters for the single views create them on first
     * call, while the answer card, holder, text and arrow getters build a new view on every call.
     */
    @SuppressWarnings("ConstantConditions")
    private class PopUpQuizViews {

        /**
         * The background layout of the popup window
         */
        FrameLayout frameLayoutBackground;

        /**
         * The relativelayout over which is overlayed.
         */
        RelativeLayout relativeLayoutQuestionContainer;

        /**
         * Contains the numbering of the questions answered eg. (1/10)
         */
        CustomTextView textViewQuestionNumbers;

        /**
         * The cardview for the answer of the question, on tap, the next question is shown
         */
        CardView cardViewAnswer;

        /**
         * Linear layout for the textview of the answer and the right arrow icon (Horizontal)
         */
        LinearLayout llAnswerHolder;

        /**
         * The textview displaying the text of the possible answers as well as the question body
         */
        CustomTextView textViewQuestion, textViewAnswer, buttonCancel;

        /**
         * A scrollview holding the information of the question
         */
        ScrollView scrollViewQuestion;

        /**
         * Linear layout holding the textviews of the question body and the question layouts (cardviews)
         */
        LinearLayout llQuestionHolder;

        /**
         * The arrow icon pointing to the right on the answer layout
         */
        IonIconsTextView textViewArrowRight;

        /**
         * Initialized before the constructor body runs, so it is ready for the getters called
         * there; needs the outer context already set.
         */
        private int VIEW_MARGINS = Units.dpToPx(context, 15);
        /**
         * Computed in the constructor before getRelativeLayoutQuestionContainer reads it.
         */
        private int VIEW_MARGINS_LEFT_RIGHT;

        private PopUpQuizViews() {
             //Large display?
             boolean isScreenSmall = Units.pxToDp(context, Units.getScreenSize(context).getX()) < 1100;

            //Card view margins
            if (isScreenSmall) VIEW_MARGINS_LEFT_RIGHT = VIEW_MARGINS;
            else VIEW_MARGINS_LEFT_RIGHT = Units.getScreenSize(context).getX() / 4;

            frameLayoutBackground = getFrameLayoutBackground();
            relativeLayoutQuestionContainer = getRelativeLayoutQuestionContainer();
            frameLayoutBackground.addView(relativeLayoutQuestionContainer);

            // The counter must exist before getScrollViewQuestion, which places the scroll view
            // below it by its generated id.
            textViewQuestionNumbers = getTextViewQuestionNumbers();
            relativeLayoutQuestionContainer.addView(textViewQuestionNumbers);

            scrollViewQuestion = getScrollViewQuestion();
            relativeLayoutQuestionContainer.addView(scrollViewQuestion);

            llQuestionHolder = getLlQuestionHolder();
            scrollViewQuestion.addView(llQuestionHolder);

            textViewQuestion = getTextViewQuestion();
            llQuestionHolder.addView(textViewQuestion);

            textViewAnswer = getTextViewAnswer();

            //Cancel quiz button
            buttonCancel = getButtonCancel();
            relativeLayoutQuestionContainer.addView(buttonCancel);
            // Cancel clears answers and hides results at once, then fades card and background and
            // dismisses the popup; questionPosition goes to 0 so the next start begins at question
            // 1. If the popup is not showing, only cleanUp runs.
            buttonCancel.setOnClickListener(v -> {
                cleanUp();
                if (popupWindowQuiz != null && popupWindowQuiz.isShowing()) {
                    //Fade out and dismiss the quiz
                    relativeLayoutQuestionContainer.animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            animationEnded = false;
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationEnded = true;
                            popupWindowQuiz.dismiss();
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            animationEnded = true;
                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {}//Leave empty
                    }).start();
                    frameLayoutBackground.animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();

                    //Reset the question number
                    questionPosition = 0;
                }
            });
        }

        /**
         * Cancel link in the link color, pinned to the card's bottom right.
         */
        public CustomTextView getButtonCancel() {
            if (buttonCancel == null) {
                buttonCancel = new CustomTextView(context);
                RelativeLayout.LayoutParams textViewCloseParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                textViewCloseParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                textViewCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                buttonCancel.setGravity(Gravity.RIGHT);
                buttonCancel.setLayoutParams(textViewCloseParams);
                buttonCancel.setFontStyle(designHelper.getContent().getFonts().getText().getName());
                buttonCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
                buttonCancel.setTextColor(Color.parseColor(designHelper.getContent().getColors().getLink()));
                buttonCancel.setText(android.R.string.cancel);
            }
            return buttonCancel;
        }

        /**
         * Builds a new answer card on each call: child 0 is the answer row and child 1 a one-dp
         * border. Its click goes to onClickAnswer, which reads the tag changeQuestion sets.
         */
        public CardView getCardViewAnswer(MQuizAnswer answer) {
            cardViewAnswer = new CardView(context);
            LinearLayout.LayoutParams cardViewAnswerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            cardViewAnswer.setLayoutParams(cardViewAnswerParams);
            cardViewAnswer.setCardBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));
            cardViewAnswer.setRadius(0);
            cardViewAnswer.setCardElevation(0);
            int padding = Units.dpToPx(context, 12);
            cardViewAnswer.setPadding(padding, padding, padding, padding);
            cardViewAnswer.setForeground(getSelectedItemDrawable());
            cardViewAnswer.setClickable(true);

            LinearLayout llHolder = getLlAnswerHolder(answer.getText());
            cardViewAnswer.addView(llHolder);
            cardViewAnswer.setOnClickListener(onClickAnswer);

            View borderView = getEmptyBorderView();
            // The border's LinearLayout params are replaced with FrameLayout params, since the
            // CardView lays out children like a FrameLayout, and gravity bottom pins it to the
            // card's lower edge.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Units.dpToPx(context, 1));
            layoutParams.gravity = Gravity.BOTTOM;
            borderView.setLayoutParams(layoutParams);
            cardViewAnswer.addView(borderView);
            return cardViewAnswer;
        }

        public FrameLayout getFrameLayoutBackground() {
            if (frameLayoutBackground == null) {
                frameLayoutBackground = new FrameLayout(context);
                frameLayoutBackground.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // A partly transparent black that dims the screen behind the card.
                frameLayoutBackground.setBackgroundColor(Color.parseColor("#33000000"));
            }
            return frameLayoutBackground;
        }

        /**
         * Horizontal row with the answer text as child 0 and the arrow as child 1; the text set
         * here is set again by changeQuestion whenever the card is reused.
         */
        public LinearLayout getLlAnswerHolder(String answer) {

            llAnswerHolder = new LinearLayout(context);
            FrameLayout.LayoutParams llAnswerHolderParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            llAnswerHolderParams.setMargins(0, VIEW_MARGINS, 0, VIEW_MARGINS);
            llAnswerHolder.setLayoutParams(llAnswerHolderParams);
            llAnswerHolder.setOrientation(LinearLayout.HORIZONTAL);

            CustomTextView answerText = getTextViewAnswer();
            answerText.setText(answer);
            llAnswerHolder.addView(answerText);
            llAnswerHolder.addView(getTextViewArrowRight());

            return llAnswerHolder;
        }

        public LinearLayout getLlQuestionHolder() {
            if (llQuestionHolder == null) {
                llQuestionHolder = new LinearLayout(context);
                FrameLayout.LayoutParams llQuestionHolderParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                llQuestionHolder.setLayoutParams(llQuestionHolderParams);
                llQuestionHolder.setOrientation(LinearLayout.VERTICAL);
            }
            return llQuestionHolder;
        }

        /**
         * The card starts with the margins computed in the constructor; updateGraphics later
         * overwrites them on the same params object.
         */
        public RelativeLayout getRelativeLayoutQuestionContainer() {
            if (relativeLayoutQuestionContainer == null) {
                relativeLayoutQuestionContainer = new RelativeLayout(context);
                FrameLayout.LayoutParams frameLayoutQuestionHolderParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                frameLayoutQuestionHolderParams.setMargins(VIEW_MARGINS_LEFT_RIGHT, VIEW_MARGINS, VIEW_MARGINS_LEFT_RIGHT, VIEW_MARGINS);
                relativeLayoutQuestionContainer.setLayoutParams(frameLayoutQuestionHolderParams);
                relativeLayoutQuestionContainer.setPadding(VIEW_MARGINS, VIEW_MARGINS, VIEW_MARGINS, VIEW_MARGINS);
                relativeLayoutQuestionContainer.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));

            }
            return relativeLayoutQuestionContainer;
        }

        public ScrollView getScrollViewQuestion() {
            if (scrollViewQuestion == null) {
                scrollViewQuestion = new ScrollView(context);
                scrollViewQuestion.setFillViewport(true);
                RelativeLayout.LayoutParams layoutParamsScrollViewQuestion = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                scrollViewQuestion.setPadding(VIEW_MARGINS, 0, VIEW_MARGINS, VIEW_MARGINS);
                // Relies on textViewQuestionNumbers already having its generated id, as the
                // constructor order ensures.
                layoutParamsScrollViewQuestion.addRule(RelativeLayout.BELOW, textViewQuestionNumbers.getId());
                scrollViewQuestion.setLayoutParams(layoutParamsScrollViewQuestion);
            }
            return scrollViewQuestion;
        }

        public CustomTextView getTextViewAnswer() {
            textViewAnswer = new CustomTextView(context);
            LinearLayout.LayoutParams textViewAnswerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
            textViewAnswerParams.gravity = Gravity.CENTER_VERTICAL;
            textViewAnswer.setLayoutParams(textViewAnswerParams);
            textViewAnswer.setFontStyle(designHelper.getContent().getFonts().getText().getName());
            textViewAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
            textViewAnswer.setTextColor(Color.parseColor(designHelper.getContent().getColors().getDetail()));
            return textViewAnswer;
        }

        public IonIconsTextView getTextViewArrowRight() {
            textViewArrowRight = new IonIconsTextView(context);
            LinearLayout.LayoutParams textViewArrowRightParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 9);
            textViewArrowRightParams.setMargins(VIEW_MARGINS, 0, 0, 0);
            textViewArrowRight.setLayoutParams(textViewArrowRightParams);
            textViewArrowRight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            textViewArrowRight.setText(getString(R.string.ion_arrow_right_a));
            textViewArrowRight.setTextColor(Color.parseColor(designHelper.getContent().getColors().getLink()));
            textViewArrowRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
            return textViewArrowRight;
        }

        public CustomTextView getTextViewQuestion() {
            if (textViewQuestion == null) {
                textViewQuestion = new CustomTextView(context);
                LinearLayout.LayoutParams textViewQuestionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                textViewQuestionParams.setMargins(0, VIEW_MARGINS, 0, VIEW_MARGINS);
                textViewQuestion.setLayoutParams(textViewQuestionParams);
                textViewQuestion.setFontStyle(designHelper.getContent().getFonts().getText().getName());
                textViewQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
                textViewQuestion.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
            }
            return textViewQuestion;
        }

        public CustomTextView getTextViewQuestionNumbers() {
            if (textViewQuestionNumbers == null) {
                textViewQuestionNumbers = new CustomTextView(context);
                RelativeLayout.LayoutParams layoutParamsNumbers = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParamsNumbers.setMargins(0, VIEW_MARGINS, 0, VIEW_MARGINS);
                textViewQuestionNumbers.setLayoutParams(layoutParamsNumbers);
                // The generated id lets the scroll view be placed below this view in the
                // RelativeLayout.
                textViewQuestionNumbers.setId(ViewId.generateViewId());
                textViewQuestionNumbers.setGravity(Gravity.CENTER);
                textViewQuestionNumbers.setFontStyle(designHelper.getContent().getFonts().getDetail().getName());
                textViewQuestionNumbers.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getDetail().getSize());
                textViewQuestionNumbers.setTextColor(Color.parseColor(designHelper.getContent().getColors().getDetail()));
            }
            return textViewQuestionNumbers;
        }
    }
}
