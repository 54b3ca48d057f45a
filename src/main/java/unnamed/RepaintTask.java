/*
 * Timer task that repaints the canvas holding a given spinner item each time it fires.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask extends TimerTask 
{
		private final SpinnerItem owner;
		
		RepaintTask(SpinnerItem owner)
		{
	        this.owner = owner;
	    }
		
		public void run()
		{
	        owner.screen.repaint();
		}
}
