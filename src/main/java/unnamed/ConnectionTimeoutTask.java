/*
 * Timer task that aborts an HTTP exchange when it fires: it sets timedOut, calls the owning
 * HttpClient's cancelTimeout, then closes the output stream, the input stream and the connection,
 * each only if set. input and output are package-visible so the client can attach the streams
 * after creating the task.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimerTask;

import javax.microedition.io.HttpConnection;

final class ConnectionTimeoutTask extends TimerTask
{
		private HttpConnection connection;
		InputStream input;
		OutputStream output;
		boolean timedOut;
		private final HttpClient owner;
		
		public ConnectionTimeoutTask(HttpClient owner, HttpConnection connection)
		{
				this.owner = owner;
				this.connection = null;
				this.input = null;
				this.output = null;
				this.timedOut = false;
				
				this.connection = connection;
		}
		
		public void run()
		{
				timedOut = true;
				owner.cancelTimeout();
				
				// Each close swallows its own IOException, so one failed close never stops the
				// others from running.
				if (output != null)
				{
						try
						{
								output.close();
								
						} catch (IOException e)
						{
						}
				}
				
				if (input != null)
				{
						try
						{
								input.close();
								
						} catch (IOException e)
						{
						}
				}
				
				if (connection != null)
				{
						try
						{
								connection.close();
								
						} catch (IOException e)
						{
						}
				}
		}
}
