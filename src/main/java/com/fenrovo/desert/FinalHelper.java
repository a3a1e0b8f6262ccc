/*
 * Supplies the desert images to the flower code: three named flower sets, one background and one
 * tumbleweed particle image, each built as an ARGB_4444 Image with a width and a height.
 */
package com.fenrovo.desert;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenrovo.flowers.FlowerHelper;
import com.fenrovo.opengl.Image;

public class FinalHelper extends FlowerHelper {
    public FinalHelper(Context c) {
        super(c);
    }

    @Override
    public String[] getFlowerStrings() {
        return new String[]{"Desert", "High Cactuses", "Low Cactuses"};
    }

    @Override
    public Image[] getFlowerImages(int index) {
        // Indexes past the last set fall back to the last one, so an index of 5 returns the
        // low-cactus set.
        if (index >= getFlowerStrings().length)
            index = getFlowerStrings().length - 1;

        if (index == 0) {
            // Entries repeat, so this mixed set holds 14 images, with cactus1, cactus3, cactus4
            // and cactus5 twice each and the bush three times.
            return new Image[]{
                    new Image(R.drawable.cactus1, 1, 2, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.cactus1, 1, 2, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.cactus2, .8f, .8f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.cactus3, 1.2f, 2.4f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.cactus3, 1.2f, 2.4f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.cactus4, .4f, 1.6f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.cactus4, .4f, 1.6f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.cactus5, .9f, .9f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.cactus5, .9f, .9f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.cactus7, .5f, 2.f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.skull, .7f, .7f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.bush, .8f, .4f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.bush, .8f, .4f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.bush, .8f, .4f, Bitmap.Config.ARGB_4444)};
        } else if (index == 1) {
            return new Image[]{
                    new Image(R.drawable.cactus1, 1, 2, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.cactus3, 1.2f, 2.4f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.cactus4, .4f, 1.6f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.cactus7, .5f, 2.f, Bitmap.Config.ARGB_4444)};
        } else if (index == 2) {
            // These are the same drawables that plantFlowers in the engine gives sway speed 0.
            return new Image[]{
                    new Image(R.drawable.cactus2, .8f, .8f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.cactus5, .9f, .9f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.skull, .7f, .7f, Bitmap.Config.ARGB_4444),
                    new Image(R.drawable.bush, .8f, .4f, Bitmap.Config.ARGB_4444)};
        }

        // Reached only for negative indexes.
        return new Image[0];
    }

    @Override
    public Image getBackgroundImage(int index) {
        // Only index 0 has a background; any other index returns null.
        if (index == 0)
            return new Image(R.drawable.desert2, 1, .25f, Bitmap.Config.ARGB_4444);

        return null;
    }

    @Override
    public Image[] getParticleImages(int index) {
        // The index is ignored; every call gets a new array with one tumbleweed image.
        return new Image[]{
                new Image(R.drawable.tumbleweed, .3f, .3f, Bitmap.Config.ARGB_4444)};
    }
}
