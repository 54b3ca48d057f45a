/*
 * Callbacks through which a session passes incoming events to the client: mail, messages, contact
 * requests and authorization, contact removal, file-transfer invites and updates, and session end,
 * timeout and logout completion.
 */
package unnamed;

public interface ClientCallback
{
	public void notifyNewMail(int count);
	public void showMailNotice(String senderName, String senderAddress);
	public void receiveMessage(String sender, String network, String message, int timeStamp);
	public void receiveContactRequest(String sender, String network, String message, String firstName, String lastName);
	public void receiveAuthorization(String sender, int authState);
	public void removeContact(String yahooId);
	public void receiveFileInvite(String sender, String transferKey, int fileCount, JSONArray fileInfo);
	public void updateFileTransfer(String sender, String transferKey, int action);
	public void endSession(String message);
	public void handleTimeout();
	public void finishLogout();
}
