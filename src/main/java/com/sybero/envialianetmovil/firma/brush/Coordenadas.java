package com.sybero.envialianetmovil.firma.brush;

/**
 * Punto de una firma en pixeles de la vista. (-1, -1) marca que se ha levantado el lapiz.
 */
public class Coordenadas {

    /**
     * Fields are final, so a point cannot change once stored in a signature.
     */
    private final float x;
    private final float y;

    public Coordenadas(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

}
