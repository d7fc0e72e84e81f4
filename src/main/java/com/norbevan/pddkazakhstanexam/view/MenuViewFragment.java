/*
 * Runs the main menu screen. onCreateView inflates the layout and gathers six menu containers into
 * views, then hides them by scaling to zero and hides their progress and status widgets. Each
 * onResume sets the title and animation origin, pops the containers in one after another, and
 * schedules delayed Handler tasks. These tasks reveal the ticket and exam progress bars, the count
 * of questions to rework, the challenge rank and best time, and the done marks. Click listeners
 * pass navigation, sign-in, leaderboard, purchase and rating requests to the controller.
 */
package com.norbevan.pddkazakhstanexam.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnSuccessListener;
import com.norbevan.pddkazakhstanexam.MainActivity;
import com.norbevan.pddkazakhstanexam.R;
import com.norbevan.pddkazakhstanexam.Tools;
import com.norbevan.pddkazakhstanexam.animation.AnimatorPath;
import com.norbevan.pddkazakhstanexam.animation.PathEvaluator;
import com.norbevan.pddkazakhstanexam.model.SimpleActionListener;
import com.norbevan.pddkazakhstanexam.model.TicketData;
import com.norbevan.pddkazakhstanexam.view.base.BaseFragment;
import com.norbevan.pddkazakhstanexam.viewcontroller.ViewStateControllerBase;

public class MenuViewFragment extends BaseFragment {

