package talvatra;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Tells binary content from text by its first kilobytes: a NUL byte, or bytes that are not UTF-8.
 */
public final class BinaryDetector {
    private static final int SAMPLE = 8192;

    private BinaryDetector() {
    }

    public static boolean isBinary(@NotNull InputStream in) throws IOException {
        final byte[] sample = in.readNBytes(SAMPLE);
        int length = sample.length;
        for (int i = 0; i < length; i++) {
            if (sample[i] == 0) {
                return true;
            }
        }
        // a multi-byte character cut off at the sample's end does not count
        while (length == SAMPLE && length > 0 && (sample[length - 1] & 0xC0) == 0x80) {
            length--;
        }
        if (length == SAMPLE && length > 0 && (sample[length - 1] & 0x80) != 0) {
            length--;
        }
        try {
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(sample, 0, length));
            return false;
        } catch (CharacterCodingException e) {
            return true;
        }
    }
}
