/*
 * Draws a square, ring-shaped connect/disconnect toggle and animates it on a worker thread as VPN
 * state callbacks arrive. An animation runs its progress counter from 0 to 200. The visual state
 * flips between OFF and ON at progress 100, so the indicator arc shrinks while the play sign fades
 * into a pause sign, or the reverse. During connecting, the thread parks at red checkpoints until
 * callbacks turn them green and interrupt it. It parks again at 100, blinking the outer ring,
 * until the final checkpoint is green or an error is flagged. While an animation runs the button
 * is disabled, and it is re-enabled when callbacks have set unlockable.
 */
package net.dorvodex.android.dorvodex.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.service.IVpnStateListener;
import net.dorvodex.android.dorvodex.service.VpnStopReason;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

public class ProgressButton extends View implements View.OnClickListener, View.OnTouchListener, IVpnStateListener {

    /**
     * Visual state of the button; OFF shares the value 0 with ConnectionStates.VPN_STATUS_NORMAL,
     * so comparisons against either constant test the same thing.
     */
    private static final int OFF = 0;
    private static final int ON = 1;
    private static final short RED_SIGNAL = 0;
    private static final short GREEN_SIGNAL = 1;
    private static int STARTING_MOTION = 0;
    private static int STOPPING_MOTION = 1;
    /**
     * Row 0 holds progress thresholds and row 1 holds one signal per threshold; segment i covers
     * progress from row0[i] up to row0[i+1], and the last entry (100) is read only at progress 100
     * to decide whether the state may flip. Being static, the signal row is shared by every
     * instance.
     */
    private static final short[][] CONNECTING_CHECK_POINTS = new short[][]{
            {50, 60, 70, 80, 90, 100},
            {RED_SIGNAL, RED_SIGNAL, RED_SIGNAL, RED_SIGNAL, RED_SIGNAL, RED_SIGNAL}
    };
    /**
     * Disconnecting counterpart of the table above; its last signal is checked at progress 100,
     * and its first covers progress 90 to 99.
     */
    private static final short[][] DISCONNECTING_CHECK_POINTS = new short[][]{
            {90, 100},
            {RED_SIGNAL, RED_SIGNAL}
    };

    private int state;
    private int motion;
    private boolean errorOccurred;
    /**
     * Set by callbacks (or the error path) to tell the animation thread to re-enable the button
     * when it finishes.
     */
    private volatile boolean unlockable;

    /**
     * True while the thread waits at progress 100, which makes onDraw use the blinking
     * outerRingColor instead of the fixed outer color.
     */
    private volatile boolean pending;
    /**
     * Animation position from 0 to 200, written by the worker thread and read by onDraw; 0 means
     * idle or not started.
     */
    private volatile int progress;
    private float innerRadius;
    private int outerRadius;
    private int outerRingColor;

    /**
     * Set only by an ACTION_UP that lands inside the inner ring, and read by onClick to ignore
     * taps on the rings.
     */
    private boolean clickOnRound;

    /**
     * The single animation worker; it is alive only while an animation runs, and it nulls this
     * field itself when it ends.
     */
    private Thread animationThread;
    private Path triangle;
    private Rect[] pauseSign;

    private final RectF bounds;
    private final RectF indicatorBounds;
    private final Paint paint;
    private List<SelectionListener> listeners;

    public ProgressButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        super.setFocusable(true);

        state = ConnectionStates.VPN_STATUS_NORMAL;
        motion = STARTING_MOTION;
        pending = false;
        listeners = new ArrayList<>();

        bounds = new RectF();
        indicatorBounds = new RectF();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.triangle = new Path();
        this.triangle.setFillType(Path.FillType.EVEN_ODD);
        this.pauseSign = new Rect[]{new Rect(), new Rect()};

