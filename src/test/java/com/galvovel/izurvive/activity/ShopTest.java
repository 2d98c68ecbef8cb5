/*
 * Covers the shop list and a pack's detail screen against the billing service provided by the test
 * host. Packs are taken by position from the pack manager: the second is the ads-removal pack and
 * the third is the tactical pack. Detail screens are opened with the pack in the intent and used
 * only once the purchase button is visible. Purchase outcomes are read back through the pack
 * manager's isPurchased.
 */
package com.galvovel.izurvive.activity;

import static com.galvovel.izurvive.ServerHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.Host;
import com.galvovel.izurvive.model.SkinPack;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShopTest {

    private final SkinPack adRemoval = App.getPackManager().getPacks().get(1);
    private final SkinPack tactical = App.getPackManager().getPacks().get(2);

    /**
     * Leaving for the map and coming back rebuilds the shop, so the count reflects the latest
     * purchases and the dismissed hint.
     */
    private static int shownItems(MainActivity activity) {
        MainActivityTest.pick(activity, R.id.nav_map);
        MainActivityTest.pick(activity, R.id.nav_shop);
        return ((RecyclerView) activity.findViewById(R.id.shop_packs_recyclerview)).getAdapter().getItemCount();
    }

    @Test
    public void theShopListsPaidPacksAndItsHintStaysDismissed() {
        MainActivity activity = MainActivityTest.main();
        // The list counts a hint row plus each pack it shows. Dismissing the hint drops the count
        // to 1, and owning the ads-removal pack brings it back to 2.
        assertEquals("the hint and the tactical pack", 2, shownItems(activity));

        activity.findViewById(R.id.ad_removal_hint_ok_button).performClick();
        assertEquals(1, shownItems(activity));

        App.getPackManager().setPackPurchased(adRemoval, true);
        assertEquals("an owned deprecated pack is listed", 2, shownItems(activity));
    }

    /**
     * Opens the detail screen for the given pack. The test treats the purchase button becoming
     * visible as the store's details having arrived.
     */
    private ShopPackDetailActivity detail(SkinPack pack) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopPackDetailActivity.class)
                .putExtra("extra.skin.pack", pack);
        ShopPackDetailActivity activity = Robolectric.buildActivity(ShopPackDetailActivity.class, intent).setup().get();
        Button purchase = (Button) activity.findViewById(R.id.purchase_button);
        await(() -> purchase.isShown());
        return activity;
    }

    @Test
    public void aPacksDetailShowsItsSkinsAndTheStoresPrice() throws Exception {
        ShopPackDetailActivity activity = detail(tactical);

        // The title and the first skin name come from the pack, and the button text carries the
        // price the store reported.
        assertEquals("Tactical pack", activity.getSupportActionBar().getTitle());
        assertEquals("Medic", ((TextView) activity.findViewById(R.id.pack_skin0_imageview)).getText().toString());
        assertEquals("Unlock for 2.49 €", ((Button) activity.findViewById(R.id.purchase_button)).getText().toString());
    }

    @Test
    public void aPurchaseEndsUnpaidAndTheStoresOwnedAnswerShowsItsMessage() throws Exception {
        ShopPackDetailActivity activity = detail(tactical);
        // A purchase flow that returns without payment leaves the pack unbought.
        activity.findViewById(R.id.purchase_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(App.getPackManager().getPacks().get(2).isPurchased());

        // Once the service reports the item as already owned, a second purchase attempt ends in a
        // toast and the pack stays unbought.
        Host.billingService.own("sku.pack.tactical", "{\"productId\":\"sku.pack.tactical\"}", "c2lnbmF0dXJl");
        activity.findViewById(R.id.purchase_button).performClick();
        assertEquals("You already own this pack.", ShadowToast.getTextOfLatestToast());
        assertFalse(App.getPackManager().getPacks().get(2).isPurchased());
    }

    @Test
    public void anOwnedPurchaseWhoseSignatureDoesNotVerifyUnlocksNothing() throws Exception {
        // The pack starts marked bought locally, while the service reports it owned with a
        // signature that does not verify against the app's key.
        App.getPackManager().setPackPurchased(tactical, true);
        Host.billingService.own("sku.pack.tactical", "{\"productId\":\"sku.pack.tactical\"}", "c2lnbmF0dXJl");

        ShopPackDetailActivity activity = detail(tactical);
        // The button shows the pack as unlocked at once, and offers it again once the store's
        // inventory has come back without the purchase.
        Button purchase = (Button) activity.findViewById(R.id.purchase_button);
        await(purchase::isEnabled);

        // By the time the button is enabled, the inventory result has reset the locally bought
        // pack to unbought.
        assertFalse("the inventory drops the purchase", App.getPackManager().getPacks().get(2).isPurchased());
    }

    @Test
    public void withoutABillingServicePurchasesStayParked() throws Exception {
        // Making the billing service's bind action fail leaves the purchase unable to start. The
        // SKU is then parked in PurchaseActivity's private pendingSku field, read here by
        // reflection, and nothing is bought.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BillingServiceStandIn.BIND_ACTION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopPackDetailActivity.class)
                .putExtra("extra.skin.pack", tactical);
        ShopPackDetailActivity activity = Robolectric.buildActivity(ShopPackDetailActivity.class, intent).setup().get();

        activity.launchPurchase(tactical.getSkuId());
        shadowOf(Looper.getMainLooper()).idle();

        Field parked = PurchaseActivity.class.getDeclaredField("pendingSku");
        parked.setAccessible(true);
        assertEquals("sku.pack.tactical", parked.get(activity));
        assertFalse(App.getPackManager().getPacks().get(2).isPurchased());
    }
}
