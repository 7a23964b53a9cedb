/*
 * On/off switch built on CheckBox that keeps its own checked flag and draws a pill-shaped track
 * with a white round thumb. onMeasure fixes the geometry once from the first measure specs.
 * onTouchEvent turns a short, still tap into a posted performClick; a drag moves the thumb and, on
 * release, animates it toward the chosen side. Animations step through AnimationTask and UiHandler
 * frames. The final state arrives through a delayed SetCheckedTask, which calls setChecked and
 * notifies the listener.
 */
package cc.calmenix.uikit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cc.calmenix.util.DebugLog;

public class UiSwitch extends CheckBox {

    // States.
    private boolean notifying;
    /**
     * Set during a drag by which side of the midpoint the thumb is on; reset on each down, so a
     * long press with no move animates to off.
     */
    private boolean wantChecked;
    /**
     * Makes onMeasure compute track geometry only the first time; later size changes are ignored.
     */
    private boolean measured = false;
    /**
     * Shared with AnimationTask; while it is true, animateTo drops new requests.
     */
    boolean animating;

    // Pre-defined sizes.
    private int paddingPx = 1;
    /**
     * This and paddingPx are both multiplied by density, so both act as dp values.
     */
    private int insetDp = 1;

    // Measured sizes.
    private float density;
    private float trackLeft = 0;
    private float trackTop = 0;
    private float trackRight = 0;
    private float trackBottom = 0;
    private float trackRadius = 0;
    private float thumbRadius = 0;
    /**
     * Thumb x at touch-down; ACTION_MOVE adds the finger's horizontal offset to it.
     */
    private float dragOrigin = 0;
    private float thumbCenterY = 0;

    // Paint values.
    float thumbX = 0;
    /**
     * Thumb centre x for the on and off ends, each one track radius in from the track edge.
     */
    float thumbMaxX = 0;
    float thumbMinX = 0;
    /**
     * Layer alpha for the whole drawing: 255 when enabled, 127 when disabled.
     */
    private int alpha = 255;
    private RectF trackRect;

    // Animation values.
    private float animDistance;

    // Calculation temp.
    private ViewParent parent;
    private float downY;
    private float downX;
    private int tapTimeout;
    private int touchSlop;
    /**
     * Created on the first tap and reused for every later post.
     */
    private ClickTask pendingClick;

    // Checked state: true = on, false = off.
    private boolean checked;

    /**
     * Stored here because setOnCheckedChangeListener is overridden; CheckBox's own listener slot
     * is not used.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    // Temp parameters.
    float animVelocity;
    float animPosition;

    private int viewHeight;
    private int viewWidth;

    public UiSwitch(Context context) {
        this(context, null);
    }

    public UiSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public UiSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Upper bound in ms on press duration for a touch to count as a tap in onTouchEvent.
        tapTimeout = ViewConfiguration.getPressedStateDuration() +
                ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        density = getResources().getDisplayMetrics().density;
        // Speed is 350 dp per second rounded to px: 700 at density 2, so a 40 px travel takes
        // about 4 frames.
        animDistance = (int)(350 * density + 0.5f);
    }

    final void scheduleSetChecked(boolean check) {
        // setChecked and the listener run 10 ms later on the view's thread, outside the animation
        // frame.
        postDelayed(new SetCheckedTask(this, check), 10);
    }

    /**
     * Starts from the current thumbX and runs the first frame right away; a call during an
     * animation is dropped, so a tap then does not reverse it.
     */
    private void animateTo(boolean newCheck) {
        if (animating) {
            return;
        }
        animating = true;
        animVelocity = (newCheck) ? animDistance : -animDistance;
        animPosition = thumbX;
        (new AnimationTask(this, (byte)0)).run();
    }

