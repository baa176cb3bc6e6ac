/*
 * Plays a four-page onboarding walkthrough: a ViewPager of titles, a circle indicator, a
 * background image that slides up a fixed step per page, and one Rebound spring animation per
 * page. Pages 0 and 1 fade and slide in two avatar groups, and pages 2 and 3 pop in groups of
 * three and six bubbles. One page-change listener drives the cycle. When a drag begins, the page
 * being left is reset to hidden; when the pager settles, the animation for the page now shown
 * starts. A spring that comes to rest after the user has moved on resets the page it was started
 * for.
 */
package ly.secret.android.ui.newuser;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ly.secret.android.R;
import ly.secret.android.ui.BaseFragment;
import ly.secret.android.utils.MixPanel;

public class SplashWithWalkthroughsFragment extends BaseFragment {
    /**
     * Pixels the parallax image moves per page. It is static, so every instance shares it, and it
     * stays 0 until onCreateView sets it.
     */
    public static int pageOffset;
    CirclePageIndicator pageIndicator;
    ImageView parallaxImage;
    RelativeLayout contentLayout;
    public View headerView;
    /**
     * Set when the pager settles, to pageOffset times the page that was at rest before, which is
     * that page's parallax offset.
     */
    public int savedOffset;
    int currentPage;
    /**
     * Holds the page whose animation was started last; when a spring comes to rest it compares
     * this with currentPage to spot a move away.
     */
    int targetPage; // used for out of order transitions
    int previousPage;
    boolean isReturning;
    /**
     * Page the pager last came to rest on; it is read before being overwritten, so the savedOffset
     * calculation uses the previous page.
     */
    int lastSettledPage;
    private ImageView bubble1;
    private ImageView bubble2;
    private ImageView bubble3;
    private ImageView bubble4;
    private ImageView bubble5;
    private ImageView bubble6;
    private ImageView bubble7;
    private ImageView bubble8;
    private ImageView bubble9;
    /**
     * Created in the constructor, so all four springs made in onCreateView belong to this one
     * system and are advanced by it.
     */
    private final BaseSpringSystem springSystem;
    private Spring bubbleSpring1;
    private Spring bubbleSpring2;
    View leftGroupView;
    View rightGroupView;
    ImageView leftAvatar;
    ImageView rightAvatar;
    View leftPanel;
    View rightPanel;
    ImageView panelLeftAvatar;
    ImageView panelRightAvatar;
    private Spring avatarSpringLeft;
    private Spring avatarSpringRight;

