package com.milefen.gaming;

public class SdkFlags {

    private static volatile boolean userAgentDisabled;

    /**
     * False until the game disables the user agent; then report bodies carry none.
     */
    public static boolean isUserAgentDisabled() {
        return userAgentDisabled;
    }

    public static void setUserAgentDisabled(boolean disabled) {
        userAgentDisabled = disabled;
    }
}
