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
        int n;
        if ((n = this.readInt()) == 0)
        {
            return null;
        }
        byte[] array = new byte[n];
        int n2;
        int offset = 0;
        int n3 = n;
        for (; n3 > 0 && (n2 = this.read(array, offset, n3)) > 0; n3 -= n2)
        {
            offset += n2;
        }
        if (n3 > 0)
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
