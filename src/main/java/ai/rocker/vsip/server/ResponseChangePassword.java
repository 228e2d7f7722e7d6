/*
 * Carries only the result string of a password change reply.
 */
package ai.rocker.vsip.server;

public class ResponseChangePassword {

    private String result;

    public String getResult() {
        return result;
    }
}
