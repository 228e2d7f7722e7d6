/*
 * Base for server requests: subclasses fill the shared params map with string pairs and name the
 * URL that Server posts them to.
 */
package ai.rocker.vsip.server;

import java.util.HashMap;

public abstract class MyRequest {

    protected HashMap<String, String> params = new HashMap<String, String>();

    /**
     * Returns the live map, not a copy, so changes after this call still reach it.
     */
    HashMap<String, String> getParameter() {
        return params;
    }

    protected abstract String getApiUrl();

}