    @Override
    public boolean isChecked() {
        // Reads this class's flag, not CheckBox's internal state.
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	// A single alpha layer fades the track and thumb together when the switch is disabled;
    	// restore composites it.
    	canvas.saveLayerAlpha(trackRect, alpha, Canvas.ALL_SAVE_FLAG);
    	
        // Draw the pill-shaped track: two half circles joined by a rectangle.
        Path path = new Path();
        RectF rect = new RectF(trackLeft, trackTop, trackLeft + trackRadius * 2, 
                trackBottom);
        float arcRange = 180f;
        // atan2(r, 0) is 90 degrees, so with y pointing down the arc sweeps from bottom through
        // left to top, forming the left half circle.
        float start = (float)Math.toDegrees(Math.atan2(trackRadius, 0));
        path.addArc(rect, start, arcRange);
        
        rect = new RectF(trackRight - (trackRadius * 2), trackBottom - (trackRadius * 2),
                trackRight, trackBottom);
        // For a positive radius this starts at -90 degrees, the top, and sweeps through the right
        // side to the bottom.
        start = (float)Math.toDegrees(Math.atan2(-trackRadius, 0));
        path.addArc(rect, start, arcRange);
        
        path.addRect(trackLeft + trackRadius, trackTop, trackRight - trackRadius,
                trackBottom, Path.Direction.CW);
        Paint paint = new Paint();
        if (checked) {
            paint.setColor(Color.rgb(68, 150, 234));
        } else {
            paint.setColor(Color.rgb(205, 205, 205));
        }
        canvas.drawPath(path, paint);

        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, thumbCenterY, thumbRadius, paint);
        
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!measured) {
            measured = true;
            // Spec sizes are used whatever their mode, so with wrap_content the view takes the
            // parent's available space.
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);

            new StringBuilder("MW:").append(viewWidth).append(",MH:").append(viewHeight);
            DebugLog.verbose();

            trackLeft = (paddingPx) * density;
            trackTop = (paddingPx) * density;
            trackRight = viewWidth - (paddingPx) * density;
            trackBottom = viewHeight - paddingPx * density;

            // Example: a 100x60 px view at density 2 gives track 2..98 by 2..58, trackRadius 28,
            // thumbRadius 26, thumb x from 30 to 70 and centre y 30.
            trackRadius = (trackBottom - trackTop) / 2;
            thumbRadius = trackRadius - insetDp * density;

            dragOrigin = trackLeft + trackRadius;
            thumbCenterY = trackTop + trackRadius;

            thumbMinX = trackLeft + trackRadius;
            thumbMaxX = trackRight - trackRadius;

            trackRect = new RectF(trackLeft, trackTop, trackRight, trackBottom);
        }
        // Runs on every measure so the thumb sits at the end that matches the checked state.
        thumbX = checked ? thumbMaxX : thumbMinX;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        // Measured from the last down point; used by the tap test on ACTION_UP.
        final float deltaX = Math.abs(x - downX);
        final float deltaY = Math.abs(y - downY);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            parent = getParent();
            if (parent != null) {
                // Stops a scrolling parent from taking over the horizontal drag.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            wantChecked = false;
            downX = x;
            downY = y;
            // The drag starts from the current state's end rather than thumbX, which may be
            // mid-animation.
            dragOrigin = this.checked ? thumbMaxX : thumbMinX;
            break;

        case MotionEvent.ACTION_MOVE:
            // Example: off, with thumb range 30..70, a 25 px move right gives 55, past the
            // midpoint 50, so wantChecked becomes true.
            thumbX = dragOrigin + event.getX() - downX;
            if (thumbX >= thumbMaxX) {
                thumbX = thumbMaxX;
            }
            if (thumbX <= thumbMinX) {
                thumbX = thumbMinX;
            }
            wantChecked = thumbX > (thumbMinX + ((thumbMaxX - thumbMinX) / 2));
            break;

        case MotionEvent.ACTION_UP:
            final float upTime = event.getEventTime() - event.getDownTime();
            // A tap means both axes stay within touch slop and the press is shorter than
            // tapTimeout; anything else counts as a drag release.
            if (deltaY < touchSlop && deltaX < touchSlop && upTime < tapTimeout) {
                if (pendingClick == null) {
                    pendingClick = new ClickTask(this, (byte)0);
                }
                // post fails when the view has no attach info, so the click then runs directly.
                if (!post(pendingClick)) {
                    performClick();
                }
            } else {
                // Releasing on the current side just pins the thumb back to its end, and
                // setChecked then sees no change.
                animateTo(wantChecked);
            }
            break;

        default:
            break;
        }
        invalidate();
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        // Animates to the opposite state instead of switching at once; checked changes only when
        // the animation reaches an end.
        animateTo(!checked);
        return true;
    }
    
    @Override
    public void setChecked(boolean check) {
        // Setting the same value does nothing and calls no listener.
        if (checked != check) {
            checked = check;
            thumbX = check ? thumbMaxX : thumbMinX;
            invalidate();
            // Guards against re-entry: a listener that calls setChecked still changes the state
            // but gets no nested callback.
            if (!notifying) {
                notifying = true;
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(this, checked);
                }
                notifying = false;
            }
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // 127 is half of 255 rounded down; onDraw uses this as the layer alpha.
        alpha = enabled ? 255 : 127;
        super.setEnabled(enabled);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public void toggle() {
        // Unlike performClick, this switches at once with no animation.
        setChecked(!checked);
    }

}
