/*
 * Builds the drawer list in code from the drawer_items string array and routes taps by position.
 * Position 0 opens the menu, 1 shares, and each later position opens or looks up the app at
 * APPS[position - 2]. setUp must run with the drawer layout before any tap or options item,
 * because both use the drawerLayout and drawerToggle it sets. After that the toggle answers the
 * action bar's home button.
 */
package com.norbevan.pddkazakhstanexam.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.norbevan.pddkazakhstanexam.MainActivity;
import com.norbevan.pddkazakhstanexam.R;
import com.norbevan.pddkazakhstanexam.viewcontroller.ViewStateControllerBase;

/** The drawer: the main menu, share and the maker's other apps. */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Entries follow drawer_items after its first two: item p from 2 up maps to APPS[p - 2], so
     * the array needs one entry per such item.
     */
    private static final String[] APPS = { MainActivity.PDD_PACKAGE_APP, MainActivity.PARKING_APP_PACKAGE,
            MainActivity.CODES_APP_PACKAGE, MainActivity.GOV_KZ_APP_PACKAGE };

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar's menu button reaches the drawer toggle through onOptionsItemSelected
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tap closes the drawer, whatever it chooses.
                drawerLayout.closeDrawer(GravityCompat.START);
                MainActivity activity = (MainActivity) getActivity();
                if (position == 0) {
                    activity.setState(ViewStateControllerBase.VIEW_STATE.MENU);
                } else if (position == 1) {
                    activity.share();
                } else {
                    activity.runAppOrOpenPlayMarket(APPS[position - 2]);
                }
            }
        });
        return listView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        // Shows the home button, which the toggle then draws as the drawer icon.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // As a drawer listener, the toggle's icon follows the drawer opening and closing.
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the icon to the drawer's current state.
        drawerToggle.syncState();
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button; every other item falls through to the default
        // handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
