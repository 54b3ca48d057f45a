/*
 * Fetches the avatar at size 96 through the session reached from the network's image action, sets
 * it as that action's image, and schedules a redraw of the action's parent screen; any failure is
 * ignored.
 */
package unnamed;

final class RefreshTask implements Runnable
{
    private final SendMessageTask owner;

    RefreshTask(final SendMessageTask owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        try
        {
            final Network net = SendMessageTask.getNetwork(owner);
            Network.getAction(net).setImage(ImageSelectAction.getOwner(Network.getAction(net)).session.fetchAvatar(ImageSelectAction.getListener(Network.getAction(net)), 96));
            ImageSelectAction.getParentScreen(Network.getAction(net)).scheduleRedraw();
        }
        catch (Exception ex)
        {
            // do nothing
        }
    }
}
