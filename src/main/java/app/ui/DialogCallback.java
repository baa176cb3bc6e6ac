/*
 * Base for dialog listeners: every hook is empty, so subclasses override only what they need.
 */
package app.ui;

public abstract class DialogCallback {
   public void onShow() {
   }

   public void onHide() {
   }

   public void onChange() {
   }

   public void onReset() {
   }
}
