/*
 * Backs an expandable list of loot filters, where groups are loot categories and children are the
 * loot types within each. setData turns a map into two sorted, parallel lists. Each row has a
 * checkbox. A click writes the visibility into the model object, sends an analytics event, and
 * posts LootVisibilityChangedEvent on the bus so listeners can redraw. Category checkboxes are
 * enabled only while global visibility is on, and type checkboxes also need their category
 * visible, which is why a category click refreshes the whole list. Row views are recycled through
 * holders kept in their tags.
 */
package com.galvovel.izurvive.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.bus.BusProvider;
import com.galvovel.izurvive.bus.LootVisibilityChangedEvent;
import com.galvovel.izurvive.model.LootCategory;
import com.galvovel.izurvive.model.LootType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FilterListAdapter extends BaseExpandableListAdapter
{

    /**
     * Must be an Activity, because rows are inflated through the Activity's layout inflater.
     */
    private Context context;
    private List<LootCategory> categories = new ArrayList<>();
    /**
     * Parallel to categories: entry i holds the sorted loot types of categories.get(i). setData
     * always rebuilds both lists together.
     */
    private List<List<LootType>> lootTypesByCategory = new ArrayList<>();


    public FilterListAdapter(Context context, HashMap<LootCategory, Set<LootType>> data)
    {
        this.context = context;

        setData(data);
    }

    @Override
    public int getGroupCount()
    {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // An out-of-range group position throws from the list lookup.
        return lootTypesByCategory.get(groupPosition).size();
    }

    public LootCategory getCategory(int groupPosition)
    {
        return categories.get(groupPosition);
    }


    public LootType getLootType(int groupPosition, int childPosition)
    {
        return lootTypesByCategory.get(groupPosition).get(childPosition);
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return getCategory(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return getLootType(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child ids restart at 0 in each group, so a child id alone does not tell children of
        // different groups apart.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        final LootCategoryViewHolder lootCategoryViewHolder;

        // A new row is inflated only when there is no recycled view; otherwise its holder comes
        // back from the tag set here.
        if (convertView == null)
        {
            lootCategoryViewHolder = new LootCategoryViewHolder();
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.filter_loot_category_row, parent, false);

            lootCategoryViewHolder.title = (TextView) convertView.findViewById(R.id.title);
            lootCategoryViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            convertView.setTag(lootCategoryViewHolder);

        } else
        {
            lootCategoryViewHolder = (LootCategoryViewHolder) convertView.getTag();
        }

        final LootCategory category = getCategory(groupPosition);
        final CheckBox checkBox = lootCategoryViewHolder.checkBox;

        lootCategoryViewHolder.title.setText(category.getDisplayName());
        // The listener is replaced on every bind, so a recycled row always acts on the category it
        // currently shows.
        lootCategoryViewHolder.checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                //<trackEvent>

                App.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Lootmap")
                        .setAction("Loot Filter")
                        .setLabel(category.name())
                        .setValue(checkBox.isChecked() ? (long) 1 : 0)
                        .build());

                //</trackEvent>

                category.setVisible(checkBox.isChecked());
                // The whole list is refreshed so the child rows rebind and their checkboxes follow
                // the category's new state, through the enabled check in getChildView.
                notifyDataSetChanged();

                BusProvider.getBus().post(new LootVisibilityChangedEvent());
            }
        });

        // The listener is set before setChecked, which is safe because setChecked does not fire an
        // OnClickListener, so binding never writes back into the model.
        lootCategoryViewHolder.checkBox.setEnabled(LootCategory.isVisibleGlobal());
        lootCategoryViewHolder.checkBox.setChecked(category.isVisible());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        final LootItemViewHolder lootItemViewHolder;

        if (convertView == null)
        {
            lootItemViewHolder = new LootItemViewHolder();
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.filter_loot_item_row, parent, false);

            lootItemViewHolder.title = (TextView) convertView.findViewById(R.id.title);
            lootItemViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            lootItemViewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(lootItemViewHolder);

        } else
        {
            lootItemViewHolder = (LootItemViewHolder) convertView.getTag();
        }

        final LootCategory category = getCategory(groupPosition);
        final LootType lootType = getLootType(groupPosition, childPosition);
        final CheckBox checkBox = lootItemViewHolder.checkBox;

        lootItemViewHolder.title.setText(lootType.getDisplayName());
        // A drawable id of 0 means the type has no icon. The image is cleared so a recycled row
        // does not keep the previous type's icon.
        if (lootType.getDrawableIdentifier() != 0)
        {
            lootItemViewHolder.icon.setImageResource(lootType.getDrawableIdentifier());
        } else
        {
            lootItemViewHolder.icon.setImageDrawable(null);
        }

        //checkbox.onChecked
        lootItemViewHolder.checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Unlike a category click, the list is not refreshed here, because no other row's
                // state depends on a single type.
                lootType.setVisible(checkBox.isChecked());

                //<trackEvent>

                App.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Lootmap")
                        .setAction("Loot Type Filter")
                        .setLabel(lootType.name())
                        .setValue(checkBox.isChecked() ? (long) 1 : 0)
                        .build());

                //</trackEvent>

                BusProvider.getBus().post(new LootVisibilityChangedEvent());
            }
        });

        // A type can be toggled only while both its category and the global switch are visible.
        // For example, hiding a category greys out all of its children after the refresh.
        lootItemViewHolder.checkBox.setEnabled(category.isVisible() && LootCategory.isVisibleGlobal());
        lootItemViewHolder.checkBox.setChecked(lootType.isVisible());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    public void setData(HashMap<LootCategory, Set<LootType>> data)
    {
        // With null data the previous lists are kept, but observers are still notified.
        if(data != null)
        {
            categories = new ArrayList<>(data.keySet());
            // Categories and the types inside each are sorted by their natural ordering, so group
            // and child positions follow that order, not the map's iteration order.
            Collections.sort(categories);

            lootTypesByCategory = new ArrayList<>();

            for (LootCategory category : categories)
            {
                ArrayList<LootType> lootTypes = new ArrayList<>(data.get(category));
                Collections.sort(lootTypes);
                lootTypesByCategory.add(lootTypes);
            }
        }

        notifyDataSetChanged();
    }

    static class LootCategoryViewHolder
    {
        TextView title;
        CheckBox checkBox;
    }

    static class LootItemViewHolder
    {
        TextView title;
        CheckBox checkBox;
        ImageView icon;
    }

}
