/*
 * Turns horizontal flings on a view into onSwipeRight and onSwipeLeft calls, which subclasses
 * override. onTouch passes each event to a GestureDetector, and the inner listener measures each
 * fling.
 */
package app.ui.swipe;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context c) {
        gestureDetector = new GestureDetector(c, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns whether the detector consumed the event, so the view treats the touch as handled
        // only when the detector reports it.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
        // To be implemented by subclasses
    }

    public void onSwipeLeft() {
        // To be implemented by subclasses
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false leaves the down event unconsumed by this listener, so the rest of
            // the gesture reaches it only if the view itself handles the down event.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1,
                               MotionEvent e2,
                               float velocityX,
                               float velocityY) {

            // Defines the minimum distance required for swipe
            final int MIN_SWIPE_DISTANCE = 30;

            // Computes the distance to swipe
            float distanceX = e2.getX() - e1.getX();
            // A fling counts when it is mostly horizontal and both its distance and its X velocity
            // exceed 30. Moving 80 px right and 20 px down at 500 px/s calls onSwipeRight; moving
            // 20 px right and 80 px down calls nothing.
            float distanceY = e2.getY() - e1.getY();

            // Checks if movement is horizontal
            if (Math.abs(distanceX) > Math.abs(distanceY)
                    && Math.abs(distanceX) > MIN_SWIPE_DISTANCE
                    && Math.abs(velocityX) > MIN_SWIPE_DISTANCE) {

                // A positive X distance means the finger moved right.
                if (distanceX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }

                // Returning true marks the fling handled, so onTouch reports the event as
                // consumed.
                return true;
            }

            return false;
        }
    }
}
