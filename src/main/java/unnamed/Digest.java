/*
 * Hashes text incrementally: update encodes it as UTF-8 and feeds it byte by byte into a 64-byte
 * block buffer, each full block is folded into the four-word state by transform, and digest pads
 * the message and prints the state.
 */
package unnamed;

/**
 * MD5 over an Md5Context: update takes text, digest gives the hash as 32 lower-case hex digits.
 */
final class Digest {
    private static final int[] SHIFT = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};
    private static final int[] SINE = new int[64];

    static {
        for (int i = 0; i < 64; i++) {
            // Casting through long keeps the low 32 bits of the product; a direct double-to-int
            // cast would clamp values above Integer.MAX_VALUE.
            SINE[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    private final Md5Context context = new Md5Context();

    public final void update(String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            this.update(bytes[i]);
        }
    }

    private void update(byte b) {
        // count is a running byte total, so count & 63 is the slot in the current block; the block
        // is transformed once slot 63 is filled.
        int index = (int) (this.context.count & 63);
        this.context.buffer[index] = b;
        this.context.count++;
        if (index == 63) {
            this.transform();
        }
    }

    public final String digest() {
        // The length in bits is taken before padding: for "abc" count 3 gives 24, 0x80 goes to
        // slot 3, zeros fill 4 to 55 and the length bytes, low first, fill 56 to 63.
        long bits = this.context.count << 3;
        this.update((byte) 0x80);
        while ((this.context.count & 63) != 56) {
            this.update((byte) 0);
        }
        for (int i = 0; i < 8; i++) {
            this.update((byte) (bits >>> (8 * i)));
        }
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            // Each state word is printed low byte first.
            int b = (this.context.state[i >> 2] >>> (8 * (i & 3))) & 0xff;
            hex.append("0123456789abcdef".charAt(b >> 4)).append("0123456789abcdef".charAt(b & 15));
        }
        return hex.toString();
    }

    private void transform() {
        int[] x = new int[16];
        byte[] buffer = this.context.buffer;
        for (int i = 0; i < 16; i++) {
            x[i] = (buffer[4 * i] & 0xff) | (buffer[4 * i + 1] & 0xff) << 8
                    | (buffer[4 * i + 2] & 0xff) << 16 | (buffer[4 * i + 3] & 0xff) << 24;
        }
        int[] state = this.context.state;
        int a = state[0], b = state[1], c = state[2], d = state[3];
        for (int i = 0; i < 64; i++) {
            int f, g;
            if (i < 16) {
                f = (b & c) | (~b & d);
                g = i;
            } else if (i < 32) {
                f = (d & b) | (~d & c);
                g = (5 * i + 1) & 15;
            } else if (i < 48) {
                f = b ^ c ^ d;
                g = (3 * i + 5) & 15;
            } else {
                f = c ^ (b | ~d);
                g = (7 * i) & 15;
            }
            int sum = a + f + SINE[i] + x[g];
            // The row is i >> 4 and the column cycles through i & 3.
            int s = SHIFT[(i >> 4) * 4 + (i & 3)];
            a = d;
            d = c;
            c = b;
            b += (sum << s) | (sum >>> (32 - s));
        }
        // Adding the saved words back chains this block onto earlier ones.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }
}
