/*
 * Receives a panel and its new state once a slide animation has finished.
 */
package com.lorlavan.quavalia.bottom_slide_view_controller;

public interface BottomSlidingViewListener {

    void bottomSlideViewChangeState(BottomSlidingView bottomSlidingView, int currentState);

}
