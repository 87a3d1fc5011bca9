/*
 * Builds and starts nineoldandroids AnimatorSets for a sliding message panel and a pulsing button.
 * showMsgAnimations and hideMsgAnimations mirror each other: the message view, main content and
 * bar slide down by msganimationdownheight or back to 0, while the button turns 180 degrees. Each
 * method returns the started set so the caller can hold or cancel it. showConfigureAnimation calls
 * itself again when a pass ends, until that pass is cancelled.
 */
package com.brilavel.smartplugcronus.animationhandler;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.brilavel.smartplugcronus.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Stateless helper; every method is static and builds a new set on each call.
 */
public class AnimationHandler {


    public static AnimatorSet showMsgAnimations(Context context, View msgView, View msgBtn, View mainContentView, View msgVBar) {

        Resources r = context.getResources();
        AnimatorSet msgShowAni = new AnimatorSet();
        // All five animators start at the same moment, so panel, content and bar move together by
        // the same distance.
        msgShowAni.playTogether(
                ObjectAnimator.ofFloat(msgView, "translationY", 0, r.getDimension(R.dimen.msganimationdownheight)),
                ObjectAnimator.ofFloat(mainContentView, "translationY", 0, r.getDimension(R.dimen.msganimationdownheight)),
                ObjectAnimator.ofFloat(msgVBar, "translationY", 0, r.getDimension(R.dimen.msganimationdownheight)),
                ObjectAnimator.ofFloat(msgView, "alpha", 0.1f, 1f, 1f),
                ObjectAnimator.ofFloat(msgBtn, "rotation", 0, 180f)
        );
        // No-op listener; none of the callbacks act.
        msgShowAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // An AnimatorSet's duration applies to every child, so all five run for 1000 ms.
        msgShowAni.setDuration(1000).start();
        return msgShowAni;
    }

    public static AnimatorSet hideMsgAnimations(Context context, View msgView, View msgBtn, View mainContentView, View msgVBar) {

        Resources r = context.getResources();
        AnimatorSet msgHideAni = new AnimatorSet();
        msgHideAni.playTogether(
                ObjectAnimator.ofFloat(msgView, "translationY", r.getDimension(R.dimen.msganimationdownheight), 0),
                ObjectAnimator.ofFloat(mainContentView, "translationY", r.getDimension(R.dimen.msganimationdownheight), 0),
                ObjectAnimator.ofFloat(msgVBar, "translationY", r.getDimension(R.dimen.msganimationdownheight), 0),
                ObjectAnimator.ofFloat(msgView, "alpha", 1f, 0.1f, 1f),
                ObjectAnimator.ofFloat(msgBtn, "rotation", 180f, 0)
        );
        msgHideAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        msgHideAni.setDuration(1000).start();
        return msgHideAni;
    }

    public static AnimatorSet showConfigureAnimation(Context applicationContext, View addNewBtn) {

        final Context fContext = applicationContext;
        final View fBtn = addNewBtn;

        AnimatorSet addNewBtnStartAni = new AnimatorSet();
        addNewBtnStartAni.playTogether(
                ObjectAnimator.ofFloat(addNewBtn, "scaleX", 1f, 1.8f),
                ObjectAnimator.ofFloat(addNewBtn, "scaleY", 1f, 1.8f),
                ObjectAnimator.ofFloat(addNewBtn, "alpha", 1f, 0.1f)
        );
        addNewBtnStartAni.addListener(new Animator.AnimatorListener() {
            // Per-pass flag; cancel() calls onAnimationCancel before onAnimationEnd, so the flag
            // is set in time to block the restart.
            private boolean mCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // Restart so the pulse repeats indefinitely
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    // Each repeat is a new set from this recursive call, so the set returned to
                    // the first caller covers only the first pass.
                    AnimationHandler.showConfigureAnimation(fContext, fBtn);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }
        });
        // One pulse scales the button from 1 to 1.8 and fades it to 0.1 over 3000 ms; the next
        // pass starts again at scale 1, fully opaque.
        addNewBtnStartAni.setDuration(3000).start();
        return addNewBtnStartAni;
    }


}
