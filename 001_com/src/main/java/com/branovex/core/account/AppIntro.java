/*
 * Shows the intro slider built from IntroSliderItems, or closes at once when there are no slides.
 * onActivityResult only defers to the parent activity.
 */
package com.branovex.core.account;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talvemex.adapter.R;
import com.branovex.config.IntroSliderItems;
import com.branovex.widgets.slider.SliderView;

public class AppIntro extends AppCompatActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);
        SliderView sliderView = (SliderView) findViewById(R.id.sliderView);
        IntroSliderItems slideItems = new IntroSliderItems();
        // With an empty item list there is nothing to page through, so the activity finishes
        // instead of showing a blank slider.
        if (!slideItems.getItems().isEmpty()) {
            sliderView.setItems(getSupportFragmentManager(), slideItems.getItems());
        } else {
            finish();
        }
    }
}
