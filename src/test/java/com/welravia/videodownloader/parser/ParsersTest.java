/*
 * Runs each page parser against a local TestServer and then checks RequestConfig parsing and
 * StringDecoder without the network. fetch stores a body at a path and enqueues the given parser
 * through RequestHelper. It blocks until a success or error callback fills the shared reference,
 * and the test passes only if that value is the parser itself. The headers field is state shared
 * across steps: the first test fills it from a parsed config so the server's recorded request
 * headers can be checked, and clears it later to switch fetch to the plain enqueue. The encoded
 * inputs for the decoder tests are built by interleave and hex.
 */
package com.welravia.videodownloader.parser;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.welravia.testing.MainLooper.waitFor;

import android.util.Base64;

import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.testing.TestServer;
import com.welravia.videodownloader.model.ChannelListParser;
import com.welravia.videodownloader.model.JsonPlaylistParser;
import com.welravia.videodownloader.model.PageUrlParser;
import com.welravia.videodownloader.model.TextResponse;
import com.welravia.videodownloader.network.CacheableResponse;
import com.welravia.videodownloader.network.RequestHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Each parser on a page served from 127.0.0.1 through RequestHelper's Volley queue, then the config and decoding rules. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Created in the constructor and closed after each test, so each test's recorded requests
     * start empty; requestHeaders.get(0) depends on that.
     */
    private final TestServer server;
    /**
     * Null selects RequestHelper.enqueue; any other value is handed to enqueueWithHeaders for
     * every later fetch until it is cleared again.
     */
    private HashMap<String, String> headers;

    public ParsersTest() throws Exception {
        server = new TestServer();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Both callbacks write into one reference, so the wait ends on success or on error. The
     * identity check then fails with the error object in its message when the error path fired.
     */
    private <T extends CacheableResponse> T fetch(String path, String body, T parser) throws Exception {
        server.put(path, body, "text/html");
        AtomicReference<Object> result = new AtomicReference<>();
        if (headers == null) {
            RequestHelper.enqueue(server.url(path), parser, result::set, result::set);
        } else {
            RequestHelper.enqueueWithHeaders(server.url(path), parser, result::set, result::set, headers);
        }
        // Without this wait the parser would be read before the queue delivered a response.
        waitFor(() -> result.get() != null);
        assertTrue("not parsed: " + result.get(), result.get() == parser);
        return parser;
    }

    @Test
    public void eachParserReadsItsServedPage() throws Exception {
        // The raw url is the page fetched just below, so the first recorded request carries these
        // headers. user-agent=60 yields the rv:60.0 string asserted later, while a config with no
        // user-agent (plain, below) gets the 53.0 one. bsstart, tknstart and tknrspstart are the
        // markers LinkTokenParser and TokenResponseParser search for.
        RequestConfig config = ParserUtils.parseRequest("httphost://$http-raw=" + server.url("/dir/page")
                + "$http-refferer=http://site.test/$http-user-agent=60$http-sphead-X-Test=yes"
                + "$http-bsstart=file:\"$http-tknstart=token:\"$http-bstoken=1$http-tknrspstart={\"token\":\"");
        headers = config.getHeaders();

        // Only quoted strings that hold the keyword and a scheme are kept, in page order; "end"
        // has neither and is dropped.
        M3u8Parser m3u8 = fetch("/dir/page", "<script>var a = \"http://cdn.test/live/index.m3u8\";\n"
                + "var b = 'http://cdn.test/alt.m3u8'; var c = \"end\";</script>", new M3u8Parser("m3u8"));
        assertEquals(asList("http://cdn.test/live/index.m3u8", "http://cdn.test/alt.m3u8"), m3u8.getUrls());
        assertFalse(m3u8.missingKeyword);
        // The header keys are looked up in the server's recorded capitalisation, User-agent and
        // X-test.
        Map<String, List<String>> sent = server.requestHeaders.get(0);
        assertEquals(asList("http://site.test/"), sent.get("Referer"));
        assertEquals(asList("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:60.0) Gecko/20100101 Firefox/60.0"), sent.get("User-agent"));
        assertEquals(asList("yes"), sent.get("X-test"));

        // A page without the keyword sets missingKeyword, leaves encoded false and yields an empty
        // list.
        M3u8Parser missing = fetch("/error", "<html>not found</html>", new M3u8Parser("m3u8"));
        assertTrue(missing.missingKeyword);
        assertFalse(missing.encoded);
        assertTrue(missing.getUrls().isEmpty());
        // A single-quoted url with no double quote after it, and a double-quoted one with no scheme and no single quote.
        assertEquals(asList("http://cdn.test/alt.m3u8"), fetch("/single", "var b = 'http://cdn.test/alt.m3u8';", new M3u8Parser("m3u8")).getUrls());
        assertTrue(fetch("/relative", "var a = \"/live/index.m3u8\";", new M3u8Parser("m3u8")).getUrls().isEmpty());

        // The raw expression after "file": is captured unevaluated. With a null template, a
        // default script passing that expression to window.HTMLOUT.processHTML is inserted just
        // before </body>.
        ScriptInjectParser script = fetch("/js", "<html><body><script>setup({\"file\": decode(\"aHR0cA==\")});</script></body></html>",
                new ScriptInjectParser(null, null, null, null, 0));
        assertEquals("decode(\"aHR0cA==\")", script.getValues().get(0));
        assertTrue(script.getHtml().endsWith("<script>window.HTMLOUT.processHTML(decode(\"aHR0cA==\"))</script></body></html>"));
        // A given template gets the captured expression in place of %%funcplacehold%%, so $("#v")
        // ends up inside play(...).
        script = fetch("/jq", "<html><body><script>setup({\"file\": $(\"#v\")});</script></body></html>",
                new ScriptInjectParser(null, null, null, "<script>play(%%funcplacehold%%)</script>", 0));
        assertTrue(script.getHtml().endsWith("<script>play($(\"#v\"))</script></body></html>"));

        // Both values are Base64 of plain strings built here. The parser decodes the value after
        // the file marker as the link, and resolves the value after the token marker against the
        // page's directory /dir/, giving /dir/auth/t.php?k=1.
        String link = Base64.encodeToString("http://cdn.test/v.m3u8".getBytes("UTF-8"), Base64.NO_WRAP);
        String tokenPath = Base64.encodeToString("auth/t.php?k=1".getBytes("UTF-8"), Base64.NO_WRAP);
        LinkTokenParser token = fetch("/dir/page", "var file: \"" + link + "\";\n var token: \"" + tokenPath + "\";",
                new LinkTokenParser(config));
        assertEquals("http://cdn.test/v.m3u8", token.link);
        assertEquals(server.url("/dir/auth/t.php?k=1"), token.token);

        // The text after the tknrspstart prefix {"token":" up to the next quote becomes the
        // result: abc123.
        TokenResponseParser tokenResponse = fetch("/dir/auth/t.php", "{\"token\":\"abc123\"}", new TokenResponseParser(config));
        assertEquals("abc123", tokenResponse.result);

        PageUrlParser page = fetch("/page", "var stream=\"hXoYst.test/live.m3u8\"; var t='x';",
                new PageUrlParser("1&3", "http://", "stream=\"", null, null));
        assertEquals("http://host.test/live.m3u8", page.getExtractedUrl());

        // The entry with an empty fmsUrl is skipped and the first non-empty one is taken.
        ChannelListParser channels = fetch("/channels", "{\"channelsList\":[{\"fmsUrl\":\"\"},{\"fmsUrl\":\"rtmp://media.test/live\"}]}",
                new ChannelListParser());
        assertEquals("rtmp://media.test/live", channels.channelUrl);

        headers = null;
        TextResponse text = fetch("/text", "http://site.test/embed", new TextResponse());
        assertEquals("http://site.test/embed", text.getValue());

        // This JSON is downloaded directly rather than through the queue. An entry without "u" is
        // dropped, and the url keeps only the part before the first comma.
        server.put("/sports.json", "{\"d\":[{\"m\":\"Server 1\",\"u\":\"http://a.test/1.m3u8,backup\"},{\"m\":\"no url\"}]}", "application/json");
        JsonPlaylistParser sports = JsonPlaylistParser.parseJson(new String(DownloadUtils.downloadBytes(server.url("/sports.json"))));
        assertEquals(1, sports.entries.size());
        assertEquals("Server 1", sports.entries.get(0).method);
        assertEquals("http://a.test/1.m3u8", sports.entries.get(0).url);
    }

    @Test
    public void requestConfigRules() {
        // The hidden link is stored hex-encoded in the KEY header, and raw=KEY makes
        // getValue("raw") return its decoded value.
        String hidden = hex(interleave("http://media.test/secret.m3u8"));
        // user-agent=0 leaves out the User-Agent header, and plhead-Referer=url puts the raw value
        // into the player bundle. Of the ad settings, only the ban delay is absent, so it reads
        // -1.
        RequestConfig config = ParserUtils.parseRequest("httphost://$http-mmshead-KEY=" + hidden + "$http-raw=KEY"
                + "$http-refferer=http://site.test/$http-user-agent=0$http-plhead-Referer=url"
                + "$http-adm-typ=3$http-adm-pos=2$http-adm-rwd-dly=7");
        assertEquals("http://media.test/secret.m3u8", config.getValue("raw"));
        assertFalse(config.getHeaders().containsKey("User-Agent"));
        assertEquals("http://media.test/secret.m3u8", config.getBundle().getString("Referer"));
        assertEquals(3, config.getAdType());
        assertEquals(2, config.getAdPosition());
        assertEquals(7, config.getRewardDelay());
        assertEquals(-1, config.getBanDelay());

        RequestConfig plain = ParserUtils.parseRequest("$http-raw=http://a.test/");
        assertEquals("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:53.0) Gecko/20100101 Firefox/53.0", plain.getHeaders().get("User-Agent"));
        assertNull(plain.getBundle());

        // splitRequest keeps the rtmp part, space included, under the literal key "$rtmp-raw=".
        RequestConfig rtmp = ParserUtils.splitRequest("httphost://$http-raw=http://a.test/$rtmp-raw=rtmp://b.test/live app=x");
        assertEquals("http://a.test/", rtmp.getValue("raw"));
        assertEquals("rtmp://b.test/live app=x", rtmp.getValue("$rtmp-raw="));
    }

    @Test
    public void stringDecoderDecodesEncodedLinks() {
        String link = "httphost://$http-raw=http://media.test/live/index.m3u8?token=1";
        StringBuilder shifted = new StringBuilder();
        for (char c : interleave(link).toCharArray()) {
            shifted.append((char) (c + 3));
        }
        assertEquals(link, StringDecoder.decodeShift(StringDecoder.stripPathSegments("mmshe://x/" + shifted)));
        assertEquals(link, StringDecoder.decodeHex(hex(interleave(link))));
    }

    /** The decoders put even-indexed characters at the end and odd-indexed ones at the front, in turn. */
    private static String interleave(String plain) {
        // Even slots take the second half from k forward and odd slots take the first half from
        // k-1 backward. Example: "abcd" (k=2) becomes "cbda", and "abc" (k=1) becomes "bac".
        int n = plain.length();
        int k = n / 2;
        char[] s = new char[n];
        for (int j = 0; 2 * j < n; j++) {
            s[2 * j] = plain.charAt(k + j);
        }
        for (int m = 0; 2 * m + 1 < n; m++) {
            s[2 * m + 1] = plain.charAt(k - 1 - m);
        }
        return new String(s);
    }

    /**
     * Two lowercase hex digits per char. That holds only for chars below 256, as in the ASCII
     * links used here.
     */
    private static String hex(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            b.append(String.format("%02x", (int) c));
        }
        return b.toString();
    }
}
