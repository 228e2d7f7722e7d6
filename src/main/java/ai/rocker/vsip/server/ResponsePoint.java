/*
 * Result string plus the point balance, kept as text, not a number.
 */
package ai.rocker.vsip.server;

public class ResponsePoint {

    private String result;
    private String point;

    public String getResult() {
        return result;
    }

    public String getPoint() {
        return point;
    }
}
