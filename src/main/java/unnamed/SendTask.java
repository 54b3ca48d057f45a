/*
 * Sends one chat message on its own thread and marks its status item with the outcome. Contacts
 * whose protocol is "sms" go through the SMS call with their ID; all others use the regular
 * message call. Success sets status style 1, and failure sets style 3 with an error text.
 */
package unnamed;

final class SendTask implements Runnable {

    /**
     * Shared by every retry thread, because each retry starts a new thread on this same object.
     */
    private int retries;

    private final YahooContactItem request;

    private final YahooConnection sender;

    private final String text;

    private final TextItem status;

    private final ConversationItem callback;

    SendTask(YahooContactItem request, YahooConnection sender, String text,
            TextItem status, ConversationItem callback) {
        this.request = request;
        this.sender = sender;
        this.text = text;
        this.status = status;
        this.callback = callback;
        retries = 0;
    }

    public final void run() {
        try {
            if (request.protocol != null
                    && request.protocol.compareTo("sms") == 0) {
                sender.sendSms(request.yahooId, text);
            } else {
                sender.sendMessage(request, text);
            }
            status.style = 1;
            status.refresh();
            callback.refresh();
        } catch (YahooException e) {
            status.style = 3;
            status.valueText = e.detail + ": " + status.valueText;
            callback.refresh();
        } catch (Exception e) {
            // Retry up to two more times before marking the message as failed
            if (retries < 2) {
                // The counter goes 0, 1, 2 across attempts, so there are three attempts in all
                // before the message is marked as failed.
                retries++;
                new Thread(this).start();
            } else {
                status.valueText = Localization.format("error2", new Object[]{status.valueText});
                status.style = 3;
                callback.refresh();
            }
        }
    }

}
