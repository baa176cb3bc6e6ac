/*
 * When the removal animation started by notifyRemoved ends, drops the list's item animator and
 * clears the owner's animating flag so the next toggle is accepted.
 */
package app.ui;

class RemoveAnimationFinishListener implements FinishAwareItemAnimator.AnimationFinishListener {
    final StreamPagerView owner;
    final SecretsListView pager;

    RemoveAnimationFinishListener(StreamPagerView owner, SecretsListView pager) {
        this.owner = owner;
        this.pager = pager;
    }

    @Override
    public void onAnimationFinished() {
        pager.getRecyclerView().setItemAnimator(null);
        owner.animating = false;
    }
}
