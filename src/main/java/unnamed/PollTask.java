/*
 * Timer tick that calls keepAlive on the owning connection while the shared running flag is set.
 * Exceptions are swallowed, since one escaping a TimerTask would stop its Timer.
 */
package unnamed;

import java.util.TimerTask;

final class PollTask extends TimerTask
{
    private final YahooConnection owner;
    
    PollTask(final YahooConnection owner)
    {
        this.owner = owner;
    }
    
    public final void run()
    {
        if (YahooConnection.running)
        {
            try
            {
                owner.keepAlive();
            }
            catch (Exception ex)
            {
                
            }
        }
    }
}
