/*
 * Builds one icon overlay per loot type from the loot data and switches each one on or off from
 * the global, category and type visibility flags. The constructor creates the overlays, puts them
 * at the front of the map's overlay list and applies visibility once. After any flag changes,
 * updateVisibility must be called again; it also repaints the map.
 */
package com.galvovel.izurvive.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.data.LootMapData;
import com.galvovel.izurvive.model.LootCategory;
import com.galvovel.izurvive.model.LootItem;
import com.galvovel.izurvive.model.LootType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

public class LootMap {

  /**
   * Keyed by loot type, in the iteration order of getLootItemsByType. Types whose drawable
   * identifier is 0 get no entry.
   */
  public Map<LootType, ItemizedLootIconOverlay> overlays = new LinkedHashMap<>();

  public LootMap(MapView mapView, LootMapData lootMapData) {
    for (Map.Entry<LootType, List<LootItem>> entry : lootMapData.getLootItemsByType() .entrySet()) {
      ItemizedLootIconOverlay overlay = createLootOverlay(App.getAppContext(), entry.getKey(), entry.getValue());
      if (overlay != null) {
        overlays.put(entry.getKey(), overlay);
      }
    }
    // Inserting at index 0 puts the loot icons first in the list, so they are drawn beneath
    // overlays added later.
    mapView.getOverlays().addAll(0, overlays.values());
    updateVisibility(mapView, lootMapData);
  }

  public void updateVisibility(MapView mapView, LootMapData lootMapData) {
    boolean allLootVisible = LootCategory.isVisibleGlobal();
    for (Map.Entry<LootCategory, Set<LootType>> entry : lootMapData.getCategoryTypes().entrySet()) {
      // A type is shown only when the global flag, its category flag and its own flag are all
      // true. A type listed under several categories takes its state from the last category
      // iterated, and overlays of types under no category keep their current state.
      boolean loot = entry.getKey().isVisible() && allLootVisible;
      for (LootType type : entry.getValue()) {
        Overlay overlay = overlays.get(type);
        if (overlay != null) {
          overlay.setEnabled(type.isVisible() && loot);
        }
      }
    }
    mapView.invalidate();
  }

  private ItemizedLootIconOverlay createLootOverlay(Context context, LootType lootType, List<LootItem> lootItems) {
    int id = lootType.getDrawableIdentifier();
    if (id == 0) {
      return null;
    }
    Drawable drawable = ContextCompat.getDrawable(context, id);

    List<OverlayItem> overlayItems = new ArrayList<>();
    for (LootItem lootItem : lootItems) {
      OverlayItem overlayItem = createOverlayItem(context, lootItem);
      overlayItems.add(overlayItem);
    }

    return new ItemizedLootIconOverlay(context, overlayItems, drawable);
  }

  private OverlayItem createOverlayItem(Context context, LootItem lootItem) {
    // Each item carries only its position; title, snippet and uid stay null.
    return new OverlayItem(null, null, null, lootItem.getCoordinate());
  }
}
