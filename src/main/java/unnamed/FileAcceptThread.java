/*
 * Runs manager.receiveFile for one session and transfer on its own thread. Any exception is
 * swallowed and the thread simply ends.
 */
package unnamed;

final class FileAcceptThread extends Thread {

    private final JSONObject session;
    private final FileTransferItem transfer;
    private final YahooConnection manager;

    FileAcceptThread(YahooConnection manager, JSONObject session, FileTransferItem transfer){
        this.manager= manager;
        this.session= session;
        this.transfer= transfer;
    }

    public final void run() {
        try {
            manager.receiveFile(session, transfer);
        }
        catch (Exception e) {}
    }

}
