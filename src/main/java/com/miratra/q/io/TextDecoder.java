package com.miratra.q.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a reader on bytes in the charset they are in.
 */
@FunctionalInterface
public interface TextDecoder {
    /** UTF-8 when the bytes are valid UTF-8 (a BOM is skipped), else ISO-8859-1. */
    TextDecoder DEFAULT = in -> {
        final byte[] bytes = in.readAllBytes();
        final int bom = bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf ? 3 : 0;
        try {
            return new java.io.StringReader(java.nio.charset.StandardCharsets.UTF_8.newDecoder()
                    .decode(java.nio.ByteBuffer.wrap(bytes, bom, bytes.length - bom)).toString());
        } catch (java.nio.charset.CharacterCodingException e) {
            return new java.io.StringReader(new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1));
        }
    };

    @NotNull Reader openReader(@NotNull InputStream in) throws IOException;
}
