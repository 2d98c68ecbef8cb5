/*
 * Read-only record of a map version entry as Gson reads it from JSON, where each key differs from
 * its field name, such as map_hash into hash and backupurl into downloadBackupUrl. Keys absent
 * from the JSON leave their field null.
 */
package com.galvovel.izurvive.model;

import com.google.gson.annotations.SerializedName;

public class MapVersion {

    @SerializedName(value="nota")
    private String uid;
    @SerializedName(value="version_description")
    private String version;
    @SerializedName(value="map_hash")
    private String hash;
    @SerializedName(value="downloadurl")
    private String downloadUrl;
    @SerializedName(value="backupurl")
    private String downloadBackupUrl;

    public String getUid() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    public String getHash() {
        return hash;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadBackupUrl() {
        return downloadBackupUrl;
    }

}
