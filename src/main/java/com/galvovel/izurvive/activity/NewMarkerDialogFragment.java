/*
 * A dialog that collects a name, group, marker type and skin for a new map marker at a given
 * point, and hands the result back to its target fragment. newInstance puts the point and map into
 * the arguments. onCreate restores the three @State selections and reads the arguments.
 * onCreateView binds the views, fills in defaults on first creation, and wires up the name field,
 * two icon grids and the group spinner. Between onStart and onStop, a subscription to the pack
 * manager feeds the skin grid. submitMarker checks the name, builds an Annotation from the shared
 * selection fields and delivers it through the target fragment's onActivityResult.
 */
package com.galvovel.izurvive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.data.Cache;
import com.galvovel.izurvive.data.PackManager;
import com.galvovel.izurvive.model.Annotation;
import com.galvovel.izurvive.model.AnnotationType;
import com.galvovel.izurvive.model.Group;
import com.galvovel.izurvive.model.Map;
import com.galvovel.izurvive.model.SkinPack;
import com.galvovel.izurvive.model.SkinType;
import com.galvovel.izurvive.widget.RecyclerView.ClickViewHolder;

import icepick.Icepick;
import icepick.State;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

public class NewMarkerDialogFragment extends BaseDialogFragment
{
    /**
     * Read from the arguments in onCreate. Later used by submitMarker for the marker's coordinate
     * and map identifier.
     */
    private GeoPoint geoPoint;
    private Map map;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    private PackManager packManager;
    /**
     * Created anew in each onStart and disposed in each onStop.
     */
    private CompositeDisposable disposables;
    /**
     * Kept as a field because both the spinner listener and the onStart subscription use it.
     * onStart therefore relies on onCreateView having created it first.
     */
    private MarkerSkinAdapter skinAdapter;

    /**
     * The adapters write these three fields on click, submitMarker reads them, and Icepick saves
     * them across recreation.
     */
    @State
    protected Group selectedGroup;

    @State
    protected AnnotationType selectedMarkerType;

    @State
    protected SkinType selectedSkinType;

    @BindView(R.id.toolbar_actionbar)
    protected Toolbar toolbar;

    @BindView(R.id.marker_name)
    protected EditText markerNameEt;

    @BindView(R.id.marker_name_error)
    protected TextView markerNameErrorTv;

    @BindView(R.id.group_spinner)
    protected Spinner groupSpinner;

    @BindView(R.id.marker_type_recycler_view)
    protected RecyclerView markerTypeRecyclerView;

    @BindView(R.id.marker_skin_recycler_view)
    protected RecyclerView markerSkinRecyclerView;


    public NewMarkerDialogFragment()
    {
        this.packManager = App.getPackManager();
    }


