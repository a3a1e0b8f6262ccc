/*
 * Desert wallpaper settings; loading and saving pass straight to the flower settings and add no
 * preferences of their own.
 */
package com.fenrovo.desert;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovo.flowers.FlowerSettings;

public class FinalSettings extends FlowerSettings {
    public FinalSettings(Context c) {
        super(c);
    }

    @Override
    public void loadCustom(SharedPreferences pref) {
        super.loadCustom(pref);
    }

    @Override
    public void saveCustom(SharedPreferences.Editor editor) {
        super.saveCustom(editor);
    }
}
