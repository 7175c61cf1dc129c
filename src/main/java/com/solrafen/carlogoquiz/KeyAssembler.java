package com.solrafen.carlogoquiz;

/**
 * Helps build keys for other purposes.
 */
public class KeyAssembler {
    public static final byte[] seed = {0, 0, 0, 0, 0, 0};

    // values inserted between the key chunks
    private static final int[] offsets = {7, 2, 650, 10, 10, 58};

    /**
     * Build the key from the chunks and the offsets between them.
     * @return the assembled key
     */
    public static String buildKey() {
        // Chunks are joined in index order, with an offset value after every chunk but the last,
        // so seven chunks need six offsets.
        KeyChunks chunks = new KeyChunks();
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < chunks.getChunkCount(); i++) {
            buffer.append(chunks.getChunk(i));
            // The last chunk gets no offset after it, so offsets needs at least getChunkCount() -
            // 1 entries.
            if (i < IndexUtil.decrement(chunks.getChunkCount())) {
                buffer.append(String.valueOf(IndexUtil.decrement(offsets[i])));
            }
        }

        return buffer.toString();
    }
}
