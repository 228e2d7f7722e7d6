/*
 * Searches by a query typed into the action-bar SearchView and shows the matches in a grid.
 * Submitting a query posts a RequestSearch without waiting for the server. The ResponseSearch
 * reply comes on the main thread through the default EventBus and refills mResult, after which a
 * new adapter is set on the grid. Tapping a cell passes the chosen model to GirlDetailActivity
 * through the static VsipUtils.mListViewModel, not through the Intent. mEmptyData is the grid's
 * empty view, and its text switches between a loading message and an empty message.
 */
package ai.rocker.vsip;

import ai.rocker.vsip.server.RequestSearch;
import ai.rocker.vsip.server.ResponseSearch;
import ai.rocker.vsip.server.Server;
import ai.rocker.vsip.ui.GirlListAdapter;
import ai.rocker.vsip.ui.ListViewModel;
import ai.rocker.vsip.xlist.XGridView;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener{

    private TextView mEmptyData;
    private XGridView mListView;
    /**
     * The same list instance is given to every new adapter, and click positions index into it, so
     * it must match what the grid shows.
     */
    private List<ListViewModel> mResult = new ArrayList<ListViewModel>();
    private GirlListAdapter mAdapter;
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initList();

        EventBus.getDefault().register(this);
    }

    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(SearchActivity.this, GirlDetailActivity.class);
            // The detail screen reads its data from this static field, so it is set before
            // startActivity.
            VsipUtils.mListViewModel = mResult.get(position);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_stop);
        }
    };

    private void initList() {
        mEmptyData = (TextView)findViewById(R.id.empty_data);
        mListView = (XGridView)findViewById(R.id.gridview);
        mListView.setOnItemClickListener(mClickListener);
        mListView.setEmptyView(mEmptyData);

        // The Handler is created on the main thread, so the check runs on the UI thread about 1000
        // ms later. The empty message is shown only if nothing has arrived by then; if a reply has
        // already filled mResult with, say, 3 items, the text is left alone.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mResult.size() == 0) {
                    mEmptyData.setText(getString(R.string.empty_data));
                }
            }
        }, 1000);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        requestSearch(query);

        // Returning false lets the SearchView also do its default action after the request is
        // started.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone never searches; only a submit sends a request.
        return false;
    }

    private void requestSearch(String query) {
        mEmptyData.setText(getString(R.string.loading_data));
        RequestSearch myRequest = new RequestSearch();
        myRequest.setUuid(LocalData.getUuid(this));
        myRequest.setToken(LocalData.getToken(this));
        myRequest.setGirlNo(query);

        Server.asyncPost(myRequest, ResponseSearch.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @DebugLog
    public void onEventMainThread(ResponseSearch result) {
        // Cleared first, so a failed reply leaves an empty grid instead of old results. Each
        // entity is added as a ListViewModel.
        mResult.clear();

        if (result.getResult().equals(Server.RESULT_OK)) {
            for (ResponseSearch.GirlItemsEntity entity : result.getGirl_items()) {
                mResult.add(entity);
            }
        }

        mAdapter = new GirlListAdapter(SearchActivity.this, mResult);
        mListView.setAdapter(mAdapter);

        // After any reply the loading text gives way to the empty message, which is seen only when
        // mResult has no items.
        mEmptyData.setText(getString(R.string.empty_data));

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        mSearchView.setOnQueryTextListener(this);
        // Expands the field at once, so the user can type without tapping the search icon first.
        mSearchView.onActionViewExpanded();
        mSearchView.setQueryHint(getString(R.string.search_hint));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                break;
            default:
                retVal = false;
                break;
        }

        return retVal;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_stop);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
