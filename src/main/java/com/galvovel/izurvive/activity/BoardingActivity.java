/*
 * Walks a first-time user through three pages in one container: page 0 is the welcome page, page 1
 * the username and page 2 the maps manager. The next button raises the page counter and swaps the
 * fragment. The counter is saved across recreation so the button's visibility matches the restored
 * page.
 */
package com.galvovel.izurvive.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galvovel.h1z1map.R;

/**
 * First-run onboarding: the welcome page, the username, then the maps manager to download a first
 * map. Picking a downloaded map there opens the main screen.
 */
public class BoardingActivity extends AppCompatActivity {

  private int page;
  private Button nextButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.boarding_activity);
    nextButton = (Button) findViewById(R.id.boarding_next_button);
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showNextPage();
      }
    });
    // After recreation the fragment manager restores the shown fragment itself, so only the
    // counter is read back and no fragment is added a second time.
    page = savedInstanceState == null ? 0 : savedInstanceState.getInt("boarding_page");
    if (savedInstanceState == null) {
      showPage(new BoardingWelcomeFragment());
    }
    nextButton.setVisibility(page < 2 ? View.VISIBLE : View.GONE);
  }

  public void showNextPage() {
    Fragment current = getSupportFragmentManager().findFragmentById(R.id.boarding_container);
    // The profile page holds the user back until the name is stored; the welcome page passes
    // straight through.
    if (current instanceof BoardingProfileFragment && !((BoardingProfileFragment) current).saveUsername()) {
      Toast.makeText(this, R.string.message_username_requirements, Toast.LENGTH_SHORT).show();
      return;
    }
    page++;
    showPage(page == 1 ? new BoardingProfileFragment() : new MapManagementFragment());
    // Hidden on page 2, the last page, so the counter cannot be pushed past it.
    nextButton.setVisibility(page < 2 ? View.VISIBLE : View.GONE);
  }

  private void showPage(Fragment fragment) {
    getSupportFragmentManager().beginTransaction().replace(R.id.boarding_container, fragment).commit();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("boarding_page", page);
  }
}
