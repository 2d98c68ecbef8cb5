/*
 * Writes the activity's selected group color into a Bundle as a Serializable under the key
 * "mCurrentGroupColor" and reads it back. It uses a helper whose key prefix is this class's name,
 * and chains to the superclass injector for any inherited saved state.
 */
package com.galvovel.izurvive.activity;

import android.os.Bundle;

import com.galvovel.izurvive.model.GroupColor;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class NewGroupActivity$$Icepick<T extends NewGroupActivity> extends Injector.Object<T>
{
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.galvovel.izurvive.activity.NewGroupActivity$$Icepick.", BUNDLERS);

  @Override
  public void restore(final T target, Bundle state)
  {
    // On a first launch there is no Bundle, so the field keeps its null default.
    if (state == null)
    {
      return;
    }
    target.mCurrentGroupColor = (GroupColor) H.getSerializable(state, "mCurrentGroupColor");
    super.restore(target, state);
  }

  @Override
  public void save(final T target, Bundle state)
  {
    super.save(target, state);
    H.putSerializable(state, "mCurrentGroupColor", target.mCurrentGroupColor);
  }
}
