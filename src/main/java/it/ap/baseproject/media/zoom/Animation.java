package it.ap.baseproject.media.zoom;

/**
 * Esegue un animazione, modificando la vista per creare l'effetto.
 *
 */
public interface Animation {

    /**
     * Advances by deltaTimeMillis. FlingAnimation returns false once it has stopped.
     */
    boolean update(GestureImageView view, long deltaTimeMillis);

}
