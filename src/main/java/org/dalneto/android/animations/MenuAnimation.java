package org.dalneto.android.animations;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.dalneto.android.adapters.WnycMenuAdapter;

public class MenuAnimation {
    private static final int OPEN_CLOSE_MENU_DURATION = 600;

    private static ViewTreeObserver.OnPreDrawListener preDrawListener;

    public static void openMenuAnimation(final Activity activity, final View rootView, final ListView navItemListView, final RelativeLayout cancelView, final WnycMenuAdapter adapter) {
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

                Point size = new Point();
                activity.getWindowManager().getDefaultDisplay().getSize(size);
                int screenWidth = Math.max(size.x, size.y);
                int homeWidth = rootView.getMeasuredWidth();
                float scaleRatio = (float) screenWidth * 5 / (float) homeWidth;

                rootView
                        .animate()
                        .scaleX(scaleRatio)
                        .scaleY(scaleRatio)
                        .setDuration(OPEN_CLOSE_MENU_DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                ObjectAnimator navItemListFadeIn = ObjectAnimator.ofFloat(cancelView, "alpha", 0.3f, 1f);
                                navItemListFadeIn.setDuration(300);
                                navItemListFadeIn.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        navItemListView.setVisibility(View.VISIBLE);
                                        navItemListView.setAdapter(adapter);

                                        AnimationSet set = new AnimationSet(true);
                                        set.setFillAfter(true);

                                        Animation transAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.4f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                                        transAnimation.setDuration(200);
                                        set.addAnimation(transAnimation);

                                        Animation transAnimation1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.4f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                                        transAnimation1.setDuration(100);
                                        transAnimation1.setStartOffset(200);
                                        set.addAnimation(transAnimation1);

                                        Animation transAnimation2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.1f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                                        transAnimation2.setDuration(100);
                                        transAnimation2.setStartOffset(300);
                                        set.addAnimation(transAnimation2);

                                        Animation transAnimation3 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.1f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                                        transAnimation3.setDuration(100);
                                        transAnimation3.setStartOffset(400);
                                        set.addAnimation(transAnimation3);

                                        LayoutAnimationController controller = new LayoutAnimationController(set, 0.3f);
                                        navItemListView.setLayoutAnimation(controller);
                                        navItemListView.startLayoutAnimation();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        cancelView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                navItemListFadeIn.start();
                            }
                        });

                return false;
            }
        };
        rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public static void closeMenuAnimation(final Dialog dialog, final View rootView, final ListView navItemListView, final View cancelView) {
        ObjectAnimator navItemListFadeOut = ObjectAnimator.ofFloat(cancelView, "alpha", 1f, 0.3f);
        navItemListFadeOut.setDuration(300);
        navItemListFadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Animation animation1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                animation1.setDuration(300);

                LayoutAnimationController controller = new LayoutAnimationController(animation1, 0.3f);
                controller.setOrder(LayoutAnimationController.ORDER_REVERSE);

                navItemListView.setLayoutAnimation(controller);
                navItemListView.startLayoutAnimation();

                animation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        navItemListView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cancelView.setVisibility(View.INVISIBLE);

                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        rootView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

                        rootView
                                .animate()
                                .scaleX(0.0f)
                                .scaleY(0.0f)
                                .setDuration(OPEN_CLOSE_MENU_DURATION)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                });

                        return false;
                    }
                };
                rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        navItemListFadeOut.start();
    }
}
