package app.ui;

/**
 * Every callback is a no-op, so subclasses override only the events they need.
 */
public abstract class PagerListener2 {
   public void onShow() {
   }

   public void onHide() {
   }

   public void onChange() {
   }

   public void onReset() {
   }
}
