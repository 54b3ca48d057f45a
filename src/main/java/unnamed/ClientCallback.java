package unnamed;

/**
 * Notifications an implementer receives. Items and entries are addressed by their id string.
 */
public interface ClientCallback
{
	public void setMode(int status);
	public void showNotice(String message, String title);
	public void showPrompt(String question, String promptText, String defaultText, int type);
	public void showDialog(String d, String message, String s3, String s4, String s5);
	public void setCount(String id, int cnt1);
	public void removeItem(String id);
	public void addItem(String id, String text, int status, ItemData data);
	public void addEntry(String id, String text, int flags);
	public void removeEntry(String id);
	public void clear();
	public void refresh();
}
