/*
 * Gives each screen fragment its host MainActivity and a fixed setup order. onAttach stores the
 * activity as controller, then onViewCreated runs init and then updateActionBar. Subclasses set
 * view in onCreateView, and back goes to the menu state by default.
 */
package com.norbevan.pddkazakhstanexam.view.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.norbevan.pddkazakhstanexam.MainActivity;
import com.norbevan.pddkazakhstanexam.viewcontroller.ViewStateControllerBase;

public class BaseFragment extends Fragment {
    protected View view;
    protected MainActivity controller;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any host other than
        // MainActivity.
        controller = (MainActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        updateActionBar();
    }

    protected void init() {
    }

    protected void updateActionBar() {
        controller.showMenuButton();
    }

    public void onBackPressed() {
        controller.setState(ViewStateControllerBase.VIEW_STATE.MENU);
    }
}
