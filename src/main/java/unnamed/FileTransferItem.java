/*
 * A list row that shows one file transfer. transferState picks both the text drawn by paint and
 * the menu offered by activate. State 0 offers Accept and Deny; states 3, 5 and 8 offer Cancel;
 * any other state opens nothing. Cancel and Deny set the state to 6 or 7 and refuse the transfer
 * through the shared session. Accept opens a folder browser whose LoginCallback finishes the
 * transfer. paint draws at most two rows of text.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/* Information in a file transfer notification */

public final class FileTransferItem extends BaseItem implements CommandListener {
	public String fileName; /* name of the file */
	public int fileSize; /* file size */
	YahooContactItem peer; /* where to respond to */
	String transferKey; /* key of the transfer */
	/**
	 * As paint reads it: 0 pending, 1 and 2 cancelled or denied receive, 3 receiving, 4 and 9
	 * complete, 5 message, 6 and 7 send cancelled or denied, 8 sending, 10 and 11 errors.
	 */
	public byte transferState;

	/**
	 * -1 means no progress is shown yet. The first paint in state 3 or 8 sets it to 0 and shows 0.
	 */
	public int progress= -1;

	FileItem outgoingFile;       /* file sent */
	JSONArray transfer;           /* transfer information */
	String message= "";
	int fileCount; /* number of files */

	private int mode= 0;

	/**
	 * All three commands share type OK and priority 1. The menus are lists of these commands,
	 * handed to CommandMenuCanvas in activate.
	 */
	public FileTransferItem()
	{
		acceptCommand= new Command(Localization.getText("accept"), Command.OK, 1);
		denyCommand= new Command(Localization.getText("deny"), Command.OK, 1);
		cancelCommand= new Command(Localization.getText("cancel"), Command.OK, 1);
		acceptMenu= new LinkedObjectList();
		acceptMenu.add(acceptCommand);
		acceptMenu.add(denyCommand);
		cancelMenu= new LinkedObjectList();
		cancelMenu.add(cancelCommand);
	}

	private Command acceptCommand, denyCommand, cancelCommand;
	private LinkedObjectList acceptMenu, cancelMenu;

	FolderItem currentFile= null;

	public final void commandAction(Command c, Displayable d)
	{
		try {
			// Cancel and Deny both refuse the transfer with false and return to the row's screen;
			// they differ only in the state they set, 6 or 7.
			if (c == cancelCommand) {
				transferState= 6;
				ChatScreen.instance.session.respondFileTransfer(
						peer, transferKey, false);
				Midlet.iDisplay.setCurrent(screen);
			}
			if (c == denyCommand) {
				transferState= 7;
				ChatScreen.instance.session.respondFileTransfer(
						peer, transferKey, false);
				Midlet.iDisplay.setCurrent(screen);
			}
			else if (c == acceptCommand) {
				FileBrowser fs= new FileBrowser(
						Localization.getText("file_select_folder"), true, screen, new LoginCallback(this, d));
				Midlet.iDisplay.setCurrent(fs);
			}
		}
		catch (Exception ex) {
			Alert a= new Alert(Localization.getText("unable"));
			Midlet.iDisplay.setCurrent(a, d);
		}
	}
	
	public final void activate()
	{
		if (transferState == 0) { /* pending */
			CommandMenuCanvas cmc= new CommandMenuCanvas(screen, acceptMenu, this);
			Midlet.iDisplay.setCurrent(cmc);			
		}
		else if ((transferState == 3) || (transferState == 5) || (transferState == 8)) {
			CommandMenuCanvas cmc= new CommandMenuCanvas(screen, cancelMenu, this);
			Midlet.iDisplay.setCurrent(cmc);
		}
	}

	/**
	 * Before the row is attached to a screen, it takes the width of whatever is currently
	 * displayed.
	 */
	protected final int getMinContentWidth()
	{
		if (screen != null) return screen.getWidth();
		return Midlet.iDisplay.getCurrent().getWidth();
	}

	/**
	 * Two text rows plus 4 pixels: a 14 pixel font gives 28 + 4 = 32.
	 */
	protected final int getMinContentHeight()
	{ return ( TextLayout.mediumPlain.getHeight() << 1 ) + 4; }

	public final int getPrefContentWidth(int width)
	{
		if (screen != null)  return screen.getWidth();
		return Midlet.iDisplay.getCurrent().getWidth();
	}

	public final int getPrefContentHeight(int height)
	{
		return (TextLayout.mediumPlain.getHeight() << 1) + 4; 
	}

	public final void paint(Graphics g, int w, int h)
	{
		if (focused) {
			g.setColor(0xCCCCCC);
			g.fillRect(0, 0, w, h);
		}
		g.setColor(0);
		StringBuffer sb= new StringBuffer();
		switch (transferState) {
		case 0:
		case 5:
			sb.append(message);
			break;
		case 1:
			sb.append(Localization.getText("file_recv_cancel"));
			break;
		case 2:
			sb.append(Localization.getText("file_recv_deny"));
			break;
		case 3:
			if (progress == -1) {
				progress= 0;
				sb.append(Localization.format("file_recv_progress", new Object[] {
						"0"}));
			} else {
				int percent;
				try {
					// Multiplies before dividing so integer math keeps precision: 512 of 2048
					// bytes gives 25. On JSONException nothing is appended, so the row stays
					// empty.
					percent= (int) ((long) progress * 100 / transfer.get(0).getInt("fileCount"));
					sb.append(Localization.format("file_recv_progress", new Object[] {
							percent + ""}));
				}
				catch (JSONException ex) {
				}

			}
			break;
		case 4:
			sb.append(Localization.getText("transfer_complete"));
			break;
		case 6:
			// State 6 names the incoming file when there is no outgoing file, and the outgoing
			// file otherwise.
			if (outgoingFile == null) {
				sb.append(Localization.format("file_send_deny", new Object[] {
						fileName,
						fileSize + ""}));
			} else {
				sb.append(Localization.format("file_send_cancel", new Object[] {
						outgoingFile.fileName,
						outgoingFile.fileSize + ""}));
			}
			break;
		case 7:
			sb.append(Localization.format("file_send_deny", new Object[] {
					fileName,
					fileSize + ""}));
			break;
		case 8:
			if (progress == -1) {
				progress= 0;
				sb.append(Localization.format("file_send_progress", new Object[] {
						0 + ""}));
			} else {
				// Send progress is measured against the outgoing file size: 300 of 1200 gives 25.
				int percent= (int) ((long) progress * 100 / outgoingFile.fileSize);
				sb.append(Localization.format("file_send_progress", new Object[] {
						percent + ""}));
			}
			break;
		case 9:
			sb.append(Localization.getText("transfer_complete"));
			break;
		case 10:
			sb.append(Localization.getText("file_send_err"));
			break;
		case 11:
			sb.append(Localization.getText("file_recv_err"));
			break;
		}

		// Rows are broken to the width minus 6 pixels. The second row is drawn one font height
		// lower, only when text remains in sb.
		String firstRow= TextLayout.nextLine(sb, w - 6,
				TextLayout.mediumPlain);
		TextLayout.mediumPlain.drawText(g, firstRow, 2, 2,
				Graphics.LEFT | Graphics.TOP);
		if (sb.length() > 0) {
			String secondRow= TextLayout.nextLine(sb, w - 6,
					TextLayout.mediumPlain);
			TextLayout.mediumPlain.drawText(g, secondRow, 2,
					2 + TextLayout.mediumPlain.getHeight(),
					Graphics.LEFT | Graphics.TOP);
		}
	}
}
