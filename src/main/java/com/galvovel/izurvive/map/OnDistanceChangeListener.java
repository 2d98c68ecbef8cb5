package com.galvovel.izurvive.map;

public interface OnDistanceChangeListener {
  /**
   * PathPresenter treats distance as a pixel length and sum as the scale factor it divides by.
   */
  void onDistanceChanged(CustomPathOverlay overlay, double distance, double sum);
}
