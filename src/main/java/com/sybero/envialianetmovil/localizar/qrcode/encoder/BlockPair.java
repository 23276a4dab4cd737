/*
 * Holds one block's data bytes together with the error-correction bytes for that block, keeping
 * both array references exactly as passed in.
 */
package com.sybero.envialianetmovil.localizar.qrcode.encoder;

final class BlockPair {

    private final byte[] dataBytes;
    private final byte[] errorCorrectionBytes;

    BlockPair(byte[] data, byte[] errorCorrection) {
        dataBytes = data;
        errorCorrectionBytes = errorCorrection;
    }

    public byte[] getDataBytes() {
        return dataBytes;
    }

    public byte[] getErrorCorrectionBytes() {
        return errorCorrectionBytes;
    }
}