    /**
     * The point and map travel in the arguments Bundle, which the framework keeps when it
     * recreates the fragment, unlike constructor parameters.
     */
    public static NewMarkerDialogFragment newInstance(GeoPoint geoPoint, Map map)
    {
        NewMarkerDialogFragment fragment = new NewMarkerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("geo_point", geoPoint);
        args.putSerializable("map", map);

        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Icepick / state holder
        Icepick.restoreInstanceState(this, savedInstanceState);

        // Requires the fragment to have been built by newInstance; otherwise getArguments()
        // returns null.
        geoPoint = (GeoPoint) getArguments().getSerializable("geo_point");
        map = (Map) getArguments().getSerializable("map");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The dialog's own title bar is removed, and the toolbar in the layout takes its place.
        // This request has to happen before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_new_marker, container, false);
        this.unbinder = ButterKnife.bind(this, view);

        toolbar.setTitle(R.string.dialog_marker_add_title);

        Cache cache = Cache.getInstance();
        List<Group> groups = cache.getGroups();

        // Default values for the views
        if(savedInstanceState == null)
        {
            // The cache must hold at least one group. The first visible group wins, and the first
            // group is only a fallback. Example: [A hidden, B visible, C visible] gives B; if all
            // are hidden, A is chosen.
            selectedGroup = groups.get(0);

            for(Group group : groups)
            {
                if(group.isVisible())
                {
                    selectedGroup = group;
                    break;
                }
            }

            // Clearing the field and then appending leaves the cursor after the username.
            markerNameEt.setText("");
            markerNameEt.append(App.getUsername());
            selectedMarkerType = AnnotationType.PLAYER;
            selectedSkinType = SkinType.DEFAULT;
        }

        markerNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the Done action clears focus and hides the keyboard. Returning false lets
                // the default editor handling still run.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    markerNameEt.clearFocus();
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                return false;
            }
        });

        // Tints the field's underline with the accent color. submitMarker switches it to the error
        // color when the name is empty.
        markerNameEt.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.theme_accent_1), PorterDuff.Mode.SRC_ATOP);

        markerNameEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }


            @Override
            public void afterTextChanged(Editable s)
            {
                // The error state is cleared only once the text becomes non-empty. Emptying the
                // field shows no error until submitMarker runs.
                if(!s.toString().isEmpty())
                {
                    markerNameEt.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.theme_accent_1), PorterDuff.Mode.SRC_ATOP);
                    markerNameErrorTv.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Marker type selection
        MarkerTypeAdapter markerTypeAdapter = new MarkerTypeAdapter(AnnotationType.values(), selectedMarkerType);
        markerTypeRecyclerView.setAdapter(markerTypeAdapter);
        // Five icons per row, scrolling vertically; the skin grid below uses the same layout.
        markerTypeRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false));

        // Marker skin selection
        skinAdapter = new MarkerSkinAdapter(selectedSkinType);
        markerSkinRecyclerView.setAdapter(skinAdapter);
        markerSkinRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false));

        // Finds the spinner position of selectedGroup by equals. If no cached group matches,
        // position 0 is shown.
        int selectedIndex = 0;

        for (int i = 0; i < groups.size(); i++)
        {
            if (groups.get(i).equals(selectedGroup))
            {
                selectedIndex = i;
                break;
            }
        }

        GroupAdapter groupAdapter = new GroupAdapter(getActivity(), groups.toArray(new Group[groups.size()]));

        groupSpinner.setAdapter(groupAdapter);
        groupSpinner.setSelection(selectedIndex, false);

        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                selectedGroup = (Group) parent.getItemAtPosition(position);
                // The skin grid is rebound because each skin drawable name includes the selected
                // group's color identifier.
                skinAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        return view;
    }


    @Override
    public void onStart()
    {
        super.onStart();

        // A new CompositeDisposable is needed on each start, because the one disposed in onStop
        // would dispose anything added to it.
        disposables = new CompositeDisposable();

        disposables.add(packManager.observePacks().map(new Function<List<SkinPack>, List<SkinPack>>()
        {
            @Override
            public List<SkinPack> apply(@NonNull List<SkinPack> skinPacks) throws Exception
            {
                List<SkinPack> filterPacks = new ArrayList<>();

                for(SkinPack pack : skinPacks)
                {
                    // Keeps every pack that is not deprecated. Deprecated packs are kept only if
                    // owned, so the only packs dropped are deprecated ones the user does not own.
                    if((pack.isDeprecated() && pack.isOwned()) || !pack.isDeprecated()) filterPacks.add(pack);
                }

                return filterPacks;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(skinAdapter));
    }


    @Override
    public void onStop()
    {
        super.onStop();

        // Stops updates to the skin grid while the fragment is not started.
        disposables.dispose();
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Clears the bound view fields once the view hierarchy is gone.
        unbinder.unbind();
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Icepick / state holder
        Icepick.saveInstanceState(this, outState);
    }



    @OnClick(R.id.marker_submit)
    public void submitMarker()
    {
        // An empty name tints the field with the error color, shows the error text and returns
        // without sending a result.
        if(markerNameEt.getText().toString().isEmpty())
        {
            markerNameEt.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.error_color), PorterDuff.Mode.SRC_ATOP);
            markerNameErrorTv.setVisibility(View.VISIBLE);

            return;
        }

        // Group, type and skin come from the fields the spinner and the two adapters keep up to
        // date. The owner is the current username.
        Annotation annotation = new Annotation();
        annotation.setCoordinate(geoPoint);
        annotation.setGroup(selectedGroup);
        annotation.setOwner(App.getUsername());
        annotation.setName(markerNameEt.getText().toString());
        annotation.setType(selectedMarkerType);
        annotation.setSkinType(selectedSkinType);
        annotation.setMapNota(map.getMapIdentifier());

        // The activity's own intent carries the Annotation under "data_marker" to the target
        // fragment. A target fragment must have been set, or getTargetFragment() returns null.
        getActivity().getIntent().putExtra("data_marker", annotation);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
        dismiss();
    }


    @OnClick(R.id.marker_cancel)
    public void cancel()
    {
        // The activity's intent is passed along with RESULT_CANCELED.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
        dismiss();
    }


    // CLASSES
    // *********************************************************************************
    private class GroupAdapter extends ArrayAdapter<Group>
    {
        private Context context;

        public GroupAdapter(Context context, Group[] groups)
        {
            // Passes 0 as the layout resource because both getView and getDropDownView inflate
            // their own layouts.
            super(context, 0, groups);

            this.context = context;
        }


        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
        {
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_group_icon, parent, false);
            }

            // Get the data item
            Group group = getItem(position);

            // Lookup view for data population
            TextView textView = (TextView) convertView.findViewById(R.id.group_icon);

            // Shows the group's first letter in upper case, which requires a non-empty group name.
            textView.setText(group.getName().substring(0, 1).toUpperCase(Locale.getDefault()));

            // Picks white or black text so it contrasts with the group's color.
            if (group.getColor().isDarkColor())
            {
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            else
            {
                textView.setTextColor(ContextCompat.getColor(context, R.color.black));
            }

            // The icon's background in the layout must be a GradientDrawable; it is filled with
            // the group's color.
            GradientDrawable drawable = (GradientDrawable) textView.getBackground();
            drawable.setColor(group.getColor().getColorCode());

            return convertView;
        }


        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
        {
            Group group = getItem(position);

            // Always inflate a fresh dropdown view
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is ignored because the dropdown row uses a different layout from the
            // closed spinner view and also shows the full group name.
            convertView = inflater.inflate(R.layout.spinner_dropdown_group_icon, parent, false);

            // Lookup view for data population
            TextView textView = (TextView) convertView.findViewById(R.id.group_icon);

            textView.setText(group.getName().substring(0, 1).toUpperCase(Locale.getDefault()));

            if (group.getColor().isDarkColor())
            {
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            else
            {
                textView.setTextColor(ContextCompat.getColor(context, R.color.black));
            }

            GradientDrawable drawable = (GradientDrawable) textView.getBackground();
            drawable.setColor(group.getColor().getColorCode());

            // Lookup view for data population
            textView = (TextView) convertView.findViewById(R.id.group_name);
            textView.setText(group.getName());

            return convertView;
        }
    }


    protected class MarkerTypeAdapter extends RecyclerView.Adapter<MarkerTypeAdapter.ViewHolder>
    {
        private AnnotationType[] types;
        /**
         * Mirrors the fragment's selectedMarkerType so onBindViewHolder can highlight the chosen
         * icon.
         */
        private AnnotationType selectedType;


        public MarkerTypeAdapter(AnnotationType[] types, AnnotationType selectedType)
        {
            this.types = types;
            this.selectedType = selectedType;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Create a new view.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_marker_type_skin_type, parent, false);

            ViewHolder viewHolder = new ViewHolder(itemView);

            viewHolder.setOnItemClickListener(new ClickViewHolder.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position, long id)
                {
                    // Clicks on a holder that is not currently at an adapter position are ignored.
                    if(position == RecyclerView.NO_POSITION) return;

                    selectedMarkerType = types[position];

                    selectedType = selectedMarkerType;
                    notifyDataSetChanged();

                    // Clears the name only if it is still the default username; user-typed names
                    // are kept. Switching back to PLAYER refills the username only if the field is
                    // empty. Example: choosing a non-player type turns the username into "", and
                    // choosing PLAYER again restores it.
                    if(selectedType != AnnotationType.PLAYER && markerNameEt.getText().toString().equals(App.getUsername()))
                    {
                        markerNameEt.setText("");
                    }
                    else if(selectedType == AnnotationType.PLAYER && TextUtils.isEmpty(markerNameEt.getText()))
                    {
                        markerNameEt.setText("");
                        markerNameEt.append(App.getUsername());
                    }
                }
            });

            return viewHolder;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            // Get element from your dataset at this position and replace the contents of the view
            // with that element
            AnnotationType type = types[position];

            holder.icon.setImageDrawable(ContextCompat.getDrawable(getContext(), type.getDrawableId()));
            // The selected type gets a white icon on the accent background; all others get black
            // on transparent.
            holder.icon.setColorFilter(type == selectedType ? Color.WHITE : Color.BLACK);

            GradientDrawable drawable = (GradientDrawable) holder.icon.getBackground();

            if(type == selectedType)
            {
                drawable.setColor(ContextCompat.getColor(getContext(), R.color.theme_accent_1));

            }
            else
            {
                drawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            }
        }


        @Override
        public long getItemId(int position)
        {
            // The enum ordinal gives each type a distinct id.
            return types[position].ordinal();
        }


        @Override
        public int getItemCount()
        {
            return types.length;
        }


        public class ViewHolder extends ClickViewHolder
        {
            @BindView(R.id.icon)
            public ImageView icon;


            public ViewHolder(View itemView)
            {
                super(itemView);

                ButterKnife.bind(this, itemView);
            }
        }
    }


    protected class MarkerSkinAdapter extends RecyclerView.Adapter<MarkerSkinAdapter.ViewHolder> implements Consumer<List<SkinPack>>
    {
        /**
         * Mirrors the fragment's selectedSkinType for highlighting. It may name a skin that is not
         * in the current list.
         */
        private SkinType selectedType;
        private List<SkinType> skinTypes;
        /**
         * Maps each skin type to the pack that provided it, which is filled in by accept. If two
         * packs list the same type, the later pack wins, and the type appears twice in skinTypes.
         */
        private HashMap<SkinType, SkinPack> packsByType;

        public MarkerSkinAdapter(SkinType selectedType)
        {
            this.selectedType = selectedType;
            this.skinTypes = new ArrayList<>();
            this.packsByType = new HashMap<>();
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Create a new view.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_marker_type_skin_type, parent, false);

            ViewHolder viewHolder = new ViewHolder(itemView);

            viewHolder.setOnItemClickListener(new ClickViewHolder.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position, long id)
                {
                    if(position == RecyclerView.NO_POSITION) return;

                    SkinType type = skinTypes.get(position);
                    SkinPack pack = packsByType.get(type);

                    // An owned pack's skin becomes the selection. For an unowned pack, the shop
                    // detail screen for that pack opens and the selection stays unchanged.
                    if(pack.isOwned())
                    {
                        selectedSkinType = type;

                        selectedType = selectedSkinType;
                        notifyDataSetChanged();
                    }
                    else
                    {
                        Intent shopDetail = new Intent(getContext(), ShopPackDetailActivity.class);
                        shopDetail.putExtra("extra.skin.pack", pack);

                        startActivity(shopDetail);
                    }
                }
            });

            return viewHolder;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            // Get element from your dataset at this position and replace the contents of the view
            // with that element
            SkinType type = skinTypes.get(position);
            SkinPack pack = packsByType.get(type);

            // The drawable name is built as "marker_skin_" plus the type's identifier, an
            // underscore, and the selected group's color identifier. getIdentifier returns 0 when
            // no drawable has that name.
            String markerAssetName = "marker_skin_" + type.getDrawableIdentifier() + "_" + selectedGroup.getColor().getIdentifier();
            int drawableId = getContext().getResources().getIdentifier(markerAssetName, "drawable", getContext().getPackageName());

            holder.icon.setImageDrawable(ContextCompat.getDrawable(getContext(), drawableId));

            GradientDrawable drawable = (GradientDrawable) holder.icon.getBackground();

            if(type == selectedType)
            {
                drawable.setColor(ContextCompat.getColor(getContext(), R.color.theme_accent_1));

            }
            else
            {
                drawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            }

            // The lock overlay shows on every skin whose pack the user does not own.
            holder.locked.setVisibility(pack.isOwned() ? View.INVISIBLE : View.VISIBLE);
        }


        @Override
        public long getItemId(int position)
        {
            return skinTypes.get(position).getId();
        }


        @Override
        public int getItemCount()
        {
            return skinTypes.size();
        }


        /**
         * Receives each filtered pack list from the onStart subscription. Each emission replaces
         * the whole contents rather than adding to them.
         */
        @Override
        public void accept(List<SkinPack> packs)
        {
            skinTypes.clear();
            packsByType.clear();

            for(SkinPack pack : packs)
            {
                for(SkinType skinType : pack.getSkinTypes())
                {
                    packsByType.put(skinType, pack);
                }

                // Skins are listed in pack order, and within a pack in that pack's own order.
                skinTypes.addAll(pack.getSkinTypes());
            }

            notifyDataSetChanged();
        }

        public class ViewHolder extends ClickViewHolder
        {
            @BindView(R.id.icon)
            public ImageView icon;

            @BindView(R.id.locked)
            public ImageView locked;


            public ViewHolder(View itemView)
            {
                super(itemView);

                ButterKnife.bind(this, itemView);
            }
        }
    }
}
