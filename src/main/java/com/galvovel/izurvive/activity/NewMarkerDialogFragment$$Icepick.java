/*
 * Copies the three selection fields of a NewMarkerDialogFragment into a Bundle and back, so the
 * user's choices survive when the fragment is recreated. save writes the superclass's fields first
 * and then stores selectedGroup, selectedMarkerType and selectedSkinType as Serializable values
 * under their own field names. restore reads the same keys back and casts them to their field
 * types. Both methods go through the shared static helper H, so any key save writes must be the
 * key restore reads.
 */
package com.galvovel.izurvive.activity;

import android.os.Bundle;

import com.galvovel.izurvive.model.AnnotationType;
import com.galvovel.izurvive.model.Group;
import com.galvovel.izurvive.model.SkinType;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class NewMarkerDialogFragment$$Icepick<T extends com.galvovel.izurvive.activity.NewMarkerDialogFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final Injector.Helper H = new Injector.Helper("com.galvovel.izurvive.activity.NewMarkerDialogFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is no saved state, as on first creation. The fields keep their
    // current values, and the superclass restore is skipped as well.
    if (state == null) return;
    // The cast assumes the value under this key was written by save with the matching type.
    target.selectedGroup = (com.galvovel.izurvive.model.Group) H.getSerializable(state, "selectedGroup");
    target.selectedMarkerType = (com.galvovel.izurvive.model.AnnotationType) H.getSerializable(state, "selectedMarkerType");
    target.selectedSkinType = (com.galvovel.izurvive.model.SkinType) H.getSerializable(state, "selectedSkinType");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // The superclass state is written before this class's own fields.
    super.save(target, state);
    H.putSerializable(state, "selectedGroup", target.selectedGroup);
    H.putSerializable(state, "selectedMarkerType", target.selectedMarkerType);
    H.putSerializable(state, "selectedSkinType", target.selectedSkinType);
  }
}
