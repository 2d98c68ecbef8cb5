/*
 * Loads one map's loot data from a JSON asset and reindexes it. The file holds category names
 * mapped to lists of items. The loader turns this into per-type item lists and per-category type
 * sets inside a LootMapData. loadLootMapData wraps the blocking readLootMapData in a deferred
 * Observable. The read therefore happens only when someone subscribes, on whatever thread the
 * subscription runs.
 */
package com.galvovel.izurvive.data;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galvovel.izurvive.model.LootCategory;
import com.galvovel.izurvive.model.LootItem;
import com.galvovel.izurvive.model.LootType;
import com.galvovel.izurvive.model.Map;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class LootMapHelper {

    public static Observable<LootMapData> loadLootMapData(final Context context, final Map map) {
        // defer repeats the asset read for each subscriber. An IOException becomes an onError
        // signal instead of escaping call().
        return Observable.defer(new Callable<Observable<LootMapData>>() {
            @Override
            public Observable<LootMapData> call() {
                try {
                    return Observable.just(LootMapHelper.readLootMapData(context, map));
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        });
    }

    public static LootMapData readLootMapData(final Context context, final Map map) throws IOException {
        final AssetManager assetManager = context.getAssets();
        final InputStream inputStream = assetManager.open(map.getLootMapAssetsName());
        final InputStreamReader isr = new InputStreamReader(inputStream);

        final GsonBuilder gsonBuilder = new GsonBuilder();
        // The LootItem adapter parses each item. The enum factory reads the LootCategory map keys,
        // so lowercase category names in the JSON resolve to constants and unknown names resolve
        // to null.
        gsonBuilder.registerTypeAdapter(LootItem.class, new LootItemDeserializer());
        gsonBuilder.registerTypeAdapterFactory(new LowercaseEnumTypeAdapterFactory());

        final Gson gson = gsonBuilder.create();

        final HashMap<LootCategory, List<LootItem>> lootData;
        try {
            // The anonymous TypeToken subclass keeps the generic key and value types that a plain
            // class literal would lose.
            lootData = gson.fromJson(isr, new TypeToken<HashMap<LootCategory, List<LootItem>>>() {
            }.getType());
        } finally {
            // Closing the reader closes the asset stream, on success and on a parse error.
            isr.close();
        }

        final HashMap<LootType, List<LootItem>> lootItemsByType = new HashMap<LootType, List<LootItem>>();
        final HashMap<LootCategory, Set<LootType>> categoryTypes = new HashMap<LootCategory, Set<LootType>>();
        for (final java.util.Map.Entry<LootCategory, List<LootItem>> entry : lootData.entrySet()) {

            // Entries whose category name matched no LootCategory constant are dropped, together
            // with all their items.
            if (entry.getKey() == null) {
                Timber.e("Category is not known");
                continue;
            }

            final Set<LootType> lootTypes = new HashSet<LootType>();

            for (final LootItem lootItem : entry.getValue()) {

                // A type can appear under several categories, and its items from all of them
                // collect in one list.
                lootTypes.add(lootItem.getType());

                // The list is created the first time a type is seen; items keep their file order
                // within each category.
                if (!lootItemsByType.containsKey(lootItem.getType())) {
                    lootItemsByType.put(lootItem.getType(), new ArrayList<LootItem>());
                }
                lootItemsByType.get(lootItem.getType()).add(lootItem);
            }

            categoryTypes.put(entry.getKey(), lootTypes);
        }

        return new LootMapData(map, lootItemsByType, categoryTypes);
    }

}
