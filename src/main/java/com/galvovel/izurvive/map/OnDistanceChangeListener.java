package com.galvovel.izurvive.map;

public interface OnDistanceChangeListener {
  /**
   * PathPresenter treats distance as a pixel length and scaleFactor as the factor it divides by.
   */
  void onDistanceChanged(CustomPathOverlay overlay, double distance, double scaleFactor);
}
