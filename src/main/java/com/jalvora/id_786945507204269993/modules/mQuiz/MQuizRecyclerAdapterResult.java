/*
 * Fills a RecyclerView with quiz results: position 0 is a header with the score, such as "3/5",
 * and the result title and text, and each later position shows one question with its answers.
 * Fonts, sizes and colours come from the design helper, and the correct and wrong colours and the
 * feedback options come from MQuizSettings. onCreateViewHolder stores the parent's context, which
 * setViews and the answer inflation in onBindViewHolder need, so binding depends on a holder
 * having been created first. Each question holder keeps its answer views and, when rebound, trims
 * or inflates them to fit the new question's answer count.
 */
package com.jalvora.id_786945507204269993.modules.mQuiz;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

import java.util.ArrayList;

public class MQuizRecyclerAdapterResult extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	private ArrayList<MQuizQuestion> questions;
	/**
	 * Computed by the caller and only displayed here, next to the question count.
	 */
	private int correctAnswers;
	private Context context;
	private JsonHelper.DesignHelper designHelper;
	private MQuizSettings settings;
	/**
	 * May be null, and its title and text may be null; the header then shows empty text.
	 */
	private MQuizResult result;

	public MQuizRecyclerAdapterResult(ArrayList<MQuizQuestion> questions, MQuizResult result, JsonHelper.DesignHelper designHelper, MQuizSettings settings, int correctAnswers){
		this.settings = settings;
		this.result = result;
		this.questions = questions;
		this.designHelper = designHelper;
		this.correctAnswers = correctAnswers;
	}

	// keep answer views in the holder so they can be reused
	private void addViewsToHolder(ViewHolderQuestion holder, View view){
		holder.questionLayoutBase.addView(view);
		holder.answerViews.add(view);
	}

	/**
	 * Fonts and colours from the design are applied first and the feedback is hidden, so a reused
	 * view drops the previous answer's text colour and feedback before the new state is marked.
	 */
	private void setViews(ArrayList<MQuizAnswer> MQuizAnswers, int i, View view) {
		// highlight correct and wrong answers
		CustomTextView textViewAnswer = view.findViewById(R.id.mquiz_answer);
		textViewAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.designHelper.getContent().getFonts().getText().getSize());
		textViewAnswer.setFontStyle(this.designHelper.getContent().getFonts().getText().getName());
		textViewAnswer.setTextColor(Color.parseColor(this.designHelper.getContent().getColors().getText()));

		CustomTextView textViewAnswerDetail = view.findViewById(R.id.mquiz_answer_detail);
		textViewAnswerDetail.setFontStyle(this.designHelper.getContent().getFonts().getDetail().getName());
		textViewAnswerDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.designHelper.getContent().getFonts().getDetail().getSize());
		textViewAnswerDetail.setTextColor(Color.parseColor(this.designHelper.getContent().getColors().getDetail()));
		textViewAnswerDetail.setVisibility(View.GONE);

		IonIconsTextView textViewAnswerIcon = view.findViewById(R.id.mquiz_answer_icon);
		textViewAnswerIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.designHelper.getContent().getFonts().getText().getSize());
		textViewAnswerIcon.setTextColor(Color.parseColor(this.designHelper.getContent().getColors().getText()));

		MQuizAnswer answer = MQuizAnswers.get(i);
		boolean correct = answer.getValue();
		boolean answered = answer.isAnswered();

		textViewAnswer.setText(MQuizAnswers.get(i).getText());
		if(answered){
			// Feedback appears only for answered answers, when the settings allow it and the
			// feedback is not empty, in the correct or wrong colour to match the answer.
			if(this.settings.isShowFeedback() && !(answer.getFeedback().isEmpty())){
				textViewAnswerDetail.setText(answer.getFeedback());
				int color;
				if (correct) {
					color = Color.parseColor(this.settings.getColorCorrect());
				} else {
					color = Color.parseColor(this.settings.getColorWrong());
				}
				textViewAnswerDetail.setTextColor(color);
				textViewAnswerDetail.setVisibility(View.VISIBLE);
			}

			if (correct) {
				textViewAnswerIcon.setText(context.getString(R.string.ion_checkmark));
				textViewAnswerIcon.setTextColor(Color.parseColor(this.settings.getColorCorrect()));
				textViewAnswer.setTextColor(Color.parseColor(this.settings.getColorCorrect()));
			} else {
				textViewAnswerIcon.setText(context.getString(R.string.ion_android_close));
				textViewAnswerIcon.setTextColor(Color.parseColor(this.settings.getColorWrong()));
				textViewAnswer.setTextColor(Color.parseColor(this.settings.getColorWrong()));
			}
		} else{
			// The theme-aware getColor overload exists only from API 23, so older versions use the
			// one-argument form; a transparent icon keeps its space in the layout.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				textViewAnswerIcon.setTextColor(context.getResources().getColor(android.R.color.transparent, null));
			} else{
				textViewAnswerIcon.setTextColor(context.getResources().getColor(android.R.color.transparent));
			}

			// An unanswered correct answer is coloured only when showing correct answers is
			// enabled, while an unanswered wrong one keeps the design text colour.
			if(correct && this.settings.isShowCorrectAnswers()){
				textViewAnswer.setTextColor(Color.parseColor(this.settings.getColorCorrect()));
				textViewAnswerDetail.setTextColor(Color.parseColor(this.settings.getColorCorrect()));
			}
		}

	}

	@Override
	public int getItemCount() {
		// One extra item for the header, so 5 questions give 6 items, and positions 1 to 5 map to
		// questions 0 to 4.
		return this.questions.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0; // Result
		}
		else {
			return 1; // Question & Answers
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

		if (holder instanceof ViewHolderHeader) {
			// header: result
			String stringCorrectAnswers = (String.valueOf(this.correctAnswers) + "/" +String.valueOf(this.questions.size()));
			String resultHeaderText = "";
			if(this.result != null){
				if(this.result.getTitle() != null){
					resultHeaderText = this.result.getTitle();
				}
			}
			String resultSummaryText = "";
			if(this.result != null){
				if(this.result.getText() != null){
					resultSummaryText = this.result.getText();
				}
			}

			CustomTextView textViewResultNumbers = ((ViewHolderHeader) holder).textViewResultNumbers;
			textViewResultNumbers.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.designHelper.getContent().getFonts().getTitle().getSize());
			textViewResultNumbers.setFontStyle(this.designHelper.getContent().getFonts().getTitle().getName());
			textViewResultNumbers.setTextColor(Color.parseColor(this.designHelper.getContent().getColors().getTitle()));
			textViewResultNumbers.setText(stringCorrectAnswers);

			CustomTextView textViewResultRangeHeader = ((ViewHolderHeader) holder).textViewResultRangeHeader;
			textViewResultRangeHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.designHelper.getContent().getFonts().getTitle().getSize());
			textViewResultRangeHeader.setFontStyle(this.designHelper.getContent().getFonts().getTitle().getName());
			textViewResultRangeHeader.setTextColor(Color.parseColor(this.designHelper.getContent().getColors().getTitle()));
			textViewResultRangeHeader.setText(resultHeaderText);

			CustomTextView textViewResultRangeDescription = ((ViewHolderHeader) holder).textViewResultRangeDescription;
			textViewResultRangeDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.designHelper.getContent().getFonts().getText().getSize());
			textViewResultRangeDescription.setFontStyle(this.designHelper.getContent().getFonts().getText().getName());
			textViewResultRangeDescription.setTextColor(Color.parseColor(this.designHelper.getContent().getColors().getText()));
			textViewResultRangeDescription.setText(resultSummaryText);

		} else if (holder instanceof ViewHolderQuestion) {
			// Positions are shifted by one for the header; the number shown is i+1, the same as
			// pos.
			int i = pos-1;
			String questionnumber = String.valueOf(i+1);
			String headerText = this.questions.get(i).getQuestion();

			CustomTextView textViewNumber = ((ViewHolderQuestion) holder).textViewNumber;
			textViewNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.designHelper.getContent().getFonts().getSubtitle().getSize());
			textViewNumber.setTextColor(Color.parseColor(this.designHelper.getContent().getColors().getSubtitle()));
			textViewNumber.setFontStyle(this.designHelper.getContent().getFonts().getSubtitle().getName());
			textViewNumber.setText(questionnumber);

			CustomTextView textViewHeader = ((ViewHolderQuestion) holder).textViewHeader;
			textViewHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.designHelper.getContent().getFonts().getSubtitle().getSize());
			textViewHeader.setFontStyle(this.designHelper.getContent().getFonts().getSubtitle().getName());
			textViewHeader.setTextColor(Color.parseColor(this.designHelper.getContent().getColors().getSubtitle()));
			textViewHeader.setText(headerText);

			ArrayList<MQuizAnswer> MQuizAnswers = this.questions.get(i).getMQuizAnswers(); // get the corresponding answers to the question array index

			// When a reused holder has more answer views than this question needs, the extras are
			// removed from the end down, so the lower indices stay valid during removal; for
			// example 4 views and 2 answers remove indices 3 and then 2.
			if(((ViewHolderQuestion) holder).answerViews.size() > MQuizAnswers.size()){
				int size =  ((ViewHolderQuestion) holder).answerViews.size()-1;
				for(int counter = size; counter >= MQuizAnswers.size(); counter--){
					View removed = ((ViewHolderQuestion) holder).answerViews.remove(counter);
					((ViewHolderQuestion) holder).questionLayoutBase.removeView(removed);
				}
			}

			for (int j = 0; j<MQuizAnswers.size();j++){

				// A missing view at index j is inflated without attaching, then added to both the
				// layout and the list; existing views are rebound in place.
				if((((ViewHolderQuestion) holder).answerViews.size()-1) < j){
					View view = LayoutInflater.from(context).inflate(R.layout.mquiz_result_answer, ((ViewHolderQuestion) holder).questionLayoutBase, false);
					setViews(MQuizAnswers, j, view);
					addViewsToHolder(((ViewHolderQuestion) holder), view);
				} else {
					View view = ((ViewHolderQuestion) holder).answerViews.get(j);
					setViews(MQuizAnswers, j, view);
				}
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The context is stored here because setViews and onBindViewHolder use it for strings,
		// colours and inflation.
		this.context = parent.getContext();

		RecyclerView.ViewHolder holder = null;
		View v;
		if(viewType == 0){
			v = LayoutInflater.from(this.context).inflate(R.layout.mquiz_result_header, parent, false);
			holder = new ViewHolderHeader(v);
		}else if(viewType >= 1){
			v = LayoutInflater.from(this.context).inflate(R.layout.mquiz_result_view, parent, false);
			holder = new ViewHolderQuestion(v);
		}
		return holder;
	}

	public static class ViewHolderHeader extends RecyclerView.ViewHolder {

		private CustomTextView textViewResultNumbers;
		private CustomTextView textViewResultRangeHeader;
		private CustomTextView textViewResultRangeDescription;

		public ViewHolderHeader(View itemView) {
			super(itemView);
			textViewResultNumbers = itemView.findViewById(R.id.mquiz_result_number_correct);
			textViewResultRangeHeader = itemView.findViewById(R.id.mquiz_result_range_title);
			textViewResultRangeDescription = itemView.findViewById(R.id.mquiz_result_range_summary);
		}
	}

	public static class ViewHolderQuestion extends RecyclerView.ViewHolder{

		private CustomTextView textViewHeader;
		private CustomTextView textViewNumber;
		/**
		 * Answer rows in the same order as the question's answers, so index j always matches
		 * answer j.
		 */
		private ArrayList<View> answerViews;
		private LinearLayout questionLayoutBase;

		public ViewHolderQuestion(View itemView) {
			super(itemView);
			questionLayoutBase = itemView.findViewById(R.id.mquiz_question_base);
			textViewHeader = itemView.findViewById(R.id.mquiz_answer_question_header);
			textViewNumber = itemView.findViewById(R.id.mquiz_answer_question_number);
			answerViews = new ArrayList<>();
		}
	}
}
