/*
 * Logs the owner's session off, keeping YahooConnection.running true during the call and setting
 * it back to false afterwards, even when logOff throws.
 */
package unnamed;

final class BusyFlagRunnable implements Runnable {

    private final ChatScreen owner;

    BusyFlagRunnable(ChatScreen owner)
    { this.owner= owner; };

    public final void run()
    {
        try {
            YahooConnection.running= true;
            owner.session.logOff();
        } catch (Exception ex) {};
        YahooConnection.running= false;
    }
}
