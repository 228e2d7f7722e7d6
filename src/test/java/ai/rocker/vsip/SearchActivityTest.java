/*
 * Searches by model number in SearchActivity, opens one match and checks the no-data message. The
 * list screen is opened first through openList.
 */
package ai.rocker.vsip;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

public class SearchActivityTest extends AppTestCase {

    @Test
    public void searchShowsMatchesOpensOneAndSaysWhenNoneMatch() {
        openList();
        SearchActivity search = open(SearchActivity.class, null);
        SearchView searchView = find(search.getWindow().getDecorView(), SearchView.class);
        GridView grid = (GridView) search.findViewById(R.id.gridview);

        // Submitting 100 yields five matches. The item at position 2 opens the detail screen and
        // makes model 1003 the selected one in VsipUtils.
        searchView.setQuery("100", true);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        grid.performItemClick(null, 2, 0);
        Intent detail = next(search);
        assertEquals(GirlDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1003", VsipUtils.mListViewModel.getModelNo());

        // A query with no match empties the grid and shows the no-data text.
        searchView.setQuery("9999", true);
        await(() -> grid.getAdapter().getCount() == 0);
        assertEquals("目前沒有資料", ((TextView) search.findViewById(R.id.empty_data)).getText().toString());
    }
}
