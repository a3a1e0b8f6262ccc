/*
 * Configures the shared flower activity with the desert settings, helper and wallpaper service,
 * then fills its controls from the stored values.
 */
package com.fenrovo.desert;

import android.os.Bundle;

import com.fenrovo.flowers.FlowerActivity;

public class FinalActivity extends FlowerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        s = new FinalSettings(this);
        serviceClass = FinalService.class;

        registerSettings(s);
        registerHelper(new FinalHelper(this));

        fullVersionURL = "https://play.google.com/store/apps/details?id=" + "com.example.desertfull" + "&referrer=utm_source%3Dwallpaper%26utm_medium%3Dfull_version_button%26utm_campaign" + "%3Dfull_version_click";

        // Runs last, so the base class sees the settings, service class and helper already in
        // place.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initControls() {
        super.initControls();

        setValues();
    }
}
