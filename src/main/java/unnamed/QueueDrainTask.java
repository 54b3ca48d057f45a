/*
 * Removes one entry from a YahooConnection's updateQueue on each timer run. Each entry is an array
 * of contact, name and url that is passed to loadDisplayImage, and flushScheduled stays true while
 * the load runs. The head node is then unlinked. While entries remain, a new Timer runs another
 * task one second later; once the queue is empty, it is set to null.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

final class QueueDrainTask extends TimerTask {
   
   private final YahooConnection owner;
   
   QueueDrainTask(YahooConnection owner) {
      this.owner = owner;
   }
   
   public final void run() {
      try {
         if (owner.updateQueue == null) return;
         if (owner.updateQueue.size > 0) {
            owner.flushScheduled = true;
            Object[] obj = (Object[])owner.updateQueue.head.value;
            // The node's value is cleared before the load, so the node no longer holds the entry.
            owner.updateQueue.head.value = null;
            YahooContactItem con = (YahooContactItem)obj[0];
            String name = (String)obj[1];
            String url = (String)obj[2];
            owner.loadDisplayImage(con,name,url);
            // Unlinks the head; size drops by one, or is set to 0 when the last node goes.
            owner.updateQueue.head = owner.updateQueue.head.next;
            if (owner.updateQueue.head != null) {
               owner.updateQueue.head.previous = null;
               owner.updateQueue.size--;
            } else {
               owner.updateQueue.size = 0;
            }
            System.gc();
            owner.flushScheduled = false;
            // Each step schedules the next one on a fresh Timer after 1000 ms.
            if (owner.updateQueue.size != 0) {
               Timer timer = new Timer();
               timer.schedule(new QueueDrainTask(owner),1000);
            } else {
               owner.updateQueue = null;
            }
         }
      } catch (Exception ex) {}
   }
}