	private View ticketsContainer;
	private View examContainer;
	private View workOnExceptionsContainer;
	private View removeADSContainer;
	private View rateContainer;
	private TextView exeptionsTextView;
	private TextView ticketsProgressTextView;
	private View ticketsProgressFrameLayout;
	private TextView examProgressTextView;
	private View examProgressFrameLayout;
	private View challangeContainer;
	private View resultTableButton;
	private View challengeButton;
	private TextView myChallengeBestResultTextView;
	private TextView myChallengeRankTextView;
	/**
	 * Origin point for curveAnimation, set again to the bottom centre of the screen on each
	 * resume.
	 */
	private float[] animStartPoint;
	/**
	 * Base duration in milliseconds of each pop-in scale animation; the progress bars run for
	 * three times this.
	 */
	int speed = 200;
	/**
	 * Divisor of speed that gives the stagger between containers: 200 / 4 = 50 ms per index.
	 */
	int startDelaySpeed = 4;
	private View examDoneImageView;
	private View ticketsDoneImageView;
	private View workOnExeptionsDoneImageView;
	private View rateDoneImageView;
	private View adsDoneImageView;
	/**
	 * Menu containers in pop-in order, where the array index sets each start delay.
	 */
	private View[] views;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.light_menu_layout, null);
		ticketsContainer = view.findViewById(R.id.ticketsContainer);
		examContainer = view.findViewById(R.id.examContainer);
		challangeContainer = view.findViewById(R.id.challangeContainer);
		resultTableButton = view.findViewById(R.id.resultTableButton);
		challengeButton = view.findViewById(R.id.challengeButton);
		myChallengeBestResultTextView = view.findViewById(R.id.myBestResultTextView);
		myChallengeRankTextView = view.findViewById(R.id.myChallengeRankTextView);
		workOnExceptionsContainer = view.findViewById(R.id.workOnExceptionsContainer);
		removeADSContainer = view.findViewById(R.id.removeADSContainer);
		rateContainer = view.findViewById(R.id.rateContainer);
		workOnExeptionsDoneImageView = view.findViewById(R.id.workOnExeptionsDoneImageView);
		exeptionsTextView = view.findViewById(R.id.exeptionsTextView);
		ticketsProgressTextView = view.findViewById(R.id.ticketsProgressTextView);
		ticketsProgressFrameLayout = view.findViewById(R.id.ticketsProgressFrameLayout);
		ticketsDoneImageView = view.findViewById(R.id.ticketsDoneImageView);
		examProgressTextView = view.findViewById(R.id.examProgressTextView);
		examProgressFrameLayout = view.findViewById(R.id.examProgressFrameLayout);
		examDoneImageView = view.findViewById(R.id.examDoneImageView);
		adsDoneImageView = view.findViewById(R.id.adsDoneImageView);
		rateDoneImageView = view.findViewById(R.id.rateDoneImageView);

		// prepareToAnimation and startAnimation both loop over this array, so it must be filled
		// before either runs.
		views = new View[] { ticketsContainer, workOnExceptionsContainer,
				challangeContainer, examContainer, rateContainer,
				removeADSContainer };
		prepareToAnimation();
		return view;
	}

	@Override
	protected void updateActionBar() {
		controller.showMenuButton();
		controller.setEnergyButtonVisibility(View.VISIBLE);
	}

	/**
	 * Sets every container to scale zero and hides the labels and marks so the delayed tasks can
	 * reveal them. The progress frames use INVISIBLE rather than GONE so they keep their place in
	 * the layout while hidden.
	 */
	private void prepareToAnimation() {
		for (View view : views) {
			view.setScaleX(0);
			view.setScaleY(0);
		}
		workOnExeptionsDoneImageView.setVisibility(View.GONE);
		exeptionsTextView.setVisibility(View.GONE);
		ticketsProgressTextView.setVisibility(View.GONE);
		ticketsProgressFrameLayout.setVisibility(View.INVISIBLE);
		ticketsDoneImageView.setVisibility(View.GONE);
		examProgressTextView.setVisibility(View.GONE);
		examProgressFrameLayout.setVisibility(View.INVISIBLE);
		examDoneImageView.setVisibility(View.GONE);
		adsDoneImageView.setVisibility(View.GONE);
		rateDoneImageView.setVisibility(View.GONE);
		myChallengeBestResultTextView.setVisibility(View.GONE);
		myChallengeRankTextView.setVisibility(View.GONE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		controller.getSupportActionBar().show();
		controller.updateEnergyView();
	};

	@Override
	public void init() {
		controller.setActionBarTitle(R.string.main_menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateComponents();
		startAnimation();
		addListeners();
	}

	private void updateComponents() {
		controller.getSupportActionBar().setTitle(R.string.app_name_short);
		// For example, a 1080 by 1920 screen gives the point (540, 1920).
		animStartPoint = new float[] { MainActivity.SCREEN_WIDTH / 2,
				MainActivity.SCREEN_HEIGHT };

	}

	/**
	 * Takes the ads entry out of the layout. It stays in views, so its scale animation still runs
	 * on later resumes.
	 */
	public void adsRemoved() {
		removeADSContainer.setVisibility(View.GONE);
	}

	private void addListeners() {
		ticketsContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controller.setState(ViewStateControllerBase.VIEW_STATE.TICKETS);

			}
		});
		examContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controller.setState(ViewStateControllerBase.VIEW_STATE.EXAM);

			}
		});
		// When not signed in, this starts sign-in and registers a listener that opens the
		// challenge exam when the controller fires it. It then logs an analytics event labelled
		// START.
		challengeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (controller.isSignedIn()) {
					controller.setState(ViewStateControllerBase.VIEW_STATE.CHALLENGE_EXAM);
				} else {
					controller.startSignInIntent();
					controller
							.setSimpleActionListener(new SimpleActionListener() {
								
								@Override
								public void onAction() {
									controller.setState(ViewStateControllerBase.VIEW_STATE.CHALLENGE_EXAM);								
								}
							});
					controller.getTracker().send(new HitBuilders.EventBuilder().setCategory(
							"CHALLENGE").setAction("TO_SIGN_IN")
							.setLabel("START").build());
				}

			}
		});

		// Uses the same sign-in pattern as the challenge button, with the leaderboard as the
		// deferred action and RESULT_TABLE as the event label.
		resultTableButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (controller.isSignedIn()) {
					controller.showLeaderboard();
				} else {
					controller.startSignInIntent();
					controller
							.setSimpleActionListener(new SimpleActionListener() {
								
								@Override
								public void onAction() {
									controller.showLeaderboard();
								}
							});
					controller.getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("CHALLENGE").setAction("TO_SIGN_IN")
					.setLabel("RESULT_TABLE").build());
				}
			}
		});
		workOnExceptionsContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controller.tryGoToWorkOnExceptionsMode();
			}
		});

		removeADSContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controller.removeADSButtonPressed();
			}
		});

		rateContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controller.rate();
			}
		});
	}

	/**
	 * Animates the named property of this fragment, which ObjectAnimator reaches through a
	 * matching setter. The path starts at animStartPoint expressed as an offset from the view,
	 * curves through control points around the screen centre, and ends at (0, 0).
	 */
	private void curveAnimation(View view, int index, int duration,
			String property) {
		AnimatorPath path = new AnimatorPath();
		// Subtracting half the width makes the path start with the view centred on the origin.
		path.moveTo(
				animStartPoint[0] - view.getX() - view.getWidth() / 2,
				animStartPoint[1] - view.getY());
		float middleX = MainActivity.SCREEN_WIDTH / 2;
		float middleY = MainActivity.SCREEN_HEIGHT / 2;
		path.curveTo(middleX - view.getWidth() / 2, middleY - view.getHeight()
				/ 2, middleX + view.getWidth() / 2, middleY + view.getHeight()
				/ 2, 0, 0);
		ObjectAnimator anim = ObjectAnimator.ofObject(this, property,
				new PathEvaluator(), path.getPoints().toArray());
		anim.setDuration(duration);
		// Each index adds a third of duration; for example, index 2 with duration 300 gives a 200
		// ms delay.
		anim.setStartDelay(index * duration / 3);
		anim.start();
	}

	/**
	 * With the defaults, the six containers start at 0, 50, 100, 150, 200 and 250 ms, and each
	 * scales up over 200 ms.
	 */
	private void startAnimation() {
		for (int i = 0; i < views.length; i++) {
			View v = views[i];
			v.animate()
					.scaleX(1)
					.scaleY(1)
					.setDuration(speed)
					.setStartDelay(speed / startDelaySpeed * i).start();
		}
		// The last container finishes at 200 + 5 * 50 = 450 ms. The progress bars start at a
		// quarter of this, the exceptions count at half, and the done marks and challenge labels
		// at the full value.
		int summDelay = speed + (views.length - 1) * (speed / startDelaySpeed);
		startTicketsAnimation(summDelay);
		startChallengeAnimation(summDelay);
		startExamAnimation(summDelay);
		startWorkOnExeptionsAnimation(summDelay);
		startPassedAnimation(summDelay);
	}

	/**
	 * Shows each mark only if its condition holds when the task runs: 100 percent progress, no
	 * saved mistakes, a pro account, or a rated app.
	 */
	private void startPassedAnimation(int summDelay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (controller.getTicketsProgress() == 100) {
					ticketsDoneImageView.setVisibility(View.VISIBLE);
				}
				if (controller.getExamProgress() == 100) {
					examDoneImageView.setVisibility(View.VISIBLE);
				}
				if (!controller.isHasMyExeptions()) {
					workOnExeptionsDoneImageView.setVisibility(View.VISIBLE);
				}
				if (controller.isProAccount()) {
					adsDoneImageView.setVisibility(View.VISIBLE);
				}
				if (controller.isAppRated()) {
					rateDoneImageView.setVisibility(View.VISIBLE);
				}
			}
		}, summDelay);
	}

	/**
	 * Slides the exam frame up by a share of its starting offset equal to the progress percent,
	 * then shows the percent text when the slide ends.
	 */
	private void startExamAnimation(int summDelay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				final int progress = controller.getExamProgress();
				examProgressFrameLayout.setVisibility(View.VISIBLE);
				// The starting offset is half the screen width minus twice the label margin. For
				// example, width 1080 and a 20 px margin give 500; progress 40 then ends at 500 -
				// 0.4 * 500 = 300, and progress 100 ends at 0.
				int start = (int) (MainActivity.SCREEN_WIDTH / 2 - 2 * controller
						.getResources().getDimension(
								R.dimen.menu_label_left_margin));
				examProgressFrameLayout.setTranslationY(start);
				examProgressFrameLayout
						.animate()
						.translationY (
								(int) (start - ((float) progress / 100)
										* start)).setDuration(speed * 3)
						.setListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								examProgressTextView
										.setVisibility(View.VISIBLE);
								examProgressTextView.setText(progress + "%");
							}
						}).start();
			}
		}, summDelay / 4);
	}

	/**
	 * Works like startExamAnimation, but uses the ticket progress with the tickets frame and
	 * label.
	 */
	private void startTicketsAnimation(int summDelay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				final int progress = controller.getTicketsProgress();
				ticketsProgressFrameLayout.setVisibility(View.VISIBLE);
				int start = (int) (MainActivity.SCREEN_WIDTH / 2 - 2 * controller
						.getResources().getDimension(
								R.dimen.menu_label_left_margin));
				ticketsProgressFrameLayout.setTranslationY(start);
				ticketsProgressFrameLayout
						.animate()
						.translationY (
								(int) (start - ((float) progress / 100)
										* start)).setDuration(speed * 3)
						.setListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								ticketsProgressTextView
										.setVisibility(View.VISIBLE);
								ticketsProgressTextView.setText(progress + "%");
							}
						}).start();
			}
		}, summDelay / 4);
	}

	/**
	 * Shows the number of saved mistaken questions; when none are saved, the label is left hidden.
	 */
	private void startWorkOnExeptionsAnimation(int summDelay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				TicketData exeptionsTicket = controller.getExeptionsTicket();
				if (!exeptionsTicket.isEmpty()) {
					exeptionsTextView.setVisibility(View.VISIBLE);
					exeptionsTextView.setText("" + exeptionsTicket.getSize());
				}
			}
		}, summDelay / 2);
	}

	/**
	 * When signed in, this loads the player's all-time public leaderboard score. When signed out,
	 * or when data is null, it shows placeholders by passing rank 0. No failure listener is
	 * attached, so a failed load leaves the labels unchanged.
	 */
	private void startChallengeAnimation(int summDelay) {
		if (controller.isSignedIn()) {
			Games.getLeaderboardsClient(controller,
					GoogleSignIn.getLastSignedInAccount(controller))
					.loadCurrentPlayerLeaderboardScore(
							MainActivity.LEADERBOARD_RANK_ID,
							LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_PUBLIC)
					.addOnSuccessListener(controller,
							new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
								@Override
								public void onSuccess(
										AnnotatedData<LeaderboardScore> data) {
									// Stays 0 when data holds no score, which
									// updateChallengeComponents shows as a placeholder.
									long rank = 0;
									if (data != null) {
										if (data.get() != null) {
											rank = data.get().getRank();
											long bestTime = data.get()
													.getRawScore();
											// Runs before updateChallengeComponents, which reads
											// getMyBestTime, so the fetched score can show at
											// once.
											controller.updateMyBestTime(bestTime);
										}
										updateChallengeComponents(rank);
									} else {
										updateChallengeComponents(0);
									}
								}
							});
		} else {
			updateChallengeComponents(0);
		}
	}

	/**
	 * A zero best time or zero rank shows dash placeholders. Ranks above 999 are capped, so 1500
	 * shows "999+" while 42 shows "42".
	 */
	private void updateChallengeComponents(final long rank) {
		myChallengeBestResultTextView.setVisibility(View.VISIBLE);
		myChallengeRankTextView.setVisibility(View.VISIBLE);
		long bestResult = controller.getMyBestTime();
		String result = "";
		if (bestResult == 0) {
			result = "--:--.--";
		} else {
			result = Tools.getStringTimeFromMilisecondsWithOutHours(bestResult);
		}
		myChallengeBestResultTextView.setText("МОЙ ЛУЧШИЙ РЕЗУЛЬТАТ: "
				+ result);
		if (rank == 0) {
			myChallengeRankTextView.setText("--:--");
		} else {
			myChallengeRankTextView.setText(rank > 999 ? "999+" : "" + rank);
		}
	}

}
