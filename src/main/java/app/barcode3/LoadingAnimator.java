/*
 * Runs a looping fade animation on one ImageView as a loading indicator and announces the start
 * and the end to accessibility services. The animating flag makes start and stop idempotent: a
 * second start does not restart the set, and stop acts only after a start. Both change the view,
 * so they belong on the UI thread.
 */
package app.barcode3;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import net.milafen.paikkuri.R;

public class LoadingAnimator {

    private final Animation alphaAnimation;
    private final Animation fadeAnimation;
    private final Context context;
    private final ImageView view;
    /**
     * True between a successful start and the next stop; guards both methods against repeat calls.
     */
    private boolean animating = false;

    public LoadingAnimator(Context ctx, ImageView view) {
        context = ctx;
        this.view = view;
        // Both animations are loaded once here and reused by every start.
        fadeAnimation = AnimationUtils.loadAnimation(ctx, R.anim.fade_from_alpha1to0);
        alphaAnimation = AnimationUtils.loadAnimation(ctx, R.anim.alpha_1);
    }

    public void start() {
        try {
            if(!animating) {
                // true makes the children share the set's interpolator.
                AnimationSet set = new AnimationSet(true);
                fadeAnimation.setRepeatCount(Animation.INFINITE);
                alphaAnimation.setRepeatCount(Animation.INFINITE);
                fadeAnimation.setRepeatMode(Animation.INFINITE);
                alphaAnimation.setRepeatMode(Animation.INFINITE);
                set.addAnimation(fadeAnimation);
                set.addAnimation(alphaAnimation);
                set.setRepeatMode(Animation.INFINITE);
                set.setRepeatCount(Animation.INFINITE);
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // start only lifts GONE to INVISIBLE; the view becomes VISIBLE only at the
                        // first repeat.
                        view.setVisibility(View.VISIBLE);
                    }
                });
                animating = true;
                view.announceForAccessibility(context.getResources().getString(R.string.app_loading));
                // A GONE view is raised to INVISIBLE so it takes its layout space and can run the
                // animation; a view that is already VISIBLE or INVISIBLE is left as it is.
                if(view.getVisibility() == View.GONE) {
                    view.setVisibility(View.INVISIBLE);
                }
                view.startAnimation(set);
            }
        } catch (Exception e) {
            new StringBuilder().append("").append(e.getMessage());
        }
    }

    public void stop() {
        try {
            if(animating) {
                // The view is hidden before the animation is cleared so it does not flash at the
                // end state.
                view.setVisibility(View.GONE);
                view.clearAnimation();
                view.announceForAccessibility(context.getResources().getString(R.string.accessibility_loading_complete));
                animating = false;
            }
        } catch (Exception e) {
            new StringBuilder().append("").append(e.getMessage());
        }
    }
}
