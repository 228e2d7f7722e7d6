/*
 * Holds a list reply: a result, a type string and the host items. Items implement ListViewModel,
 * so they can go straight into the List<ListViewModel> collections in VsipUtils without copying.
 */
package ai.rocker.vsip.server;

import ai.rocker.vsip.ui.ListViewModel;

import java.util.List;

public class ResponseGirlList {

    private String result;
    private String type;
    private List<GirlItemsEntity> girl_items;

    public String getResult() {
        return result;
    }

    public String getType() {
        return type;
    }

    public List<GirlItemsEntity> getGirl_items() {
        return girl_items;
    }

    /**
     * Maps the reply's avatar, no, name and status onto the ListViewModel getters; work time and
     * voice are not part of a list item.
     */
    public static class GirlItemsEntity implements ListViewModel {

        private String no;
        private String name;
        private String status;
        private String avatar;

        @Override
        public String getModelAvatar() {
            return avatar;
        }

        @Override
        public String getModelNo() {
            return no;
        }

        @Override
        public String getModelName() {
            return name;
        }

        @Override
        public String getModelStatus() {
            return status;
        }
    }
}
