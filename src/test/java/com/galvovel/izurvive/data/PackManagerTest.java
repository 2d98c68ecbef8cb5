/*
 * Checks that skin-pack state persists. A purchase made through the app's PackManager is seen by a
 * new PackManager built from fresh packs. The shop's banner, badge and nudge each stop showing
 * once marked as shown. Every skin id, paired with every group colour, resolves to a drawable.
 */
package com.galvovel.izurvive.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.model.Annotation;
import com.galvovel.izurvive.model.AnnotationType;
import com.galvovel.izurvive.model.Group;
import com.galvovel.izurvive.model.GroupColor;
import com.galvovel.izurvive.model.SkinPack;
import com.galvovel.izurvive.model.SkinType;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.galvovel.izurvive.AppTestRunner;

@RunWith(AppTestRunner.class)
public class PackManagerTest {

    @Test
    public void aPurchaseIsKeptForTheNextStart() {
        PackManager packManager = App.getPackManager();
        SkinPack tactical = packManager.getPacks().get(2);
        assertFalse(packManager.hasPurchasedPack());

        packManager.setPackPurchased(tactical, true);

        // A new manager over newly created packs stands in for a restart, so pack 2's purchased
        // flag has to be restored from storage rather than from the old objects, while pack 1
        // stays unbought.
        PackManager restarted = new PackManager(new PackFactory().createSkinPacks(App.getAppContext()));
        assertTrue(restarted.getPacks().get(2).isPurchased());
        assertFalse(restarted.getPacks().get(1).isPurchased());
        // blockingFirst waits for the observable's first value, which already reflects the stored
        // purchase.
        assertTrue(restarted.observeAnyPurchased().blockingFirst());
    }

    @Test
    public void bannerAndBadgeShowOnceAndTheNudgeStopsAfterAPurchase() {
        ShopMarketingManager marketing = App.getShopMarketingManager();
        // Before any marking the banner offers the pack with id tactical_pack; once marked shown
        // it offers none.
        assertEquals("tactical_pack", marketing.getBannerPack().getId());
        marketing.markBannerShown();
        assertNull(marketing.getBannerPack());

        assertTrue(marketing.observeBadgeVisible().blockingFirst());
        marketing.markBadgeShown();
        assertFalse(marketing.observeBadgeVisible().blockingFirst());

        assertTrue(marketing.shouldShowNudge());
        marketing.markNudgeShown();
        assertFalse(marketing.shouldShowNudge());

        // The last check builds a new ShopMarketingManager over the same PackManager after pack 1
        // is bought, passing the string "x".
        App.getPackManager().setPackPurchased(App.getPackManager().getPacks().get(1), true);
        assertFalse(new ShopMarketingManager(App.getPackManager(), App.getPackManager().getPacks(), "x").shouldShowNudge());
    }

    @Test
    public void skinNamesMatchTheirImages() {
        // Walks ids 0 through 13 with each GroupColor; an identifier of 0 counts as a skin with no
        // matching image.
        for (int id = 0; id <= 13; id++) {
            for (GroupColor color : GroupColor.values()) {
                Annotation marker = new Annotation(AnnotationType.PLAYER, new Group("g", "p", color, true), new SkinType(id));
                assertNotEquals("skin " + id + " " + color, 0, marker.getDrawableIdentifier(App.getAppContext()));
            }
        }
        // Ids 1 and 2 get different display names, so the two premium skins can be told apart.
        assertEquals("Premium classic", new SkinType(1).getDisplayName());
        assertEquals("Premium", new SkinType(2).getDisplayName());
    }
}
