package it.ap.baseproject.media.zoom;

/**
 * Listener di zoom che sposta l'immagine.
 *
 */
public interface ZoomAnimationListener {

    /**
     * Zooma l'immagine effettuando anche uno spostamento.
     * 
     * @param factor fattore di zoom
     * @param originX centro dello zoom sull'asse x
     * @param originY centro dello zoom sull'asse y
     */
    void onZoom(float factor, float originX, float originY);
    
    /**
     * Viene eseguito al termine dello zoom.
     */
    void onComplete();

}
