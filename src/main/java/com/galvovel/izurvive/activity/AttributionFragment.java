/*
 * Shows attribution entries read from the attributions.json asset as an expandable list, one group
 * per entry with its text as the only child. onCreateView binds the toolbar, makes it the action
 * bar with an up button, fills groupData and childData, and gives both to a
 * SimpleExpandableListAdapter. onStart reports a screen view to the shared tracker, and
 * onDestroyView releases the view bindings.
 */
package com.galvovel.izurvive.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.galvovel.h1z1map.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AttributionFragment extends BaseFragment {

    private Unbinder unbinder;
    @BindView(R.id.toolbar_actionbar)
    protected Toolbar mActionBarToolbar;

    public AttributionFragment() {
    }

    /**
     * One map per entry, keyed "title"; index i here matches index i in childData.
     */
    private List<Map<String, String>> groupData = new ArrayList<>();
    /**
     * Each element is a one-item list holding a map keyed "text".
     */
    private List<List<Map<String, String>>> childData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.attribution_fragment, container, false);
        // Binding must come before the toolbar calls below, which use the bound mActionBarToolbar.
        unbinder = ButterKnife.bind(this, rootView);

        ((AppCompatActivity) getActivity()).setSupportActionBar(mActionBarToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.navdrawer_item_attributions);

        try {
            // The adapter maps the "title" and "text" keys to text1 in the row layouts; if loading
            // or parsing fails, the list gets no adapter and the view is returned empty.
            this.loadAttributions();

            // get access to expandable list UI element
            ExpandableListView expListView = (ExpandableListView) rootView.findViewById(R.id.list);

            // adapt SimpleExpandableListAdapter to work with data
            expListView.setAdapter(
                    new SimpleExpandableListAdapter(
                            getActivity(),
                            groupData,
                            R.layout.attribution_title_row,
                            new String[]{"title"},
                            new int[]{android.R.id.text1},
                            childData,
                            R.layout.attribution_text_row,
                            new String[]{"text"},
                            new int[]{android.R.id.text1}
                    )
            );
        } catch (IOException e) {
            Timber.e(e, "Error while loading attributes");
        } catch (JsonSyntaxException e) {
            Timber.e(e, "Error while loading attributes");
        }
        return rootView;
    }

    /**
     * Read attributions.json and fill groupData/childData
     */
    public void loadAttributions() throws IOException {
        // A view made again for a kept fragment loads into empty lists.
        groupData.clear();
        childData.clear();
        InputStream inputStream = this.getActivity().getAssets().open("attributions.json");
        byte[] buffer = new byte[inputStream.available()];
        inputStream.read(buffer);
        inputStream.close();
        String json = new String(buffer);

        JsonParser parser = new JsonParser();
        // The top-level JSON value must be an array; each element must be an object with string
        // fields "title" and "text".
        JsonArray data = parser.parse(json).getAsJsonArray();

        for (JsonElement d : data) {
            // Get objects from JSON
            JsonObject definition = d.getAsJsonObject();

            // Example: an element {"title":"A","text":"B"} adds {title=A} to groupData and
            // [{text=B}] to childData.
            Map<String, String> group = new HashMap<String, String>();
            group.put("title", definition.get("title").getAsString());
            groupData.add(group);

            List<Map<String, String>> child = new ArrayList<Map<String, String>>();
            Map<String, String> children = new HashMap<String, String>();
            children.put("text", definition.get("text").getAsString());
            child.add(children);
            childData.add(child);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Send analytics and init tracker
        // A screen view hit is sent every time the fragment starts.
        Tracker tracker = App.getTracker();
        // The screen name is set on the shared tracker, so it also applies to later hits sent
        // through it.
        tracker.setScreenName("Attributions");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the toolbar reference so the destroyed view is not held; a second unbind throws.
        unbinder.unbind();
    }
}
