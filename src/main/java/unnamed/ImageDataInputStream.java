/*
 * Reads int-length-prefixed byte arrays from a data stream and decodes such arrays into images.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageDataInputStream extends DataInputStream
{
    public ImageDataInputStream(InputStream inputStream)
    {
        super(inputStream);
    }

    public final byte[] readByteArray() throws IOException
    {
        int length;
        // A length of zero yields null rather than an empty array; a negative length makes the
        // allocation below throw.
        if ((length = this.readInt()) == 0)
        {
            return null;
        }
        byte[] array = new byte[length];
        int read;
        int offset = 0;
        int remaining = length;
        // read may return fewer bytes than asked, so this loops until the array is full or the
        // stream ends; length 10 read as 6 then 4 bytes gives offset 6, then remaining 0.
        for (; remaining > 0 && (read = this.read(array, offset, remaining)) > 0; remaining -= read)
        {
            offset += read;
        }
        if (remaining > 0)
        {
            throw new java.io.EOFException();
        }
        return array;
    }

    public final Image readImage()
    {
        Image image = null;
        try
        {
            byte[] byteArray;
            // Any failure, including a short stream or data that does not decode, gives null
            // instead of throwing.
            if ((byteArray = this.readByteArray()) != null && byteArray.length > 0)
            {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
                image = Image.createImage(byteArrayInputStream);
                byteArrayInputStream.close();
            }
        }
        catch (Exception ex)
        {
        }
        return image;
    }
}
