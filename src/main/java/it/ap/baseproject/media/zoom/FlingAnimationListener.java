/*
 * Receives each step's offset from FlingAnimation, then a completion call once the velocity falls
 * to the threshold.
 */
package it.ap.baseproject.media.zoom;

public interface FlingAnimationListener {

    void onMove(float moveX, float moveY);

    void onComplete();

}
