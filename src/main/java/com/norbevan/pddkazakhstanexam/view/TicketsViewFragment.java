/*
 * Lists every ticket as one row with its 1-based number and best result, and turns a tap into
 * practice of that ticket. The ListView is built in onCreateView and kept in the inherited view
 * field. BaseFragment calls init once that view exists, and init fills the rows from the
 * activity's tickets and statistics. A tap hands the chosen TicketData to the activity under the
 * key "ticket" and then switches to the ticket-education state.
 */
package com.norbevan.pddkazakhstanexam.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norbevan.pddkazakhstanexam.R;
import com.norbevan.pddkazakhstanexam.model.TicketData;
import com.norbevan.pddkazakhstanexam.view.base.BaseFragment;
import com.norbevan.pddkazakhstanexam.viewcontroller.ViewStateControllerBase;

import java.util.ArrayList;
import java.util.List;

/** The tickets with their best results; a tap practises the ticket. */
public class TicketsViewFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with no layout file; init casts view back to ListView, so this must stay a
        // ListView.
        view = new ListView(getActivity());
        return view;
    }

    @Override
    protected void init() {
        controller.setActionBarTitle(R.string.tickets);
        final List<TicketData> tickets = controller.getTickets();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < tickets.size(); ++i) {
            // Row i uses both ticket number i + 1 and statistic index i, so tickets and statistics
            // must share one order; AppTest shows position 2 with best 66 as "Билет 3, лучший
            // результат 66%".
            items.add(getString(R.string.ticket_item, i + 1, controller.getStatistic(i).getBestResult()));
        }
        ListView listView = (ListView) view;
        listView.setAdapter(new ArrayAdapter<>(controller, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ticket is stored before setState, so it is already in place when the state
                // switch replaces this fragment; position indexes tickets directly because the
                // rows were built in the same order.
                controller.setCommunicationValue("ticket", tickets.get(position));
                controller.setState(ViewStateControllerBase.VIEW_STATE.TICKET_EDUCATION);
            }
        });
    }
}
