/*
 * Supplies a fixed list of seven string pieces by index, with getChunkCount giving the bound
 * callers loop up to.
 */
package com.solrafen.carlogoquiz;

/**
 * Holds the chunks of a key.
 */
public class KeyChunks {
    private String[] chunks = {
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAip",
        "molUsuuLCPFj+WTJaBg9i+Dnj6AhjZYyUmYYSzxHrFVeC9XyAow",
        "oRQEVIQAL/xFuNg9XgFrK2v1beeLyDG7ntbk5F/7yNVApT1fC1hSmP3I",
        "ozAR92ehSWryAK6g2swZZabw/iD8zdwWLN/SctoZcQ",
        "/qhvFue+166W1XIh1YI9+6Pw0S5Lo0j2g7Oj8J9eTIRO+Au9lQWIxE",
        "UxdExk5vDH+Tc64wIDE4qQExAe626DPv6apt",
        "YwH9YgZpW41sJ5YP02FOp0Jog+viwy2XKkAxiiRgu591W1dn9i025ESMuh5k0L7y+LwBRksQhpqqAeIhGo6IBvvpo+8QIDAQAB"
    };

    public int getChunkCount() {
        return chunks.length;
    }

    // chunks 1 and 4 are stored reversed
    public String getChunk(int index) {
        // Reversing here returns these two pieces in the same order as the rest. Any other index
        // reads the array directly, so an index outside 0 to 6 throws.
        if (index == 1 || index == 4) {
            return new StringBuilder(chunks[index]).reverse().toString();
        }
        return chunks[index];
    }
}
