/*
 * Produces a slowing fling. Each update moves by velocity times elapsed seconds, then scales both
 * velocities by factor, until neither axis is above threshold.
 */
package it.ap.baseproject.media.zoom;

public class FlingAnimation implements Animation {

    private float factor = 0.95f;

    private float threshold = 10;

    private float velocityX;

    private float velocityY;

    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long deltaTime) {

        // Example: velocityX 1000 per second with deltaTime 16 ms gives moveX 16, and velocityX
        // becomes 950.
        float timeElapsed = deltaTime / 1000f;

        float moveX = velocityX * timeElapsed;
        float moveY = velocityY * timeElapsed;

        velocityX *= factor;
        velocityY *= factor;

        // Returning false tells the caller the animation has ended; the listener gets onComplete
        // in that same call, after the last move.
        boolean moving = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;

        if (listener != null) {
            listener.onMove(moveX, moveY);
            if (!moving) {
                listener.onComplete();
            }
        }

        return moving;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }

}
