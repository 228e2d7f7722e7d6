package ai.rocker.vsip;

import ai.rocker.vsip.ui.ListViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists shared between the screens: the "all" and "new" tabs, and the model chosen for the detail
 * screen.
 */
public class VsipUtils {

    public static List<ListViewModel> GirlAllAry = new ArrayList<ListViewModel>();

    public static List<ListViewModel> GirlNewAry = new ArrayList<ListViewModel>();

    public static ListViewModel mListViewModel;
}