        super.setOnClickListener(this);
        super.setOnTouchListener(this);
        super.setEnabled(true);
    }

    @Override
    public void onConnecting() {
        // Locking on this view serialises the alive-check and start against onDisconnected, so two
        // callbacks cannot each start a thread.
        synchronized (this) {
            if (animationThread == null || !animationThread.isAlive()) {
                if (isAttachedToWindow(this)) {
                    errorOccurred = false;
                    startConnectingAnimation();
                }
            }
        }
    }

    @Override
    public void onConnected() {
        if (errorOccurred)
            errorOccurred = false;
        if (animationThread != null && animationThread.isAlive()) {
            // Turns all six connecting signals green and interrupts the thread, so it runs past
            // every remaining checkpoint and flips to ON at 100.
            manipulateConnectingSignals(CONNECTING_CHECK_POINTS[1].length, GREEN_SIGNAL);
            unlockable = true;
        } else {
            // Without a running animation the view jumps straight to ON; restoreState ignores the
            // sub-state 5 for the STARTED state.
            unlock();
            if (isAttachedToWindow(this))
                restoreState(2, 5);
        }
    }

    @Override
    public void onDisconnecting() {
    }

    @Override
    public void onDisconnected(final VpnStopReason reason) {
        synchronized (this) {
            if (animationThread == null || !animationThread.isAlive()) {
                if (isAttachedToWindow(this)) {
                    errorOccurred = false;
                    startDisconnectingAnimation();
                }
            }
        }
        if (errorOccurred) {
            errorOccurred = false;
        }
        if (animationThread != null && animationThread.isAlive()) {
            // Greens both disconnecting signals and wakes the thread; a freshly started disconnect
            // animation therefore never waits on them.
            manipulateDisconnectingSignals(DISCONNECTING_CHECK_POINTS[1].length, GREEN_SIGNAL);
            unlockable = true;
        } else {
            unlock();
            unlockable = false;
            if (isAttachedToWindow(this))
                restoreState(ConnectionStates.VPN_STATUS_NORMAL, 0);
        }
        // Normal stops and stops from the VPN settings are not errors, but they still rewind a
        // running connecting animation; any other reason sends a running animation down its error
        // path through the interrupt.
        if ((reason == VpnStopReason.STOPPED_BY_VPN_SETTINGS || reason == VpnStopReason.NORMAL)
                && !(animationThread != null && animationThread.isAlive() && motion == STARTING_MOTION && state == OFF))
            return;
        // The interrupt wakes any sleep, and the set errorOccurred ends the main loop, so the
        // thread takes the error branch: it rewinds if still OFF or runs forward to 200 if ON.
        if (animationThread != null && animationThread.isAlive()) {
            errorOccurred = true;
            animationThread.interrupt();
        } else {
            unlock();
            if (isAttachedToWindow(this)) {
                errorOccurred = true;
                invalidate();
            }
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        // The argument is used as a count of connecting checkpoints to turn green, not as a
        // percentage; for example 2 greens the segments from 50 to 69, and the animation then
        // parks at 70. This is applied only while connecting is still visually OFF and no
        // completion has been signalled.
        if (this.state == OFF && !unlockable)
            manipulateConnectingSignals(progress, GREEN_SIGNAL);
    }

    public void restoreState(final int state, final int subState) {
        // State must be 0 to 4; for STARTING, sub-states 6 and 7 pass this check but match no case
        // below, so they change nothing.
        if (state < 0 || state > 4 || (state == 1 && (subState < 0 || subState > 7))) {
            return;
        }
        // A running animation owns progress and state, so a restore request is dropped rather than
        // interrupting it.
        if (this.animationThread != null && this.animationThread.isAlive()) {
            return;
        }
        switch (state) {
            case ConnectionStates.VPN_STATUS_NORMAL:
            case ConnectionStates.VPN_STATUS_STOPPED:
                this.state = OFF;
                if (isAttachedToWindow(this)) {
                    // The redraw is posted through the view's handler, which is null when the view
                    // is detached; that is why the attach check comes first.
                    this.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                }
                break;
            case ConnectionStates.VPN_STATUS_STARTED:
                this.state = ON;
                if (isAttachedToWindow(this)) {
                    this.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                }
                break;
            case ConnectionStates.VPN_STATUS_STARTING:
                switch (subState) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        this.state = OFF;
                        if (isAttachedToWindow(this)) {
                            this.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    invalidate();
                                }
                            });
                        }
                        // Resumes at the given checkpoint's offset from the first one; for example
                        // sub-state 2 gives 70 - 50 = 20. The animation then continues from there
                        // with fresh red signals only if something else reset them.
                        progress = CONNECTING_CHECK_POINTS[0][subState] - CONNECTING_CHECK_POINTS[0][0];
                        motion = STARTING_MOTION;
                        showAnimation();
                        break;
                }
                break;
            case ConnectionStates.VPN_STATUS_STOPPING:
                switch (subState) {
                    case 0:
                        this.state = ON;
                        if (isAttachedToWindow(this)) {
                            this.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    invalidate();
                                }
                            });
                        }
                        // A stopping restore always restarts the disconnect animation from the
                        // beginning, whatever the sub-state beyond 0.
                        progress = 0;
                        motion = STOPPING_MOTION;
                        showAnimation();
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (this.clickOnRound && isAttachedToWindow(view)) {
            // Comparing with VPN_STATUS_NORMAL is the same as testing state == OFF, so an OFF
            // button asks to connect and anything else asks to disconnect.
            if (state == ConnectionStates.VPN_STATUS_NORMAL) {
                for (SelectionListener sl : this.listeners)
                    sl.onConnectingSelected(view);
            } else {
                for (SelectionListener sl : this.listeners)
                    sl.onDisconnectingSelected(view);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final float x1 = event.getX();
            final float y1 = event.getY();
            final float x0 = this.bounds.centerX();
            final float y0 = this.bounds.centerY();
            // The hit radius is the inner edge of the inner ring; with a 1000 px view the inner
            // radius is 453 and the ring's stroke is 82, so taps within 453 - 41 = 412 px of the
            // centre count.
            float r = this.innerRadius - (Specs.INNER_RING_WEIGHT * this.bounds.width()) / 2;
            this.clickOnRound = r > Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
        } else this.clickOnRound = false;
        // clickOnRound is set before the default touch handling runs, so the click that this
        // ACTION_UP triggers sees the fresh value.
        return super.onTouchEvent(event);
    }

    private void startConnectingAnimation() {
        if (isAttachedToWindow(this) && state == ConnectionStates.VPN_STATUS_NORMAL) {
            resetSignals();
            motion = STARTING_MOTION;
            showAnimation();
        }
    }

    private void startDisconnectingAnimation() {
        if (isAttachedToWindow(this) && state == ON) {
            resetSignals();
            motion = STOPPING_MOTION;
            showAnimation();
        }
    }

    public void addSelectionListener(SelectionListener selectionLister) {
        if (selectionLister != null)
            this.listeners.add(selectionLister);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Takes the smaller of the two offered sizes so the view is always square and the circles
        // fit.
        if (width <= height) height = width;
        else width = height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        this.bounds.left = 0;
        this.bounds.top = 0;
        this.bounds.right = right - left;
        this.bounds.bottom = bottom - top;

        // The outer ring's stroke is centred on its radius, so the stroke width is taken off the
        // diameter to keep it inside the view; for example width 1000 gives (1000 - 10.9) / 2,
        // truncated to 494.
        this.outerRadius = (int) ((this.bounds.width() - Specs.OUTER_RING_WEIGHT * this.bounds.width()) / 2);
        // The inner ring sits just inside the outer one, and the indicator arc is drawn on this
        // same radius.
        this.innerRadius = this.outerRadius - (Specs.INNER_RING_WEIGHT * this.bounds.width()) / 2;
        this.indicatorBounds.left = this.bounds.centerX() - this.innerRadius;
        this.indicatorBounds.top = this.bounds.centerY() - this.innerRadius;
        this.indicatorBounds.right = this.bounds.centerX() + this.innerRadius;
        this.indicatorBounds.bottom = this.bounds.centerY() + this.innerRadius;

        // (2 * weight) / 2 equals the weight itself, so the triangle's side is width *
        // PLAY_SIGN_WEIGHT, about 289.6 px for a 1000 px view.
        final double side = this.bounds.width() * ((2 * Specs.PLAY_SIGN_WEIGHT) / 2);
        //height of the equilateral triangle
        final double h = Math.sqrt(3) * side / 2;

        //set play sign
        final float v1x = (float) (this.bounds.centerX() + (2 * h / 3));
        final float v1y = this.bounds.centerY();
        // Placing the right vertex at 2h/3 and the left edge at -h/3 puts the triangle's centroid
        // on the view centre.
        final float v2x = (float) (this.bounds.centerX() - h / 3);
        final float v2y = (float) (this.bounds.centerY() + side / 2);
        final float v3x = (float) (this.bounds.centerX() - h / 3);
        final float v3y = (float) (this.bounds.centerY() - side / 2);
        this.triangle.reset();
        this.triangle.setFillType(Path.FillType.EVEN_ODD);
        this.triangle.moveTo(v1x, v1y);
        this.triangle.lineTo(v2x, v2y);
        this.triangle.lineTo(v3x, v3y);
        this.triangle.close();

        //set pause sign
        final double width = this.bounds.width() * Specs.PAUSE_SIGN_WEIGHT;
        // The pause sign fills a centred square of side width * PAUSE_SIGN_WEIGHT; each bar is a
        // third of that side, leaving a third as the gap between them.
        this.pauseSign[0].left = (int) (this.bounds.centerX() - (width / 2));
        this.pauseSign[0].top = (int) (this.bounds.centerY() - (width / 2));
        this.pauseSign[0].right = (int) (this.pauseSign[0].left + (1 * width / 3));
        this.pauseSign[0].bottom = (int) (this.bounds.centerY() + (width / 2));
        this.pauseSign[1].top = (int) (this.bounds.centerY() - (width / 2));
        this.pauseSign[1].right = (int) (this.bounds.centerX() + (width / 2));
        this.pauseSign[1].left = (int) (this.pauseSign[1].right - (1 * width / 3));
        this.pauseSign[1].bottom = (int) (this.bounds.centerY() + (width / 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw outer ring
        this.paint.setStrokeWidth(Specs.OUTER_RING_WEIGHT * this.bounds.width());
        this.paint.setStyle(Paint.Style.STROKE);
        // The outer ring blinks only while the thread waits at progress 100, with outerRingColor
        // toggled by that thread.
        if (!this.pending)
            this.paint.setColor(Specs.OUTER_RING_COLOR);
        else
            this.paint.setColor(this.outerRingColor);

        canvas.drawCircle(this.bounds.centerX(), this.bounds.centerY(), this.outerRadius, this.paint);

        //draw inner ring
        this.paint.setStrokeWidth(Specs.INNER_RING_WEIGHT * this.bounds.width());
        this.paint.setColor(Specs.INNER_RING_COLOR);

        canvas.drawCircle(this.bounds.centerX(), this.bounds.centerY(), this.innerRadius, this.paint);

        //Draw indicator ring
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(Specs.INDICATOR_RING_WEIGHT * this.bounds.width());
        // Idle view: a full indicator circle in the colour of the current state, plus the matching
        // fully opaque sign.
        if (this.progress == 0) {
            //Draw unstarted indicator ring
            if (this.state == ON)
                this.paint.setColor(Specs.INDICATOR_RING_COLOR_ON);
            else this.paint.setColor(Specs.INDICATOR_RING_COLOR_OFF);
            canvas.drawArc(this.indicatorBounds, 270, 360, false, this.paint);
            this.paint.setColor(Specs.PAUSE_SIGN_COLOR);
            if (this.state == ON)
                this.drawPauseSign(canvas, 255);
            else if (this.state == OFF)
                this.drawPlaySign(canvas, 255);
        } else {
            //Draw started indicator ring
            if (this.state == OFF)
                this.paint.setColor(Specs.INDICATOR_RING_COLOR_OFF);
            else this.paint.setColor(Specs.INDICATOR_RING_COLOR_ON);
            if (this.motion == STARTING_MOTION) {
                // The sweep falls linearly from 360 at progress 0 to 0 at 100 and turns negative
                // past 100; for example progress 25 gives 270, drawn from 0° so that the arc ends
                // at the top (270°).
                final float sweep = 360 * (1 - (float) this.progress / 200 * 2);
                canvas.drawArc(this.indicatorBounds, 270 - sweep, sweep, false, this.paint);
                // The pause sign fades in only after the state flip at 100, while the play sign
                // fades out; at progress 150 the pause alpha is 127 and the play alpha is 255 -
                // 127 = 128.
                this.drawPauseSign(canvas, this.progress >= 100 ? (this.progress - 100) * 255 / 100 : 0);
                this.drawPlaySign(canvas, this.progress < 100 ? 255 : 255 - ((this.progress - 100) * 255 / 100));
            } else {
                // The stopping arc starts at the top and uses the same sweep formula; past 100 the
                // play sign fades in and the pause sign fades out.
                canvas.drawArc(this.indicatorBounds, 270, 360 * (1 - (float) this.progress / 200 * 2), false, this.paint);
                this.drawPlaySign(canvas, this.progress >= 100 ? (this.progress - 100) * 255 / 100 : 0);
                this.drawPauseSign(canvas, this.progress >= 100 ? 255 - ((this.progress - 100) * 255 / 100) : 255);
            }
        }
    }

    private void drawPauseSign(Canvas canvas, int alpha) {
        // The colour is set before the alpha because setColor also replaces the paint's alpha.
        this.paint.setColor(Specs.PAUSE_SIGN_COLOR);
        this.paint.setAlpha(alpha);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(this.pauseSign[0], this.paint);
        canvas.drawRect(this.pauseSign[1], this.paint);
    }

    private void drawPlaySign(Canvas canvas, int alpha) {
        this.paint.setColor(Specs.PLAY_SIGN_COLOR);
        this.paint.setAlpha(alpha);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(this.triangle, this.paint);
    }

    /**
     * All progress updates happen on this thread, and every redraw is posted back to the UI
     * handler.
     */
    private void showAnimation() {
        Runnable connectingAnimation = new Runnable() {
            @Override
            public void run() {
                // Disables the button for the whole animation; it is re-enabled only through
                // unlock.
                lock();
                while (progress < 200 && !errorOccurred) {
                    if (progress < 100) {
                        try {
                            // checkSignal is consulted only while connecting, so disconnecting
                            // never parks in this phase.
                            if (state == OFF && ProgressButton.this.checkSignal(progress) == RED_SIGNAL) {
                                // A sleep of Long.MAX_VALUE ms lasts until an interrupt from a
                                // signal change or error; the exception is swallowed, and progress
                                // still advances one step, after which the next step is checked
                                // again.
                                Thread.sleep(Specs.HOLD_SPEED);
                            } else {
                                // Steps take 29 ms while connecting and 8 ms while disconnecting.
                                Thread.sleep(state == OFF ? Specs.CONNECTING_SPEED : Specs.DISCONNECTING_SPEED);
                            }
                        } catch (InterruptedException e) {
                        }
                    } else if (progress == 100) {

                        // The flip happens at 100 only if the final checkpoint of the current
                        // direction is green.
                        if ((state == OFF
                                && CONNECTING_CHECK_POINTS[1][CONNECTING_CHECK_POINTS[1].length - 1] == GREEN_SIGNAL)
                                || (state == ON
                                && DISCONNECTING_CHECK_POINTS[1][DISCONNECTING_CHECK_POINTS[1].length - 1] == GREEN_SIGNAL)) {
                            state = state == ON ? OFF : ON;

                        } else {
                            // This waits only while connecting; a disconnect whose last signal is
                            // red skips the loop and flips immediately.
                            while (!errorOccurred && state == OFF
                                    && CONNECTING_CHECK_POINTS[1][CONNECTING_CHECK_POINTS[1].length - 1] != GREEN_SIGNAL) {
                                try {
                                    Thread.sleep(300);
                                    pending = true;
                                    if (outerRingColor == Specs.OUTER_RING_COLOR)
                                        outerRingColor = Specs.OUTER_RING_BLINK_COLOR;
                                    else outerRingColor = Specs.OUTER_RING_COLOR;
                                    if (isAttachedToWindow(ProgressButton.this)) {
                                        ProgressButton.this.getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                invalidate();
                                            }
                                        });
                                    }
                                } catch (InterruptedException e) {
                                    // An interrupt here just re-evaluates the loop condition,
                                    // since onConnected or an error is what ends the wait.
                                    DorvodexLogger.debugAndSave("Waiting for error occurrence or progress completion");
                                }
                            }
                            // The blink stops before either exiting on error or flipping, so the
                            // outer ring goes back to its fixed colour.
                            pending = false;
                            if (errorOccurred) break;
                            state = state == ON ? OFF : ON;
                        }
                    } else {
                        try {
                            // After the flip, the second half runs at 5 ms per step.
                            Thread.sleep(Specs.HIGH_SPEED);
                        } catch (InterruptedException e) {
                        }
                    }
                    progress++;
                    // Once the view detaches, the thread stops advancing, because posting needs
                    // the handler.
                    if (isAttachedToWindow(ProgressButton.this)) {
                        ProgressButton.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        });
                    } else break;
                }
                // Error exit: the button is re-enabled, and the ring is driven to a settled
                // picture.
                if (errorOccurred) {
                    unlockable = true;
                    // Already ON, meaning either the error came after a connect flip or the view
                    // was disconnecting: the thread runs forward to 200 at high speed, flipping at
                    // 100 if that point is still ahead.
                    if (state == ON) {
                        while (progress < 200) {
                            if (progress < 100) {
                                try {
                                    Thread.sleep(Specs.HIGH_SPEED);
                                } catch (InterruptedException e) {
                                }
                            } else if (progress == 100) {
                                if (errorOccurred)
                                    state = state == ON ? OFF : ON;
                            } else {
                                try {
                                    Thread.sleep(Specs.HIGH_SPEED);
                                } catch (InterruptedException e) {
                                }
                            }
                            progress++;
                            if (isAttachedToWindow(ProgressButton.this)) {
                                ProgressButton.this.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        invalidate();
                                    }
                                });
                            } else break;
                        }
                    } else {
                        // Still OFF, so the connect is undone by rewinding progress step by step;
                        // the loop leaves progress at -1, and it is then reset to 0 below.
                        while (progress >= 0) {
                            try {
                                Thread.sleep(Specs.HIGH_SPEED);
                            } catch (InterruptedException e) {
                            }
                            progress--;
                            if (isAttachedToWindow(ProgressButton.this)) {
                                ProgressButton.this.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        invalidate();
                                    }
                                });
                            }
                        }
                    }
                }
                if (unlockable) {
                    unlock();
                    unlockable = false;
                }
                // The thread field is cleared before resetSignals, so the reset does not interrupt
                // this finishing thread; the restored progress 0 makes onDraw show the idle
                // picture.
                animationThread = null;
                progress = 0;
                resetSignals();
            }
        };
        // Only one animation thread may exist at a time; a call while one is alive starts nothing.
        if (animationThread == null || !animationThread.isAlive()) {
            animationThread = new Thread(connectingAnimation);
            animationThread.start();
        }
    }

    /**
     * Turns every checkpoint of both tables red, so the next animation parks at each connecting
     * checkpoint again.
     */
    private void resetSignals() {
        manipulateConnectingSignals(CONNECTING_CHECK_POINTS[0].length, RED_SIGNAL);
        manipulateDisconnectingSignals(DISCONNECTING_CHECK_POINTS[0].length, RED_SIGNAL);
    }

    private void manipulateConnectingSignals(final int checkPoint, final short state) {
        // This locks on the same array that checkSignal reads under, so a checkpoint's signal is
        // not read while it is being rewritten.
        synchronized (CONNECTING_CHECK_POINTS) {
            int number = CONNECTING_CHECK_POINTS[1].length;
            // Rejects counts outside 0 to the table length and any signal other than red or green;
            // n marks entries 0 to n-1.
            if (!(checkPoint < 0 || checkPoint > number) && (state == GREEN_SIGNAL || state == RED_SIGNAL)) {
                for (int i = 0; i < checkPoint; i++)
                    CONNECTING_CHECK_POINTS[1][i] = state;
                // Waking the thread makes it re-check its signal at once instead of staying parked
                // in the long hold sleep.
                if (animationThread != null && animationThread.isAlive()) {
                    animationThread.interrupt();
                }
            }
        }
    }

    private void manipulateDisconnectingSignals(final int checkPoint, final short state) {
        int number = DISCONNECTING_CHECK_POINTS[1].length;
        if (!(checkPoint < 0 || checkPoint > number) && (state == GREEN_SIGNAL || state == RED_SIGNAL)) {
            for (int i = 0; i < checkPoint; i++)
                DISCONNECTING_CHECK_POINTS[1][i] = state;
            if (animationThread != null && animationThread.isAlive()) {
                animationThread.interrupt();
            }
        }
    }

    /**
     * Returns the signal of the segment containing progress. Any progress outside the checkpoints
     * comes out green; for example 30 or 100 gives green, and 65 gives signal[1] while OFF.
     */
    private short checkSignal(final int progress) {
        short signal = RED_SIGNAL;
        if (state == OFF) {
            synchronized (CONNECTING_CHECK_POINTS) {
                for (int i = 0; i < CONNECTING_CHECK_POINTS[0].length - 1; i++) {
                    if (progress >= CONNECTING_CHECK_POINTS[0][i] && progress < CONNECTING_CHECK_POINTS[0][i + 1]) {
                        signal = CONNECTING_CHECK_POINTS[1][i];
                        break;
                    } else {
                        // A miss is overwritten by a later matching segment, or by the break on a
                        // match, so green survives only when no segment matches.
                        signal = GREEN_SIGNAL;
                    }
                }
            }
        } else if (state == ON) {
            // With two thresholds this loop runs once, covering only progress 90 to 99.
            for (int i = 0; i < DISCONNECTING_CHECK_POINTS[0].length - 1; i++) {
                if (progress >= DISCONNECTING_CHECK_POINTS[0][i] && progress < DISCONNECTING_CHECK_POINTS[0][i + 1]) {
                    signal = DISCONNECTING_CHECK_POINTS[1][i];
                } else {
                    signal = GREEN_SIGNAL;
                }
            }
        }
        return signal;
    }

    /**
     * setEnabled is posted to the UI thread because lock is called from the animation thread.
     */
    private void lock() {
        if (isAttachedToWindow(this)) {
            ProgressButton.this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ProgressButton.this.setEnabled(false);
                }
            });
        }
    }

    private void unlock() {
        if (isAttachedToWindow(this)) {
            ProgressButton.this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    DorvodexLogger.debugAndSave("ProgressButton Can Click");
                    ProgressButton.this.setEnabled(true);
                }
            });
        }
    }

    /**
     * From API 19 the platform's attach flag is used; on older versions a non-null handler stands
     * in for being attached.
     */
    private boolean isAttachedToWindow(View view) {
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                return view.isAttachedToWindow();
            else if (view.getHandler() != null)
                return true;
        }
        return false;
    }

    /**
     * Codes taken by restoreState; NORMAL and STOPPED both restore to OFF.
     */
    private interface ConnectionStates {
        int VPN_STATUS_NORMAL = 0;
        int VPN_STATUS_STARTING = 1;
        int VPN_STATUS_STARTED = 2;
        int VPN_STATUS_STOPPING = 3;
        int VPN_STATUS_STOPPED = 4;
    }

    /**
     * Weights are fractions of the view's width; speeds are milliseconds slept per progress step.
     */
    private interface Specs {
        float OUTER_RING_WEIGHT = 0.0109f;
        float INNER_RING_WEIGHT = 0.082f;
        float INDICATOR_RING_WEIGHT = 0.03405f;
        float PLAY_SIGN_WEIGHT = 0.2896f;
        float PAUSE_SIGN_WEIGHT = 0.2896f;
        int OUTER_RING_COLOR = Color.GRAY;
        int OUTER_RING_BLINK_COLOR = Color.parseColor("#64B963");
        int INNER_RING_COLOR = Color.parseColor("#38404A");
        int INDICATOR_RING_COLOR_ON = Color.parseColor("#64B963");
        int INDICATOR_RING_COLOR_OFF = Color.parseColor("#E7675F");
        int PLAY_SIGN_COLOR = Color.WHITE;
        int PAUSE_SIGN_COLOR = Color.WHITE;

        long HIGH_SPEED = 5;
        long CONNECTING_SPEED = 29;
        long DISCONNECTING_SPEED = 8;
        /**
         * Used as an effectively endless sleep that only an interrupt ends.
         */
        long HOLD_SPEED = Long.MAX_VALUE;

    }

    /**
     * Notified from onClick with this view as the anchor, choosing the method by the current
     * OFF/ON state.
     */
    public interface SelectionListener {
        void onConnectingSelected(View anchor);

        void onDisconnectingSelected(View anchor);
    }

}
