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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * A FileObserver that holds an inotify instance only while it watches, as the platform's does.
 * Robolectric's own opens one for every FileObserver made and never closes it, so a test run that
 * builds many chat views (each with a screenshot watch) runs out of the user's few instances.
 */
@Implements(FileObserver.class)
public class FileObserverShadow {
  @RealObject private FileObserver observer;
  private String path;
  private int mask;
  private WatchService watcher;

  @Implementation
  protected void __constructor__(String path, int mask) {
    this.path = path;
    this.mask = mask;
  }

  @Implementation
  protected void __constructor__(File file, int mask) {
    __constructor__(file.getPath(), mask);
  }

  @Implementation
  protected synchronized void startWatching() {
    if (watcher != null) {
      return;
    }
    try {
      final WatchService service = FileSystems.getDefault().newWatchService();
      Path dir = new File(path).toPath();
      if (!dir.toFile().isDirectory()) {
        service.close();
        return;
      }
      dir.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
          StandardWatchEventKinds.ENTRY_MODIFY);
      watcher = service;
      Thread thread = new Thread(() -> {
        try {
          while (true) {
            WatchKey key = service.take();
            for (WatchEvent<?> e : key.pollEvents()) {
              int event = e.kind() == StandardWatchEventKinds.ENTRY_CREATE ? FileObserver.CREATE
                  : e.kind() == StandardWatchEventKinds.ENTRY_DELETE ? FileObserver.DELETE
                  : FileObserver.MODIFY;
              if ((mask & event) != 0) {
                observer.onEvent(event, String.valueOf(e.context()));
              }
            }
            key.reset();
          }
        } catch (InterruptedException | ClosedWatchServiceException done) {
          // stopped watching
        }
      }, "file observer " + path);
      thread.setDaemon(true);
      thread.start();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Implementation
  protected synchronized void stopWatching() {
    if (watcher != null) {
      try {
        watcher.close();
      } catch (IOException ignored) {
        // already closed
      }
      watcher = null;
    }
  }
}
