/*
 * Runs manager.sendFile for one session and transfer on its own thread. Failures are swallowed, so
 * nothing is reported from here.
 */
package unnamed;

final class FileSendThread extends Thread {

    private final JSONObject session;
    private final FileTransferItem transfer;
    private final YahooConnection manager;

    FileSendThread(YahooConnection manager, JSONObject session, FileTransferItem transfer)
    {
        this.manager= manager;
        this.session= session;
        this.transfer= transfer;
    }

    public final void run()
    {
        try { manager.sendFile(session, transfer); }
        catch (Exception e) {}
    }
}
