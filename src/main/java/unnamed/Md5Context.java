/*
 * Holds the running state of an MD5 digest: four chaining words starting at the standard MD5
 * initial values, a counter, and a 64-byte block buffer.
 */
package unnamed;

final class Md5Context
{
    int[] state;
    long count;
    byte[] buffer = new byte[64];

    public Md5Context()
    {
        this.count = 0L;
        this.state = new int[4];
        this.state[0] = 1732584193;
        this.state[1] = -271733879;
        this.state[2] = -1732584194;
        this.state[3] = 271733878;
    }

    /**
     * Copies buffer, state and count into the fresh arrays made by this(), so the copy can go on
     * independently of other.
     */
    public Md5Context(Md5Context other)
    {
        this();
        for (int i = 0; i < this.buffer.length; ++i)
        {
            this.buffer[i] = other.buffer[i];
        }
        for (int j = 0; j < this.state.length; ++j)
        {
            this.state[j] = other.state[j];
        }
        this.count = other.count;
    }
}
