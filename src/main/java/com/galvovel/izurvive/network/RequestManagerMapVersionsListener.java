/*
 * Receives the map version list parsed from the server's maps file.
 */
package com.galvovel.izurvive.network;

import com.galvovel.izurvive.model.MapVersion;

import java.util.List;

public interface RequestManagerMapVersionsListener {
    void onMapVersionsLoaded(List<MapVersion> mapVersions);
}
