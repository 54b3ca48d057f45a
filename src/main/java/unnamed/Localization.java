/*
 * Loads a key/value text bundle for the device locale and formats its entries with numbered
 * placeholders. format loads the bundle lazily on first use, looks the key up in the shared static
 * table, and replaces each outer {n} with params[n]. Loading picks the most specific resource it
 * can find, then parses it line by line in a properties-like syntax with comments, continuations
 * and escapes. A missing key, bundle or argument shows up as ???.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class Localization {
    /**
     * Null until loadBundle finds a resource. Once it is set, format never tries to load again,
     * even if parsing failed partway and left the table partly filled.
     */
    private static Hashtable messages;

    public static boolean loadBundle(String locale)  
    {
		InputStream stream = null;
	    final String resourceName = "/text/text.properties";
		final Class cls = Runtime.getRuntime().getClass();
        try {
                // Tries the full locale first, then only its first two letters, then the default
                // bundle; en-US tries text_en_US.properties, then text_en.properties, then
                // text.properties under /text, while a locale of one character goes straight to
                // the default.
                if ( locale != null && locale.length() > 1 ) 
                {
                    final int i = resourceName.lastIndexOf('.');
                    final String prefix = resourceName.substring( 0, i );
                    final String suffix = resourceName.substring( i );
                    final String localeSuffix = locale.replace('-','_');
                    stream = cls.getResourceAsStream(prefix + "_" + localeSuffix + suffix);
                    if ( null == stream ) 
                    {
                        stream = cls.getResourceAsStream(prefix + "_" + localeSuffix.substring(0,2) + suffix);
                    }
                }
                if ( null == stream ) 
                {
                    stream = cls.getResourceAsStream(resourceName);
                }

				if (stream == null) {
					formatArgument("Error when initializing localization support, reason: {0}", new Object[] { "No messages found" });
					return false;
				}

				messages = new Hashtable();
				loadProperties(stream);
				stream.close();

        } catch (Exception exception) {
			formatArgument("Error when initializing localization support, reason: {0}", new Object[] { exception.getMessage()});
			return false;
		}
        
		return true;
	}

    /**
     * Reads the table directly and does not trigger loading, so a bundle must already be loaded
     * before this is called.
     */
    public final static boolean hasKey(String key) {
        return messages.containsKey(key);
    }

    public final static String getText(String key) {
        return format(key, null);
    }

    public final static String format(String message, Object[] params) {

        if (messages == null) {
			if (!loadBundle(System.getProperty("microedition.locale"))) {
				return "???";
			}
		}

        StringBuffer result = new StringBuffer();

        // The key is replaced by its text here; a key absent from the bundle yields ??? rather
        // than the key itself.
        message = (String) messages.get(message);
		if (message == null) {
			return "???";
		}
        
        // depth counts open braces, mark1 is where the outermost brace opened, and mark0 is where
        // the next run of literal text starts. Only the outermost pair is formatted, so {{0}}
        // passes {0} as the argument text, which does not parse and gives ???. For example, Hi
        // {0}! with params {"x"} appends Hi , then x, then !.
        int depth = 0;
        int mark1 = -1;
        int mark0 = 0;
        final int len = message.length();

        // process expressions and format arguments
		for (int i = 0; i < len; ++i) {
            if (message.charAt(i) == '{') {
                if (++depth == 1) {
                    mark1 = i;
                    result.append(message.substring(mark0, i));
                    mark0 = i;
                }
            }

            if (message.charAt(i) == '}') {
                if (depth == 1) {
                    result.append(formatArgument(message.substring(mark1 + 1, i), params));
                    mark1 = -1;
                    mark0 = i + 1;
                }
                --depth;
            }
        }
        
        if (depth > 0) {
            // An unclosed brace turns everything after it into the argument, so a {0 still yields
            // a followed by params[0].
            result.append(formatArgument(message.substring(mark1 + 1), params));    // Compensate for dangling brackets
        } else {
            result.append(message.substring(mark0));
        }
        
        return result.toString();
    }

    /**
     * Parses one logical entry per pass. It skips leading whitespace, drops blank lines and # or !
     * comments, and joins backslash continuations. It then splits at the first unescaped =, : or
     * whitespace, unescapes both halves and stores them, with a later duplicate key overwriting an
     * earlier one.
     */
    private static synchronized void loadProperties(InputStream inStream) throws IOException {
		String line;
		InputStreamReader in = new InputStreamReader(inStream);

		while ((line = readLine(in)) != null) {
			if (line.length() > 0) {

				// Find start of key
				int len = line.length();
				int keyStart;
				for (keyStart = 0; keyStart < len; keyStart++) {
					if (" \t\r\n\f".indexOf(line.charAt(keyStart)) == -1) {
						break;
					}
				}

				// Blank lines are ignored
				if (keyStart == len) {
					continue;
				}

				// Continue lines that end in slashes if they are not comments
				char firstChar = line.charAt(keyStart);
				if ((firstChar == '#') || (firstChar == '!')) {
					continue;
				} else {
					while (isContinued(line)) {
						String nextLine = readLine(in);

						if (nextLine == null) {
							nextLine = "";
						}
						// Drops the trailing continuation backslash and appends the next line
						// without its leading whitespace; at end of input the backslash is simply
						// removed.
						String loppedLine = line.substring(0, len - 1);
						// Advance beyond whitespace on new line
						int startIndex;
						for (startIndex = 0; startIndex < nextLine.length(); startIndex++) {
							if (" \t\r\n\f".indexOf(nextLine.charAt(startIndex)) == -1) {
								break;
							}
						}
						nextLine = nextLine.substring(startIndex, nextLine.length());
						line = new String(loppedLine + nextLine);
						len = line.length();
					}

					// Find separation between key and value
					int separatorIndex;
					for (separatorIndex = keyStart; separatorIndex < len; separatorIndex++) {
						char currentChar = line.charAt(separatorIndex);

						// A backslash skips the following character, so an escaped separator stays
						// in the key: a\=b=c gives key a=b and value c.
						if (currentChar == '\\') {
							separatorIndex++;
						} else if ("=: \t\r\n\f".indexOf(currentChar) != -1) {
							break;
						}
					}

					// Skip over whitespace after key if any
					int valueIndex;
					for (valueIndex = separatorIndex; valueIndex < len; valueIndex++) {
						if (" \t\r\n\f".indexOf(line.charAt(valueIndex)) == -1) {
							break;
						}
					}

					// Skip over one non whitespace key value separators if any
					if (valueIndex < len) {
						if ("=:".indexOf(line.charAt(valueIndex)) != -1) {
							valueIndex++;
						}
					}

					// Skip over whitespace after key value separators if any
					while (valueIndex < len) {
						if (" \t\r\n\f".indexOf(line.charAt(valueIndex)) == -1) {
							break;
						}
						valueIndex++;
					}

					// Store the key and value
					final String key = line.substring(keyStart, separatorIndex);
					final String value = (separatorIndex < len) ? line.substring(valueIndex, len) : "";

					final String unescapedKey = unescape(key);
					final String unescapedValue = unescape(value);
					messages.put(unescapedKey, unescapedValue);
				}
			}
		}
	}

	/**
	 * Returns the text up to the next \r or \n, so a \r\n pair produces an extra empty line, which
	 * the caller skips. It returns null only at end of input when nothing was read.
	 */
	private static String readLine(InputStreamReader in) throws IOException {
		StringBuffer buf = new StringBuffer("");

		int ch;
		while ((ch = in.read()) != -1) {
			if (((char) ch == '\r') || ((char) ch == '\n')) {
				return buf.toString();
			}
			buf.append((char) ch);
		}

		if (buf.length() > 0) {
			return buf.toString();
		}
		return null;
	}

	/**
	 * Counts backslashes at the end of the line: one or three means continuation, two means an
	 * escaped literal backslash.
	 */
	private static boolean isContinued(String lastLine) {
		int counter = 0;
		int length = lastLine.length() - 1;

		// Computation is done from end of line to start
		while (length >= 0) {
			if (lastLine.charAt(length--) == '\\') {
				counter++;
			} else {
				break;
			}
		}

		// Odd number of escape sequences means continuation
		if (counter % 2 == 1) {
			return true;
		} else {
			return false;
		}
	}

	/*
	* Unescapes the given string.
	*
	* @param string The string to be unescaped.
	* @return The unescaped string
	* For an unknown escape sequence the "\" character is ignored,
	* for example: "abc\def" becomes "abcdef".
	* A malformed \\u escape yields "???".
	*
	*/
	private static String unescape(String string) {
		int len = string.length();

		StringBuffer buf = new StringBuffer(len);
		int i = 0;
		char escaped;

		while (i < len) {
			char c = string.charAt(i++);
			if (c == '\\') {
				escaped = string.charAt(i++);
				if (escaped == 'u') {
					int value = 0;
					int delta = 0;
					for (int k = 0; k < 4; k++) {
						switch (escaped = string.charAt(i++)) {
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
							delta = 0x00 + escaped - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							delta = 0x0a + escaped - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							delta = 0x0A + escaped - 'A';
							break;
						default:
							return "???";
						}
						value = (value << 4) + delta;
					}

					buf.append((char) value);
					continue;
				}
				// Only t, r, n and f map to control characters, so \\ becomes one backslash and \=
				// an equals sign.
				if (escaped == 't') {
					escaped = '\t';
				} else if (escaped == 'r') {
					escaped = '\r';
				} else if (escaped == 'n') {
					escaped = '\n';
				} else if (escaped == 'f') {
					escaped = '\f';
				}

				buf.append(escaped);
				continue;
			}
			buf.append(c);
		}

		return buf.toString();
	}

	private static String formatArgument(final String format, final Object[] argList) {
		try {
			// The placeholder text must be a decimal index into argList; non-numeric text, a null
			// list, an out-of-range index or a null entry all give ???.
			final int i = Integer.parseInt(format);
			if (argList == null || i < 0 || i >= argList.length || argList[i] == null) {
				return "???";
			}
			return argList[i].toString();
		} catch (final NumberFormatException exception) {
			return "???";
		}
	}
    
}
