/*
 * Gson deserializer that turns a JSON object with nameEN, nameRU, lat, lng and a spellings array
 * into a Location. It implements the raw JsonDeserializer interface, so deserialize returns Object
 * and delegates to the typed method.
 */
package com.galvovel.izurvive.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galvovel.izurvive.model.Location;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class LocationDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        return deserializeLocation(json, typeOfT, context);
    }

    public Location deserializeLocation(final JsonElement element, final Type type, final JsonDeserializationContext ctx) {
        // The cast assumes a JSON object; any other element throws ClassCastException.
        final JsonObject jsonObject = (JsonObject) element;

        // Every key is required. A missing key makes JsonObject.get return null, and the next call
        // then throws NullPointerException.
        final String nameEN = jsonObject.get("nameEN").getAsString();
        final String nameRU = jsonObject.get("nameRU").getAsString();
        final double lat = jsonObject.get("lat").getAsDouble();
        final double lng = jsonObject.get("lng").getAsDouble();

        final JsonArray nameVariants = jsonObject.get("spellings").getAsJsonArray();
        // Presized to the array length. Each spelling must be a JSON primitive so that getAsString
        // works.
        final List<String> nameVariantsList = new ArrayList<String>(nameVariants.size());
        for (int i = 0; i < nameVariants.size(); i++) {
            nameVariantsList.add(nameVariants.get(i).getAsString());
        }

        return new Location(nameEN, nameRU, nameVariantsList, new GeoPoint(lat, lng));
    }

}
