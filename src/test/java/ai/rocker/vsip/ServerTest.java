/*
 * Tests Server's static helpers directly and its synchronous post against BackendServer. The
 * helpers cover MD5 hex output, picking store_id and the bazaar/store query out of a URL, mapping
 * the default locale to a language code, and falling back to a default for an empty value. The
 * post test checks that syncPost delivers its reply as a ResponseToken event on EventBus.
 */
package ai.rocker.vsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ai.rocker.vsip.server.RequestToken;
import ai.rocker.vsip.server.ResponseToken;
import ai.rocker.vsip.server.Server;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Under Robolectric, to share the sandbox's backend stand-in with the screen tests.
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Test
    public void helperRules() {
        // MD5 keeps its leading zeros: 32 hex digits always.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Server.getMD5("a"));
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", Server.getMD5("363"));

        // store_id is read up to the next &, giving 42, and a URL without it gives an empty
        // string. The filter value keeps only the text from bazaar_id through the store value.
        assertEquals("42", Server.getStoreId("http://x/?bazaar_id=7&store_id=42&x=1"));
        assertEquals("", Server.getStoreId("http://x/?bazaar_id=7"));
        assertEquals("bazaar_id=7&store_id=42", Server.getQRCodeFilterValue("x?bazaar_id=7&store_id=42&y"));

        // The default locale is process-wide, so it is put back in finally even when an assertion
        // fails.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            // Simplified Chinese gives 1, US English gives 2, Korean gives 4, and traditional
            // Chinese gives an empty string.
            assertEquals("1", Server.getLanguage());
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("", Server.getLanguage());
            Locale.setDefault(Locale.US);
            assertEquals("2", Server.getLanguage());
            Locale.setDefault(Locale.KOREA);
            assertEquals("4", Server.getLanguage());
        } finally {
            Locale.setDefault(saved);
        }

        // An empty first argument gives the default.
        assertEquals("b", Server.isEmptyDefaultValue("", "b"));
    }

    /**
     * Collects every ResponseToken posted on EventBus while it is registered.
     */
    public static class Replies {
        final List<ResponseToken> tokens = new ArrayList<>();

        @Subscribe
        public void onToken(ResponseToken reply) {
            tokens.add(reply);
        }
    }

    @Test
    public void syncPostSendsAFormAndPostsTheReply() {
        BackendServer.start();
        Replies replies = new Replies();
        // Registering before the call and asserting only after unregister works because EventBus
        // delivers to a plain @Subscribe method on the posting thread. The reply has therefore
        // arrived before syncPost returns.
        EventBus.getDefault().register(replies);
        try {
            RequestToken request = new RequestToken();
            request.setUuid("ceo-sync-uuid");
            Server.syncPost(request, ResponseToken.class);
        } finally {
            EventBus.getDefault().unregister(replies);
        }
        assertEquals(1, replies.tokens.size());
        // For a request carrying a uuid, the backend answers with result 0 and a non-empty token.
        assertEquals("0", replies.tokens.get(0).getResult());
        assertFalse(replies.tokens.get(0).getToken().isEmpty());
    }
}
