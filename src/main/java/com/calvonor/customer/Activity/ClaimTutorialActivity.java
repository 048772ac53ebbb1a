/*
 * Shows a five-page image tutorial on claiming, with page dots, a Next/OK button and a Back
 * button, and records in default shared preferences that it was completed. The image URLs feed an
 * ImagePagerAdapter on an AutoScrollViewPager, the TabLayout dots follow the pager, and a
 * page-change listener keeps the button label and Back visibility in step with the position.
 * Pressing the button on the last page stores "tutorial_done" as true and leaves the screen.
 */
package com.calvonor.customer.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.calvonor.customer.Adapters.ImagePagerAdapter;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.R;
import com.calvonor.customer.views.AutoScrollViewPager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ClaimTutorialActivity extends BackButtonActivity {

    private Tracker tracker;
    private AutoScrollViewPager autoScrollPager;
    private TabLayout tabDots;
    private Button finishButton;
    private String[] imageUrls;
    private ImagePagerAdapter pagerAdapter;
    private Button backButton;

    @Override
    protected int getMainLayout() {
        return R.layout.how_it_works_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = ((AnalyticsApplication) getCurrentActivity().getApplication()).getDefaultTracker();

        finishButton = (Button) findViewById(R.id.finish_button);
        backButton=(Button) findViewById(R.id.back_button);

        // The array's length drives the last-page checks below, so adding or removing URLs moves
        // the page where the label becomes OK GOT IT and completion is saved.
        imageUrls = new String[]{
                "https://cdn.example/AppResources/howtoclaim1.png",
                "https://cdn.example/AppResources/howtoclaim2.png",
                "https://cdn.example/AppResources/howtoclaim3.png",
                "https://cdn.example/AppResources/howtoclaim4.png",
                "https://cdn.example/AppResources/howtoclaim5.png"

        };

        autoScrollPager = (AutoScrollViewPager) findViewById(R.id.autoscroller_how_it_works);
        tabDots = (TabLayout) findViewById(R.id.tabDots_hw);
        pagerAdapter = new ImagePagerAdapter(this, imageUrls);
        autoScrollPager.setAdapter(pagerAdapter);

        autoScrollPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Uses the position that onPageScrolled reports: page 0 hides Back and shows NEXT,
                // index imageUrls.length - 1 (4 with five images) shows OK GOT IT, and every other
                // page shows NEXT with Back visible.
                if(position == 0) {
                    finishButton.setText("NEXT");
                    backButton.setVisibility(View.GONE);
                }
                else if(position == imageUrls.length -1){
                    finishButton.setText("OK GOT IT");
                    backButton.setVisibility(View.VISIBLE);
                }
                else{
                    backButton.setVisibility(View.VISIBLE);
                    finishButton.setText("NEXT");
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page the flag is written with apply, which saves in the background,
                // and onBackPressed then closes the screen; on any other page the button moves
                // forward one page.
                if (autoScrollPager.getCurrentItem() == imageUrls.length - 1) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ClaimTutorialActivity.this).edit();
                    editor.putBoolean("tutorial_done", true);
                    editor.apply();
                    onBackPressed();

                } else
                    autoScrollPager.setCurrentItem(autoScrollPager.getCurrentItem() + 1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored on the first page so the index never goes below 0.
                if(autoScrollPager.getCurrentItem() != 0){
                    autoScrollPager.setCurrentItem(autoScrollPager.getCurrentItem()-1);
                }
            }
        });

        // Linked after the adapter is set, so the dots show one tab per image.
        tabDots.setupWithViewPager(autoScrollPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view hit every time the tutorial comes back to the foreground.
        tracker.setScreenName("Claim tutorial");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
