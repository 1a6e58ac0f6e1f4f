/*
 * Turns raw touches on a slide into story navigation on the fragment's StoryController. Each event
 * goes first to a GestureDetector whose listener maps a long press to pause, a horizontal fling to
 * next or previous, a vertical fling to pause or resume, and a single tap to next or previous page
 * by side. onTouch then ends a hold on lift by resuming the controller and, for videos, the video
 * view.
 */
package app.story;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SlideTouchListener implements View.OnTouchListener {

    public GestureDetector gestureDetector;
    public final SlideFragment slideFragment;
    public final String slideType;
    public SlideTouchListener(SlideFragment slideFragment,String slideType) {
        this.slideFragment = slideFragment;
        this.slideType = slideType;
        gestureDetector = new GestureDetector(slideFragment.getContext(),new GestureListener());
    }
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Claiming the down event lets the detector keep tracking the gesture, so fling, long
         * press and tap can be recognised.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            slideFragment.holding = true;
            if(slideType!=null && slideType.equals("VIDEO")){
                slideFragment.videoView.pause();
            }
            slideFragment.controller.pause();
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float deltaX =e2.getX() - e1.getX();
            float deltaY =e2.getY() - e1.getY();
            // Horizontal wins only when it dominates and passes both 100 thresholds: deltaX 150,
            // deltaY 40 and velocityX 500 go to nextSlide, so a rightward swipe moves forward.
            if (Math.abs(deltaX)> Math.abs(deltaY) && Math.abs(deltaX)>100 && Math.abs(velocityX)>100) {
                if (deltaX >0) {
                    nextSlide();
                }else {
                    previousSlide();
                }
                return true;
            }else if (Math.abs(deltaY)>100 && Math.abs(velocityY)>100) {

                // Also reached when a mostly horizontal fling misses its thresholds; downward
                // swipes pause and upward ones resume.
                if (deltaY >0) {
                    pauseStory();

                }else {
                    resumeStory();
                }
                return true;
            }
            return false;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            handleTap(e);
            return super.onSingleTapUp(e);
        }
    }

    public final void pauseStory(){
        slideFragment.controller.pause();
    }

    // Taps on the right half go forward, taps on the left half go back.
    public final void handleTap(MotionEvent motionEvent){
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Width stays 0 for any other slide type, so every tap with a positive x goes forward;
            // on a 1080-wide image, x 700 is past 540 and moves to the next page.
            float width = 0;
            if(slideType!=null && slideType.equals("IMAGE")) {
                width=slideFragment.image.getWidth();
            }else if(slideType!=null && slideType.equals("VIDEO")){
                width=slideFragment.videoContainer.getWidth();
            }
            float touchX = motionEvent.getX();
            if (touchX > width / 2) {
                slideFragment.controller.nextPage();
            } else {
                slideFragment.controller.previousPage();
            }
        }
    }

    public final void previousSlide(){
        slideFragment.controller.previous();
    }
    public final void nextSlide(){
        slideFragment.controller.next();
    }
    public final void resumeStory(){
        slideFragment.controller.resume();
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every event keeps the whole gesture coming to this view; the hold
        // release is checked after the detector has seen the lift.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if(slideFragment.holding) {
                slideFragment.controller.resume();
                if(slideType!=null && slideType.equals("VIDEO")){
                    slideFragment.videoView.resume();
                }
                slideFragment.holding =false;
            }
        }
        return true;
    }
}
