/*
 * Checks that urlEncode writes é, €, space, '&' and tab as uppercase %XX of their UTF-8 bytes,
 * keeping letters and '-'.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpClientTest {

    @Test
    public void encodesOtherCharsAsTheirUtf8Bytes() {
        assertEquals("caf%C3%A9%20%26%20%E2%82%AC%09-x", HttpClient.urlEncode("caf\u00e9 & \u20ac\t-x"));
    }
}
