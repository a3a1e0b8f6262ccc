/*
 * Declares callbacks for receiving a location and reporting connection success or failure.
 */
package com.fenrovo.location;

import android.location.Location;

public interface LocationHelperCallback {
    void onLocation(Location location);
    void onConnected();
    void onConnectionFailed();
}
