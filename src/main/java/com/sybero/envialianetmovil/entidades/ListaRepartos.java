/*
 * Holds a list of Repartos that starts empty; getRepartos returns the live list and setRepartos
 * stores the given reference without copying it.
 */
package com.sybero.envialianetmovil.entidades;

import java.util.ArrayList;

public class ListaRepartos {

    ArrayList<Repartos> repartos = new ArrayList<Repartos>();

    public ListaRepartos() {

    }

    public ArrayList<Repartos> getRepartos() {
        return repartos;
    }

    public void setRepartos(ArrayList<Repartos> repartos) {
        this.repartos = repartos;
    }
}
