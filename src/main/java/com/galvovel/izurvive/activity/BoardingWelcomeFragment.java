/*
 * Shows the boarding welcome screen. The layout is inflated, ButterKnife fills the nine view
 * fields, the first line's text gets the game name, lines two and three are shown and lines four
 * and five hidden. The Unbinder kept from onCreateView is released in onDestroyView, so the fields
 * stay set only while the view exists.
 */
package com.galvovel.izurvive.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.galvovel.h1z1map.R;

public class BoardingWelcomeFragment extends BaseFragment {

  @BindView(R.id.boarding_welcome_line1_tv)
  protected TextView boardingWelcomeLine1Tv;
  @BindView(R.id.boarding_welcome_line2_iv)
  protected ImageView boardingWelcomeLine2Iv;
  @BindView(R.id.boarding_welcome_line2_tv)
  protected TextView boardingWelcomeLine2Tv;
  @BindView(R.id.boarding_welcome_line3_iv)
  protected ImageView boardingWelcomeLine3Iv;
  @BindView(R.id.boarding_welcome_line3_tv)
  protected TextView boardingWelcomeLine3Tv;
  @BindView(R.id.boarding_welcome_line4_iv)
  protected ImageView boardingWelcomeLine4Iv;
  @BindView(R.id.boarding_welcome_line4_tv)
  protected TextView boardingWelcomeLine4Tv;
  @BindView(R.id.boarding_welcome_line5_iv)
  protected ImageView boardingWelcomeLine5Iv;
  @BindView(R.id.boarding_welcome_line5_tv)
  protected TextView boardingWelcomeLine5Tv;

  /**
   * Held from bind until onDestroyView, where it clears the view fields so the fragment keeps no
   * references to a destroyed layout.
   */
  private Unbinder unbinder;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.boarding_welcome_fragment, container, false);
    // Binding must come before any field is used below, or each field would still be null.
    unbinder = ButterKnife.bind(this, view);

    // The line1 string is a format resource whose argument is the game_name string.
    boardingWelcomeLine1Tv.setText(getString(R.string.boarding_welcome_line1, getString(R.string.game_name)));

    boardingWelcomeLine2Iv.setVisibility(View.VISIBLE);
    boardingWelcomeLine2Tv.setVisibility(View.VISIBLE);
    boardingWelcomeLine3Iv.setVisibility(View.VISIBLE);
    boardingWelcomeLine3Tv.setVisibility(View.VISIBLE);

    boardingWelcomeLine4Iv.setVisibility(View.GONE);
    boardingWelcomeLine4Tv.setVisibility(View.GONE);
    boardingWelcomeLine5Iv.setVisibility(View.GONE);
    boardingWelcomeLine5Tv.setVisibility(View.GONE);

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}
