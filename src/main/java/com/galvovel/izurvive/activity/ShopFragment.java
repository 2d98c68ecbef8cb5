/*
 * Shows the paid skin packs as a list, with an optional ad-removal hint row on top that can be
 * dismissed. While the fragment is started, it subscribes to PackManager's pack stream, filters
 * each list on an IO thread and hands it to the adapter on the main thread. The hint's visibility
 * is stored in default SharedPreferences; the OK button or a swipe clears it for good. Each pack
 * row shows up to four skins and owned and promoted markers, and opens the pack's detail screen
 * when tapped.
 */
package com.galvovel.izurvive.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.data.PackManager;
import com.galvovel.izurvive.data.ShopMarketingManager;
import com.galvovel.izurvive.model.GroupColor;
import com.galvovel.izurvive.model.SkinPack;
import com.galvovel.izurvive.model.SkinType;
import com.galvovel.izurvive.widget.RecyclerView.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends BaseFragment {

    @BindView(R.id.toolbar_actionbar)
    protected Toolbar mActionBarToolbar;

    @BindView(R.id.shop_packs_recyclerview)
    protected RecyclerView packsRecyclerView;

    private PackManager packManager;
    private ShopMarketingManager marketingManager;
    private CompositeDisposable disposables;
    private ShopPacksAdapter packsAdapter;
    private Unbinder unbinder;

    /**
     * Both managers are taken from App when the fragment is built, so they are available before
     * any view exists.
     */
    public ShopFragment() {
        packManager = App.getPackManager();
        marketingManager = App.getShopMarketingManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.shop_fragment, container, false);
        // The returned Unbinder is kept and released in onDestroyView.
        unbinder = ButterKnife.bind(this, root);

        ((AppCompatActivity) getActivity()).setSupportActionBar(mActionBarToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_24dp);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.navdrawer_item_unlocks);

        packsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        packsRecyclerView.addItemDecoration(new SpaceItemDecoration(getContext()));
        // The hint preference is read once here; later changes reach only the adapter's own
        // showHint flag.
        packsAdapter = new ShopPacksAdapter(shouldShowAdRemovalHint());
        packsRecyclerView.setAdapter(packsAdapter);

        // Only the ad removal hint can be swiped away
        ItemTouchHelper.Callback simpleItemTouchCallback = new ItemTouchHelper.Callback() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Drag reordering is disabled; only swiping is used.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // onHintDismissed ignores any position other than 0, the only place the hint row
                // can be.
                packsAdapter.onHintDismissed(viewHolder.getAdapterPosition());
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only the hint row gets swipe flags, in both horizontal directions; pack rows
                // return 0 and cannot be swiped.
                if (viewHolder instanceof ShopPacksAdapter.HintViewHolder)
                    return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);

                return 0;
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(packsRecyclerView);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The badge is marked as shown each time the shop becomes visible.
        marketingManager.markBadgeShown();

        // A new composite is needed on every start, because the one from the last start was
        // disposed in onStop and would dispose anything added to it.
        disposables = new CompositeDisposable();
        disposables.add(packManager.observePacks()
                .map(new Function<List<SkinPack>, List<SkinPack>>() {
                    @Override
                    public List<SkinPack> apply(List<SkinPack> packs) {
                        List<SkinPack> filteredPacks = new ArrayList<>();
                        // Example: a free pack is dropped, a deprecated pack that is not owned is
                        // dropped, a deprecated owned pack stays, and a paid current pack stays.
                        for (SkinPack pack : packs) {
                            // Skip free packs and deprecated packs that were not purchased
                            if (!pack.isFree() &&
                                    (!pack.isDeprecated() || pack.isOwned())) {
                                filteredPacks.add(pack);
                            }
                        }
                        return filteredPacks;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(packsAdapter));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the subscription so no updates reach the list while the fragment is stopped.
        disposables.dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public boolean shouldShowAdRemovalHint() {
        // Defaults to true, so the hint shows until it is first dismissed.
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("preferences_ad_removal_hint", true);
    }

    public void setAdRemovalHintShown(boolean shown) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("preferences_ad_removal_hint", shown);
        // apply writes the change in the background, and getBoolean sees the new value right away.
        editor.apply();
    }

    public class ShopPacksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements Consumer<List<SkinPack>> {
        /**
         * Replaced wholesale by accept on every emission.
         */
        private List<SkinPack> packs;
        /**
         * While true, the hint takes position 0 and every pack sits one position later.
         */
        private boolean showHint;

        public ShopPacksAdapter(boolean showHint) {
            this.packs = new ArrayList<>();
            this.showHint = showHint;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 is the hint row and type 1 a pack row, matching getItemViewType, which
            // returns nothing else.
            switch (viewType) {
                case 0:
                    View hintView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_shop_ad_removal_hint, parent, false);
                    return new HintViewHolder(hintView);
                case 1:
                    View packView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_shop_pack, parent, false);
                    return new PackViewHolder(packView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            if (holder instanceof HintViewHolder) {
                bindHintViewHolder((HintViewHolder) holder, pos);
            } else if (holder instanceof PackViewHolder) {
                bindPackViewHolder((PackViewHolder) holder, pos);
            }
        }

        public void bindHintViewHolder(final HintViewHolder holder, final int position) {
            holder.adRemovalHintOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHint = false;
                    setAdRemovalHintShown(false); // avoids re-showing
                    // Removes the position captured when the row was bound, which for the hint is
                    // 0.
                    notifyItemRemoved(position);
                }
            });
        }

        public void bindPackViewHolder(PackViewHolder viewHolder, int position) {
            final SkinPack pack = getPack(position);
            viewHolder.packTitleTv.setText(pack.getTitle());
            viewHolder.packDescriptionTv.setText(pack.getShortDescription());

            // Binds up to 4 skins
            for (int i=0; i < viewHolder.packSkinIvList.size(); i++) {
                ImageView packSkinIv = viewHolder.packSkinIvList.get(i);
                SkinType skinType = null;
                if (i < pack.getSkinTypes().size()) {
                    skinType = pack.getSkinTypes().get(i);
                }

                if (skinType != null) {
                    packSkinIv.setVisibility(View.VISIBLE);
                    // Colors cycle through GroupColor by slot index, and the resulting name is
                    // resolved at runtime to a drawable resource in this package.
                    String drawableIdentifier = skinType.getDrawableIdentifier(GroupColor.values()[i % GroupColor.values().length]);
                    packSkinIv.setImageResource(getContext().getResources().getIdentifier(drawableIdentifier,
                            "drawable", getContext().getPackageName()));
                } else {
                    packSkinIv.setVisibility(View.INVISIBLE);
                }
            }

            viewHolder.packContainerCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ShopPackDetailActivity.class);
                    // The pack itself travels as an extra under the key extra.skin.pack.
                    intent.putExtra("extra.skin.pack", pack);
                    startActivity(intent);
                }
            });

            viewHolder.packUnlockedView.setVisibility(pack.isOwned() ?
                    View.VISIBLE : View.GONE);

            // The promoted marker shows only for a pack that is not owned and whose id equals the
            // marketing manager's pack id.
            viewHolder.packPromotedView.setVisibility(pack.isOwned() || !pack.getId().equals(marketingManager.getPackId()) ?
                    View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemViewType(int position) {
            // The hint is only ever at position 0, and only while showHint is set.
            if (showHint && position == 0)
                return 0;

            return 1;
        }

        @Override
        public int getItemCount() {
            // Example: three packs with the hint on give four items; with it off, three.
            return packs.size() + (showHint ? 1 : 0);
        }

        public SkinPack getPack(int position) {
            // Example: with the hint on, position 1 maps to packs[0]; with it off, position 1 maps
            // to packs[1].
            return packs.get(position - (showHint ? 1 : 0));
        }

        public void onHintDismissed(int position) {
            // Only position 0 can hold the hint, so other positions are ignored.
            if (position == 0) {
                showHint = false;
                setAdRemovalHintShown(false); // avoids re-showing
                notifyItemRemoved(position);
            }
        }

        @Override
        public void accept(List<SkinPack> packs) {
            this.packs = packs;
            // The whole list is swapped without a diff, so every row is rebound.
            notifyDataSetChanged();
        }

        public class HintViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.ad_removal_hint_ok_button)
            public Button adRemovalHintOkBtn;

            public HintViewHolder(View itemView) {
                super(itemView);
                // Fills the @BindView fields from this row's view.
                ButterKnife.bind(this, itemView);
            }
        }

        public class PackViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.pack_container_cardview)
            public CardView packContainerCv;
            @BindView(R.id.pack_title_textview)
            public TextView packTitleTv;
            @BindView(R.id.pack_description_textview)
            public TextView packDescriptionTv;
            @BindView(R.id.pack_unlocked_view)
            public View packUnlockedView;
            @BindView(R.id.pack_promoted_view)
            public View packPromotedView;
            /**
             * Exactly four slots, so a pack shows at most four skins.
             */
            @BindViews({R.id.pack_skin0_imageview, R.id.pack_skin1_imageview,
                    R.id.pack_skin2_imageview, R.id.pack_skin3_imageview})
            public List<ImageView> packSkinIvList;

            public PackViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
