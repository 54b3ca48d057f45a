/*
 * Presents a series of byte chunks as one InputStream. It starts with the array passed to the
 * constructor, and once that is used up it asks source.readNext() for the next chunk. A null or
 * empty chunk ends the stream. source is null after construction and must be set before reading
 * past the first chunk.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream extends InputStream {
    private int count;
    private byte[] buffer;
    public RecordStoreQueue source;
    private int position;

    public ChunkedInputStream(byte[] data) {
        super();
        this.source = null;
        this.position = 0;
        this.count = 0;
        this.buffer = data;
        this.position = 0;
        this.count = this.buffer.length;
    }

    // Serves bytes from the current chunk and pulls the next one from the source once it is used up.
    public final int read(byte[] target, int offset, int length) {
        while(true) {
            // When the request is at least as large as what remains, only the remainder is
            // returned, so one call never spans two chunks. For example, with 10 bytes left and
            // length 16 the call returns 10, and the next call loads a new chunk.
            if(this.count - this.position <= length) {
                int available;
                if(this.position < this.count) {
                    available = this.count - this.position;
                    System.arraycopy(this.buffer, this.position, target, offset, available);
                    this.position += available;
                    return available;
                }

                // This is reached only when the current chunk is exhausted; after a new chunk is
                // loaded the loop serves the request from it.
                byte[] next;
                if((next = this.source.readNext()) != null && next.length > 0) {
                    this.buffer = next;
                    this.position = 0;
                    this.count = this.buffer.length;
                    continue;
                }

                // Returns -1, the InputStream end-of-stream value, once the source has no more
                // non-empty chunks.
                return -1;
            }

            // More than length bytes remain, so exactly length bytes are copied.
            System.arraycopy(this.buffer, this.position, target, offset, length);
            this.position += length;
            return length;
        }
    }

    /**
     * Unlike the array read, which returns -1 at the end, the single-byte read throws
     * EOFException.
     */
    public final int read() throws EOFException {
        if(this.position >= this.count) {
            byte[] next;
            if((next = source.readNext()) != null && next.length > 0) {
                this.buffer = next;
                this.position = 0;
                this.count = this.buffer.length;
                return this.buffer[this.position++] & 0xFF;
            }

            throw new EOFException();
        }
        else {
            return this.buffer[this.position++] & 0xFF;
        }
    }

    public final void close() throws IOException {
        super.close();

        // A failure while closing the source is ignored, so the buffer is still released.
        try {
            this.source.close();
        }
        catch(Exception e) {
        }

        this.buffer = null;
        System.gc();
    }
}
