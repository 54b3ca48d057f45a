/*
 * Static helpers that fetch bytes or an image over HTTP GET and POST a body. fetchBytes and
 * fetchImage register their connection and stream in static fields, so cancelRequest can set the
 * cancelled flag and close them. Those fields are shared by every fetch, so only the latest fetch
 * is tracked. A single static timer is re-armed around each phase of a fetch. fetchBytes opens the
 * connection and sets User-Agent, then readResponse reads the status and body, following a 302 by
 * calling fetchBytes again. post keeps none of this state: it uses a private timer and collects
 * any error to throw after cleanup.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.zip.GZIPInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public abstract class HttpFetcher
{
	/**
	 * Latest connection and stream registered by a fetch, for cancelRequest to close; only
	 * cancelRequest sets them back to null.
	 */
	private static HttpConnection currentConnection;
	private static InputStream currentStream;
	private static Timer timeoutTimer;
	private static FetchTimeoutTask timeoutTask;
	/**
	 * Reset to false at the start of each fetchBytes or fetchImage call and set by cancelRequest.
	 * It is checked after Connector.open and after the body stream opens; if it is set, the fetch
	 * closes what it opened and returns null.
	 */
	private static boolean cancelled;

	/**
	 * Any earlier timer is cancelled first, so at most one static timeout is pending. A fresh
	 * FetchTimeoutTask is scheduled 60000 ms out.
	 */
	private static void armTimeout()
	{
		cancelTimeout();
		timeoutTimer = new Timer();
		timeoutTask = new FetchTimeoutTask();
		timeoutTimer.schedule(timeoutTask, 60000L);
	}

	/**
	 * Stops the shared timer and its task and ignores any failure; the fields stay set, so a
	 * repeat call just cancels them again.
	 */
	private static void cancelTimeout()
	{
		if (timeoutTimer != null)
		{
			try
			{
				timeoutTimer.cancel();
			}
			catch (Exception e)
			{
			}
		}
		if (timeoutTask != null)
		{
			try
			{
				timeoutTask.cancel();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Drops the pending timeout and closes and clears the registered stream and connection,
	 * ignoring close failures. A fetch that is between steps sees the flag at its next check.
	 */
	public static final void cancelRequest()
	{
		cancelled = true;
		cancelTimeout();
		if (currentStream != null)
		{
			try {
				currentStream.close();
			}
			catch (Exception e)
			{
			}
			currentStream = null;
		}
		if (currentConnection != null)
		{
			try
			{
				currentConnection.close();
			}
			catch (Exception e)
			{
			}
			currentConnection = null;
		}
		System.gc();
	}

	/**
	 * Returns null if cancelRequest ran while the connection opened; otherwise registers the
	 * connection and arms the timeout, then hands it to readResponse, which does all further
	 * reading and closing.
	 */
	public static final byte[] fetchBytes(String url)
		throws Exception
	{
		cancelled = false;
		HttpConnection connection = (HttpConnection)Connector.open(url);
		if (cancelled)
		{
			try
			{
				connection.close();
			}
			catch (Exception e)
			{
			}
			return null;
		}

		currentConnection = connection;
		armTimeout();
		// Only the part of the platform name before the first '/' is sent
		String platform = System.getProperty("microedition.platform");
		if (platform != null)
		{
			int slash = platform.indexOf('/');
			// Only a slash after the first character cuts: "abc/1.0" becomes "abc", while "/abc"
			// stays whole.
			if (slash > 0)
			{
				platform = platform.substring(0, slash);
			}
		}
		else
		{
			platform = "unknown";
		}
		// With platform "abc" the header is "DemoClientVer;abc".
		connection.setRequestProperty("User-Agent", (new StringBuffer()).append("DemoClientVer;").append(platform).toString());
		return readResponse(connection);
	}

	/**
	 * Decodes the response body as an image; a 302 repeats the fetch at its Location, or at
	 * Content-Location when Location is absent or empty.
	 */
	public static final Image fetchImage(String url)
		throws Exception
	{
		cancelled = false;
		try {
		HttpConnection connection = (HttpConnection)Connector.open(url);
		if (cancelled)
		{
			try
			{
				connection.close();
			}
			catch (Exception e)
			{
			}
			return null;
		}
		currentConnection = connection;
		armTimeout();
		int responseCode = connection.getResponseCode();
		if (responseCode == HttpConnection.HTTP_MOVED_TEMP)
		{
			String location = connection.getHeaderField("Location");
			if (location == null || location.length() == 0)
			{
				location = connection.getHeaderField("Content-Location");
			}
			try
			{
				connection.close();
			}
			catch (Exception ex)
			{
			}
			cancelTimeout();
			return fetchImage(location);
		}
		if (responseCode != HttpConnection.HTTP_OK)
		{
			cancelTimeout();
			try
			{
				connection.close();
			}
			catch (Exception ex)
			{
			}
			// A 404, for example, throws "HttpExc:404".
			throw new Exception((new StringBuffer()).append("HttpExc:").append(responseCode).toString());
		}
		InputStream stream = connection.openInputStream();
		currentStream = stream;
		Image image = Image.createImage(stream);
		cancelTimeout();
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (Exception ex)
			{
			}
		}
		if (connection != null)
		{
			try
			{
				connection.close();
			}
			catch (Exception ex)
			{
			}
		}
		return image;
		} catch (Exception e)
		{
			// Any failure, including the status exception above, clears the shared state and is
			// rethrown as a plain Exception carrying only its message.
			cancelRequest();
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * On 200 returns the body and closes stream and connection; on 302 closes and recurses through
	 * fetchBytes with the Location header; any other code closes and throws "HttpExc:<code>".
	 */
	private static byte[] readResponse(HttpConnection hc)
		throws Exception
	{
		try {
		// A 300 ms pause precedes the status read; a failed sleep is ignored.
		Thread.sleep(300L);
		}
		catch (Exception e) { }
		int responseCode = hc.getResponseCode();

		// Re-arming restarts the 60000 ms from the moment the status arrived.
		cancelTimeout();
		armTimeout();

		if (responseCode == HttpConnection.HTTP_MOVED_TEMP)
		{
			String location = hc.getHeaderField("Location");
			cancelTimeout();
			try
			{
			hc.close();
			}
			catch (Exception ex)
			{
			}

			return fetchBytes(location);
		}
		if (responseCode == HttpConnection.HTTP_OK)
		{
			boolean gzipped = false;
			try
			{
				String contentType;
				if ((contentType = hc.getHeaderField("Content-Type")) != null)
				{
					// Only an exact "text/gzip" type counts; the declared length is then ignored
					// and the body is read byte by byte to end of stream.
					gzipped = contentType.compareTo("text/gzip") == 0;
				}
			}
			catch (Exception e)
			{
			}
			int length;
			try
			{
				length = (int)hc.getLength();
			}
			catch (Exception e)
			{
				// A failing getLength is treated as unknown, the same -1 HttpConnection reports
				// when no length is sent.
				length = -1;
			}
			InputStream inputstream = hc.openInputStream();

			if (cancelled)
			{
				try
				{
					inputstream.close();
				}
				catch (Exception e) { }

				try
				{
					hc.close();
				}
				catch (Exception e) { }
				return null;
			}
			currentStream = inputstream;
			byte[] data;
			// A known length sizes the array up front; a length of 0 yields an empty array with no
			// read.
			if (length != -1 && !gzipped)
			{
				data = new byte[length];
				int remaining = length;
				int offset = 0;
				int read = 0;
				cancelTimeout();

				// Each read gets its own timeout
				while (offset < length && read != -1)
				{
					armTimeout();
					read = inputstream.read(data, offset, remaining);
					cancelTimeout();
					// A body shorter than its length is an error, not data.
					if (read == -1)
					{
						cancelRequest();
						throw new IOException("HttpExc:EOF");
					}
					// With length 1000 and a first read of 600, offset becomes 600 and the next
					// read asks for the remaining 400.
					offset += read;
					remaining -= read;
				}

			}
			else
			{
				int value;
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();

				while ((value = inputstream.read()) != -1)
				{
					buffer.write(value);
				}
				data = buffer.toByteArray();
				buffer.reset();
				buffer.close();
			}
			cancelTimeout();
			if (inputstream != null)
			{
				try
				{
					inputstream.close();
				}
				catch (Exception e)
				{
				}
			}
			if (hc != null)
			{
				try
				{
					hc.close();
				}
				catch (Exception e)
				{
				}
			}
			return data;
		}
		cancelTimeout();

		try
		{
			hc.close();
		}
		catch (Exception ex)
		{
		}
		throw new Exception((new StringBuffer()).append("HttpExc:").append(responseCode).toString());
	}

	/**
	 * Returns the response body. Errors are gathered in a local exception, thrown only after the
	 * finally block closes everything and the private timer is cancelled. The FetchTimeoutTask
	 * here is built with this connection, and the static state is never touched.
	 */
	public static byte[] post(String url, String headers[][], byte data[], Flag cancelFlag)
		throws Exception
	{
		byte[] result = null;
		HttpConnection hc = null;
		OutputStream outputstream = null;
		InputStream inputstream = null;
		ByteArrayOutputStream buffer = null;

		Exception exception = null;
		Timer timer = new Timer();

		try
		{
			hc = (HttpConnection)Connector.open(url);
			hc.setRequestMethod(HttpConnection.POST);
			timer.schedule(new FetchTimeoutTask(hc), 60000L);
			buffer = new ByteArrayOutputStream();
			if (headers != null)
			{
				for (int i = 0; i < headers.length; i++)
				{
					// Rows that are null or have a null name or value are skipped.
					if (headers[i] != null && headers[i][0] != null && headers[i][1] != null)
					{
						hc.setRequestProperty(headers[i][0], headers[i][1]);
					}
				}
			}
			hc.setRequestProperty("Accept-Encoding", "gzip");
			// The decimal byte count, e.g. "5" for a 5-byte body.
			hc.setRequestProperty("Content-Length", (new StringBuffer()).append("").append(data.length).toString());

			outputstream = hc.openOutputStream();
			outputstream.write(data);

			int responseCode = hc.getResponseCode();
			String encoding = hc.getHeaderField("Content-Encoding");
			inputstream = hc.openInputStream();
			// Only an exact "gzip" Content-Encoding wraps the stream for decompression.
			if (encoding != null && encoding.compareTo("gzip") == 0)
			{
				inputstream = new GZIPInputStream(inputstream);
			}

			// Bodies of both 200 and 500 are read in 1024-byte chunks and checked for a JSON error
			// object.
			if (responseCode == HttpConnection.HTTP_OK || responseCode == HttpConnection.HTTP_INTERNAL_ERROR)
			{
				byte chunk[] = new byte[1024];
				int read = 0;
				while (read != -1)
				{
					if ((read = inputstream.read(chunk)) != -1)
					{
						buffer.write(chunk, 0, read);
					}
				}
				result = buffer.toByteArray();
				try
				{
					JSONObject body = new JSONObject(new String(result));

					if (body.has("error"))
					{
						JSONObject error = body.getObject("error");

						// Verification and session reissue answers are left to the caller
						if (error != null)
						{
							// A missing code, or any code other than the two checked ones
							// (compared in lower case), turns the error message into the
							// exception.
							if (error.getString("code") == null || (error.getString("code").toLowerCase().compareTo("client.humanverificationrequired") != 0) && error.getString("code").toLowerCase().compareTo("client.clientredirect.sessionidreissue") != 0)
							{

								exception = new Exception(error.getString("message"));
							}
						}
					} else if (cancelFlag.isFlag())
					{
						exception = new Exception("User cancelled");
					} else if (result == null || responseCode == HttpConnection.HTTP_INTERNAL_ERROR)
					{
						// A 500 without an error key fails with the status message; a 200 without
						// one returns the body.
						exception = new Exception(hc.getResponseMessage());
					}
				}
				catch (Exception parseError)
				{
					// An unparsable 200 body is returned as raw bytes unless the cancel flag is set.
					if (cancelFlag.isFlag())
					{
						exception = new Exception("User cancelled");
					}
					else if (result == null || responseCode == HttpConnection.HTTP_INTERNAL_ERROR)
					{
						exception = new Exception(hc.getResponseMessage());
					}
				}

			}
			else if (responseCode >= 300 && responseCode < 400)
			{
				// Repeat the request at the new location
				timer.cancel();
				// The finally block still runs on this return and closes this connection; the
				// recursive call arms its own timer.
				return post(hc.getHeaderField("location"), headers, data, cancelFlag);
			}
			else if (responseCode == HttpConnection.HTTP_UNAUTHORIZED)
			{
				byte chunk[] = new byte[1024];
				try
				{

					int read;
					// Reading stops when the cancel flag is set or a read returns 0 or -1; the
					// body text becomes the exception message.
					while (!cancelFlag.isFlag() && ((read = inputstream.read(chunk, 0, 1024)) > 0))
					{
						buffer.write(chunk, 0, read);
					}

					String body = new String(buffer.toByteArray());
					exception = new Exception(body);

				}
				catch (Exception readError)
				{
					if (readError.getMessage() == null)
					{
						exception = new Exception("\"token_expired\"");
					} else
					{
						// A rethrown error lands in the catch blocks below, where an IOException
						// becomes the localized connection error.
						throw readError;
					}
				}

			} else
			{
				exception = new Exception(hc.getResponseMessage());
			}

		}
		catch (IOException ioexception)
		{
			// Any IOException, including one from reading or from building the GZIPInputStream, is
			// replaced by the localized connection error text.
			exception = new Exception(Localization.getText("error_in_connection"));
		}
		catch (Exception otherError)
		{
			exception = otherError;
		} finally
		{
			if (inputstream != null) {
				inputstream.close();
			}
			if (outputstream != null) {
				outputstream.close();
			}
			if (hc != null) {
				hc.close();
			}
			if (buffer != null) {
				buffer.close();
			}
		}


		timer.cancel();
		if (exception != null) {
			throw exception;
		}

		return result;
	}

}
