/*
 * Keeps the login state in static fields and saves it to the record store "_data2". login reuses a
 * saved session for the same ID unless forced. Otherwise it gets a token over HTTPS in two
 * requests (pwtoken_get, then pwtoken_login), which yield a crumb and a cookie. When useHttps is
 * off, it instead uses a login server, a challenge and two MD5 digests. refreshAuth reloads the
 * state and repeats the token login. All requests go through httpRequest, and failures surface as
 * unchecked throwables through sneakyThrow.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class YahooAuth {

	private static final String yahooAppID = "YOUR_CONSUMER_KEY";
	private static final String yahooSecretKey = "YOUR_CONSUMER_SECRET";

	private static String authToken = "";
	private static String yValue = "";
	private static String tValue = "";
	private static String loginId = null;
	private static String password = null;
	/**
	 * Set from every response code that httpRequest receives; it stays -1 until the first
	 * response.
	 */
	public static int lastStatus = -1;
	/**
	 * Set by login: false when a saved session was reused, true when a new login was attempted.
	 */
	public static boolean freshLogin = false;
	/**
	 * Chooses which login flow login and refreshAuth take; loadSession restores it from the first
	 * stored byte.
	 */
	public static boolean useHttps = true;
	
	private static String token = "";
	private static String secret = "";
	private static String crumb = "";
	/**
	 * Built as "Y; T;" from the two cookie values in a login response.
	 */
	public static String cookie = "";
	
	private static String loginServer = "";
	
	/**
	 * Reads the fields in exactly the order saveSession writes them. If the store is absent,
	 * nothing changes. A failed read leaves the remaining fields as they were. The password slot
	 * holds the literal "**" that saveSession writes.
	 */
	private static void loadSession() {
		if (RecordStoreQueue.exists("_data2")) {
			RecordStoreQueue store = null;
			try {
				store = RecordStoreQueue.open("_data2", false);
				ImageDataInputStream in = store.nextRecord();
				useHttps = in.readByte() == 1;
				loginId = in.readUTF();
				password = in.readUTF();
				crumb = in.readUTF();
				cookie = in.readUTF();
				token = in.readUTF();
				secret = in.readUTF();
				loginServer = in.readUTF();
				authToken = in.readUTF();
				tValue = in.readUTF();
				yValue = in.readUTF();
				in.close();
			} catch (Exception e) {
			} finally {
				try {
					// store is null if open failed; the resulting exception is swallowed along
					// with any close error.
					store.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static void saveSession() {
		// The old store is deleted first, so the store holds only this one record.
		RecordStoreQueue.deleteStore("_data2");
		RecordStoreQueue store = null;
		try {
			store = RecordStoreQueue.open("_data2", true);
			RecordDataOutputStream out = store.newWriter();
			out.writeByte(useHttps ? 1: 0);
			out.writeUTF(loginId);
			// The real password is not written; loadSession will read this placeholder back.
			out.writeUTF("**");
			out.writeUTF(crumb);
			out.writeUTF(cookie);
			out.writeUTF(token);
			out.writeUTF(secret);
			out.writeUTF(loginServer);
			out.writeUTF(authToken);
			out.writeUTF(tValue);
			out.writeUTF(yValue);
			out.close();
		} catch (Exception e) {
		} finally {
			try {
				store.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Deletes both stores and resets the strings to empty, not null. token, secret and loginServer
	 * are left alone; login clears token and secret itself.
	 */
	public final static void clearSession() {
		RecordStoreQueue.deleteStore("_data");
		RecordStoreQueue.deleteStore("_data2");
		tValue = "";
		yValue = "";
		authToken = "";
		password = "";
		loginId = "";
		crumb = "";
		cookie = "";            
	}
	
	public final static void refreshAuth() {
		try {
			loadSession();
			// The HTTP branch needs a known login server and a saved authToken. The HTTPS branch
			// below needs a non-empty crumb and cookie, and it reuses the saved token.
			if (!useHttps && loginId != null && password != null && loginServer != null && authToken != null && loginServer.length() > 0 && authToken.length() > 0) {

				StringBuffer authUrl = new StringBuffer();
				authUrl.append("http://").append(loginServer).append("/config/pwtoken_login?src=ymsgr_j2me");
				authUrl.append("&token=").append(authToken);            

				try {
					String resp = null;
					// A null response means there was no body, so the method returns without
					// saving anything.
					if ((resp = httpRequest(authUrl.toString(), null, null)) == null) {
						return;
					}

					// Nulling these first means the cookie is rebuilt only if both lines appear in
					// this response.
					yValue = null;
					tValue = null;

					String[] lines = split(resp, "\n");
					for(int i=0; i < lines.length; i++){
						// Matching ignores case. A y= or t= line is kept whole and trimmed; a
						// crumb= line keeps only the text after its six-character prefix.
						if(lines[i].toLowerCase().indexOf("y=") == 0)
							yValue = lines[i].trim();
						else if(lines[i].toLowerCase().indexOf("t=") == 0)
							tValue = lines[i].trim();
						else if (lines[i].toLowerCase().indexOf("crumb=") == 0)
							crumb = lines[i].substring(6).trim();
					}

					if (authToken != null && tValue != null && yValue != null) {
						// For example, yValue "Y=a" and tValue "T=b" give the cookie "Y=a; T=b;".
						cookie = yValue + "; " + tValue + ";";
						saveSession();
					}
				} catch (Exception e) {
				}

				// Saved whether or not the cookie was rebuilt.
				saveSession();
			
			} else if (useHttps && loginId != null && password != null && crumb != null && cookie != null && crumb.length() > 0 && cookie.length() > 0) {
			
				String url = "https://mobile.login.yahoo.com/config/pwtoken_login?src=ymsgr&token="+token;

				String resp = null;
				resp = httpRequest(url, null, null);
				// The lines are split on CRLF. A first line of "0" means success. Line two gives
				// the crumb after its '='. Lines three and four give Y and T, each cut at its
				// first ';'. For example, "Y=a;x" becomes "Y=a".
				String[] lines = split(resp, "\r\n");
				if (lines[0].compareTo("0") == 0) {
					crumb = lines[1].substring(lines[1].indexOf('=') + 1);
					String Y = lines[2].substring(0, lines[2].indexOf(';'));
					String T = lines[3].substring(0, lines[3].indexOf(';'));
					cookie = Y + "; " + T + ";";
				}
				saveSession();

			} else {
				// Reached when the fields the selected mode needs are missing or empty; the catch
				// rethrows this unchecked.
				throw new Exception("No auth data found");
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public final static void login(String loginId, String password, boolean force) throws javax.microedition.pki.CertificateException {
		loadSession();
		// Reuse needs the same stored ID, no force, and non-empty token and secret for HTTPS, or
		// non-empty crumb and cookie for HTTP.
		if (YahooAuth.loginId != null && YahooAuth.loginId.compareTo(loginId) == 0 && !force &&
			((useHttps && token != null && secret != null && token.length() > 0 && secret.length() > 0)
			 ||
			 (!useHttps && crumb != null && cookie != null && crumb.length() > 0 && cookie.length() > 0)
			)
	        ) {
			freshLogin = false;
			return;
		} else {
			freshLogin = true;
			clearSession();
			YahooAuth.loginId = loginId;
			YahooAuth.password = password;
			crumb = "";
			cookie = "";
			token = "";
			secret = "";
		}

		try {
			if (!useHttps) {
				// Throwing here jumps into the catch block, which holds the plain-HTTP flow.
				throw new Exception("no need http support");
			}
			String url = "https://mobile.login.yahoo.com/config/pwtoken_get?src=ymsgr&login="+HttpClient.urlEncode(loginId)+"&passwd="+HttpClient.urlEncode(password);

			String resp = null;

			resp = httpRequest(url, null, null);

			String[] lines = split(resp, "\r\n");
			// Any status other than "0" is reported with its control characters made visible.
			if (lines[0].trim().compareTo("0") != 0) {
				throw new Exception("Cannot connect: "+escapeControlChars(resp));
			}

			// Lines two and three carry the token and the secret after fixed six- and
			// ten-character prefixes.
			token = lines[1].substring(6);
			secret = lines[2].substring(10);

			// log in with the token
			url = "https://mobile.login.yahoo.com/config/pwtoken_login?src=ymsgr&token="+token;

			resp = httpRequest(url, null, null);
			
			lines = split(resp, "\r\n");
			if (lines[0].compareTo("0") == 0) {
				crumb = lines[1].substring(lines[1].indexOf('=') + 1);
				String Y = lines[2].substring(0, lines[2].indexOf(';'));
				String T = lines[3].substring(0, lines[3].indexOf(';'));
				cookie = Y + "; " + T + ";";
			} else {
				throw new Exception("Error when connect: "+escapeControlChars(resp));
			}

			saveSession();

		} catch (Exception e) {
			// A failed HTTPS login is reported, never retried over plain HTTP.
			if (useHttps) {
				throw sneakyThrow(e);
			}
			String resp;

			// The login server is fetched only when none was loaded. Every failure in this branch
			// returns normally instead of throwing.
			if (loginServer == null || loginServer.length() == 0) {
			      try {
                            String url = "http://login.yahoo.com/ws/get_login_server";
                            resp = httpRequest(url, null, null);
                            loginServer = new String(resp).trim();
                            // Only a Yahoo host is trusted with the password hash.
                            if (!loginServer.endsWith(".yahoo.com")) {
                                loginServer = "";
                                return;
                            }
                        } catch (Exception e0) {
                            return;
                        }
                  }

              StringBuffer authUrl = new StringBuffer();
              try {
                    String challenge = "";
                    String url = "http://"+loginServer+"/ws/get_challenge";
                    resp = httpRequest(url, null, null);
                    challenge = resp.trim();
                    // If the first three characters are "0\r\n", they are dropped. A response
                    // shorter than three characters throws, and the catch then returns.
                    if (challenge.substring(0,3).equals("0\r\n")) {
                        challenge = challenge.substring(3);
                    }
                    
                    // password hash, then hash of password hash plus challenge
                    Digest d = new Digest();
                    d.update(YahooAuth.password);
                    // The plain password leaves the static field once it has been fed to the
                    // digest.
                    YahooAuth.password = "*";
                    String passwordMD5 = d.digest();
                    resp = passwordMD5 + challenge;

                    d = new Digest();
                    d.update(resp);
                    String data = d.digest();

                    resp = "sebelum get token|";

                    url = "http://"+loginServer+"/config/pwtoken_get?src=ymsgr_j2me&login="+SignInForm.percentEncode(loginId)
                            +"&passwd="+SignInForm.percentEncode(data)
                            +"&md5=1&challenge="+SignInForm.percentEncode(challenge);
                    resp = httpRequest(url, null, null);

                    resp += "setelah get token|";
                    // Any first character other than '0' ends the login quietly.
                    if (resp.charAt(0) != '0') {
                        return;
                    }

                    resp += "substring 3|";
                    resp = resp.substring(3);
                    resp += "substring \\n|";
                    // The token runs up to the first carriage return. The marker text appended to
                    // resp lands at its end, so it does not affect the token when the response
                    // contains a '\r'.
                    authToken = resp.substring(0, resp.indexOf("\r"));

                    authUrl.append("http://").append(loginServer).append("/config/pwtoken_login?src=ymsgr_j2me");
                    authUrl.append("&token=").append(authToken);

                } catch (Exception e1) {
                    return;
                }

                try {
                    if ((resp = httpRequest(authUrl.toString(), null, null)) == null) {
                        return;
                    }

                    String skinny = new String(resp);

                    // Nulling these first means the session is saved only if this response has
                    // both y= and t= lines.
                    yValue = null;
                    tValue = null;
                    String[] lines = split(skinny, "\n");
                    for(int i=0; i < lines.length; i++){
                        if(lines[i].toLowerCase().indexOf("y=") == 0)
                            yValue = lines[i].trim();
                        else if(lines[i].toLowerCase().indexOf("t=") == 0)
                            tValue = lines[i].trim();
                        else if (lines[i].toLowerCase().indexOf("crumb=") == 0)
                            crumb = lines[i].substring(6).trim();
                    }


                    if (authToken != null && tValue != null && yValue != null) {
                        cookie = yValue + "; " + tValue + ";";
                        saveSession();
                    }
                } catch (Exception e2) {
                    return;
                }
			
		}
		
	}

	/**
	 * The two exact bodies checked here map to the localized invalid-username text. Otherwise
	 * every character up to and including a space is replaced by its code in parentheses, so
	 * "1\r\n" becomes "1(13)(10)".
	 */
	public final static String escapeControlChars(String s) {
		StringBuffer resp = new StringBuffer();
		if (s.compareTo("1212") == 0 || s.compareTo("1235") == 0) {
			resp.append(Localization.getText("error_invalid_username"));
		} else {
	    	int len = s.length();
	    	char c;
	    	for (int i = 0; i < len; i++) {
	    		c = s.charAt(i);
	    		if (c <= ' ') {
	    			resp.append("(").append((int)c).append(')');
	    		} else {
	    			resp.append(c);
	    		}
	    	}
		}
		return resp.toString();
	}
        
        /**
         * Splits on every occurrence of the delimiter and keeps empty pieces. "a\r\nb" split on
         * "\r\n" gives ["a","b"]. A trailing delimiter adds a final empty string: "a\n" gives
         * ["a",""]. An empty input gives [""], and a null input throws.
         */
        public static final String[] split(String sData, String sDelimiter) {
                LinkedObjectList list = new LinkedObjectList();
                StringBuffer data = new StringBuffer(sData);
                int index = sData.indexOf(sDelimiter);
                while (data.length() > 0 && index != -1) {
                    list.add(data.toString().substring(0, index));
                    data.delete(0, index + sDelimiter.length());
                    index = data.toString().indexOf(sDelimiter);
                }
                list.add(data.toString());
                // The array is sized from the list's count, then filled from the head in insertion
                // order.
                String[] array = new String[list.size];
                ListNode cur = list.head;
                int count = 0;
                while (cur != null) {
                    array[count++] = (String)cur.value;
                    cur = cur.next;
                }
                return array;
        }        
        
        /**
         * Sends a GET, or a POST when postParams is given, with a form content type. It records
         * the status in lastStatus and reads the body in 10240-byte chunks, decoding them with the
         * platform's default encoding. The connection is closed in finally before any error is
         * rethrown.
         */
        private static final String httpRequest(String url, String postParams, Hashtable headers) {
            try {
                HttpConnection conn = null;
                Exception error = null;
                int code = -1;
                String data = null;
                try {
                    conn = (HttpConnection) Connector.open(url);
                    conn.setRequestMethod(postParams != null ? HttpConnection.POST : HttpConnection.GET);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    if (postParams != null) {
                        OutputStream out = conn.openOutputStream();
                        out.write(postParams.getBytes());
                    }
                    code = conn.getResponseCode();
                    lastStatus = code;
                    InputStream in = null;
                    try {
                        in = conn.openInputStream();
                    } catch (Exception e) {}
                    if (in != null) {
                        StringBuffer sbuf = new StringBuffer();
                        byte[] buf = new byte[10240];
                        int r = 0;
                        while ((r = in.read(buf, 0, buf.length)) != -1) {                       
                            sbuf.append(new String(buf, 0, r));
                        }
                        in.close();                 
                        data = sbuf.toString();
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    try {
                        conn.close();
                    } catch (Exception e) {}
                }
                if (error != null) {
                    throw error;
                }
                // A non-200 response with a body throws, for example "401 = text". A non-200
                // response with no body returns null.
                if (code != HttpConnection.HTTP_OK && data != null) {
                    throw new Exception(code+" = "+data);
                }
                return data;
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
        
        public static HttpClient buildOAuthRequest(String url, String method, RequestHeaders headers) {
            // The request is built from the stored consumer key and secret, authToken and yValue,
            // so login or refreshAuth must have filled these first.
            HttpClient request = new HttpClient(yahooAppID, yahooSecretKey, authToken, yValue, method, url, headers);
            // The nonce comes from a fresh Random on each call, and the timestamp is in whole
            // seconds.
            request.addParam("oauth_nonce", String.valueOf(Math.abs(new Random().nextInt())));
            request.addParam("oauth_timestamp", String.valueOf((int)(System.currentTimeMillis() / 1000)));
            request.addParam("oauth_consumer_key", yahooAppID);
            request.addParam("oauth_signature_method", "HMAC-SHA1");
            request.addParam("oauth_version", "1.0");
            request.addParam("oauth_token", authToken);
            return request;
        }        

        /* Rethrows any throwable without declaring it. */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The unchecked cast lets the original throwable propagate unchanged. The
            // RuntimeException return type only allows callers to write "throw sneakyThrow(t)",
            // because this method never returns.
            throw (T) thrown;
        }
}
