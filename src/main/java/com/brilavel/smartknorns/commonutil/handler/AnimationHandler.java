/*
 * Builds, starts and returns nineoldandroids AnimatorSets on views the caller passes in, so the
 * caller can later cancel or end them. showConfigureAnimation pulses one button in a loop that
 * keeps restarting until the set is cancelled. showMsgAnimations slides three views down by the
 * msganimationdownheight dimension, fades the top view in and turns a button by 180 degrees.
 * hideMsgAnimations moves the views it is given from that offset back to 0. Each call makes a new
 * set, so repeated calls run several sets on the same views.
 */
package com.brilavel.smartknorns.commonutil.handler;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.brilavel.smartplugcronus.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationHandler {

    /**
     * 设备配置之后的消息提示
     */
    public static AnimatorSet showConfigureAnimation(final Context fContext, final View fBtn) {


        AnimatorSet setAlarmMsg = new AnimatorSet();
        setAlarmMsg.playTogether(
                ObjectAnimator.ofFloat(fBtn, "scaleX", 1f, 1.8f),
                ObjectAnimator.ofFloat(fBtn, "scaleY", 1f, 1.8f),
                ObjectAnimator.ofFloat(fBtn, "alpha", 1f, 0.1f));
        setAlarmMsg.addListener(new Animator.AnimatorListener() {
            // Set by cancel and checked twice before a restart. cancel() on the set reports
            // onAnimationCancel before onAnimationEnd, so the flag is already true when end runs
            // and nothing is posted; the check inside the Runnable catches a cancel arriving after
            // the post.
            private boolean mCanceled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared on each start, so a set that was cancelled and is started again by the
                // caller resumes repeating.
                mCanceled = false;
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Restart so the pulse keeps repeating; posted, as the set can't start again
                // inside its own end, and waits while the button is off screen
                if (!mCanceled) {
                    fBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mCanceled) {
                                animation.start();
                            }
                        }
                    });
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The set's duration is applied to each child: over 3000 ms the button grows to 1.8 times
        // its size while fading to 0.1 alpha, and each restart snaps it back to full size and
        // opacity.
        setAlarmMsg.setDuration(3000).start();
        return setAlarmMsg;
    }

    public static AnimatorSet showMsgAnimations(Context fContext, View fTop, View fBtnShowAlarmPage, View showDeviceInfoSrollviewWlayoutPage, View fTVDevicesConfigureMsg) {
        Resources r = fContext.getResources();
        AnimatorSet setAlarmMsg = new AnimatorSet();
        // translationY starts at 0, so a view already moved down jumps up before sliding. With
        // three alpha values the top view reaches full opacity halfway through the interpolated
        // progress and holds there.
        setAlarmMsg.playTogether(ObjectAnimator.ofFloat(fTop, "translationY",
                        0f,
                        r.getDimension(R.dimen.msganimationdownheight)),
                ObjectAnimator.ofFloat(fTVDevicesConfigureMsg, "translationY",
                        0f,
                        r.getDimension(R.dimen.msganimationdownheight)),
                ObjectAnimator.ofFloat(showDeviceInfoSrollviewWlayoutPage, "translationY",
                        0f,
                        r.getDimension(R.dimen.msganimationdownheight)),
                ObjectAnimator.ofFloat(fTop, "alpha", 0.1f,1f,1f),
                ObjectAnimator.ofFloat(fBtnShowAlarmPage, "rotation", 0, 180));
        setAlarmMsg.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        setAlarmMsg.setDuration(1000).start();
        return setAlarmMsg;
    }
    public static AnimatorSet hideMsgAnimations(Context fContext,View fTop, View fBtnShowAlarmPage, View fRlAlarmMSg, View fTVDevicesConfigureMsg) {
        Resources r = fContext.getResources();
        AnimatorSet setAlarmMsg = new AnimatorSet();
        // Starts at the full offset and returns to 0, so views not already moved down jump down
        // first; alpha 1, 0.1, 1 dips the top view and restores it, and the button turns from 180
        // back to 0.
        setAlarmMsg.playTogether(
                ObjectAnimator.ofFloat(fTop, "translationY", r.getDimension(R.dimen.msganimationdownheight), 0f),
                ObjectAnimator.ofFloat(fTVDevicesConfigureMsg, "translationY", r.getDimension(R.dimen.msganimationdownheight), 0f),
                ObjectAnimator.ofFloat(fRlAlarmMSg, "translationY", r.getDimension(R.dimen.msganimationdownheight), 0f),
                ObjectAnimator.ofFloat(fTop, "alpha", 1f,0.1f,1f),
                ObjectAnimator.ofFloat(fBtnShowAlarmPage, "rotation", 180, 0));
        setAlarmMsg.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        setAlarmMsg.setDuration(1000).start();
        return setAlarmMsg;
    }
}
