/*
 * Shows locations in a RecyclerView, narrowed by typed text through the Filter from getFilter.
 * setData replaces only the source list and params. The shown list, filteredLocations, changes
 * only when a filter result is published. When params are set, the query is also parsed into a
 * SearchLocation, which is put ahead of the named matches. Rows show either that entry or a
 * location's English and Russian names. Clicks pass valid locations to the listener, and a
 * location without a coordinate shows a toast instead.
 */
package com.galvovel.izurvive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.model.Location;
import com.galvovel.izurvive.model.LocationParams;
import com.galvovel.izurvive.model.SearchLocation;
import com.galvovel.izurvive.widget.RecyclerView.ClickViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LocationSearchAdapter extends RecyclerView.Adapter<LocationSearchAdapter.ViewHolder> implements Filterable
{
    private Context context;
    /**
     * allLocations is the source set by setData, filteredLocations is what the rows show, and a
     * null params means no SearchLocation entry is ever offered.
     */
    private List<Location> allLocations;
    private List<Location> filteredLocations;
    private LocationParams params;

    private OnLocationItemClickListener itemClickListener;

    public LocationSearchAdapter(Context context)
    {
        this.context = context;

        allLocations = new ArrayList<>();
        params = null;
        filteredLocations = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.search_location_row, parent, false);

        ViewHolder holder = new ViewHolder(root);

        // Registered once per holder. It reads filteredLocations at the clicked position when the
        // click happens, so it follows later filter results.
        holder.setOnItemClickListener(new ClickViewHolder.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position, long id)
            {
                if (itemClickListener == null)
                    return;

                // NO_POSITION means the holder is no longer tied to an item in the adapter, so the
                // click is ignored.
                if (position != RecyclerView.NO_POSITION)
                {
                    Location item = filteredLocations.get(position);

                    if (item != null && item.getCoordinate() != null)
                    {
                        itemClickListener.onLocationClick(item);
                    } else
                    {
                        //location is invalid
                        //show msg
                        Toast.makeText(context, R.string.message_location_invalid, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(LocationSearchAdapter.ViewHolder holder, int position)
    {
        Location item = filteredLocations.get(position);

        if (item instanceof SearchLocation)
        {
            holder.textView1.setText(((SearchLocation) item).getDisplayString(context));

            SearchLocation searchLocation = (SearchLocation) item;

            // An incomplete search entry gets a hint line: the localized example text followed by
            // " 50 40".
            if (!searchLocation.isComplete())
            {
                holder.textView2.setText(App.getAppContext().getResources().getString(R.string.text_for_example) + " 50 40");
            } else
            {
                holder.textView2.setText(null);
            }
        } else
        {
            // Named locations show the English name on the first line and the Russian name on the
            // second.
            holder.textView1.setText(item.getNameEN());
            holder.textView2.setText(item.getNameRU());
        }
    }

    @Override
    public int getItemCount()
    {
        return filteredLocations.size();
    }

    @Override
    public Filter getFilter()
    {
        // A new filter is made on each call. Android's Filter runs performFiltering on a worker
        // thread and publishResults on the main thread.
        return new LocationFilter();
    }

    public void setOnItemClickListener(OnLocationItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    public void setData(List<Location> data, LocationParams params)
    {
        this.allLocations = data;
        this.params = params;

        notifyDataSetChanged();
    }

    public class ViewHolder extends ClickViewHolder
    {
        @BindView(R.id.text1) public TextView textView1;
        @BindView(R.id.text2) public TextView textView2;

        public ViewHolder(View itemView)
        {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    private class LocationFilter extends Filter
    {

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            final FilterResults results = new FilterResults();
            // The constraint must be non-null, because toString is called on it directly.
            String filterString = constraint.toString();
            List<Location> values = new ArrayList<>();

            if (params != null)
            {
                SearchLocation searchLocation = new SearchLocation(params, filterString);

                // Only a partially complete entry is added, and it is added first so it heads the
                // list.
                if (searchLocation.isPartialComplete())
                {
                    values.add(searchLocation);
                }
            }

            // An empty query keeps every location, so the result is all locations, plus the search
            // entry if one qualified. Otherwise each location's own filter method decides whether
            // it matches.
            if (!filterString.isEmpty())
            {
                for (Location item : allLocations)
                {
                    if (item.filter(filterString))
                    {
                        values.add(item);
                    }
                }
            } else
            {
                values.addAll(allLocations);
            }

            results.values = values;
            results.count = values.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // The list is cleared before refilling, so a result with count 0 leaves it empty. The
            // cast holds because performFiltering always stores a List of Location.
            filteredLocations.clear();

            if (results.count > 0)
            {
                filteredLocations.addAll((Collection<Location>) results.values);
            }
            notifyDataSetChanged();

        }
    }

    public interface OnLocationItemClickListener
    {
        void onLocationClick(Location location);
    }
}
