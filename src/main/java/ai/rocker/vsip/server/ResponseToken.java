/*
 * Result string plus the token string sent back by the server.
 */
package ai.rocker.vsip.server;

public class ResponseToken {

    private String result;
    private String token;

    public String getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }
}
