/*
 * Runnable that detaches a LifecycleTask from its activity and dismisses its progress dialog, but
 * only while the dialog still has a window.
 */
package app.ui;

class DialogDismisser
    implements Runnable
{

    final BitmapUtils.LifecycleTask owner;

    @Override
    public void run()
    {
        owner.activity.removeLifeCycleListener(owner);
        if (owner.dialog.getWindow() != null)
        {
            owner.dialog.dismiss();
        }
    }

    DialogDismisser(BitmapUtils.LifecycleTask lifecycletask)
    {
        owner = lifecycletask;
    }
}
