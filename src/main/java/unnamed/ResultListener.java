/*
 * Callback that receives a result with its FileBrowser and decides which file items are accepted.
 */
package unnamed;

public interface ResultListener
{
		void handleResult(FileBrowser progress, Object arg);
		
		boolean accepts(FileItem token);
}
