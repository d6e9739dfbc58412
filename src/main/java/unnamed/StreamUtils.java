package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    /**
     * Copies in 1 KB chunks until end of stream. Any exception ends the copy and reaches the caller,
     * so a cut-off copy is not taken for a whole one. Neither stream is closed here.
     */
    public static void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] buffer = new byte[1024];
            while(true) {
                int count = is.read(buffer, 0, buffer.length);
                if(count != -1) {
                    os.write(buffer, 0, count);
                } else {
                    return;
                }
            }
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
