/*
 * Shows the signed-in user's exam list, fetched with state value 1, in a pull-to-refresh list, and
 * opens the new-exam paper detail in the parent ClassFragment when a row is tapped. iniComponent
 * wires the adapter to a list this fragment owns, and the first load, the refresh gesture and
 * GrainBus event 2 all go through checkNetworkAndRequest. On success the callback replaces the
 * list contents in place and sets the loading state. The fragment is registered on the bus from
 * onCreate until onDestroy.
 */
package com.lorvitor.teacher.fragment.classroom.student;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.student.GetNewExamListApi;
import com.lorvitor.teacher.base.BaseFragment;
import com.lorvitor.teacher.component.PullToRefresh;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClassFragmentExamNew extends BaseFragment {

    private String TAG = getClass().getName();
    /**
     * Sent as the state argument of getNewExamList; ClassFragmentExamMyExam sends 2 to its own
     * API.
     */
    private static final int STATE = 1;

    /**
     * Shared by reference with the adapter and the click listener, so it is only ever cleared and
     * refilled.
     */
    private ArrayList<GetNewExamListApi.Exam> list;
    private ClassFragmentExamNewAdapter adapter;

    private PullToRefresh pullToRefresh;

    public static ClassFragmentExamNew getInstance() {
        ClassFragmentExamNew classFragmentExamNew = new ClassFragmentExamNew();
        return classFragmentExamNew;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy.
        GrainBus.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_class_exam_new, container, false);
        iniComponent(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        GrainBus.getInstance().unregister(this);
    }

    /**
     * Only eventId 2 reloads the list; any other event is ignored.
     */
    public void onEventMainThread(GrainBus.BusEvent busEvent) {
        switch (busEvent.eventId) {
            case 2:
                checkNetworkAndRequest();
                break;
        }
    }

    private void iniComponent(View view) {
        // A fresh list for each inflated view; rows appear only once requestData succeeds.
        list = new ArrayList<GetNewExamListApi.Exam>();
        adapter = new ClassFragmentExamNewAdapter(getActivity(), list);

        pullToRefresh = (PullToRefresh) view.findViewById(R.id.pullToRefresh);

        pullToRefresh.setAdapter(adapter);
        pullToRefresh.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkNetworkAndRequest();
            }

            @Override
            public void onLoadMore() {

            }
        });
        pullToRefresh.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The position maps one-to-one to list entries, because the adapter draws from
                // this list.
                bundle.putLong("testlets_id", list.get(position).testletsId);
                bundle.putInt("room_no", GrainApplication.getInstance().getAccountManager().getRoomNo());
                ((ClassFragment) getParentFragment()).switchFragment(ClassFragment.FRAGMENT_PAPER_DETAIL_NEW, bundle);
            }
        });

        // Starts the first load as soon as the view is wired.
        checkNetworkAndRequest();
    }

    private void checkNetworkAndRequest() {
        if (NetworkManager.isConnected()) {
            requestData();
        } else {
            // No request is sent while offline; the network-disabled state is shown instead.
            pullToRefresh.setLoadingState(PullToRefresh.STATE_NET_WORK_DISABLE);
        }
    }

    private void requestData() {
        long userId = GrainApplication.getInstance().getAccountManager().getUserId();

        GetNewExamListApi getNewExamListApi = HttpClient.getInstance(GetNewExamListApi.class);
        getNewExamListApi.getNewExamList(userId, STATE, new Callback<List<GetNewExamListApi.Exam>>() {
            @Override
            public void success(List<GetNewExamListApi.Exam> exams, Response response) {
                // A null reply skips the refill, so the existing rows remain.
                if (exams != null) {

                    // Replaced in place so the adapter's reference stays valid; notify afterwards
                    // to redraw.
                    list.clear();
                    list.addAll(exams);
                    adapter.notifyDataSetChanged();

                    // An empty reply leaves zero rows and also switches to the no-data empty view.
                    if (exams.size() == 0) {
                        pullToRefresh.setEmptyViewNoData();
                    }
                }

                // Always reached on success, because onLoadMore does nothing and there is never
                // more to fetch.
                pullToRefresh.setLoadingState(PullToRefresh.STATE_NO_MORE_DATA);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Failure leaves the current rows, shows a toast, logs the error and sets the fail
                // state.
                Toaster.show("获取试题失败，请重试");
                L.e(TAG, retrofitError + "");
                pullToRefresh.setLoadingState(PullToRefresh.STATE_LOAD_FAIL);
            }
        });
    }
}
