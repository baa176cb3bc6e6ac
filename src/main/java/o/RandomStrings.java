package o;

import app.ui.ChatUtils;

/**
 * Random strings for the older requests' nonces.
 */
public class RandomStrings {

    public static String randomString(int length) {
        return ChatUtils.randomString(length);
    }
}
