/*
 * Carries only the result string of a gift reply.
 */
package ai.rocker.vsip.server;

public class ResponseGift {

    private String result;

    public String getResult() {
        return result;
    }
}
