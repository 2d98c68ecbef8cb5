/*
 * Checks how MapManagement chooses the current map from the maps listed in assets. With no map
 * present there is no current map; once one file is placed, that map is chosen; and when several
 * are available, the saved choice wins. sideLoad fakes a download, and loadMaps has to be called
 * again afterwards so that the choice is worked out anew.
 */
package com.galvovel.izurvive.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.model.Map;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.galvovel.izurvive.AppTestRunner;

@RunWith(AppTestRunner.class)
public class MapManagementTest {

    /**
     * Makes a map count as present without a download. mkdirs creates the parent folder and
     * createNewFile an empty file. The flag is saved under the map's download preference id plus
     * "_custom", and commit writes it synchronously, so the next loadMaps sees it.
     */
    public static void sideLoad(Map map) throws Exception {
        File file = map.getFile();
        file.getParentFile().mkdirs();
        file.createNewFile();
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit()
                .putBoolean(map.getDownloadPreferenceID() + "_custom", true).commit();
    }

    @Test
    public void mapsLoadFromAssetsAndTheFirstAvailableIsChosen() throws Exception {
        assertEquals(2, MapManagement.getMaps().size());
        assertNull("nothing downloaded yet", MapManagement.getCurrentMap());

        Map island = MapManagement.getMaps().get(1);
        sideLoad(island);
        MapManagement.loadMaps();

        assertEquals("ISL", MapManagement.getCurrentMap().getUid());
    }

    @Test
    public void theSavedMapIsPreferredWhenAvailable() throws Exception {
        for (Map map : MapManagement.getMaps()) {
            sideLoad(map);
        }
        // The assertion comes after loadMaps, so the choice set here has to survive the reload,
        // not just be held in memory.
        MapManagement.setCurrentMap(MapManagement.getMaps().get(1));
        MapManagement.loadMaps();
        assertEquals("ISL", MapManagement.getCurrentMap().getUid());

        MapManagement.setCurrentMap(MapManagement.getMaps().get(0));
        MapManagement.loadMaps();
        assertEquals("CSA", MapManagement.getCurrentMap().getUid());
    }
}
