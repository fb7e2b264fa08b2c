package it.ap.baseproject.media.zoom;

/**
 * Listener che sposta l'immagine.
 *
 */
public interface MoveAnimationListener {

    /**
     * Sposta l'immagine.
     * 
     * @param moveX spostamento sull'asse x
     * @param moveY spostamento sull'asse y
     */
    void onMove(float moveX, float moveY);

}
