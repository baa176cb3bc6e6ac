/*
 * Receives AppController's delayed read-post message and, for code 1, calls syncReadPosts on the
 * controller it was built with; other codes are ignored.
 */
package ly.secret.android;

import android.os.Handler;
import android.os.Message;

class AppController$MarkReadPostHandler extends Handler {
    final AppController controller;

    AppController$MarkReadPostHandler(AppController controller) {
      this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          controller.syncReadPosts();
          break;
      }
    }
}
