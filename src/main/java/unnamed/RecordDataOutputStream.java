/*
 * Buffers DataOutputStream writes in a byte array and, while chunking is on, cuts them into
 * records that are appended to a RecordStoreQueue. bytesRemaining counts down the room left in the
 * current chunk. When it reaches zero, the buffered bytes become one record, the buffer is
 * emptied, and the store's advanceStore is called with this stream. Bytes past the boundary are
 * then written into the next chunk. With chunking off, everything stays in the buffer until close
 * appends it as a single record.
 */
package unnamed;

import java.io.DataOutputStream;

public final class RecordDataOutputStream extends DataOutputStream
{
        private RecordStoreQueue store;
        private java.io.ByteArrayOutputStream buffer;

        public boolean chunking = false;
        /**
         * Bytes still to go before the current chunk is flushed; it is only consulted while
         * chunking is true and a store is set.
         */
        public int bytesRemaining = 0;

        public RecordDataOutputStream(RecordStoreQueue store, java.io.ByteArrayOutputStream buffer)
        {
                super(buffer);
                this.buffer = buffer;
                this.store = store;
        }

        public final void write(byte[] data, int offset, int length) throws java.io.IOException
        {
                if (!chunking || store == null || length <= 0)
                {
                        super.write(data, offset, length);
                        return;
                }

                int restLength = 0;
                // Strictly greater: a write that exactly fills the chunk takes the else branch and
                // flushes. For example, with 10 remaining and 25 bytes given, 10 are buffered, the
                // chunk is flushed, and the other 15 go through the recursive call from offset +
                // 10.
                if (bytesRemaining > length)
                {
                        super.write(data, offset, length);
                        bytesRemaining -= length;
                }
                else
                {
                        super.write(data, offset, bytesRemaining);
                        restLength = length - bytesRemaining;
                        offset += bytesRemaining;
                        bytesRemaining = 0;
                }

                if (bytesRemaining <= 0)
                {
                        try
                        {
                store.append(buffer.toByteArray());
                        }
                        // A chunk the store refuses fails the write, so its loss is not hidden.
                        catch (Exception e) { throw new java.io.IOException(e.toString()); }
                        buffer.reset();
            // A RecordStoreException from advanceStore is ignored, so the write carries on with
            // whatever bytesRemaining holds afterwards.
            try
            {
                store.advanceStore(this);
            }
            catch (javax.microedition.rms.RecordStoreException e)
            {
            }
                }

                // The leftover bytes re-enter this method, so a write longer than several chunks
                // flushes once per chunk.
                if (restLength > 0) write(data, offset, restLength);
        }

        public final void write(int b) throws java.io.IOException
        {
                super.write(b);

                if (chunking && store != null)
                {
                        // The count drops only after the byte is buffered, so a count already at
                        // zero goes negative and still flushes at once.
                        --bytesRemaining;

                        if (bytesRemaining <= 0)
                        {
                                try
                                {
                                        store.append(buffer.toByteArray());
                                }
                                catch (Exception e) { throw new java.io.IOException(e.toString()); }
                                buffer.reset();
                                try
                                {
                                        store.advanceStore(this);
                                }
                                catch (javax.microedition.rms.RecordStoreException e)
                                {
                                }
                        }
                }
        }

        public final void close() throws java.io.IOException
        {
                super.close();

                java.io.IOException failure = null;
                // Closing a ByteArrayOutputStream has no effect, so its bytes are still readable
                // after super.close. Whatever is left, even nothing, becomes the final record; in
                // non-chunking mode that is the whole stream.
                if (buffer != null && store != null)
                {
                        try
                        {
                                store.append(buffer.toByteArray());
                        }
                        catch (Exception e) { failure = new java.io.IOException(e.toString()); }
                        buffer.close();
                }
                // The store is closed only in chunking mode.
                if (chunking)
                {
                        try
                        {
                                store.close();
                        }
                        catch (Exception e) {}
                }
                // A last record the store refused is reported once the store is closed.
                if (failure != null)
                {
                        throw failure;
                }
        }
}
