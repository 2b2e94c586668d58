/*
 * Lets a subclass show a banner layout in one of two ways, with the subclass supplying the layout
 * id, the stub id, the canShow check and the onViewInflated hook. inflateInto swaps a ViewStub in
 * the activity's layout for the banner, gives it a minimum height of 50dp, and hides the stub when
 * any step fails. inflateView inflates the banner detached from any parent. showAnimated adds that
 * detached view to a container and, if the activity is resumed, schedules a slide by the view's
 * own height 20 seconds later. The lifecycle methods are empty so subclasses override only what
 * they need.
 */
package com.mivorio.dev128364.app353262;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class AnimatedBanner {

    FallbackListener fallbackListener;
    boolean isFallback = false;

    protected void onResume(final Activity activity) { }

    protected void onDestroy(final Activity activity) { }

    protected void onPause(final Activity activity) { }

    protected abstract boolean canShow();

    /**
     * Returns true only when canShow passes, the activity is non-null, the stub is found,
     * ActivityChecker accepts the activity, inflation yields a view and onViewInflated returns
     * true.
     */
    public boolean inflateInto(final Activity activity) {
        boolean ret = false;

        if (canShow()) {
            if (activity != null) {
                ViewStub stub = (ViewStub)activity.findViewById(getViewStubId());

                if (activity != null && stub != null) {
                    if (ActivityChecker.isValid(activity)) {

                        float density = 1.0f;

                        // Convert the dps to pixels
                        if (activity != null) {
                            density = activity.getResources().getDisplayMetrics().density;
                        }

                        final int MIN_BANNER_SIZE_DP = 50;
                        // Adding 0.5 before the int cast rounds to the nearest pixel instead of
                        // truncating: density 2.0 gives 100.5, so 100 px, and density 1.5 gives
                        // 75.5, so 75 px.
                        final int minHeight = (int)((MIN_BANNER_SIZE_DP * density) + 0.5f);

                        stub.setLayoutResource(getLayoutId());
                        // With View.NO_ID the inflated view keeps the id from its own layout root
                        // instead of getting a new one.
                        stub.setInflatedId(View.NO_ID);

                        // The stub is replaced in its parent by the inflated layout, so a stub can
                        // be inflated only once.
                        View view = stub.inflate();

                        if (view != null) {
                            if (minHeight > 0) {
                                view.setMinimumHeight(minHeight);
                            }

                            if (onViewInflated(view)) {
                                ret = true;
                            }
                        }
                    }

                    // If inflation already happened, ViewStub passes the visibility on to the
                    // inflated view, so a banner rejected by onViewInflated is hidden too.
                    if (!ret) {
                        stub.setVisibility(View.GONE);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Inflates with a null parent, so the root's layout params are not applied. Returns null when
     * canShow fails or the inflater is null. The result of onViewInflated is ignored here.
     */
    public View inflateView(LayoutInflater inflater) {
        final int layoutId = getLayoutId();
        View result = null;

        if (canShow() && inflater != null) {
            result = inflater.inflate(layoutId, null);

            if (result != null) {
                onViewInflated(result);
            }
        }

        return result;
    }

    /**
     * Returns true as soon as the view is added, whether or not an animation is scheduled. The
     * resumed check is made only at call time.
     */
    public boolean showAnimated(final Activity activity, final ViewGroup container, final ScrollDirection direction) {
        boolean result = false;

        if (activity != null && container != null) {
            View view = inflateView(activity.getLayoutInflater());
            result = false;

            if (view != null) {
                container.addView(view);
                result = true;

                // A null direction throws NullPointerException at this switch, after the view has
                // already been added.
                switch (direction) {
                    case DOWN:
                        if (ActivityStateChecker.isResumed(activity)) {
                            Handler handler = new Handler();

                            // A toYDelta of 1.0 relative to self moves the view down by its full
                            // height, and the up case uses -1.0 to move it up by the same amount.
                            TranslateAnimation anim = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    1.0f);

                            anim.setDuration(500);
                            anim.setInterpolator(new AccelerateInterpolator(1.0f));
                            anim.setAnimationListener(new ViewAnimationListener(view));

                            // new Handler() binds to the calling thread's Looper, so this must run
                            // on a thread that has one, such as the main thread. The
                            // AnimationStarter is posted after 20000 ms.
                            handler.postDelayed(new AnimationStarter(view, anim), 20000L);
                        }
                        break;
                    case UP:
                        if (ActivityStateChecker.isResumed(activity)) {
                            Handler handler = new Handler();

                            TranslateAnimation anim = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    -1.0f);

                            anim.setDuration(500);
                            anim.setInterpolator(new AccelerateInterpolator(1.0f));
                            anim.setAnimationListener(new ViewAnimationListener(view));

                            handler.postDelayed(new AnimationStarter(view, anim), 20000L);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Its return value decides whether inflateInto reports success or hides the stub.
     */
    protected abstract boolean onViewInflated(final View view);

    protected abstract int getLayoutId();

    protected abstract int getViewStubId();
}
