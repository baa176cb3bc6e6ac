/*
 * Runs when the insert animation started by notifyAdded ends: drops the list's item animator,
 * ignoring any exception, then clears the owner's animating flag so toggles resume.
 */
package app.ui;

class AddAnimationFinishListener implements FinishAwareItemAnimator.AnimationFinishListener {
    final SecretsListView pager;
    final StreamPagerView owner;

    AddAnimationFinishListener(StreamPagerView owner, SecretsListView pager) {
        this.owner = owner;
        this.pager = pager;
    }

    @Override
    public void onAnimationFinished() {
        try {
            pager.getRecyclerView().setItemAnimator(null);
        } catch (Exception e) {

        }
        owner.animating = false;
    }
}
