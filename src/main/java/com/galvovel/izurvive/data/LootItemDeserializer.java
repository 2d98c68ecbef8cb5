/*
 * Gson deserializer that builds a LootItem from lat, lng and a subtype string. The subtype is
 * matched against the lower-cased names of the LootType constants. An unmatched subtype is logged
 * and gives the item a null type instead of failing the parse.
 */
package com.galvovel.izurvive.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galvovel.izurvive.model.LootItem;
import com.galvovel.izurvive.model.LootType;

import java.lang.reflect.Type;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import timber.log.Timber;

public class LootItemDeserializer implements JsonDeserializer {

    /**
     * Fetched once per deserializer because values() returns a fresh array on each call.
     */
    private LootType[] lootTypes = LootType.values();

    @Override
    public Object deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        return deserializeLootItem(json, typeOfT, context);
    }

    public LootItem deserializeLootItem(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        final JsonObject jsonObject = (JsonObject) json;

        final double lat = jsonObject.get("lat").getAsDouble();
        final double lng = jsonObject.get("lng").getAsDouble();
        final String subtype = jsonObject.get("subtype").getAsString();

        final LootType lootType = findLootType(subtype);

        return new LootItem(lootType, new GeoPoint(lat, lng));
    }

    private LootType findLootType(final String subtype) {
        for (int i = 0; i < lootTypes.length; i++) {
            final LootType lootType = lootTypes[i];
            // The subtype must equal the constant's name lower-cased, so a constant FOO_BAR
            // matches only "foo_bar". Locale.ENGLISH keeps the lowering independent of the device
            // language.
            if (subtype.equals(lootType.name().toLowerCase(Locale.ENGLISH))) {
                return lootType;
            }
        }
        Timber.w("The loot-type %s has not been found.", subtype);
        // LootMapHelper then files such items under a null LootType key.
        return null;
    }

}
