/*
 * Draws one chat message as a rounded bubble with a small triangular pointer, then its text lines
 * inside it. The side flag picks the colours, the side of the pointer and the text shade. The
 * bubble's height is based on the lines that remain after skipping the first count lines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBubble {

    private int bubbleColor;

    public boolean leftSide = false;

    /**
     * Skips the first count nodes of textLines; count must be at most the list size. It always
     * returns 0 and restores the colour it found.
     */
    public final int drawBubble(Graphics g, FontWrapper text,
            int count, LinkedObjectList textLines, int x,
            int y, int itemWidth, boolean partial) {
        // With itemWidth 200 this gives 190, then a text width of 165, or 162 on the right side.
        itemWidth -= 10;
        int oldColor = g.getColor();

        int maxLineWidth = itemWidth - 25;

        int bubbleX = 10;

        if (leftSide) {
            bubbleX += 3;
            bubbleColor = 0x00FDFBC2;
        } else {
            bubbleX += 13;
            bubbleColor = 0x00FFFFFF;
            maxLineWidth -= 3;
        }

        int textHeight = text.getHeight();

        int cy = 7;

        ListNode node = textLines.head;
        for (int i = count; i > 0; i--) {
            node = node.next;
        }

        g.setColor(bubbleColor);
        // The height counts the drawn lines only. With textHeight 15, size 3 and count 0, the
        // result is 6 + 45 = 51.
        int rectHeight = 4 + 6 + textHeight * (textLines.size - count) - 4;

        g.fillRoundRect(bubbleX - 5, 2, maxLineWidth + 10, rectHeight, 12, 12);
        g.setColor(0xC0C0C0);
        g.drawRoundRect(bubbleX - 5, 2, maxLineWidth + 10, rectHeight, 12, 12);

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        int ax1;
        int ax2;
        int ax3;
        int ay1;
        int ay2;
        int ay3;

        // Tip of the bubble's pointer, drawn at the vertical middle
        ay2 = 6 + (rectHeight >> 1);
        ay1 = ay2 - 8;

        if (leftSide) {
            // The clip limits drawing to an 8-pixel strip outside the bubble's edge; the clip
            // saved above is restored after the pointer is drawn.
            g.setClip(bubbleX - 12, 2, 8, rectHeight);
            ax1 = bubbleX - 4;
            ax2 = bubbleX - 4;
            ax3 = bubbleX - 12;
            ay3 = ay2;
            g.setColor(0x000000);
            g.setColor(bubbleColor);
            g.fillTriangle(ax1, ay1, ax2, ay2, ax3, ay3);

            g.setColor(0xC0C0C0);
            g.drawLine(ax3, ay3, ax1, ay1);
            g.drawLine(ax3, ay3, ax1, ay2);
        } else {
            g.setClip(bubbleX + maxLineWidth + 5, 2, 8, rectHeight);
            ax1 = bubbleX + maxLineWidth + 4;
            ax2 = bubbleX + maxLineWidth + 4;
            ax3 = bubbleX + maxLineWidth + 12;
            ay3 = ay2;

            g.setColor(0x000000);
            g.setColor(bubbleColor);
            g.fillTriangle(ax1, ay1, ax2, ay2, ax3, ay3);

            g.setColor(0xC0C0C0);
            g.drawLine(ax3, ay3, ax1, ay1);
            g.drawLine(ax3, ay3, ax1, ay2);
        }

        g.setClip(clipX, clipY, clipW, clipH);

        // A single-line message may be a buzz: "<ding>" in any case is replaced by the localized
        // buzz text in red.
        if (textLines.size == 1) {
            g.setColor(bubbleColor);
            g.fillRect(bubbleX, 7, maxLineWidth, textHeight);
            String t = (String) node.value;
            if (t.toLowerCase().compareTo("<ding>") == 0) {
                g.setColor(0xff0000);
                text.drawText(g, Localization.getText("buzz"), bubbleX, 7, Graphics.TOP
                        | Graphics.LEFT);
            } else {
                if (leftSide) {
                    g.setColor(0x000000);
                } else {
                    g.setColor(0x545454);
                }

                // Partial drawing uses plain text; otherwise rich text is drawn.
                if (partial) {
                    text.drawText(g, t, bubbleX, 7,
                        Graphics.TOP | Graphics.LEFT);
                } else {
                    text.drawRichText(t, bubbleX, 7, g);
                }
            }
        } else {
            while (node != null) {
                g.setColor(bubbleColor);
                // Each line's background is refilled before its text is drawn.
                g.fillRect(bubbleX, cy, maxLineWidth, textHeight);

                if (leftSide) {
                    g.setColor(0x000000);
                } else {
                    g.setColor(0x545454);
                }
                if (partial) {
                    text.drawText(g, (String) node.value, bubbleX, cy,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    text.drawRichText((String) node.value, bubbleX, cy, g);
                }
                node = node.next;
                cy += textHeight;
            }
        }

        g.setColor(oldColor);

        return 0;
    }

}
