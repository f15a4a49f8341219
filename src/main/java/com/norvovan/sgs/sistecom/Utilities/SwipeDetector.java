/*
 * Touch listener that classifies a drag as a swipe in one of four directions once the finger has
 * moved more than MIN_DISTANCE from where it went down. Each ACTION_DOWN stores the start point
 * and clears the result. Each ACTION_MOVE compares the current point with that start, so callers
 * read swipeDetected or getAction afterwards. The horizontal test runs first, so a diagonal past
 * the threshold on both axes counts as horizontal.
 */
package com.norvovan.sgs.sistecom.Utilities;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener{
    private static final String logTag = "SwipeDetector";
    /**
     * Compared with MotionEvent coordinates, which are in pixels.
     */
    private static final int MIN_DISTANCE = 100;
    private float downX, downY, upX, upY;
    private Action mSwipeDetected = Action.None;
    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }
    public Action getAction() {
        return mSwipeDetected;
    }

    public enum Action {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to Top
        None // when no action was detected
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                mSwipeDetected = Action.None;
                // The result from the last gesture is cleared here, so a later tap does not report
                // an old swipe.
                return false; // allow other events like Click to be processed
            }
            case MotionEvent.ACTION_MOVE:{
                upX = event.getX();
                upY = event.getY();
                // Deltas are start minus current, so starting at x 50 and reaching x 200 gives
                // -150, which exceeds 100 in magnitude and sets LR.
                float deltaX = downX - upX;
                float deltaY = downY - upY;
                // horizontal swipe detection
                if (Math.abs(deltaX) > MIN_DISTANCE){
                    // left or right
                    if (deltaX < 0) {
                        mSwipeDetected = Action.LR;
                        return true;
                    }
                    if (deltaX > 0) {
                        mSwipeDetected = Action.RL;
                        return true;
                    }

                }
                else {
                    // vertical swipe detection
                    if (Math.abs(deltaY) > MIN_DISTANCE){
                        // top or down
                        if (deltaY < 0) {
                            // Vertical swipes are recorded but return false, leaving the event
                            // unconsumed, unlike horizontal ones.
                            mSwipeDetected = Action.TB;
                            return false;
                        }
                        if (deltaY > 0) {
                            mSwipeDetected = Action.BT;
                            return false;
                        }
                    }
                }
                // Moves still within MIN_DISTANCE are consumed.
                return true;
            }
        }
        // ACTION_UP and all other actions return false and keep the last result until the next
        // ACTION_DOWN.
        return false;
    }
}
