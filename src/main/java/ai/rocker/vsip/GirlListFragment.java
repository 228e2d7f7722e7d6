/*
 * Shows one tab's grid of ListViewModel entries drawn from a static VsipUtils list chosen by
 * mPosition, with a header that counts online models. onCreate restores the position and registers
 * with the default EventBus until onDestroy. onCreateView builds the header, empty view and
 * adapter, and schedules a check that fills in the empty text after three seconds. Each
 * ACTION_PROMOTE event redraws the grid and recounts online models, and tapping a cell opens
 * GirlDetailActivity for that model.
 */
package ai.rocker.vsip;

import ai.rocker.vsip.server.EventMessage;
import ai.rocker.vsip.ui.GirlListAdapter;
import ai.rocker.vsip.ui.ListViewModel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hugo.weaving.DebugLog;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Grid of models for one tab. mPosition 0 shows VsipUtils.GirlAllAry and 1 shows
 * VsipUtils.GirlNewAry. The adapter holds that same shared list, so a refresh means changing the
 * list and then notifying.
 */
public class GirlListFragment extends Fragment {

    private GridViewWithHeaderAndFooter mXGridview;
    private GirlListAdapter mAdapter;
    private TextView mOnline;
    private TextView mEmptyData;
    private View mHeaderView;
    private ProgressBar mProgressBar;
    /**
     * Tab index: 0 and 1 select a list. For any other value getCurrentAry returns null, and
     * neither the empty text nor the online count is ever updated.
     */
    int mPosition;
    private View mRootView;

    /**
     * Public no-arg constructor used when the framework recreates the fragment; mPosition then
     * comes back from the arguments.
     */
    public GirlListFragment() {
    }

    /**
     * The position is also kept in the arguments, so a fragment recreated through the no-arg
     * constructor gets it back in onCreate.
     */
    @SuppressLint("ValidFragment")
    public GirlListFragment(int position) {
        this.mPosition = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    public static Fragment newInstance(int position) {

        return new GirlListFragment(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mPosition stays at its default 0, so the tab falls back to the full
        // list.
        if (getArguments() != null) {
            mPosition = getArguments().getInt("position");
        }
        // Registration lasts from here until onDestroy, so events are still delivered after the
        // view is gone but before the fragment is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_list_gril, container, false);
        initGridView();
        return mRootView;
    }

    private void initGridView() {
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_view, null);
        mOnline = (TextView) mHeaderView.findViewById(R.id.grid_online);
        mEmptyData = (TextView) mRootView.findViewById(R.id.empty_data);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.loading);

        mAdapter = new GirlListAdapter(getActivity(), getCurrentAry(mPosition));
        mXGridview = (GridViewWithHeaderAndFooter) mRootView.findViewById(R.id.gridview);
        // The grid shows mEmptyData whenever the adapter has no items; its text is filled in later
        // by showEmptyData.
        mXGridview.setEmptyView(mEmptyData);
        mXGridview.setOnItemClickListener(mClickListener);
        mXGridview.addHeaderView(mHeaderView);
        mXGridview.setAdapter(mAdapter);

        //show empty string after 3 seconds.
        Handler handler = new Handler();
        // new Handler() binds to the main looper because onCreateView runs on the UI thread, so
        // the check runs there after 3000 ms. The callback is never removed, which is why
        // showEmptyData checks isAdded first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showEmptyData();
            }
        }, 3000);
    }

    @DebugLog
    private void showEmptyData() {
        // getString and view updates need an attached fragment; if it was detached within the
        // three seconds, nothing happens.
        if (isAdded()) {
            switch (mPosition) {
                case 0:
                    // Text is set only while the list is still empty; a list that has already
                    // filled leaves the empty view's text unchanged.
                    if (VsipUtils.GirlAllAry.size() == 0) {
                        mEmptyData.setText(getString(R.string.empty_data));
                    }
                    break;
                case 1:
                    if (VsipUtils.GirlNewAry.size() == 0) {
                        mEmptyData.setText(getString(R.string.empty_data));
                    }
                    break;
            }
        }
    }

    /**
     * The parameter shadows the field; any position other than 0 or 1 returns null.
     */
    private List<ListViewModel> getCurrentAry(int mPosition) {
        List<ListViewModel> datas = null;
        switch (mPosition){
            case 0:
                datas = VsipUtils.GirlAllAry;
                break;
            case 1:
                datas = VsipUtils.GirlNewAry;
                break;
        }
        return datas;
    }

    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The Intent carries no extras; the tapped model is handed over through the static
            // VsipUtils.mListViewModel.
            VsipUtils.mListViewModel = getCurrentAry(mPosition).get(position);
            Intent intent = new Intent(getActivity(), GirlDetailActivity.class);
            startActivity(intent);
            // Called after startActivity so the slide animations apply to this transition.
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_stop);
        }
    };

    /**
     * ThreadMode.MAIN delivers on the UI thread, so the adapter and header text can be touched
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @DebugLog
    public void onEventMainThread(EventMessage msg) {
        switch (msg.getAction()) {
            // Only ACTION_PROMOTE is handled; every other action is ignored.
            case EventMessage.ACTION_PROMOTE: {
                // The shared list is changed elsewhere; this only redraws the grid from it before
                // the header count is refreshed.
                mAdapter.notifyDataSetChanged();
                showGirlOnline();
            }
            break;
        }
    }

    @DebugLog
    private void showGirlOnline() {
        switch (mPosition) {
            case 0:
                if (VsipUtils.GirlAllAry.size() > 0) {
                    int offline = 0;
                    for (ListViewModel listViewModel : VsipUtils.GirlAllAry) {
                        // Entries whose status equals this literal count as offline and all others
                        // as online. For example, 10 models with 3 matching give online = 7 in the
                        // header; an empty list leaves the header unchanged.
                        if (listViewModel.getModelStatus().equals("離線")) {
                            offline++;
                        }
                    }
                    int online = VsipUtils.GirlAllAry.size() - offline;
                    mOnline.setText("線上 " + online + " 人");

                }
                break;
            case 1:
                if (VsipUtils.GirlNewAry.size() > 0) {
                    int offline = 0;
                    for (ListViewModel listViewModel : VsipUtils.GirlNewAry) {
                        if (listViewModel.getModelStatus().equals("離線")) {
                            offline++;
                        }
                    }
                    int online = VsipUtils.GirlNewAry.size() - offline;
                    mOnline.setText("線上 " + online + " 人");

                }
                break;
        }
    }

    @Override
    @DebugLog
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops holding this fragment once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
