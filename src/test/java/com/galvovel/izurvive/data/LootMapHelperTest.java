/*
 * Checks that loot data read for the first map is grouped both by type and by category. It also
 * checks that a LootMap's per-type overlays follow the visibility flags: turning off a type, then
 * a category, then the global flag disables the matching overlays after each updateVisibility
 * call.
 */
package com.galvovel.izurvive.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.map.LootMap;
import com.galvovel.izurvive.model.LootCategory;
import com.galvovel.izurvive.model.LootType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;

@RunWith(AppTestRunner.class)
public class LootMapHelperTest {

    @Test
    public void lootLoadsPerTypeAndTheVisibilityPrefsFilterIt() throws Exception {
        LootMapData data = LootMapHelper.readLootMapData(App.getAppContext(), MapManagement.getMaps().get(0));
        assertEquals(2, data.getLootItemsByType().get(LootType.JEEP).size());
        assertTrue(data.getCategoryTypes().get(LootCategory.MILITARY).contains(LootType.MILITARY_HIGH));

        MapView mapView = AppTestRunner.newMapView();
        LootMap lootMap = new LootMap(mapView, data);
        assertTrue(lootMap.overlays.get(LootType.JEEP).isEnabled());

        // The flags live on the enum constants, so they are shared state outside this LootMap, and
        // updateVisibility must run again before the overlays change.
        LootType.JEEP.setVisible(false);
        LootCategory.MILITARY.setVisible(false);
        lootMap.updateVisibility(mapView, data);
        assertFalse(lootMap.overlays.get(LootType.JEEP).isEnabled());
        // MILITARY_LOW's own type flag was never touched, so only the category switch disables it,
        // while HOSPITAL is left enabled by both switches.
        assertFalse(lootMap.overlays.get(LootType.MILITARY_LOW).isEnabled());
        assertTrue(lootMap.overlays.get(LootType.HOSPITAL).isEnabled());

        // The global switch disables HOSPITAL even though its type and category flags are still
        // on.
        LootCategory.setVisibleGlobal(false);
        lootMap.updateVisibility(mapView, data);
        assertFalse(lootMap.overlays.get(LootType.HOSPITAL).isEnabled());
    }
}
