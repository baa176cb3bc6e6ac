/*
 * Holds a StreamAdapter reference and does nothing when run.
 */
package app.ui;

class NoopRunnableB implements Runnable {
  final StreamAdapter adapter;

  NoopRunnableB(StreamAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void run() {

  }
}
