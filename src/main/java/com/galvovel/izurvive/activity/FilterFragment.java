/*
 * Shows the loot filter as an expandable list of categories and their types, with a header row
 * whose checkbox toggles all loot at once. The category-to-types map comes from updateLootData,
 * which may run before or after the view exists. onCreateView hands the adapter whatever map is
 * held at that point, and updateLootData pushes new data into the adapter once it exists. Each
 * toggle of the header checkbox logs an analytics event, sets the global flag, refreshes the list
 * and posts a LootVisibilityChangedEvent on the bus.
 */
package com.galvovel.izurvive.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.adapter.FilterListAdapter;
import com.galvovel.izurvive.bus.BusProvider;
import com.galvovel.izurvive.bus.LootVisibilityChangedEvent;
import com.galvovel.izurvive.data.LootMapData;
import com.galvovel.izurvive.model.LootCategory;
import com.galvovel.izurvive.model.LootType;

import java.util.HashMap;
import java.util.Set;

public class FilterFragment extends BaseFragment {

    private ExpandableListView listView;
    /**
     * Null until updateLootData first runs; kept so a view created later starts with the latest
     * map.
     */
    private HashMap<LootCategory, Set<LootType>> filterMap;
    private FilterListAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.filter_fragment, container, false);
        listView = (ExpandableListView) rootView.findViewById(R.id.filter_listview);
        listView.setHeaderDividersEnabled(false);
        listView.setGroupIndicator(null);

        adapter = new FilterListAdapter(getActivity(), filterMap);

        final View row = inflater.inflate(R.layout.filter_loot_all_row, listView, false);

        listView.addHeaderView(row);

        final CheckBox allCheckBox = (CheckBox) row.findViewById(R.id.checkbox);
        allCheckBox.setChecked(LootCategory.isVisibleGlobal());

        allCheckBox.findViewById(R.id.checkbox).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Get the tracker
                    final Tracker tracker = App.getTracker();

                    // Send the hit
                    tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Lootmap")
                                .setAction("Loot Filter")
                                .setLabel("All")
                                .setValue(allCheckBox.isChecked() ? 1l : 0l)
                                .build()

                    );
                    // By the time the click runs, isChecked already holds the new state, so
                    // checking the box sends value 1 and stores true as the global flag.
                    LootCategory.setVisibleGlobal(allCheckBox.isChecked());
                    // Asks the list to redraw its rows after the flag change.
                    adapter.notifyDataSetChanged();
                    BusProvider.getBus().post(new LootVisibilityChangedEvent());

                }
            }
        );

        listView.setAdapter(adapter);

        // Expand all of the list items
        for(int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so bus events posted while the fragment is
        // stopped are not delivered to it.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getBus().unregister(this);
    }

    public void updateLootData(LootMapData lootMapData) {
        filterMap = lootMapData.getCategoryTypes();

        // Without an adapter the new map is only stored, and onCreateView passes it on when the
        // view is built.
        if(adapter != null) {
            adapter.setData(filterMap);
        }

        // Groups are expanded again because the new data may bring groups that are not yet
        // expanded.
        if(adapter != null && listView != null) {
            // Expand all of the list items
            for(int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }
    }
}
