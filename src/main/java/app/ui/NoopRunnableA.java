/*
 * Holds a StreamAdapter reference and does nothing when run.
 */
package app.ui;

class NoopRunnableA implements Runnable {
  final StreamAdapter adapter;

  NoopRunnableA(StreamAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void run() {

  }
}
