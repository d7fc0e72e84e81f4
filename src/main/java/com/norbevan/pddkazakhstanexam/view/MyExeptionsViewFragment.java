/*
 * Runs a practice session over the user's saved mistaken questions on top of the ticket education
 * flow. State comes from the saved bundle on recreation, otherwise from the controller's
 * exceptions ticket. When the session ends, or the user confirms leaving, showResultView removes
 * the correctly answered questions and opens the result screen with stateData.
 */
package com.norbevan.pddkazakhstanexam.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbevan.pddkazakhstanexam.R;
import com.norbevan.pddkazakhstanexam.model.ExamingViewStateData;
import com.norbevan.pddkazakhstanexam.model.TicketData;
import com.norbevan.pddkazakhstanexam.viewcontroller.ViewStateControllerBase;

public class MyExeptionsViewFragment extends TicketEducationViewFragment {
	/**
	 * An interstitial is shown only after 8 or more answers.
	 */
	private static int MIN_ANSWERS_TO_SHOW_ADS = 8;
	
	@Override
	protected void createTicketData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			stateData = (ExamingViewStateData) savedInstanceState
					.getSerializable("stateData");
			ticketData= (TicketData) savedInstanceState.getSerializable("ticketData");
		}else{			
			ticketData = controller.getExeptionsTicket();
			// The state is sized to the number of saved questions.
			stateData = new ExamingViewStateData(-1, ticketData.getSize());
		}
	};
	@Override
	protected void init() {
		super.init();
		controller.setActionBarTitle(R.string.exeptions);
	}
	@Override
	protected void showResultView() {
		if(stateData.getAmountAnswers() >= MIN_ANSWERS_TO_SHOW_ADS){
			controller.displayInterstitial();
		}
		controller.removeMyExeptions(stateData.getRightAnswersQuestiondata());
		controller.setCommunicationValue(
				"stateData", stateData);
		controller.setState(ViewStateControllerBase.VIEW_STATE.EXEPTION_WORK_RESULT);		
	}
	
	/**
	 * Returns straight to the menu only when nothing has been answered. Otherwise it asks first,
	 * and Yes goes through showResultView so the right answers are still removed.
	 */
	@Override
	public void onBackPressed() {
		if(stateData.getAmountAnswers() == 0){
			controller.setState(ViewStateControllerBase.VIEW_STATE.MENU);
		}else{			
			showOnBackMessage();
		}
	};
	
	@Override
	protected void showOnBackMessage() {
		final Dialog dialog = new Dialog(controller);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialog.setContentView(R.layout.back_state_dialog_layout);
		TextView explainTextView = dialog.findViewById(R.id.explainTextView);
		ImageView declineImageView = dialog
				.findViewById(R.id.closeImageView);
		// The close icon and No only dismiss the dialog and keep the session running.
		declineImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		explainTextView.setText(R.string.my_exeption_back_alert);
		dialog.findViewById(R.id.yesButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showResultView();
					}
				});
		dialog.findViewById(R.id.noButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
}
