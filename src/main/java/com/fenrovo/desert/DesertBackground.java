/*
 * Positions the desert background vertically, offset from the horizon level.
 */
package com.fenrovo.desert;

import com.fenrovo.flowers.Background;

public class DesertBackground extends Background {
    public void init() {
        super.init();

        // Example: horizon Y 500 and plane height 100 give y = 481.
        y = e.getY(e.horizonLevel, z, plane) - plane.height * .19f;
    }
}
