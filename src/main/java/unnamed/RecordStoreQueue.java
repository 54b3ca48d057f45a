/*
 * Stores a sequence of records across numbered RMS record stores named name.0, name.1 and so on.
 * Writers append to the current store and move to the next index when it is full. Readers
 * enumerate one store, and then hasNext or readNext open the next index until one is missing. The
 * fields store, enumerator and index describe the open store, and openStore closes the old store
 * and enumeration before opening the next. The class also carries two static drawing helpers,
 * splitInt and fillGradient.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStoreQueue {
    private String recordStoreName;
    /**
     * Suffix of the open store; append encodes it in the upper 16 bits of its result.
     */
    private int index;
    private RecordStore store;
    private RecordEnumeration enumerator;
    /**
     * True until the first record is read after openStore.
     */
    private boolean atFirst;
    /**
     * Whether the enumeration returns ids in increasing order, as set by openStore's check.
     */
    private boolean forward;
    /**
     * Position of the next record when reading backwards, counting down to -1.
     */
    private int position;
    private int recordCount;
    private RecordComparator comparator;
    private RecordFilter filter;

    /**
     * Only store name.0 is probed, and it is opened without creating it.
     */
    public static boolean exists(String name) {
        boolean found = false;

        try {
            RecordStore existing;
            (existing = RecordStore.openRecordStore(name + ".0", false)).closeRecordStore();
            found = true;
        } catch (Exception e) {
        }

        return found;
    }

    public static void deleteStore(String name) {
        try {
            // Deletion stops at the first missing index, since its exception leaves the loop. With
            // stores .0 and .1, both are deleted and the attempt on .2 ends it; at most 100 stores
            // are deleted.
            for (int i = 0; i < 100; ++i) {
                RecordStore.deleteRecordStore(name + "." + i);
            }
        } catch (Exception e) {
        }

    }

    public static final RecordStoreQueue open(String name, boolean create) {
        try {
            RecordStoreQueue queue;
            (queue = new RecordStoreQueue(name)).openStore(create);
            return queue;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public final boolean hasNext() {
        // In forward mode, an exhausted store makes hasNext move index on and open the next store
        // without creating it; the recursion ends when that open throws, giving false. Backward
        // mode only checks position and never moves to another store.
        if (this.forward && this.enumerator.hasNextElement()) {
            return true;
        } else if (!this.forward) {
            return this.position >= 0;
        } else {
            ++this.index;

            try {
                this.openStore(false);
                return this.hasNext();
            } catch (Exception e) {
                return false;
            }
        }
    }

    public final ImageDataInputStream nextRecord() {
        try {
            if (this.hasNext()) {
                byte[] data;
                if (this.forward) {
                    // The first read starts over, since openStore's direction check may have
                    // consumed ids. No step back with previousRecordId: on MicroEmulator it reads
                    // past the end.
                    if (this.atFirst) {
                        this.enumerator.reset();
                    }

                    data = this.enumerator.nextRecord();
                } else {
                    // position counts down from recordCount - 1. The element at position is
                    // reached from the start of the enumeration; after position 0, hasNext
                    // turns false.
                    this.enumerator.reset();
                    for (int i = 0; i < this.position; i++) {
                        this.enumerator.nextRecordId();
                    }
                    data = this.enumerator.nextRecord();
                    --this.position;
                }

                this.atFirst = false;
                ByteArrayInputStream input = new ByteArrayInputStream(data);
                return new ImageDataInputStream(input);
            } else {
                return null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The next record's bytes, read as nextRecord reads, since openStore's direction check may
     * have moved the enumeration.
     */
    private byte[] nextRecordBytes() throws java.io.IOException {
        ImageDataInputStream record = this.nextRecord();
        byte[] data = new byte[record.available()];
        record.readFully(data);
        return data;
    }

    public final RecordDataOutputStream newWriter() {
        return new RecordDataOutputStream(this, new ByteArrayOutputStream());
    }

    public static final RecordDataOutputStream createWriter(String name) {
        try {
            RecordStoreQueue queue = new RecordStoreQueue(name);
            boolean freeSlotFound = false;

            // skip the stores that already exist
            do {
                try {
                    RecordStore existing;
                    (existing = RecordStore.openRecordStore(name + "." + queue.index, false)).closeRecordStore();
                    ++queue.index;
                } catch (Exception e) {
                    freeSlotFound = true;
                }
            } while (!freeSlotFound);

            queue.store = RecordStore.openRecordStore(name + "." + queue.index, true);
            RecordDataOutputStream writer;
            (writer = new RecordDataOutputStream(queue, new ByteArrayOutputStream())).bytesRemaining = queue.store.getSizeAvailable();
            writer.chunking = true;
            return writer;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public final void advanceStore(RecordDataOutputStream writer) throws javax.microedition.rms.RecordStoreException {
        try {
            ++this.index;
            this.openStore(true);
            // The byte budget is reset to the free space of the newly created store.
            writer.bytesRemaining = this.store.getSizeAvailable();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static final ChunkedInputStream readFirst(String name) {
        try {
            RecordStoreQueue queue;
            // Opening without creating throws, rethrown undeclared, when name.0 is missing; an
            // empty store closes the queue and gives null.
            if ((queue = open(name, false)).hasNext()) {
                byte[] data = queue.nextRecordBytes();
                ChunkedInputStream input;
                (input = new ChunkedInputStream(data)).source = queue;
                return input;
            } else {
                try {
                    queue.close();
                } catch (Exception e) {
                }

                return null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public final byte[] readNext() {
        // Moves to the next store; a missing store or a read error gives null.
        ++this.index;

        try {
            this.openStore(false);
            return !this.hasNext() ? null : this.nextRecordBytes();
        } catch (RecordStoreException e) {
            return null;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * Adds a record, moving on to the next store while the current one is full.
     *
     * @return the store index in the upper 16 bits and the record id in the lower 16 bits
     */
    public final int append(byte[] data) {
        try {
            int length;
            // While the record does not fit the free space, later stores are opened with create. A
            // record larger than the current store's used plus free space throws 'Size too big!'
            // instead.
            while ((length = data.length) > this.store.getSizeAvailable()) {
                int capacity = this.store.getSize() + this.store.getSizeAvailable();
                if (length > capacity) {
                    throw new Exception("Size too big! " + length + ">" + capacity);
                }

                ++this.index;
                this.openStore(true);
            }

            int recordId = this.store.addRecord(data, 0, length);
            // For store 2 and record 5, the result is 2 << 16 | 5 = 131077; the split holds only
            // while record ids stay below 65536.
            return this.index << 16 | recordId;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public final void close() {
        try {
            // Errors are ignored, so close also works when the enumerator or store was never
            // opened.
            this.enumerator.destroy();
        } catch (Exception e) {
        }

        try {
            this.store.closeRecordStore();
        } catch (Exception e) {
        }

    }

    private void openStore(boolean create) throws RecordStoreException {
        // The previous enumeration and store are released before the next index is opened.
        if (this.enumerator != null) {
            try {
                this.enumerator.destroy();
            } catch (Exception e) {
            }
        }

        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            } catch (Exception e) {
            }
        }

        this.store = RecordStore.openRecordStore(this.recordStoreName + "." + this.index, create);
        this.enumerator = this.store.enumerateRecords(null, null, false);
        this.atFirst = true;
        // Two ids are read to compare their order, and the check runs only for more than two
        // records and only when not creating; ids 7 then 6, for example, set forward to false.
        if (this.store.getNumRecords() > 2 && !create) {
            // the enumeration order is implementation-defined; detect whether it runs backwards
            this.forward = this.enumerator.nextRecordId() < this.enumerator.nextRecordId();
            if (!this.forward) {
                this.recordCount = this.store.getNumRecords();
                this.position = this.recordCount - 1;

                while (this.enumerator.hasNextElement()) {
                    this.enumerator.nextRecordId();
                }
            }

        }
    }

    private RecordStoreQueue(String name) {
        this.forward = true;
        this.position = 0;
        this.recordCount = 0;
        this.comparator = null;
        this.filter = null;
        this.recordStoreName = name;
        this.index = 0;
    }

    public RecordStoreQueue() {
    }

    /**
     * Splits an int into its four bytes, most significant first, so 0x11223344 gives {0x11, 0x22,
     * 0x33, 0x44}; for an ARGB colour, index 0 is alpha.
     */
    public static short[] splitInt(int value) {
        short[] parts;
        (parts = new short[4])[0] = (short) (255 & value >> 24);
        parts[1] = (short) (255 & value >> 16);
        parts[2] = (short) (255 & value >> 8);
        parts[3] = (short) (255 & value);
        return parts;
    }

    /**
     * Fills a vertical gradient: colors[i] applies at row offset stops[i] from y, and each segment
     * between two stops is filled row by row with every channel interpolated linearly. Only rows
     * inside the clip are drawn, and drawing ends at the first row past the clip bottom.
     */
    public static void fillGradient(Graphics g, int x, int y, int width, int height, int[] colors, short[] stops) {
        short[] nextColor = splitInt(colors[0]);
        int segments = colors.length - 1;
        int clipTop = g.getClipY() - y;
        int clipBottom = g.getClipY() + g.getClipHeight() - y;
        if (clipTop < 0) {
            clipTop = 0;
        }

        if (clipBottom > height) {
            clipBottom = height;
        }

        short[] startColor;
        for (int segment = 0; segment < segments; ++segment) {
            startColor = nextColor;
            nextColor = splitInt(colors[segment + 1]);
            // Equal end colours fill the whole segment with one rectangle.
            if (colors[segment] == colors[segment + 1]) {
                g.setColor(colors[segment]);
                g.fillRect(x, y + stops[segment], width, stops[segment + 1] - stops[segment]);
            } else {
                // Each row advances the mix by 1/(segment height). For a channel going from 0 to
                // 200 over stops 0 and 10, row 5 gets 0 + 200 * 5 * 0.1 = 100.
                double step = 1.0D / (double) (stops[segment + 1] - stops[segment]);
                short deltaAlpha = (short) (nextColor[0] - startColor[0]);
                short deltaRed = (short) (nextColor[1] - startColor[1]);
                short deltaGreen = (short) (nextColor[2] - startColor[2]);
                short deltaBlue = (short) (nextColor[3] - startColor[3]);
                int offset = 0;
                // Segments ending at or above the clip top are skipped entirely.
                if (clipTop < stops[segment + 1]) {
                    for (int row = stops[segment]; row < stops[segment + 1]; ++row) {
                        if (row >= clipBottom) {
                            return;
                        }

                        if (row >= clipTop) {
                            // The alpha byte is packed into the top bits too, though
                            // Graphics.setColor ignores the high byte.
                            int color = (short) ((int) ((double) startColor[0] + (double) (deltaAlpha * offset) * step)) << 24
                                    | (short) ((int) ((double) startColor[1] + (double) (deltaRed * offset) * step)) << 16
                                    | (short) ((int) ((double) startColor[2] + (double) (deltaGreen * offset) * step)) << 8
                                    | (short) ((int) ((double) startColor[3] + (double) (deltaBlue * offset) * step));
                            g.setColor(color);
                            g.fillRect(x, y + row, width, 1);
                        }

                        ++offset;
                    }
                }
            }
        }
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Callers write throw rethrow(...), so the compiler sees the path end; the unchecked cast
        // lets checked exceptions pass without a throws clause.
        throw (T) thrown;
    }
}
