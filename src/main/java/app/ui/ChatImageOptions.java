package app.ui;

import android.content.Context;

/**
 * The load options for pictures in a chat conversation.
 */
public class ChatImageOptions extends ImageContext {

    public ChatImageOptions(Context context) {
        super(context);
    }
}
