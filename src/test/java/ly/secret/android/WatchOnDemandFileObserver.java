// Host side, in place of Robolectric's ShadowFileObserver: that shadow opens an inotify instance for every
// FileObserver when it is made and never closes it, so a suite of MessagingViews runs out of the user's
// inotify instances. This one opens the watch in startWatching and closes it in stopWatching, as a device does.
package ly.secret.android;

import android.os.FileObserver;
import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(FileObserver.class)
public class WatchOnDemandFileObserver {
  @RealObject private FileObserver real;
  private Path path;
  private int mask;
  private WatchService watch;

  @Implementation
  protected void __constructor__(String path, int mask) {
    this.path = new File(path).toPath();
    this.mask = mask;
  }

  @Implementation
  protected void __constructor__(List<File> files, int mask) {
    __constructor__(files.get(0).getPath(), mask);
  }

  @Implementation
  protected synchronized void startWatching() {
    if (watch != null) {
      return;
    }
    try {
      watch = FileSystems.getDefault().newWatchService();
      path.register(watch, StandardWatchEventKinds.ENTRY_CREATE,
          StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
    } catch (IOException e) {
      // A folder that is not there is not watched.
      stopWatching();
      return;
    }
    final WatchService service = watch;
    Thread t = new Thread(() -> deliver(service), "file-observer");
    t.setDaemon(true);
    t.start();
  }

  private void deliver(WatchService service) {
    try {
      while (true) {
        WatchKey key = service.take();
        for (WatchEvent<?> e : key.pollEvents()) {
          int event = e.kind() == StandardWatchEventKinds.ENTRY_CREATE ? FileObserver.CREATE
              : e.kind() == StandardWatchEventKinds.ENTRY_DELETE ? FileObserver.DELETE
              : FileObserver.MODIFY;
          if ((mask & event) != 0) {
            real.onEvent(event, String.valueOf(e.context()));
          }
        }
        key.reset();
      }
    } catch (InterruptedException | ClosedWatchServiceException e) {
      // stopped watching
    }
  }

  @Implementation
  protected synchronized void stopWatching() {
    if (watch != null) {
      try {
        watch.close();
      } catch (IOException e) {
        // already closed
      }
      watch = null;
    }
  }

  @Implementation
  protected void finalize() {
    stopWatching();
  }
}
