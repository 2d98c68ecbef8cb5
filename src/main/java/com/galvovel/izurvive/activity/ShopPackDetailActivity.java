/*
 * Shows the detail screen for one skin pack and lets the user buy it. The pack arrives as an
 * intent extra in onCreate. Between onStart and onStop, a subscription merges packManager's stream
 * for that pack with a second string stream for the same id. It rebinds the title, description, up
 * to four skin tiles and the purchase button on every emission. A click on the purchase button
 * passes the current pack's sku id to the inherited launchPurchase.
 */
package com.galvovel.izurvive.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.data.PackManager;
import com.galvovel.izurvive.data.ShopMarketingManager;
import com.galvovel.izurvive.model.GroupColor;
import com.galvovel.izurvive.model.SkinPack;
import com.galvovel.izurvive.model.SkinType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ShopPackDetailActivity extends PurchaseActivity {

    /**
     * The four tiles in layout order: bindPack fills tile i from the pack's i-th skin type and
     * draws its image above the text.
     */
    @BindViews({R.id.pack_skin0_imageview, R.id.pack_skin1_imageview, R.id.pack_skin2_imageview, R.id.pack_skin3_imageview })
    public List<TextView> packSkinIvList;
    @BindView(R.id.purchase_button) protected Button purchaseButton;
    @BindView(R.id.sku_loaded_progress_indicator) protected ProgressBar skuLoadedProgressIndicator;
    @BindView(R.id.pack_description_textview) protected TextView packDescriptionTv;
    @BindView(R.id.toolbar_actionbar) protected Toolbar mActionBarToolbar;
    @BindView(R.id.ad_removal_hint_tv) protected TextView adRemovalHintTv;

    /**
     * Set from the intent in onCreate, then replaced by each emission in onStart, so purchasePack
     * always uses the latest pack state.
     */
    private SkinPack skinPack;

    private PackManager packManager = App.getPackManager();
    private ShopMarketingManager shopMarketingManager = App.getShopMarketingManager();

    /**
     * Recreated on each onStart, because a CompositeDisposable that has been disposed immediately
     * disposes anything added to it later.
     */
    private CompositeDisposable disposables;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_pack_detail);
        ButterKnife.bind(this);

        setSupportActionBar(mActionBarToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adRemovalHintTv.setVisibility(View.VISIBLE);

        // The extra is stored under the key "extra.skin.pack" and is read back as a Serializable.
        skinPack = (SkinPack)getIntent().getExtras().getSerializable("extra.skin.pack");

        if (skinPack == null) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The badge is marked as shown every time this screen becomes visible, not only on first
        // creation.
        shopMarketingManager.markBadgeShown();

        disposables = new CompositeDisposable();
        // combineLatest emits only after both streams have produced a value, then again on each
        // new value from either. For example, the pack emits, then the price emits, which gives
        // the first bind. A later price change rebinds with the same pack.
        disposables.add(Observable.combineLatest(
                packManager.observePackById(skinPack.getId()),
                packManager.observeSetting(skinPack.getId()),

                new BiFunction<SkinPack, String, Pair<SkinPack, String>>() {
                    @Override
                    public Pair<SkinPack, String> apply(SkinPack skinPack, String sku) {
                        return new Pair<>(skinPack, sku);
                    }
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<SkinPack, String>>() {
                    @Override
                    public void accept(Pair<SkinPack, String> p) {
                        // Keeps the field in step with the stream so the purchase click uses fresh
                        // data.
                        skinPack = p.first;
                        bindPack(skinPack, p.second);
                    }
                })
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops further rebinding while the activity is not visible; onStart builds a new
        // subscription.
        disposables.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The second argument is shown as the price; a null pack emission is ignored and leaves the
     * current views unchanged.
     */
    public void bindPack(SkinPack skinPack, String priceText) {
        if (skinPack == null) {
            return;
        }
        TextView tv;
        SkinType skinType;
        String drawableId;

        getSupportActionBar().setTitle(skinPack.getTitle());

        packDescriptionTv.setText(skinPack.getLongDescription());

        // For a pack with two skin types, tiles 0 and 1 are filled and tiles 2 and 3 become
        // INVISIBLE, which keeps their layout space.
        for (int i = 0; i < packSkinIvList.size(); i++) {
            tv = packSkinIvList.get(i);
            skinType = null;
            if (i < skinPack.getSkinTypes().size()) {
                skinType = skinPack.getSkinTypes().get(i);
            }
            if (skinType != null) {
                tv.setVisibility(View.VISIBLE);

                // The colour is picked by tile index modulo the number of GroupColor values, so
                // the colours cycle if there are fewer colours than tiles.
                drawableId = skinType.getDrawableIdentifier(GroupColor.values()[i % GroupColor.values().length]);
                // The drawable is resolved at runtime by name among this package's drawable
                // resources.
                tv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, getResources().getIdentifier(drawableId, "drawable", getPackageName())), null, null);
                tv.setText(skinType.getDisplayName());
            } else {
                tv.setVisibility(View.INVISIBLE);
            }
        }

        // There are three states. An owned pack gets a disabled "unlocked" button. A known price
        // gets an enabled button with the price in its text. Otherwise the button is hidden and
        // the spinner shows until a price arrives.
        if (skinPack.isOwned()) {
            purchaseButton.setVisibility(View.VISIBLE);
            purchaseButton.setEnabled(false);
            purchaseButton.setText(getString(R.string.text_shop_already_unlocked));
            skuLoadedProgressIndicator.setVisibility(View.INVISIBLE);
        } else if (priceText != null) {
            purchaseButton.setVisibility(View.VISIBLE);
            purchaseButton.setEnabled(true);
            purchaseButton.setText(getString(R.string.text_shop_pack_unlock_for, priceText));
            skuLoadedProgressIndicator.setVisibility(View.INVISIBLE);
        } else {
            purchaseButton.setVisibility(View.INVISIBLE);
            skuLoadedProgressIndicator.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.purchase_button)
    protected void purchasePack() {
        launchPurchase(skinPack.getSkuId());
    }

}
