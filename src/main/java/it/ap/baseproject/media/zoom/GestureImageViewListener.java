/*
 * Callbacks that report the position, scale and touch coordinates of a gesture image view.
 */
package it.ap.baseproject.media.zoom;

public interface GestureImageViewListener {

    void onPosition(float x, float y);

    void onScale(float scale);

    void onTouch(float x, float y);
}
