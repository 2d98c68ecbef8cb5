/*
 * Describes one map as read by Gson from JSON: its names, imagery type, file paths and download
 * URLs, geographic borders, distance ratios and the assets for loot and locations. The map file
 * lives under the app's external files directory at locationPath, and its freshness is judged by
 * comparing an MD5 of that file, computed lazily into hashLocal, with hashRemote, which is set
 * from outside. Named locations are parsed from an asset on first request and cached. Two maps are
 * the same map whenever their uid matches, so sets and lookups treat uid as the identity.
 */
package com.galvovel.izurvive.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.data.LocationDeserializer;
import com.galvovel.izurvive.network.RequestManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.osmdroid.util.BoundingBox;

import timber.log.Timber;

public class Map implements Serializable {

    @SerializedName(value = "uid")
    @Nullable
    private String uid;
    @SerializedName(value = "name")
    @Nullable
    private String name;
    @SerializedName(value = "kindName")
    @Nullable
    private String kindName;
    @SerializedName(value = "type")
    @Nullable
    private MapType type;
    @SerializedName(value = "locationPath")
    @Nullable
    private String locationPath;
    @SerializedName(value = "downloadURL")
    @Nullable
    private String downloadURL;
    @SerializedName(value = "downloadPreferenceID")
    @Nullable
    private String downloadPreferenceID;
    @SerializedName(value = "size")
    @Nullable
    private Double size;
    @SerializedName(value = "lootMapAssetsName")
    @Nullable
    private String lootMapAssetsName;
    @SerializedName(value = "locationsAssetsName")
    @Nullable
    private String locationsAssetsName;
    @SerializedName(value = "thumbnailDrawableName")
    @Nullable
    private String thumbnailDrawableName;
    /**
     * Borders in degrees, in the order osmdroid's BoundingBox takes them (north, east, south,
     * west); getWrappedBoundingBox clamps them to the valid globe range.
     */
    @SerializedName(value = "northBorder")
    private double northBorder;
    @SerializedName(value = "eastBorder")
    private double eastBorder;
    @SerializedName(value = "southBorder")
    private double southBorder;
    @SerializedName(value = "westBorder")
    private double westBorder;
    @SerializedName(value = "distanceSupported")
    private boolean distanceSupported;
    @SerializedName(value = "pixelToMeterRatio")
    private double pixelToMeterRatio;
    @SerializedName(value = "meterToSecondRunRatio")
    private double meterToSecondRunRatio;
    @SerializedName(value = "meterToSecondSprintRatio")
    private double meterToSecondSprintRatio;
    @SerializedName(value = "themeDark")
    private boolean themeDark;
    @SerializedName(value = "locationParams")
    @Nullable
    private LocationParams locationParams;
    @SerializedName(value = "planePathParams")
    @Nullable
    private PlanePathParams planePathParams;
    @SerializedName(value = "disabled")
    private boolean disabled;
    //hashes of the downloaded files
    @Nullable
    private String hashRemote = null;
    /**
     * Cached MD5 of the local file as 32 lowercase hex digits; stays null until createHashLocal
     * succeeds or setHashLocal sets it.
     */
    @Nullable
    private String hashLocal = null;

    @Nullable
    private String downloadBackupUrl = null;

    /**
     * Filled lazily by getLocations through setupLocations.
     */
    @Nullable
    private List<Location> locations;

    public boolean supportsLocations() {
        // A name that is null, empty or only whitespace counts as no asset; getLocations relies on
        // this to decide whether to parse.
        return locationsAssetsName != null && locationsAssetsName.trim().length() > 0;
    }

    public boolean supportsLoot() {
        return lootMapAssetsName != null && lootMapAssetsName.trim().length() > 0;
    }

