/*
 * Holds one file entry of the file browser: its name, a size label read from the file when it is
 * built, and a thumbnail. The thumbnail starts as a shared default icon and may be replaced by a
 * scaled copy of the file's own image when loadThumbnail runs. Painting puts the thumbnail in a
 * square at the left with name and size beside it, and choosing the entry hands it to the
 * browser's selectFile.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileItem extends BaseItem {

    public String path;

    public String fileName;

    private Image thumbnail;

    public int fileSize = 0;

    private String sizeText = "";

    private FileBrowser owner;

    /**
     * Loaded once and shared by all entries; it stays null if the resource is missing, and then no
     * icon is drawn.
     */
    private static Image defaultThumbnail = null;

    FileItem(FileBrowser owner, String path) {
        if (defaultThumbnail == null) {
            try {
                defaultThumbnail = Image.createImage("/file.png");
            } catch (Exception e) {
            }
        }

        thumbnail = defaultThumbnail;

        this.owner = owner;
        this.path = path;
        int slashPos = path.lastIndexOf('/');
        if (slashPos != -1) {
            fileName = this.path.substring(slashPos + 1);
        } else {
            fileName = this.path;
        }
        
        FileConnection fileConnection = null;
        try {
            fileConnection = (FileConnection) Connector.open(this.path,
                    Connector.READ);

            // The file is opened here, in the constructor, only to read its size; the size is
            // truncated to int.
            fileSize = (int)fileConnection.fileSize();
            
            sizeText = fileSize + " B";
            // A unit is used only when its threshold is exceeded: 1024 gives "1024 B", 5000 gives
            // "4 kB", 3000000 gives 2929 kB and then "2 MB".
            if (fileSize > 1024) {
                int kb = fileSize / 1024;
                sizeText = kb + " kB";
                if (kb > 1024) {
                    int mb = kb / 1024;
                    sizeText = mb + " MB";
                }
            }
        } catch (Throwable t) {
        } finally {
            if (fileConnection != null) {
                try {
                    fileConnection.close();
                } catch (Exception e) {
                }
            }
        }
    }
    
    public final void loadThumbnail() {
        // Files under 200000 bytes are decoded; a size of 0, left by a failed size read, passes
        // this check too.
        if (fileSize < 200000) {
            InputStream fileInput = null;
            FileConnection fileConnection = null;
            try {
                fileConnection = (FileConnection) Connector.open(this.path,
                    Connector.READ);
                fileInput = fileConnection.openInputStream();
                
                // The target box is a square with a side twice the medium font height, matching
                // the item height set in getPrefContentHeight.
                int imageSize = TextLayout.mediumPlain.getHeight() << 1;
                Image original = Image.createImage(fileInput);

                int imageWidth = imageSize;
                int imageHeight = imageSize;
                // Compares how far each side exceeds the box. With a box of 30 and a 120x60
                // source, 90 > 30, so the height becomes 30*60/120 = 15 and the width stays 30.
                if (original.getWidth() - imageWidth > original.getHeight()
                        - imageHeight) {
                    // Original wider than high
                    imageHeight = imageWidth * original.getHeight()
                            / original.getWidth();
                } else {
                    // Original higher than wide
                    imageWidth = imageHeight * original.getWidth()
                            / original.getHeight();
                }
                
                System.gc();

                int srcWidth = original.getWidth();
                int srcHeight = original.getHeight();
                // Only one source row is held at a time, so memory stays near the size of the
                // scaled output.
                int[] rgb = new int[srcWidth];
                int[] rgbout = new int[imageWidth * imageHeight];
                int srcY = 0;
                for (int y = 0; y < imageHeight; y++) {
                    // Nearest-neighbour sampling: each output pixel copies the source pixel at its
                    // proportional row and column, with no averaging.
                    srcY = y * srcHeight / imageHeight;
                    original.getRGB(rgb, 0, srcWidth, 0, srcY, srcWidth, 1);
                    for (int x = 0; x < imageWidth; x++) {
                        int srcX = x * srcWidth / imageWidth;
                        rgbout[y * imageWidth + x] = rgb[srcX];
                    }
                }

                Image scaledImage = Image.createRGBImage(rgbout, imageWidth,
                        imageHeight, true);

                System.gc();
                thumbnail = scaledImage;
            } catch (Throwable t) {
                thumbnail = defaultThumbnail;
            } finally {
               if (fileInput != null) {
                    try {
                        fileInput.close();
                    } catch (Exception e) {
                    }
                }

                if (fileConnection != null) {
                    try {
                        fileConnection.close();
                    } catch (Exception e) {
                    }
                }
            }
            System.gc();
        }
    }

    public final void paint(Graphics g, int itemWidth, int itemHeight) {
        if (focused) {
            g.setColor(0xcccccc);
            g.fillRect(0, 0, itemWidth, itemHeight);
        }

        g.setColor(0x000000);
        // Text starts just past the thumbnail square plus a small gap.
        final int textStart = (TextLayout.mediumPlain.getHeight() << 1) + 2 + 2;

        if (thumbnail != null) {
            // Centring at half the item height on both axes puts the icon in a square the height
            // of the item at the left edge.
            g.drawImage(thumbnail, itemHeight >> 1, itemHeight >> 1,
                    Graphics.HCENTER | Graphics.VCENTER);
        }

        TextLayout.mediumPlain.drawText(g, fileName, textStart, 1,
                Graphics.TOP | Graphics.LEFT);

        TextLayout.smallItalic.drawText(g, sizeText, textStart, itemHeight - 2,
                Graphics.BOTTOM | Graphics.LEFT);
    }

    public final int getPrefContentHeight(int width) {
        return (TextLayout.mediumPlain.getHeight() << 1) + 2;
    }

    public final void activate() {
        owner.selectFile(this);
    }

}
