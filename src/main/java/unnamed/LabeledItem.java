/*
 * Gives a sort score by text: a longer text scores -1, a shorter one 1, equal lengths fall back to
 * String.compareTo, and anything that is not a LabeledItem scores 1.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LabeledItem implements Scorer
{
    public static LinkedObjectList listA, listB;
    
    public String text;
    public Image icon;
    public String subtitle;
    
    public int score(Object x)
    {
        if (x instanceof LabeledItem)
        {
            LabeledItem item = (LabeledItem)x;
            
            if (text.length() > item.text.length())
               return -1;
            else if (text.length() < item.text.length())
                return 1;
            else
                return text.compareTo(item.text);
        }
        
        return 1;
    }
}
