/*
 * Turns a stream of MotionEvents into drag, fling and pinch-scale callbacks on one
 * GestureListener. Every event goes through onTouchEvent, which feeds the ScaleGestureDetector
 * first and then handleTouch. Scaling is reported from the detector's callback, while drag and
 * fling come from following a single active pointer. State set on ACTION_DOWN (the active pointer,
 * last position, drag flag and velocity tracker) carries across later events until ACTION_UP or
 * ACTION_CANCEL releases the tracker.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class TouchTracker {
    private final ScaleGestureDetector scaleDetector;

    private GestureListener listener;

    private float lastX, lastY;
    private boolean dragging;

    /**
     * Id of the pointer being followed; INVALID_POINTER_ID between gestures.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Index of the active pointer in the latest event, recomputed after every event and read by
     * currentX/currentY on the next one.
     */
    private int activePointerIndex = 0;


    private final float minFlingVelocity;
    private final float touchSlop;
    private VelocityTracker velocityTracker;

    TouchTracker(Context context, GestureListener listener) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        this.listener = listener;
        ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                // A NaN or infinite factor is not forwarded, and returning false tells the
                // detector the event was not handled.
                if (Float.isNaN(scale) || Float.isInfinite(scale)) {
                    return false;
                }
                TouchTracker.this.listener.onScale(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Accepting every begin lets each pinch reach onScale.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };
        scaleDetector = new ScaleGestureDetector(context, onScaleGestureListener);
    }

    /**
     * Falls back to the event's first pointer when the stored index can't be read from this event.
     */
    private float currentX(MotionEvent event) {
        try {
            return event.getX(activePointerIndex);
        } catch (Exception ex) {
            return event.getX();
        }
    }

    private float currentY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception ex) {
            return event.getY();
        }
    }

    private boolean handleTouch(MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = 0;
                activePointerId = event.getPointerId(pointerIndex);
                // A new tracker is obtained for each gesture and released on UP or CANCEL.
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                lastX = currentX(event);
                lastY = currentY(event);
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = currentX(event);
                final float y = currentY(event);
                float dx = x - lastX;
                float dy = y - lastY;
                // lastX/lastY stay at the down point until the slop is crossed, so the first
                // onDrag delta spans the whole movement so far. For example, dx 3 and dy 4 give a
                // distance of 5, which starts a drag when touchSlop is at most 5.
                if (!dragging) {
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (dragging && velocityTracker != null) {
                    lastX = currentX(event);
                    lastY = currentY(event);
                    velocityTracker.addMovement(event);
                    // 1000 gives velocities in pixels per second. With vX -1200 and vY 300, the
                    // larger magnitude, 1200, is compared to minFlingVelocity, and onFling
                    // receives the negated pair 1200 and -300.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();
                    if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)) {
                        listener.onFling(lastX, lastY, -vX, -vY);
                    }
                }
                // Released whether or not a fling fired.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = event.getActionIndex();
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // the active pointer went up, continue tracking the other one
                    final int newPointerIndex = (pointerIndex == 0 ? 1 : 0);
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
            }
        }

        // After UP or CANCEL the id is invalid, so pointer id 0 is looked up instead.
        activePointerIndex = event.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
        // A lifted pointer below the active one is gone from the next event, so the index shifts down.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP
                && event.getActionIndex() < activePointerIndex) {
            // For example, with the active pointer at index 2 and index 0 lifted, it sits at index
            // 1 in the next event.
            activePointerIndex--;
        }
        // Every event is reported as consumed.
        return true;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    /**
     * The scale detector sees each event before drag handling. An IllegalArgumentException from
     * either is swallowed, and the event is still reported as handled.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            scaleDetector.onTouchEvent(motionEvent);
            return handleTouch(motionEvent);
        } catch (IllegalArgumentException iae) {
            return true;
        }
    }
}
