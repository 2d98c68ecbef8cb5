/*
 * Round-trips one tent marker through the Cache singleton and back out of storage. The test fills
 * every field of a marker, stores it with putAnnotation, writes it with saveAnnotations, then
 * loads through a separate DataSQLHelper and compares type, skin id, group and longitude.
 */
package com.galvovel.izurvive.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.model.Annotation;
import com.galvovel.izurvive.model.AnnotationType;
import com.galvovel.izurvive.model.Group;
import com.galvovel.izurvive.model.GroupColor;
import com.galvovel.izurvive.model.SkinType;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import com.galvovel.izurvive.AppTestRunner;

@RunWith(AppTestRunner.class)
public class CacheTest {

    @Test
    public void aSavedMarkerComesBackOnTheNextLoad() {
        Group group = new Group("squad", "secret", GroupColor.BLUE, true);
        // The group is put into the cache before the marker that refers to it, and the final
        // hasGroups check depends on this call.
        Cache.getInstance().addGroup(group);
        Annotation marker = new Annotation(AnnotationType.TENT, group, new SkinType(4));
        marker.setName("camp");
        marker.setOwner("me");
        marker.setMapNota("CSA");
        marker.setCoordinate(new GeoPoint(1.5, -2.25));
        Cache.getInstance().putAnnotation(marker);
        Cache.getInstance().saveAnnotations();

        // The load goes through a newly built helper rather than through Cache, so the marker must
        // come back from what saveAnnotations wrote.
        Set<Annotation> loaded = new DataSQLHelper(App.getAppContext()).loadAnnotations();

        assertEquals(1, loaded.size());
        Annotation back = loaded.iterator().next();
        assertEquals(marker, back);
        assertEquals(AnnotationType.TENT, back.getType());
        assertEquals(4, back.getSkinType().getId());
        assertEquals(group, back.getGroup());
        // The longitude is compared as a double with a 1e-6 tolerance rather than exactly.
        assertEquals(-2.25, back.getCoordinate().getLongitude(), 1e-6);
        assertTrue(Cache.getInstance().hasGroups());
    }
}
