/*
 * Holds the shared system fonts and splits text into lines that fit a pixel width. nextLine and
 * nextLineTruncated each take the first line of a buffer, cut at the first \r or \n, and shorten
 * it to the width if needed. Both remove what they return from the buffer, so repeated calls walk
 * through the text. wrapText drives nextLine until the buffer is empty. initFonts must run before
 * the font fields or fontHeight are used.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextLayout
{
    public static FontWrapper mediumPlain;
    public static FontWrapper mediumBold;
    public static FontWrapper mediumItalic;
    public static FontWrapper smallPlain;
    public static FontWrapper smallItalic;
    public static FontWrapper smallBold;
    public static FontWrapper mediumUnderlined;
    public static int fontHeight;

    static
    {
        TextLayout.fontHeight = 0;
    }

    public static void initFonts()
    {
        // fontHeight is the medium plain font's height plus one.
        TextLayout.fontHeight = (mediumPlain = new FontWrapper(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM))).getHeight() + 1;
        mediumBold = new FontWrapper(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        mediumItalic = new FontWrapper(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
        smallPlain = new FontWrapper(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        smallItalic = new FontWrapper(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
        smallBold = new FontWrapper(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        mediumUnderlined = new FontWrapper(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));
        System.gc();
    }

    public static final String nextLine(final StringBuffer text, final int width, final FontWrapper font)
    {
        // Widths under 10 pixels return an empty line without consuming any text.
        if (width < 10)
        {
            return "";
        }
        StringBuffer sb = null;
        boolean found = false;
        String line = null;
        // Leading line breaks are removed one per pass, so \n\nab yields ab. A break after the
        // line stays in the buffer until the next call strips it.
        while (!found)
        {
            if (text.length() == 0)
            {
                return "";
            }
            int lineEnd = text.toString().indexOf('\n');
            final int returnIndex = text.toString().indexOf('\r');
            if (lineEnd == -1 && returnIndex != -1)
            {
                lineEnd = returnIndex;
            }
            else if (returnIndex != -1 && returnIndex < lineEnd)
            {
                lineEnd = returnIndex;
            }
            if (lineEnd > 0)
            {
                line = text.toString().substring(0, lineEnd);
                found = true;
            }
            else if (lineEnd == 0)
            {
                text.deleteCharAt(0);
            }
            else
            {
                line = text.toString();
                found = true;
            }
        }
        if (font.stringWidth(line) >= width)
        {
            sb = new StringBuffer(line);
            // Guesses a prefix length from the width of 'a' plus 15 spare characters, capped below
            // the line length, then drops characters from the end until the prefix fits.
            final int estimate = width / font.charWidth('a') + 15;
            int length;
            if ((length = estimate) > line.length())
            {
                length = line.length() - 1;
            }
            sb.setLength(length);
            int lineWidth = font.stringWidth(sb.toString());
            while (lineWidth > width)
            {
                sb.charAt(length - 1);
                lineWidth -= font.charWidth(sb.charAt(--length));
                sb.deleteCharAt(length);
            }
            if (length == text.length())
            {
                text.setLength(0);
                return sb.toString();
            }
            // Trims further only while the prefix exactly fills the width and does not end in a
            // space or comma.
            int breakIndex = 0;
            boolean stop = false;
            while (length > 0 && !stop)
            {
                final char ch = sb.charAt(length - 1);
                if (lineWidth < width || ch == ' ' || ch == ',')
                {
                    stop = true;
                }
                else
                {
                    lineWidth -= font.charWidth(sb.charAt(--length));
                    sb.deleteCharAt(length);
                }
            }
            breakIndex = length;
            boolean foundBreak = false;
            // Looks back for a word break so words are not split. For hello world cut to hello
            // wor, the space at index 5 gives breakIndex 6, so the line becomes hello  and world
            // stays in the buffer. Breaks within the first three characters are ignored, and with
            // no break the cut falls mid-word.
            while (breakIndex > 3 && !foundBreak)
            {
                final char ch;
                if ((ch = text.charAt(breakIndex - 1)) == ' ' || ch == ',')
                {
                    foundBreak = true;
                }
                else
                {
                    --breakIndex;
                }
            }
            if (foundBreak && breakIndex > 3 && breakIndex < length)
            {
                sb.setLength(breakIndex);
            }
            // Removes exactly the returned characters, so a trailing space stays on this line and
            // the next line starts at the following word.
            text.delete(0, sb.length());
            final String result = sb.toString();
            sb.setLength(0);
            return result;
        }
        // The line fitted whole; only it is removed, not the break after it.
        if (text.length() == line.length())
        {
            text.setLength(0);
        }
        else
        {
            text.delete(0, line.length());
        }
        return line;
    }

    /**
     * Like nextLine, but a too-wide line is cut to fit with .. appended and is not broken at a
     * word; the rest of that line stays in the buffer.
     */
    public static final String nextLineTruncated(final StringBuffer text, final int width, final FontWrapper font)
    {
        StringBuffer sb = null;
        boolean found = false;
        String line = null;
        while (!found)
        {
            if (text.length() == 0)
            {
                return "";
            }
            int lineEnd = text.toString().indexOf('\n');
            final int returnIndex = text.toString().indexOf('\r');
            if (lineEnd == -1 && returnIndex != -1)
            {
                lineEnd = returnIndex;
            }
            else if (returnIndex != -1 && returnIndex < lineEnd)
            {
                lineEnd = returnIndex;
            }
            if (lineEnd > 0)
            {
                line = text.toString().substring(0, lineEnd);
                found = true;
            }
            else if (lineEnd == 0)
            {
                text.deleteCharAt(0);
            }
            else
            {
                line = text.toString();
                found = true;
            }
        }
        if (font.stringWidth(line) >= width)
        {
            // Reserves the width of .. before fitting the prefix.
            final int available = width - font.stringWidth("..");
            sb = new StringBuffer(line);
            final int estimate = available / font.charWidth('a') + 15;
            int length;
            if ((length = estimate) > line.length())
            {
                length = line.length() - 1;
            }
            sb.setLength(length);
            int lineWidth = font.stringWidth(sb.toString());
            while (lineWidth > available)
            {
                sb.charAt(length - 1);
                lineWidth -= font.charWidth(sb.charAt(--length));
                sb.deleteCharAt(length);
            }
            sb.append("..");
            // only the characters kept on the line leave the text, not the suffix
            text.delete(0, length);
            final String result = sb.toString();
            sb.setLength(0);
            return result;
        }
        if (text.length() == line.length())
        {
            text.setLength(0);
        }
        else
        {
            text.delete(0, line.length());
        }
        return line;
    }

    /**
     * Returns at least one entry: an empty string gives one empty line, and ab\n gives ab followed
     * by an empty line from the trailing break.
     */
    public static final LinkedObjectList wrapText(final String str, final int width, final FontWrapper font)
    {
        final LinkedObjectList list = new LinkedObjectList();
        int done = 0;
        final StringBuffer text = new StringBuffer(str);
        while (done == 0)
        {
            list.add(nextLine(text, width, font));
            if (text.length() == 0)
            {
                done = 1;
            }
        }
        return list;
    }
}
