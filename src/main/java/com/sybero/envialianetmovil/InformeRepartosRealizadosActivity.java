package com.sybero.envialianetmovil;

import com.sybero.envialianetmovil.entidades.HojasTrabajo;

import java.util.ArrayList;

public class InformeRepartosRealizadosActivity extends DinaActivity {

    public void setBoVerLeyPuntConv(boolean b) {
    }

    public void setBoVerLeyPrio(boolean b) {
    }

    public void setBoVerLeyDirMod(boolean b) {
    }

    public void setBoVerLeyHoraConc(boolean b) {
    }

    public void cargaLeyenda() {
    }

    public void actualizaHojasTrabajo(ArrayList<HojasTrabajo> listHojasTrabajo) {
    }

    public void checkedHojaTrabajo(boolean isChecked, int position) {
    }
}