    public void setupLocations() {
        // Parses the locations asset into the list; an I/O error is only logged and leaves
        // locations as it was, so getLocations tries again on its next call.
        try (InputStream is = App.getAppContext().getAssets().open(locationsAssetsName);
             InputStreamReader reader = new InputStreamReader(is)) {

            // Use the custom LocationDeserializer instead of the default Gson behavior
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Location.class, new LocationDeserializer());
            Gson gson = builder.create();

            // The anonymous TypeToken subclass keeps the List<Location> element type, which plain
            // generics would erase, so Gson builds each Location through the registered
            // deserializer.
            locations = gson.fromJson(reader, new TypeToken<List<Location>>() {
            }.getType());

        } catch (IOException e) {
            Timber.e(e, "Error when reading locations file %s", locationsAssetsName);
        }
    }

    public BoundingBox getBoundingBox() {
        return new BoundingBox(northBorder, eastBorder, southBorder, westBorder);
    }

    public BoundingBox getWrappedBoundingBox() {
        // Clamps each border to the valid range, e.g. north 95 becomes 90 and west -200 becomes
        // -180, while borders already in range pass through unchanged.
        double north = northBorder < 90 ? northBorder : 90;
        double east = eastBorder < 180 ? eastBorder : 180;
        double south = southBorder > -90 ? southBorder : -90;
        double west = westBorder > -180 ? westBorder : -180;
        return new BoundingBox(north, east, south, west);
    }

    public void savedMapDownloadedByCustomDownloader(boolean value) {
        // The flag lives in the app's default preferences under getDownloadByCustomDownloderID, so
        // it survives restarts and is shared by every Map object with the same
        // downloadPreferenceID.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        editor.putBoolean(getDownloadByCustomDownloderID(), value);
        editor.apply();
    }

    public boolean isMapDownloadedByCustomDownloader() {
        // Defaults to false for maps that never had the flag written.
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getBoolean(getDownloadByCustomDownloderID(), false);
    }

    public String getDownloadByCustomDownloderID() {
        // Example: a downloadPreferenceID of map_a gives the key map_a_custom, kept apart from the
        // plain preference ID.
        return getDownloadPreferenceID() + "_custom";
    }

    public boolean isLatestVersion(boolean compute) {
        // Without a remote hash there is nothing to compare, so the map counts as up to date.
        if (hashRemote == null) {
            return true;
        }
        // With compute false no hashing is done and an unknown local hash is taken as current, so
        // this call does no file I/O.
        if (hashLocal == null && !compute) {
            return true;
        }

        // Hashing failures here are only logged; hashLocal then stays null and the equals below
        // returns false, so a missing file reads as outdated.
        if (hashLocal == null) {
            try {
                createHashLocal();
            } catch (NoSuchAlgorithmException e) {
                Timber.e(e, "MD5 algorithm not found");
            } catch (FileNotFoundException e) {
                Timber.d(e, "Map-file %s not found", name);
            }
        }

        return hashRemote.equals(hashLocal);
    }

    public void createHashLocal() throws FileNotFoundException, NoSuchAlgorithmException {
        // Streams the file through MD5 in 8 KB chunks, so the whole map file is not held in memory
        // at once.
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream fis = new FileInputStream(getFile());

        byte[] buffer = new byte[8192];
        int nread;

        try {
            // The loop stops when read returns -1 at end of file.
            while ((nread = fis.read(buffer)) > 0) {
                md.update(buffer, 0, nread);
            }
            byte[] digest = md.digest();
            // Signum 1 makes the digest a positive number and %032x pads it back to 32 lowercase
            // hex digits, so a digest whose first byte is 0x00 keeps its leading zeros; hashRemote
            // must be in the same lowercase form for equals to match.
            hashLocal = String.format("%032x", new BigInteger(1, digest));
        } catch (IOException e) {
            // Read and close failures are rethrown unchecked, so unlike the missing-file case they
            // escape isLatestVersion.
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                throw new RuntimeException("Unable to close input stream for MD5 calculation", e);
            }
        }
    }

    public File getFile() {
        // locationPath is relative to the app's external files directory.
        String externalDir = App.getAppContext().getExternalFilesDir(null).getAbsolutePath();
        return new File(externalDir, getLocationPath());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((uid == null) ? 0 : uid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Map other = (Map) obj;
        // Two maps with null uids are equal, and differences in any other field are ignored.
        if (uid == null) {
            if (other.uid != null)
                return false;
        } else if (!uid.equals(other.uid))
            return false;
        return true;
    }

    public int getTypeStringResourceID() {
        // 0 is returned if no case sets a resource.
        int displayStringID = 0;
        switch (type) {
            case TOPOGRAPHIC:
                displayStringID = R.string.map_type_topographic;
                break;
            case SATELLITE:
                displayStringID = R.string.map_type_satellite;
                break;
        }

        return displayStringID;
    }

    @Nullable
    public String getUid() {
        return uid;
    }

    public void setUid(@Nullable String uid) {
        this.uid = uid;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getKindName() {
        return kindName;
    }

    public void setKindName(@Nullable String kindName) {
        this.kindName = kindName;
    }

    @Nullable
    public String getLocationPath() {
        return locationPath;
    }

    public void setLocationPath(@Nullable String locationPath) {
        this.locationPath = locationPath;
    }

    /**
     * The replacement applies to every occurrence of the default server address; a URL on another
     * host is returned as stored.
     */
    @Nullable
    public String getDownloadURL() {
        // URLs on the coded server host follow the server setting.
        return downloadURL == null ? null : downloadURL.replace(RequestManager.DEFAULT_SERVER_URL, RequestManager.getServerUrl());
    }

    public void setDownloadURL(@Nullable String downloadURL) {
        this.downloadURL = downloadURL;
    }

    @Nullable
    public String getDownloadPreferenceID() {
        return downloadPreferenceID;
    }

    public void setDownloadPreferenceID(@Nullable String downloadPreferenceID) {
        this.downloadPreferenceID = downloadPreferenceID;
    }

    @Nullable
    public Double getSize() {
        return size;
    }

    public void setSize(@Nullable Double size) {
        this.size = size;
    }

    @Nullable
    public String getLootMapAssetsName() {
        return lootMapAssetsName;
    }

    public void setLootMapAssetsName(@Nullable String lootMapAssetsName) {
        this.lootMapAssetsName = lootMapAssetsName;
    }

    @Nullable
    public String getThumbnailDrawableName() {
        return thumbnailDrawableName;
    }

    public void setThumbnailDrawableName(@Nullable String thumbnailDrawableName) {
        this.thumbnailDrawableName = thumbnailDrawableName;
    }

    public double getNorthBorder() {
        return northBorder;
    }

    public void setNorthBorder(double northBorder) {
        this.northBorder = northBorder;
    }

    public double getEastBorder() {
        return eastBorder;
    }

    public void setEastBorder(double eastBorder) {
        this.eastBorder = eastBorder;
    }

    public double getSouthBorder() {
        return southBorder;
    }

    public void setSouthBorder(double southBorder) {
        this.southBorder = southBorder;
    }

    public double getWestBorder() {
        return westBorder;
    }

    public void setWestBorder(double westBorder) {
        this.westBorder = westBorder;
    }

    @Nullable
    public String getHashRemote() {
        return hashRemote;
    }

    public void setHashRemote(@Nullable String hashRemote) {
        this.hashRemote = hashRemote;
    }

    @Nullable
    public String getHashLocal() {
        return hashLocal;
    }

    public String getHashLocal(boolean compute) throws FileNotFoundException, NoSuchAlgorithmException {
        // Computes on demand and caches like isLatestVersion, but lets hashing exceptions reach
        // the caller.
        if (compute && hashLocal == null) {
            createHashLocal();
        }
        return hashLocal;
    }

    public void setHashLocal(@Nullable String hashLocal) {
        this.hashLocal = hashLocal;
    }

    @Nullable
    public MapType getType() {
        return type;
    }

    public void setType(@Nullable MapType type) {
        this.type = type;
    }

    @Nullable
    public String getMapIdentifier() {
        return mapIdentifier;
    }

    public void setMapIdentifier(@Nullable String mapIdentifier) {
        this.mapIdentifier = mapIdentifier;
    }

    /**
     * Declared after its accessors; Gson binds it from the mapIdentifier key like the other
     * annotated fields.
     */
    @SerializedName(value = "mapIdentifier")
    @Nullable
    private String mapIdentifier;

    @Nullable
    public List<Location> getLocations() {
        // A failed read leaves the field null, so the next call parses the asset again.
        if (locations == null && supportsLocations()) {
            setupLocations();
        }
        return locations;
    }

    public void setLocations(@Nullable List<Location> locations) {
        this.locations = locations;
    }

    @Nullable
    public String getLocationsAssetsName() {
        return locationsAssetsName;
    }

    public void setLocationsAssetsName(@Nullable String locationsAssetsName) {
        this.locationsAssetsName = locationsAssetsName;
    }

    public boolean isDistanceSupported() {
        return distanceSupported;
    }

    public void setDistanceSupported(boolean distanceSupported) {
        this.distanceSupported = distanceSupported;
    }

    public double getPixelToMeterRatio() {
        return pixelToMeterRatio;
    }

    public void setPixelToMeterRatio(double pixelToMeterRatio) {
        this.pixelToMeterRatio = pixelToMeterRatio;
    }

    public double getMeterToSecondRunRatio() {
        return meterToSecondRunRatio;
    }

    public void setMeterToSecondRunRatio(double meterToSecondRunRatio) {
        this.meterToSecondRunRatio = meterToSecondRunRatio;
    }

    public double getMeterToSecondSprintRatio() {
        return meterToSecondSprintRatio;
    }

    public void setMeterToSecondSprintRatio(double meterToSecondSprintRatio) {
        this.meterToSecondSprintRatio = meterToSecondSprintRatio;
    }

    public boolean isThemeDark() {
        return themeDark;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    @Nullable
    public LocationParams getLocationParams() {
        return locationParams;
    }

    public void setLocationParams(@Nullable LocationParams locationParams) {
        this.locationParams = locationParams;
    }

    @Nullable
    public PlanePathParams getPlanePathParams() {
        return planePathParams;
    }

    @Nullable
    public String getDownloadBackupUrl() {
        return downloadBackupUrl;
    }

    public void setDownloadBackupUrl(@Nullable String downloadBackupUrl) {
        this.downloadBackupUrl = downloadBackupUrl;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
