package com.zenmevia.game;

/** Application constants. Contains reference to all the resources used in the application, for example '''R.string.app_name''' is a reference to the string named '''app_name''' in '''/res/values/strings.xml'''. Basically these are static variables of this class which are initialized at build time. */
public final class R {
    private R() {

    }
    public static final class drawable {
        public static final int px = 2131034202;
        private drawable() {
        }
    }
    public static final class string {
        public static final int app_name = 2131296256;
        public static final int hello = 2131296299;
        private string() {
        }
    }
}
