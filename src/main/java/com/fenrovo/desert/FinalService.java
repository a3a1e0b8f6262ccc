/*
 * Wallpaper service whose init points the shared GL service at the desert engine.
 */
package com.fenrovo.desert;

import com.fenrovo.glwallpaper.GLLWPService;

public class FinalService extends GLLWPService {
    public void init() {
        this.engineClass = FinalEngine.class;
    }
}
