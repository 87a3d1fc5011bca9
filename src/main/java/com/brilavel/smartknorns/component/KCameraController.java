/*
 * Turns touches into joystick commands: a knob image sits in the middle of this pad and follows
 * the finger while it stays inside the pad. Horizontal and vertical offsets from the knob's rest
 * position are measured separately, and each one larger than the sensitivity becomes a turn call
 * on the ControlListener. Lifting or cancelling the touch snaps the knob back, calls fingerUp and
 * posts the last recorded direction as a sticky EventBus event. The rest position and sizes used
 * for this are cached by mDraw, which runs whenever the knob view reports a size change.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brilavel.smartknorns.event.KCameraShowDirectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

public class KCameraController extends RelativeLayout implements
        android.view.View.OnTouchListener {
    /**
     * Receives the joystick output; this view always passes false for longpress.
     */
    public interface ControlListener {
        void turnUp(boolean longpress);
        void turnDown(boolean longpress);
        void turnLeft(boolean longpress);
        void turnRight(boolean longpress);
        void fingerUp();

        void fingerXUp();
        void fingerYUp();
    }
    public interface SizeChangeListener {
        public void sizeChanged(int w, int h, int oldw, int oldh);
    }
    private Context context;
    private Canvas canvas;
    private KCameraControlCenterView centerView;
    private RelativeLayout.LayoutParams centerLP = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    /**
     * Counts mDraw calls; only the third call caches the rest position and sizes that touch
     * handling uses.
     */
    private int drawnum = 0;
    public ControlListener controlListener;
    private float startX, startY, lastX, lastY, currentX, currentY;
    private int thisWidth, thisHeight, centerViewWidth, centerViewHeight;
    private SizeChangeListener onSizeChangeListener;
    /**
     * Pixel distance the knob's margin must move from its rest margin before a turn fires; with a
     * rest left margin of 150, a margin of 220 turns right, 190 does not.
     */
    private final int sensitivity = 60;
    /**
     * Holds the last direction set during a drag; it is not cleared between gestures.
     */
    private String direction = "";

    public KCameraController(Context context) {
        super(context);
        init(context);
    }

    public KCameraController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KCameraController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The knob is only created here; it is not added to the pad until its own size change triggers
     * mDraw.
     */
    private void init(Context context) {
        this.setBackgroundResource(R.drawable.kcamera_joystick_bg);
        this.context = context;
        centerView = new KCameraControlCenterView(context);
        centerView
                .setOnSizeChangeListener(new KCameraControlCenterView.OnSizeChangeListener() {
                    @Override
                    public void sizeChanged(int w, int h, int oldw, int oldh) {
                        mDraw();
                    }
                });
        this.setOnTouchListener(this);
    }

    /**
     * Centres the knob by setting its margins to half the pad size minus half the knob size; a
     * 400-wide pad with a 100-wide knob gives a left margin of 150.
     */
    public void mDraw() {
        drawnum++;
        centerView.setImageResource(R.drawable.kcamera_joystick_center);
        centerView.setBackgroundResource(0);
        int leftMrgin = this.getWidth() / 2 - centerView.getWidth() / 2;
        centerLP.leftMargin = leftMrgin;
        int topMargin = this.getHeight() / 2 - centerView.getHeight() / 2;
        centerLP.topMargin = topMargin;
        centerView.setLayoutParams(centerLP);
        // Removing first keeps the knob as the pad's single child even though mDraw can run many
        // times.
        this.removeAllViews();
        this.addView(centerView, centerLP);
        if(drawnum==3){
            startX = centerLP.leftMargin;
            startY = centerLP.topMargin;
             thisWidth = this.getWidth();
             thisHeight = this.getHeight();
             centerViewWidth = centerView.getWidth();
             centerViewHeight = centerView.getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Keeps the latest canvas passed in by the framework.
        this.canvas = canvas;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
            case  MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // The knob jumps to the touch only while its center stays at least half a knob
                // inside the pad on each axis.
                if(event.getX()<thisWidth-centerViewWidth/2 && event.getX()>centerViewWidth/2)
                centerLP.leftMargin = (int) (event.getX()-centerViewWidth/2);
                if(event.getY()<thisHeight-centerViewHeight/2 && event.getY()>centerViewHeight/2)
                centerLP.topMargin = (int)(event.getY()-centerViewHeight/2);
                centerView.setLayoutParams(centerLP);
                break;
            case MotionEvent.ACTION_MOVE:
             // Until mDraw's third call the cached pad and knob sizes are zero, so both bounds
             // checks fail and the knob does not move.
             currentX = event.getX();
             currentY = event.getY();
                if(currentX<thisWidth-centerViewWidth/2 && currentX>centerViewWidth/2)
                centerLP.leftMargin = (int) (event.getX()-centerViewWidth/2);
                if(currentY<thisHeight-centerViewHeight/2 && currentY>centerViewHeight/2)
                centerLP.topMargin = (int)(event.getY()-centerViewHeight/2);
                centerView.setLayoutParams(centerLP);
                //根据拖动距离分发事件
                try{
                    // Example with rest left margin 150 and a 100-wide knob: a finger at x 300
                    // sets the margin to 250, which is 100 past rest and above 60, so turnRight
                    // fires. Exceptions from the listener are caught and printed, so the drag goes
                    // on.
                    if(centerLP.leftMargin>startX && Math.abs(centerLP.leftMargin-startX)>sensitivity) {
                        controlListener.turnRight(false);
                        direction = "right";
                    }else if(centerLP.leftMargin<startX&& Math.abs(centerLP.leftMargin-startX)>sensitivity){
                        controlListener.turnLeft(false);
                        direction = "left";
                    }
                    // Vertical offset is checked apart from horizontal, so a diagonal drag can
                    // fire both a horizontal and a vertical turn in one move event; direction then
                    // ends with the vertical value.
                    if(centerLP.topMargin>startY&&Math.abs(centerLP.topMargin-startY)>sensitivity){
                        controlListener.turnDown(false);
                        direction = "down";
                    }else if(centerLP.topMargin<startY&&Math.abs(centerLP.topMargin-startY)>sensitivity){
                        controlListener.turnUp(false);
                        direction = "up";
                    }
                    Log.v("~~~result",centerLP.leftMargin-startX+"!");
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Restores the rest margins cached by mDraw, so the knob snaps back to the centre.
                centerLP.leftMargin = (int) startX;
                centerLP.topMargin = (int) startY;
                centerView.setLayoutParams(centerLP);
                controlListener.fingerUp();
                // Sticky posting keeps this event available to subscribers that register after the
                // finger lifts.
                EventBus.getDefault().postSticky(new KCameraShowDirectionEvent(direction));
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what makes the following move and up
        // events arrive here.
        return true;
    }

    public void setOnControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setOnSizeChangeListener(
            SizeChangeListener onSizeChangeListener) {
        this.onSizeChangeListener = onSizeChangeListener;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangeListener != null) {
            onSizeChangeListener.sizeChanged(w, h, oldw, oldh);
        }
        // Schedules a redraw of the pad half a second after the size change.
        this.postInvalidateDelayed(500);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
