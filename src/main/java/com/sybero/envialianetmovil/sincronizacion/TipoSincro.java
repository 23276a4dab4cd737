/*
 * Provides the base for the sync exporters: getSincro, getNodos and getFormatXml forward to
 * protected abstract hooks that each subclass implements. The shared fields hold the current row's
 * GUID and dFec, together with the adapter that subclass constructors assign.
 */
package com.sybero.envialianetmovil.sincronizacion;

import com.sybero.envialianetmovil.adapters.DBAdapter;

import java.util.List;

public abstract class TipoSincro {

    private String uGuid;
    private String dFec;
    /**
     * Assigned by each subclass constructor; the hooks open and close it on every call.
     */
    protected DBAdapter dbAdapter;

    public String getuGuid() {
        return uGuid;
    }

    public void setuGuid(String uGuid) {
        this.uGuid = uGuid;
    }

    public String getdFec() {
        return dFec;
    }

    public void setdFec(String dFec) {
        this.dFec = dFec;
    }

    public String getSincro() {
        return abstractGetSincro();
    }

    public List<String> getNodos() {
        return abstractGetNodos();
    }

    public String getFormatXml() {
        return abstractGetXml();
    }

    protected abstract String abstractGetSincro();
    protected abstract List<String> abstractGetNodos();
    protected abstract String abstractGetXml();
}
