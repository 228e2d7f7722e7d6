/*
 * Holds a detail reply: a result string and one host record. Every field of the record is text,
 * including status and work time, so callers compare and format those strings themselves.
 */
package ai.rocker.vsip.server;

public class ResponseGirlDetail {

    private String result;
    private GirlEntity girl;

    public String getResult() {
        return result;
    }

    public GirlEntity getGirl() {
        return girl;
    }

    /**
     * No setters; the getters only return the values filled in from the reply, null for any that
     * were absent.
     */
    public static class GirlEntity {

        private String no;
        private String name;
        private String status;
        private String work_time;
        private String avatar;
        private String intro_voice;

        public String getNo() {
            return no;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getWork_time() {
            return work_time;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getIntro_voice() {
            return intro_voice;
        }
    }
}
