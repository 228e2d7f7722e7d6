package ai.rocker.vsip.server;

import java.util.List;

public class ResponseSearch {

    private String result;
    private List<GirlItemsEntity> girl_items;

    public String getResult() {
        return result;
    }

    public List<GirlItemsEntity> getGirl_items() {
        return girl_items;
    }

    /** Same item as the list's; this class is not a reply itself. */
    public static class GirlItemsEntity extends ResponseGirlList.GirlItemsEntity {
    }
}
