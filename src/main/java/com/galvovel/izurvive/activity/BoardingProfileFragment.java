package com.galvovel.izurvive.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galvovel.h1z1map.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Onboarding page that asks for the username shown on the player's markers.
 */
public class BoardingProfileFragment extends BaseFragment {
  @BindView(R.id.username_edit_text)
  protected EditText usernameEt;

  private Unbinder unbinder;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.boarding_profile_fragment, container, false);
    unbinder = ButterKnife.bind(this, view);
    usernameEt.setText(App.getUsername());
    return view;
  }

  /**
   * Stores the typed name; false when it is empty, and nothing is stored then.
   */
  public boolean saveUsername() {
    return App.setUsername(usernameEt.getText().toString().trim());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}
