package unnamed;

import app.messenger.Midlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.zip.GZIPInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP client that builds requests from a base URL and query parameters,
 * sends them with the stored cookie and retries once on authentication errors.
 */
public final class HttpClient {
	
	private Timer timer = null;
	private ConnectionTimeoutTask timeoutTask = null;
	
	/**
	 * Cancels and drops the pending timeout, ignoring failures, so it is safe to call repeatedly
	 * or before any timer exists; both fields end up null.
	 */
	public final void cancelTimeout() {
		if (timeoutTask != null) {
			try {
				timeoutTask.cancel();
			} catch (Exception e) {
			}
		}
		timeoutTask = null;
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
			}
		}
		timer = null;
	}
	
	/**
	 * Once this is nonzero, no further 401 retry is made by this client, because the shown code
	 * only ever increments it.
	 */
	private int retryCount = 0;
	
	// Request method, query params and base URL of a request
	private String method;
	private RequestHeaders params;
	private String baseUrl;
	private RequestHeaders extraParams;
	
	private HttpConnection activeConnection;
	private InputStream activeInput = null;
	private OutputStream activeOutput = null;
	
	public HttpClient() {
	}
	
	/**
	 * An '@' in the base URL is written as %40 before any request is built. The extra parameter
	 * list always starts empty.
	 */
	public HttpClient(String appId, String secretKey,
			String authToken, String yValue, String method, String url, RequestHeaders params) {
		this.method = method;
		this.baseUrl = YahooConnection.replaceAll(url, "@", "%40");
		this.params = params;
		this.extraParams = new RequestHeaders();
	}
	
	/**
	 * Adds an additional parameter to the extra params list of key-value pairs.
	 * 
	 * @param key
	 *            - The key for the value
	 * @param value
	 *            - The value stored under the key
	 */
	public final void addParam(String key, String value) {
		extraParams.add(new SortableName(key, value));
	}
	
	/**
	 * Takes a string and makes an ASCII safe version of it.
	 */
	public static final String urlEncode(String s) {
		// if string is null.
		if (s == null) {
			return s;
		}
		// The capacity is three chars per input char, enough when every char becomes %XX, e.g. "a
		// b" becomes "a%20b".
		StringBuffer encoded = new StringBuffer(s.length() * 3);
		
		try {
			// iterate through each character.
			for (int counter = 0; counter < s.length(); counter++) {
				char ch = s.charAt(counter);
				switch (ch) {
					case '&':
						encoded.append("%26");
						break;
					
					// Only ASCII letters, digits and "_-." pass through unchanged. Every other
					// char, including space and '~', is percent-encoded.
					case '_':
					case '-':
					case '.':
					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
					case 'A':
					case 'B':
					case 'C':
					case 'D':
					case 'E':
					case 'F':
					case 'G':
					case 'H':
					case 'I':
					case 'J':
					case 'K':
					case 'L':
					case 'M':
					case 'N':
					case 'O':
					case 'P':
					case 'Q':
					case 'R':
					case 'S':
					case 'T':
					case 'U':
					case 'V':
					case 'W':
					case 'X':
					case 'Y':
					case 'Z':
					case 'a':
					case 'b':
					case 'c':
					case 'd':
					case 'e':
					case 'f':
					case 'g':
					case 'h':
					case 'i':
					case 'j':
					case 'k':
					case 'l':
					case 'm':
					case 'n':
					case 'o':
					case 'p':
					case 'q':
					case 'r':
					case 's':
					case 't':
					case 'u':
					case 'v':
					case 'w':
					case 'x':
					case 'y':
					case 'z':
						encoded.append(ch);
						break;
					
					default:
						// other chars are percent-encoded.
						appendPercentEncoded(encoded, ch);
						break;
				}
			}
			return encoded.toString();
		} catch (Exception exception) {
			return null;
		}
	}
	
	/**
	 * Appends one %XX for each UTF-8 byte of the char. Bytes up to 0xF get a leading zero, so a
	 * tab (0x09) becomes %09; 'é' gives %C3%A9 and '€' gives %E2%82%AC.
	 */
	private static void appendPercentEncoded(StringBuffer encoded, char ch) throws java.io.UnsupportedEncodingException {
		byte[] bytes = String.valueOf(ch).getBytes("UTF-8");
		for (int b = 0; b < bytes.length; b++) {
			int value = bytes[b] & 0xFF;
			encoded.append('%');
			if (value > 0xF)
				encoded.append(Integer.toHexString(value).toUpperCase());
			else {
				encoded.append("0" + Integer.toHexString(value).toUpperCase());
			}
		}
	}
	
	/**
	 * Same as urlEncode except that '-' is also encoded, as %2D. It is used for parameter values,
	 * while urlEncode is used for parameter names.
	 */
	private static String urlEncodeStrict(String s) {
		// if string is null.
		if (s == null) {
			return s;
		}
		StringBuffer encoded = new StringBuffer(s.length() * 3);
		
		try {
			// iterate through each character.
			for (int counter = 0; counter < s.length(); counter++) {
				char ch = s.charAt(counter);
				switch (ch) {
					case '&':
						encoded.append("%26");
						break;
					
					case '_':
					case '.':
					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
					case 'A':
					case 'B':
					case 'C':
					case 'D':
					case 'E':
					case 'F':
					case 'G':
					case 'H':
					case 'I':
					case 'J':
					case 'K':
					case 'L':
					case 'M':
					case 'N':
					case 'O':
					case 'P':
					case 'Q':
					case 'R':
					case 'S':
					case 'T':
					case 'U':
					case 'V':
					case 'W':
					case 'X':
					case 'Y':
					case 'Z':
					case 'a':
					case 'b':
					case 'c':
					case 'd':
					case 'e':
					case 'f':
					case 'g':
					case 'h':
					case 'i':
					case 'j':
					case 'k':
					case 'l':
					case 'm':
					case 'n':
					case 'o':
					case 'p':
					case 'q':
					case 'r':
					case 's':
					case 't':
					case 'u':
					case 'v':
					case 'w':
					case 'x':
					case 'y':
					case 'z':
						encoded.append(ch);
						break;
					
					default:
						// other chars are percent-encoded.
						appendPercentEncoded(encoded, ch);
						break;
				}
			}
			return encoded.toString();
		} catch (Exception exception) {
			return null;
		}
	}
	
	/**
	 * Sends the request - Appends the url string with any parameters. Executes
	 * the request and returns a response if succeeded, else processes the error
	 * message.
	 * 
	 * @param optionalParams
	 *            - Extra request headers
	 * @param postData
	 *            - Any POST data the request may contain
	 * @param cancelFlag
	 *            - a flag that can be used to stop the request
	 * @param actualResponseHeaders
	 *            - a reference to a list that will hold response header
	 *            key-value pairs
	 * @return the response body of the HTTP request
	 * @throws Exception
	 *             Thrown when an HTTP error occurs or the server returns an
	 *             error message.
	 */
	public final byte[] sendRequest(LinkedObjectList optionalParams, byte[] postData, Flag cancelFlag, LinkedObjectList actualResponseHeaders) {
		// This overload always arms the 60 second timeout.
		return sendRequest(optionalParams, postData, cancelFlag, actualResponseHeaders, false);
	}
	
	/**
	 * Sends the request - Appends the url string with any parameters. Executes
	 * the request and returns a response if succeeded, else processes the error
	 * message.
	 * 
	 * @param optionalParams
	 *            - Extra request headers
	 * @param postData
	 *            - Any POST data the request may contain
	 * @param Flag
	 *            - a flag that can be used to stop the request
	 * @param actualResponseHeaders
	 *            - a reference to a list that will hold response header
	 *            key-value pairs
	 * @return the response body of the HTTP request
	 * @throws Exception
	 *             Thrown when an HTTP error occurs or the server returns an
	 *             error message.
	 */
	public final byte[] sendRequest(LinkedObjectList optionalParams, byte[] postData, Flag Flag,
			LinkedObjectList actualResponseHeaders, boolean disableTimeout) {
		// The outer catch rethrows any Throwable through sneakyThrow, so callers get checked
		// exceptions without this method declaring them.
		try {
			StringBuffer httpURL;
			HttpConnection conn;
			OutputStream outputStream;
			InputStream inputStream;
			ByteArrayOutputStream baos;
			byte[] result = null;
			YahooException yer = null;
			
			Exception exception = null;
			int iResponseCode = -1;
			
			conn = null;
			outputStream = null;
			inputStream = null;
			baos = null;
			
			// Cleared first so closeStreams cannot close a connection left over from an earlier
			// request. It is set again once the new connection is open.
			activeConnection = null;
			
			try {
				httpURL = new StringBuffer(baseUrl);
				
				// LOOP THROUGH THE PARAMETERS AND APPEND THEM TO THE URL STRING.
				ListNode e = null;
				// Params become name=value pairs joined by '&', with '?' added only when at least
				// one exists. For example, name "a" and key "x-y" give base?a=x%2Dy.
				if (params != null) {
					e = params.head;
				}
				
				if (e != null) {
					httpURL.append('?');
				}
				while (e != null) {
					SortableName nvp = (SortableName) e.value;
					httpURL.append(urlEncode(nvp.name)).append('=');
					httpURL.append(urlEncodeStrict(nvp.key));
					e = e.next;
					if (e != null)
						httpURL.append('&');
				}
				
				// CONNECT TO THE URL RESOURCE.
				conn = (HttpConnection) Connector.open(httpURL.toString());
				
				// Any earlier timer is cancelled first so it cannot fire against this connection.
				// 60000 ms is one minute, counted from just after the connection opens.
				if (disableTimeout == false) {
					// cancel the request if it has not finished within a minute
					cancelTimeout();
					timer = new Timer();
					timeoutTask = new ConnectionTimeoutTask(this, conn);
					timer.schedule(timeoutTask, 60000L);
				}
				// Published so closeStreams can close this request while it is still running.
				activeConnection = conn;
				// SET THE REQUEST METHOD AND HEADERS.
				conn.setRequestMethod(method);
				
				baos = new ByteArrayOutputStream();
				
				e = null;
				if (optionalParams != null) {
					e = optionalParams.head;
				}
				
				// LOOP THROUGH THE HEADERS AND SET THEM ON THE CONNECTION.
				boolean cookieSet = false;
				// A caller-supplied "Cookie" header is appended to the stored cookie rather than
				// replacing it. Without one, the stored cookie is sent on its own.
				while (e != null) {
					SortableName nvp = (SortableName) e.value;
					e = e.next;
					
					if (nvp.name.compareTo("Cookie") == 0) {
						cookieSet = true;
						conn.setRequestProperty(nvp.name, YahooAuth.cookie + nvp.key);
					} else {
						conn.setRequestProperty(nvp.name, nvp.key);
					}
				}
				// Set after the caller headers, so a caller-supplied User-Agent is overwritten.
				conn.setRequestProperty("User-Agent", "YahooMobileMessenger/1.0 (J2ME Messenger; 1.0.0) (6693; HTC; Droid; Android OS/3.0)");
				if (!cookieSet) {
					conn.setRequestProperty("Cookie", YahooAuth.cookie);
				}
				// An empty body is treated like null, and no output stream is opened.
				if (postData != null && postData.length > 0) {
					outputStream = conn.openOutputStream();
					activeOutput = outputStream;
					// The timeout task is also given the open streams, not just the connection.
					if (timeoutTask != null) {
						timeoutTask.output = outputStream;
					}
					outputStream.write(postData);
				}
				
				try {
					// If the status cannot be read, it is recorded as 1500, which takes the error
					// branch below. The body is still read in that case.
					iResponseCode = conn.getResponseCode();
				} catch (Exception exc) {
					iResponseCode = 1500;
				}
				
				// OPEN THE INPUT STREAM AND READ THE RESULTS.
				activeInput = conn.openInputStream();
				inputStream = activeInput;
				if (timeoutTask != null) {
					timeoutTask.input = inputStream;
				}
				
				try {
					String encoding = conn.getHeaderField("Content-Encoding");
					// Only an exact "gzip" value switches to decompression. If reading the header
					// fails, the raw stream is used.
					if (encoding != null && encoding.compareTo("gzip") == 0) {
						inputStream = new GZIPInputStream(inputStream);
					}
				} catch (Exception e1) {
				}
				// SUCCESSFUL REQUEST
				if (iResponseCode >= 200 && iResponseCode < 300) {
					if (actualResponseHeaders != null) {
						try {
							// At most 50 headers are copied. Copying stops at the first index
							// where both key and value are null, and entries with only one of them
							// are skipped.
							for (int h = 0; h < 50; h++) {
								String key = conn.getHeaderFieldKey(h);
								String val = conn.getHeaderField(h);
								if (key == null && val == null)
									break;
								
								if (key != null && val != null)
									actualResponseHeaders.add(new SortableName(key, val));
							}
						} catch (Exception err) {
						}
					}
					byte[] temp = new byte[1024];
					int length = 0;
					
					// The body is read in 1 KB chunks, and the cancel flag is checked before each
					// read, so a cancel takes effect at the next chunk. The flag must not be null
					// on a 2xx response.
					while (Flag.flag == false && (length = inputStream.read(temp, 0, temp.length)) > 0) {
						baos.write(temp, 0, length);
					}
					result = baos.toByteArray();
					
					// A cancel is reported as an error even though part of the body was already
					// read.
					if (Flag.flag == true) {
						exception = new Exception("User cancelled");
					} else if (result == null) {
						exception = new Exception(conn.getResponseMessage() + "aaaa");
					}
				}
				// ERROR PROCESSING.
				else {
					// FILTER OUT SERVER RESPONSE
					StringBuffer respContents = new StringBuffer();
					
					int i;
					try {
						// Each byte becomes one char with no charset decoding. If a read fails,
						// the text read so far is kept.
						while ((i = inputStream.read()) != -1) {
							respContents.append((char) i);
						}
					} catch (Exception exc) {
					}
					try {
						if (Midlet.KIsLogging) {
							// The error body is kept only when logging is on, so it can appear in
							// the log text below.
							result = (respContents.toString()).getBytes();
						}
						
					} catch (Exception exc) {
					}
					try {
						// yer is only set when the error body parses; the retry check below
						// depends on it.
						exception = yer = new YahooException(iResponseCode, new JSONObject(respContents.toString()));
					} catch (Exception exc) {
						exception = new Exception(respContents.toString());
					}
				}
			} catch (Exception exc) {
				// Once the timeout has fired, any failure is reported as "Operation timeout"
				// instead of the underlying stream error.
				if (timeoutTask != null && timeoutTask.timedOut) {
					exception = new Exception("Operation timeout");
				} else {
					exception = exc;
				}
			} finally {
				// The timer is cancelled before the streams and connection are closed. A failure
				// while closing propagates through the outer catch.
				cancelTimeout();
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (conn != null) {
					conn.close();
				}
				if (baos != null) {
					baos.close();
					baos = null;
				}
			}
			if (exception != null) {
				if (Midlet.KIsLogging) {
					try {
						StringBuffer encoded = new StringBuffer();
						encoded.append("Problem: ").append(exception).append("\n");
						encoded.append("Post data:\n");
						if (postData != null && postData.length > 0) {
							encoded.append(new String(postData));
						} else {
							encoded.append("no data.\n");
						}
						encoded.append("Response code: ").append(iResponseCode).append('\n');
						encoded.append("\nServer Response:\n");
						if (result != null && result.length > 0) {
							encoded.append(new String(result));
						} else {
							encoded.append("no result from server.\n");
						}
					} catch (Exception e) {
					} catch (Error e) {
					}
				}
				try {
					// A single retry happens only when all of these hold: the status is 401, the
					// URL does not contain "get_token", no retry has been made yet, and a parsed
					// error with detail exists. Codes 28 and 4, or "Invalid Cookies Error",
					// refresh authentication; -1002 updates the crumb in params. The retry uses
					// the four-argument overload, so it always has the timeout. If the retry
					// throws an Exception, that is swallowed and the first error is thrown
					// instead.
					if (baseUrl.indexOf("get_token") == -1
							&& iResponseCode == HttpConnection.HTTP_UNAUTHORIZED && retryCount == 0 && yer != null
							&& yer.detail != null) {
						retryCount++;
						if (yer.errorCode == 28
								|| yer.errorCode == 4
								|| yer.detail.compareTo("Invalid Cookies Error") == 0) {
							YahooAuth.refreshAuth();
							return sendRequest(optionalParams, postData, Flag, actualResponseHeaders);
						} else if (yer.errorCode == -1002
								&& ChatScreen.instance != null) {
							ChatScreen.instance.session.updateCrumb(params);
							return sendRequest(optionalParams, postData, Flag, actualResponseHeaders);
							
						}
					}
				} catch (Exception e) {
					
				}
				
				throw exception;
			}
			
			return result;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * On a 2xx response this returns the still-open connection for the caller to read and close.
	 * No timer is armed and gzip is not unwrapped. The output stream is closed before returning.
	 */
	public final HttpConnection openConnection(LinkedObjectList optionalParams, byte[] postData,
			Flag Flag, LinkedObjectList actualResponseHeaders) {
		try {
			while (true) {
				StringBuffer httpURL;
				HttpConnection conn;
				OutputStream outputStream;
				InputStream inputStream = null;
				int iResponseCode = -1;
				conn = null;
				outputStream = null;
				httpURL = new StringBuffer(baseUrl);
				
				// LOOP THROUGH THE PARAMETERS AND APPEND THEM TO THE URL STRING.
				ListNode iterator = null;
				if (params != null) {
					iterator = params.head;
				}
				
				if (iterator != null) {
					httpURL.append('?');
				}
				while (iterator != null) {
					SortableName nvp = (SortableName) iterator.value;
					httpURL.append(urlEncode(nvp.name)).append('=');
					httpURL.append(urlEncodeStrict(nvp.key));
					iterator = iterator.next;
					if (iterator != null)
						httpURL.append('&');
				}
				
				// CONNECT TO THE URL RESOURCE.
				conn = (HttpConnection) Connector.open(httpURL.toString());
				// SET THE REQUEST METHOD AND HEADERS.
				conn.setRequestMethod(method);
				
				iterator = null;
				if (optionalParams != null) {
					iterator = optionalParams.head;
				}
				
				// LOOP THROUGH THE HEADERS AND SET THEM ON THE CONNECTION.
				boolean cookieSet = false;
				while (iterator != null) {
					SortableName nvp = (SortableName) iterator.value;
					iterator = iterator.next;
					
					if (nvp.name.compareTo("Cookie") == 0) {
						cookieSet = true;
						conn.setRequestProperty(nvp.name, YahooAuth.cookie + nvp.key);
					} else {
						conn.setRequestProperty(nvp.name, nvp.key);
					}
				}
				conn.setRequestProperty("User-Agent", "YahooMobileMessenger/1.0 (J2ME Messenger; 1.0.0) (6693; HTC; Droid; Android OS/3.0)");
				if (!cookieSet) {
					conn.setRequestProperty("Cookie", YahooAuth.cookie);
				}
				
				if (postData != null && postData.length > 0) {
					outputStream = conn.openOutputStream();
					if (timeoutTask != null) {
						timeoutTask.output = outputStream;
					}
					outputStream.write(postData);
				}
				
				// Unlike sendRequest, a failure reading the status is thrown rather than mapped to
				// 1500.
				iResponseCode = conn.getResponseCode();
				
				// SUCCESSFUL REQUEST
				if (iResponseCode >= 200 && iResponseCode < 300) {
					if (actualResponseHeaders != null) {
						for (int h = 0; h < 50; h++) {
							String key = conn.getHeaderFieldKey(h);
							String val = conn.getHeaderField(h);
							if (key == null && val == null)
								break;
							
							if (key != null && val != null)
								actualResponseHeaders.add(new SortableName(key, val));
						}
					}
					if (outputStream != null) {
						outputStream.close();
					}
					return conn;
				}
				// ERROR PROCESSING.
				else {
					
					// FILTER OUT SERVER RESPONSE
					StringBuffer respContents = new StringBuffer();
					
					YahooException yer;
					inputStream = conn.openInputStream();
					int i = 0;
					while ((i = inputStream.read()) != -1) {
						respContents.append((char) i);
					}
					
					yer = new YahooException(iResponseCode, new JSONObject(respContents.toString()));
					inputStream.close();
					if (outputStream != null) {
						outputStream.close();
					}
					if (conn != null) {
						conn.close();
					}
					
					// The auth retry follows the same rules as sendRequest, but "continue" repeats
					// the whole loop. The URL is rebuilt from params, so an updated crumb is sent.
					if (baseUrl.indexOf("get_token") == -1
							&& iResponseCode == HttpConnection.HTTP_UNAUTHORIZED && yer != null
							&& retryCount == 0) {
						retryCount++;
						if (yer.errorCode == 28
								|| yer.errorCode == 4
								|| "Invalid Cookies Error".equals(yer.detail)) {
							YahooAuth.refreshAuth();
							continue;
						} else if (yer.errorCode == -1002
								&& ChatScreen.instance != null) {
							ChatScreen.instance.session.updateCrumb(params);
							continue;
						}
					}
					// The connection and streams are already closed when the error is thrown.
					throw yer;
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Opens the connection and sets the method and headers, but sends nothing. The caller finishes
	 * the request, for example through readResponse. If setup fails, the connection is closed and
	 * the error is rethrown.
	 */
	public final HttpConnection createConnection(LinkedObjectList optionalHeaders) {
		StringBuffer httpURL;
		HttpConnection conn = null;
		
		try {
			httpURL = new StringBuffer(baseUrl);
			
			// LOOP THROUGH THE PARAMETERS AND APPEND THEM TO THE URL STRING.
			ListNode iterator = null;
			if (params != null) {
				iterator = params.head;
			}
			
			if (iterator != null) {
				httpURL.append('?');
			}
			while (iterator != null) {
				SortableName nvp = (SortableName) iterator.value;
				httpURL.append(urlEncode(nvp.name)).append('=');
				httpURL.append(urlEncodeStrict(nvp.key));
				iterator = iterator.next;
				if (iterator != null)
					httpURL.append('&');
			}
			
			// CONNECT TO THE URL RESOURCE.
			conn = (HttpConnection) Connector.open(httpURL.toString());
			
			// SET THE REQUEST METHOD AND HEADERS.
			conn.setRequestMethod(method);
			
			iterator = null;
			if (optionalHeaders != null) {
				iterator = optionalHeaders.head;
			}
			
			boolean cookieSet = false;
			while (iterator != null) {
				SortableName nvp = (SortableName) iterator.value;
				iterator = iterator.next;
				
				if (nvp.name.compareTo("Cookie") == 0) {
					cookieSet = true;
					conn.setRequestProperty(nvp.name, YahooAuth.cookie + nvp.key);
				} else {
					conn.setRequestProperty(nvp.name, nvp.key);
				}
			}
			conn.setRequestProperty("User-Agent", "YahooMobileMessenger/1.0 (J2ME Messenger; 1.0.0) (6693; HTC; Droid; Android OS/3.0)");
			if (!cookieSet) {
				conn.setRequestProperty("Cookie", YahooAuth.cookie);
			}
			
		} catch (Exception e) {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			throw sneakyThrow(e);
		}
		return conn;
	}
	
	/**
	 * Each close has its own guard, so one failure does not stop the others.
	 */
	public final void closeStreams() {
		try {
			if (activeConnection != null) {
				activeConnection.close();
				activeConnection = null;
			}
		} catch (Exception e) {
		}
		
		try {
			Midlet.iDisplay.getCurrent();
			activeInput.close();
			Midlet.iDisplay.getCurrent();
			if (activeInput != null) {
				activeInput.close();
				activeInput = null;
			}
		} catch (Exception e) {
		}
		try {
			if (activeOutput != null) {
				activeOutput.close();
				activeOutput = null;
			}
		} catch (Exception e) {
		}
		
		// This second attempt catches the case where the first close threw before the field was
		// cleared.
		try {
			if (activeConnection != null) {
				activeConnection.close();
				activeConnection = null;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Only status 200 counts as success here, where other methods accept any 2xx. Any other code
	 * throws the parsed server error. The connection is always closed and the timeout cancelled.
	 */
	public final byte[] readResponse(HttpConnection conn, LinkedObjectList actualResponseHeaders) {
		try {
			InputStream inputStream = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Exception exception = null;
			int iResponseCode = -1;
			try {
				iResponseCode = conn.getResponseCode();
				inputStream = conn.openInputStream();
				if (timeoutTask != null) {
					timeoutTask.input = inputStream;
				}
				
				try {
					String encoding = conn.getHeaderField("Content-Encoding");
					if (encoding != null && encoding.compareTo("gzip") == 0) {
						inputStream = new GZIPInputStream(inputStream);
					}
				} catch (Exception e) {
				}
				// SUCCESSFUL REQUEST
				if (iResponseCode == HttpConnection.HTTP_OK) {
					if (actualResponseHeaders != null) {
						try {
							for (int h = 0; h < 50; h++) {
								String key = conn.getHeaderFieldKey(h);
								String val = conn.getHeaderField(h);
								if (key == null && val == null)
									break;
								
								if (key != null && val != null)
									actualResponseHeaders.add(new SortableName(key, val));
							}
						} catch (Exception err) {
						}
					}
					
				} else {
					// FILTER OUT SERVER RESPONSE
					StringBuffer respContents = new StringBuffer();
					
					int i = 0;
					try {
						while ((i = inputStream.read()) != -1) {
							respContents.append((char) i);
						}
					} catch (Exception exc) {
					}
					
					try {
						exception = new YahooException(iResponseCode, new JSONObject(respContents.toString()));
					} catch (Exception exc) {
						exception = new Exception(respContents.toString());
					}
				}
			} catch (Exception exc) {
				if (timeoutTask != null && timeoutTask.timedOut) {
					exception = new Exception("Operation timeout");
				} else {
					exception = exc;
				}
			} finally {
				cancelTimeout();
				if (inputStream != null) {
					inputStream.close();
				}
				if (conn != null) {
					conn.close();
				}
				baos.close();
				baos = null;
			}
			
			if (exception != null)
				throw exception;
			
			return null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The RuntimeException return type lets callers write "throw sneakyThrow(t)". The method
		// itself never returns normally.
		throw (T) thrown;
	}
}
