/*
 * Holds one map's loot: items grouped by LootType, and the set of LootTypes found in each
 * LootCategory, as LootMapHelper builds them. The getters return the stored maps themselves, so
 * changes made by a caller show up here.
 */
package com.galvovel.izurvive.data;

import com.galvovel.izurvive.model.LootCategory;
import com.galvovel.izurvive.model.LootItem;
import com.galvovel.izurvive.model.LootType;
import com.galvovel.izurvive.model.Map;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LootMapData {

    private HashMap<LootType, List<LootItem>> lootItemsByType = new HashMap<LootType, List<LootItem>>();

    private HashMap<LootCategory, Set<LootType>> categoryTypes = new HashMap<LootCategory, Set<LootType>>();
    private Map map;

    /**
     * Leaves both lookups empty and the map field null.
     */
    public LootMapData() {
    }

    public LootMapData(final Map map, final HashMap<LootType, List<LootItem>> lootItemsByType, final HashMap<LootCategory, Set<LootType>> categoryTypes) {
        this.map = map;
        this.lootItemsByType = lootItemsByType;
        this.categoryTypes = categoryTypes;
    }

    public HashMap<LootType, List<LootItem>> getLootItemsByType() {
        return lootItemsByType;
    }

    public HashMap<LootCategory, Set<LootType>> getCategoryTypes() {
        return categoryTypes;
    }

}
