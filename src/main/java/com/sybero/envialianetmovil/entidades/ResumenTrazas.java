/*
 * Holds the result of processing traces as two lists, one of ErroresTrazas and one of
 * FaltasTrazas, and turns numeric trace error codes into Spanish messages for display. Both
 * getters create their list on first use, so callers can add items without checking for null. The
 * static lookup does not depend on any instance state.
 */
package com.sybero.envialianetmovil.entidades;

import java.util.ArrayList;

public class ResumenTrazas {
    public static final String TABLE = "RESUMEN_TRAZAS";

    private ArrayList<ErroresTrazas> listaErrores;
    private ArrayList<FaltasTrazas> listaFaltas;

    /**
     * A new empty list is created whenever the field is null, including after
     * setListaErrores(null), so this getter never returns null. Items added to the returned list
     * change this object.
     */
    public ArrayList<ErroresTrazas> getListaErrores() {
        if (listaErrores == null) listaErrores = new ArrayList<ErroresTrazas>();
        return listaErrores;
    }

    /**
     * Stores the caller's list reference as given, so later changes the caller makes to that list
     * show up here.
     */
    public void setListaErrores(ArrayList<ErroresTrazas> listaErrores) {
        this.listaErrores = listaErrores;
    }

    /**
     * Works the same way as getListaErrores: the list is created when the field is null, so the
     * result is never null.
     */
    public ArrayList<FaltasTrazas> getListaFaltas() {
        if (listaFaltas == null) listaFaltas = new ArrayList<FaltasTrazas>();
        return listaFaltas;
    }

    public void setListaFaltas(ArrayList<FaltasTrazas> listaFaltas) {
        this.listaFaltas = listaFaltas;
    }

    /**
     * Maps codes 1 to 12 to fixed messages. For example, 7 gives the message that the package
     * number must have 3 digits.
     */
    public static String getDescripcionErrorTraza(int i)
    {
        String traza;

        switch (i)
        {
            case 1:
                traza =  "El código del punto de lectura viene vacío.";
                break;

            case 2:
                traza =  "El código del punto de lectura no existe o está inactivo.";
                break;

            case 3:
                traza =  "El usuario no existe.";
                break;

            case 4:
                traza =  "El envío no existe o el usuario no tiene suficientes permisos para emprender esta acción.";
                break;

            case 5:
                traza =  "Fallo en el proceso de grabación de la lectura.";
                break;

            case 6:
                traza =  "Error al marcar el envío como validado.";
                break;

            case 7:
                traza =  "El número de bulto es incorrecto. Debe ser un número de 3 cifras.";
                break;

            case 8:
                traza =  "El repartidor no existe o está inactivo.";
                break;

            case 9:
                traza =  "El número de bulto no existe.";
                break;

            case 10:
                traza =  "El cliente no existe.";
                break;

            case 11:
                traza =  "El departamento no existe.";
                break;

            case 12:
                traza =  "El bulto ya ha sido leído.";
                break;

            // Any other code, including 0 and negative values, gives an empty string rather than
            // null, so callers can append the result without a null check.
            default:
                traza = "";
        }

        return traza;
    }
}
