package o;

import app.ui.ChatUtils;

/**
 * Colour parsing for the older post model.
 */
public class ko {

    public static int parseColor(String hex) {
        return ChatUtils.parseHexColor(hex);
    }
}
