package unnamed;

//This class is used to parse tags. 
public final class TagParser {

    private String text;

    //Constructor
    public TagParser(String text) {
        this.text = text;
    }

    //Returns the text between the opening and the closing tag.
    public final String extractTag(String tag) {
        StringBuffer startBuffer = new StringBuffer().append("<").append(tag).append(">");
        String startTag = startBuffer.toString();
        
        StringBuffer endBuffer = new StringBuffer().append("</").append(tag).append(">");
        String endTag = endBuffer.toString();
        
        // Only the first start tag and the first end tag are used, so nesting is not handled. A
        // missing end tag makes substring throw. "<a>x</a>" with "a" gives "x".
        return this.text.substring(this.text.indexOf(startTag) + startTag.length(), this.text.indexOf(endTag));
    }
}
