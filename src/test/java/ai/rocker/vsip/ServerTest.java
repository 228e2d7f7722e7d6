package ai.rocker.vsip;

import static org.junit.Assert.assertEquals;

import ai.rocker.vsip.server.Server;

import java.util.Locale;

import org.junit.Test;

public class ServerTest {

    @Test
    public void helperRules() {
        // MD5 keeps its leading zeros: 32 hex digits always.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Server.getMD5("a"));
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", Server.getMD5("363"));

        assertEquals("42", Server.getStoreId("http://x/?bazaar_id=7&store_id=42&x=1"));
        assertEquals("", Server.getStoreId("http://x/?bazaar_id=7"));
        assertEquals("bazaar_id=7&store_id=42", Server.getQRCodeFilterValue("x?bazaar_id=7&store_id=42&y"));

        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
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

        assertEquals("b", Server.isEmptyDefaultValue("", "b"));
    }
}
