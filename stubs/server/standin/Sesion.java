/*
 * Stand-in (test code, not part of the app): a session of the company's SOAP server stand-in
 * (standin.ServidorSoap), opened by LoginMovilidad5 (courier) or LoginUsuMovilidad6 (office user).
 */
package standin;

class Sesion {
    final String id;
    /** Courier code, or office user name when usuario is true. */
    final String codigo;
    final String agencia;
    final boolean usuario;
    boolean caducada;

    Sesion(String id, String codigo, String agencia, boolean usuario) {
        this.id = id;
        this.codigo = codigo;
        this.agencia = agencia;
        this.usuario = usuario;
    }
}
