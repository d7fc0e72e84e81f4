/*
 * Builds its view in code as a single centred TextView, hides the action bar in updateActionBar,
 * and schedules the move to the menu from init.
 */
package com.norbevan.pddkazakhstanexam.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbevan.pddkazakhstanexam.R;
import com.norbevan.pddkazakhstanexam.view.base.BaseFragment;
import com.norbevan.pddkazakhstanexam.viewcontroller.ViewStateControllerBase;

/** The app's name for about a second, then the main menu. */
public class SplashViewFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(28);
        textView.setText(R.string.app_name);
        view = textView;
        return view;
    }

    @Override
    protected void init() {
        // The delay is 1000 ms after init, not after the view becomes visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only a fragment still resumed moves on, so leaving the screen within the second
                // leaves the state alone.
                if (isResumed()) {
                    controller.setState(ViewStateControllerBase.VIEW_STATE.MENU);
                }
            }
        }, 1000);
    }

    @Override
    protected void updateActionBar() {
        controller.getSupportActionBar().hide();
    }
}