    private class CustomOnPageChangeListener extends
            android.support.v4.view.ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // ViewPager reports 1 for dragging and 0 for idle; the settling state falls to default
            // and is ignored.
            switch (state) {
                default:
                    break;
                case 1:
                    // When a drag begins, onPageSelected for the new page has not yet run, so
                    // currentPage is still the page being left. Resetting it makes its animation
                    // replay from hidden when it is shown again.
                    if (currentPage == 2
                            && previousPage < currentPage) {
                        isReturning = true;
                    }
                    previousPage = currentPage;
                    resetPage(currentPage);
                    break;

                case 0:
                    pageIndicator.setCurrentItem(currentPage);
                    if (currentPage == 3) {
                        isReturning = false;
                    }
                    // Example: with pageOffset 100, moving from page 1 to page 2 gives savedOffset
                    // 100, and lastSettledPage then becomes 2.
                    savedOffset = SplashWithWalkthroughsFragment.pageOffset
                            * lastSettledPage;
                    lastSettledPage = currentPage;
                    onPageAnimationEnd();
                    // Page 0 is not tracked; pages 1 to 3 log a view event with the page number.
                    if (currentPage > 0) {
                        MixPanel.getInstance(getActivity()).trackWithIntProperty(
                                "Viewed Walkthrough", "Page", currentPage);
                    }
                    // This also runs when a drag ends back on the same page, replaying the
                    // animation that the drag start reset.
                    startPageAnimation();
                    break;
            }
        }

        public void onPageSelected(int position) {
            currentPage = position;
            // Slides the image up by pageOffset per page over 400 ms; with pageOffset 100, page 3
            // ends at translationY -300.
            parallaxImage.animate().translationY(
                    -1 * (
                            SplashWithWalkthroughsFragment.pageOffset * currentPage
                    )
            ).setDuration(400).start();
            super.onPageSelected(position);
        }

        private CustomOnPageChangeListener() {
        }
    }

    /**
     * Adapter with one inflated title view per string. The view itself is the key object, which is
     * why isViewFromObject compares identity.
     */
    private class TextViewPagerAdapter extends
            PagerAdapter {

        private Context context;
        private List<String> titles;

        public void finishUpdate(View arg0) {
        }

        public int getCount() {
            return titles.size();
        }

        public Object instantiateItem(View view, int pos) {
            View page = LayoutInflater.from(context)
                    .inflate(R.layout.item_textlayout, null);
            TextView title = (TextView) page.findViewById(R.id.title);
            title.setText((CharSequence) titles.get(pos));
            ((ViewPager) view).addView(page);
            return page;
        }

        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        public void restoreState(android.os.Parcelable parcelable,
                                 ClassLoader classloader) {
        }

        public android.os.Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores whatever it receives.
            return null;
        }

        public void startUpdate(View view) {
        }

        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        public TextViewPagerAdapter(Context context, List<String> p) {
            this.context = context;
            titles = p;
        }
    }

    /**
     * Pops a group of bubbles in. On activation every bubble becomes visible, and each update sets
     * its alpha and both scales from the spring value.
     */
    private class PoppingAnimationSpringListener extends
            SimpleSpringListener {

        public void onSpringAtRest(Spring spring) {
            super.onSpringAtRest(spring);
            // The user moved to another page while this spring ran, so the page it was started for
            // is reset and will be hidden if revisited.
            if (targetPage != currentPage) {
                resetPage(targetPage);
            }
        }

        public void onSpringActivate(Spring spring) {
            super.onSpringActivate(spring);
            // setVisibility(0) is View.VISIBLE.
            for (Iterator<View> iterator = bubbles.iterator(); iterator.hasNext(); ) {
                View view = iterator.next();
                view.setVisibility(0);
            }

        }

        public void onSpringUpdate(Spring spring) {
            // Both mappings go from 0..1 onto 0..1, so they equal the spring's current value; at
            // 0.5 each bubble is at half scale and half opacity.
            float mappedValue1 = (float) SpringUtil
                    .mapValueFromRangeToRange(spring.getCurrentValue(),
                            0.0D, 1.0D, 0.0D, 1D);
            float mappedValue2 = (float) SpringUtil
                    .mapValueFromRangeToRange(spring.getCurrentValue(),
                            0.0D, 1.0D, 0.0D, 1D);

            for (Iterator<View> iterator = bubbles.iterator(); iterator
                    .hasNext(); ) {
                View view = iterator.next();
                view.setAlpha(mappedValue2);
                view.setScaleY(mappedValue1);
                view.setScaleX(mappedValue1);
            }

        }

        List<View> bubbles;

        private PoppingAnimationSpringListener(List<View> imageViews) {
            bubbles = imageViews;
        }
    }

    /**
     * Fades in one avatar group: the top group when leftGroup is true, otherwise the panel group,
     * with its two avatars sliding up as they appear.
     */
    private class AvatarFadeInSpringListener extends
            SimpleSpringListener {

        private boolean leftGroup;

        public void onSpringAtRest(Spring spring) {
            super.onSpringAtRest(spring);
            // Same rule as the bubble listener: a page left mid-animation is reset once its spring
            // comes to rest.
            if (targetPage != currentPage) {
                resetPage(targetPage);
            }
        }

        public void onSpringActivate(Spring spring) {
            super.onSpringActivate(spring);
            if (leftGroup) {
                leftGroupView.setVisibility(0);
                rightGroupView.setVisibility(0);
                leftAvatar.setVisibility(0);
                rightAvatar.setVisibility(0);
            } else {
                leftPanel.setVisibility(0);
                rightPanel.setVisibility(0);
                panelLeftAvatar.setVisibility(0);
                panelRightAvatar.setVisibility(0);
            }
        }

        public void onSpringUpdate(Spring spring) {
            // Maps spring values 0..1 to a translation from 400 px down to 0, and to alpha 0..1;
            // at 0.25 the avatars sit 300 px low at alpha 0.25.
            float mappedValue1 = (float) SpringUtil.mapValueFromRangeToRange(
                    spring.getCurrentValue(), 0.0D, 1.0D, 400.0D, 0.0D);
            float mappedValue2 = (float) SpringUtil.mapValueFromRangeToRange(
                    spring.getCurrentValue(), 0.0D, 1.0D, 0.0D, 1.0D);
            if (leftGroup) {
                leftAvatar.setAlpha(mappedValue2);
                rightAvatar.setAlpha(mappedValue2);
                leftGroupView.setAlpha(mappedValue2);
                rightGroupView.setAlpha(mappedValue2);
                leftAvatar.setTranslationY(mappedValue1);
                rightAvatar.setTranslationY(mappedValue1);
            } else {
                panelLeftAvatar.setAlpha(mappedValue2);
                panelRightAvatar.setAlpha(mappedValue2);
                leftPanel.setAlpha(mappedValue2);
                rightPanel.setAlpha(mappedValue2);
                panelLeftAvatar.setTranslationY(mappedValue1);
                panelRightAvatar.setTranslationY(mappedValue1);
            }
        }

        private AvatarFadeInSpringListener(boolean isLeftGroup) {
            leftGroup = isLeftGroup;
        }
    }

    private SplashWithWalkthroughsFragment.AvatarFadeInSpringListener avatarListener1;
    private SplashWithWalkthroughsFragment.AvatarFadeInSpringListener avatarListener2;
    private SplashWithWalkthroughsFragment.PoppingAnimationSpringListener bubbleListener1;
    private SplashWithWalkthroughsFragment.PoppingAnimationSpringListener bubbleListener2;

    /**
     * The spring system, handler and start runnable exist before any view is built. The runnable
     * forces currentPage back to 0 before starting the page 0 animation.
     */
    public SplashWithWalkthroughsFragment() {
        springSystem = SpringSystem.create();
        handler = new Handler();
        startRunnable = new Runnable() {

            public void run() {
                currentPage = 0;
                startPageAnimation();
            }
        };
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Created in the constructor on the constructing thread's looper; onCreateView uses it to run
     * startRunnable once.
     */
    private Handler handler;
    private Runnable startRunnable;

    public View onCreateView(LayoutInflater inflater, ViewGroup view,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.splash_with_walkthroughs, null);
        // Four titles make four pages, matching the four cases handled by startPageAnimation and
        // resetPage.
        List titles = new ArrayList();
        titles.add(getString(R.string.anonymous_posting));
        titles.add(getString(R.string.like_posts));
        titles.add(getString(R.string.reply_in_comments));
        titles.add(getString(R.string.peek_behind_the_secret));

        ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
        pager.setAdapter(new TextViewPagerAdapter(getActivity(), titles));

        pageIndicator = (CirclePageIndicator) v.findViewById(R.id.titles);
        pageIndicator.setViewPager(pager);
        contentLayout = (RelativeLayout) v.findViewById(R.id.content_layout);
        headerView = v.findViewById(R.id.header_layout);

        // Field numbers do not follow view IDs. IDs bubble0 to bubble2 go to fields bubble1,
        // bubble3 and bubble2, and IDs bubble3 to bubble8 go to bubble4, bubble5, bubble7,
        // bubble8, bubble6 and bubble9. The lists below group them by ID.
        bubble1 = (ImageView) v.findViewById(R.id.bubble0);
        bubble3 = (ImageView) v.findViewById(R.id.bubble1);
        bubble2 = (ImageView) v.findViewById(R.id.bubble2);

        bubble4 = (ImageView) v.findViewById(R.id.bubble3);
        bubbleSpring2 = springSystem.createSpring();
        bubble5 = (ImageView) v.findViewById(R.id.bubble4);
        bubble7 = (ImageView) v.findViewById(R.id.bubble5);
        bubble8 = (ImageView) v.findViewById(R.id.bubble6);
        bubble6 = (ImageView) v.findViewById(R.id.bubble7);
        bubble9 = (ImageView) v.findViewById(R.id.bubble8);

        leftGroupView = contentLayout.findViewById(R.id.left_group);
        rightGroupView = contentLayout.findViewById(R.id.right_group);
        leftAvatar =
                (ImageView) contentLayout.findViewById(R.id.left_avatar);
        rightAvatar = (ImageView) contentLayout.findViewById(R.id.right_avatar);
        leftPanel = contentLayout.findViewById(R.id.panel_left_group);
        rightPanel = contentLayout.findViewById(R.id.panel_right_group);
        panelLeftAvatar = (ImageView) contentLayout.findViewById(R.id.panel_left_avatar);
        panelRightAvatar = (ImageView) contentLayout.findViewById(R.id.panel_right_avatar);
        avatarSpringLeft = springSystem.createSpring();
        // The listener built with true animates the top avatar group for page 0; the one built
        // with false animates the panel group for page 1.
        avatarListener1 =
                new AvatarFadeInSpringListener(true);
        avatarSpringRight = springSystem.createSpring();
        avatarListener2 =
                new AvatarFadeInSpringListener(false);
        bubbleSpring1 = springSystem.createSpring();
        parallaxImage = (ImageView) contentLayout.findViewById(R.id.parallax_image);

        CustomOnPageChangeListener pageChangeListener = new CustomOnPageChangeListener();
        // The same listener instance is given to both the pager and the indicator.
        pager.setOnPageChangeListener(pageChangeListener);
        pageIndicator.setOnPageChangeListener(pageChangeListener);

        List<View> bubbles = new ArrayList<View>();
        bubbles.add(bubble1);
        bubbles.add(bubble2);
        bubbles.add(bubble3);
        bubbleListener1 = new PoppingAnimationSpringListener(bubbles);
        bubbles = new ArrayList<View>();
        bubbles.add(bubble6);
        bubbles.add(bubble4);
        bubbles.add(bubble8);
        bubbles.add(bubble9);
        bubbles.add(bubble5);
        bubbles.add(bubble7);
        bubbleListener2 = new PoppingAnimationSpringListener(bubbles);

        // Integer division: an offset of 500 px gives 100 px per page.
        pageOffset = getResources().getDimensionPixelOffset(R.dimen.parallax_image_offset)/5;
        // Start the sequence
       handler.postDelayed(startRunnable, 100);
        return v;
    }

    /**
     * Records the page being animated in targetPage, attaches that page's listener and drives its
     * spring toward 1; pages outside 0..3 only update targetPage.
     */
    final void startPageAnimation() {
        targetPage = currentPage;
        switch (currentPage) {
            case 0:
                avatarSpringLeft.addListener(avatarListener1);
                avatarSpringLeft.setEndValue(1D);
                break;
            case 1:
                avatarSpringRight.addListener(avatarListener2);
                avatarSpringRight.setEndValue(1D);
                break;
            case 2:
                bubbleSpring1.addListener(bubbleListener1);
                bubbleSpring1.setEndValue(1D);
                break;
            case 3:
                bubbleSpring2.addListener(bubbleListener2);
                bubbleSpring2.setEndValue(1D);
                break;
        }
    }

    /**
     * Hides the page's animated views and detaches its listener before snapping the spring to 0 at
     * rest. That way the detached listener gets no callbacks from the snap, and the next start
     * animates from hidden again.
     */
    final void resetPage(int pageNum) {

        switch (pageNum) {
            case 0:
                // Reset
                leftGroupView.setVisibility(View.INVISIBLE);
                rightGroupView.setVisibility(View.INVISIBLE);
                leftAvatar.setVisibility(View.INVISIBLE);
                rightAvatar.setVisibility(View.INVISIBLE);
                avatarSpringLeft.removeListener(avatarListener1);
                avatarSpringLeft.setCurrentValue(0).setAtRest();

                break;
            case 1:
                leftPanel.setVisibility(View.INVISIBLE);
                rightPanel.setVisibility(View.INVISIBLE);
                panelLeftAvatar.setVisibility(View.INVISIBLE);
                panelRightAvatar.setVisibility(View.INVISIBLE);
                avatarSpringRight.removeListener(avatarListener2);
                avatarSpringRight.setCurrentValue(0).setAtRest();
                break;
            case 2:

                bubbleSpring1.removeListener(bubbleListener1);
                bubbleSpring1.setCurrentValue(0).setAtRest();
                bubble2.setVisibility(View.INVISIBLE);
                bubble1.setVisibility(View.INVISIBLE);
                bubble3.setVisibility(View.INVISIBLE);
                break;
            case 3:
                bubbleSpring2.removeListener(bubbleListener2);
                bubbleSpring2.setCurrentValue(0).setAtRest();
                bubble5.setVisibility(View.INVISIBLE);
                bubble8.setVisibility(View.INVISIBLE);
                bubble7.setVisibility(View.INVISIBLE);
                bubble6.setVisibility(View.INVISIBLE);
                bubble4.setVisibility(View.INVISIBLE);
                bubble9.setVisibility(View.INVISIBLE);
            default:
                break;
        }

    }

    /**
     * Empty hook, called each time the pager settles, before the settled page's animation starts.
     */
    final void onPageAnimationEnd() {
    }

}
