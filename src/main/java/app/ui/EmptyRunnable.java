/*
 * Runnable whose run does nothing, for places that require a callback.
 */
package app.ui;

class EmptyRunnable implements Runnable {
   public void run() {
   }
}
