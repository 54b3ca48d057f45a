package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a body sent with Content-Encoding: gzip, through the platform's own inflater.
 */
final class GzipInputStream extends GZIPInputStream {

    GzipInputStream(InputStream in) throws IOException {
        super(in);
    }
}
