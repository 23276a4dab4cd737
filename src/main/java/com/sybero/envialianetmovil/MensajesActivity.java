package com.sybero.envialianetmovil;

public class MensajesActivity extends DinaActivity {
}
