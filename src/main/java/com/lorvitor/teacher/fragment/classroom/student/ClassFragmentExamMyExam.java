/*
 * Shows the signed-in user's exam list, fetched with state value 2, in a pull-to-refresh list, and
 * opens a detail page in the parent ClassFragment when a row is tapped. onCreateView inflates the
 * layout, and iniComponent builds the list and adapter and starts the first load. Each load goes
 * through checkNetworkAndRequest to requestData, whose callback refills the shared list and sets
 * PullToRefresh's loading state. The refresh gesture and GrainBus events with id 2 also reload,
 * and the fragment stays registered on the bus from onCreate to onDestroy.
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
import com.lorvitor.teacher.api.student.GetMyExamListApi;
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

public class ClassFragmentExamMyExam extends BaseFragment {

    private String TAG = getClass().getName();
    /**
     * Passed as the state argument of getMyExamList; ClassFragmentExamNew sends 1 to its own list
     * API instead.
     */
    private static final int STATE = 2;

    /**
     * The adapter holds this same instance, so the contents are changed in place and never
     * replaced by a new list.
     */
    private ArrayList<GetMyExamListApi.Exam> list;
    private ClassFragmentExamMyExamAdapter adapter;

    private PullToRefresh pullToRefresh;

    public static ClassFragmentExamMyExam getInstance() {
        ClassFragmentExamMyExam classFragmentExamMyExam = new ClassFragmentExamMyExam();
        return classFragmentExamMyExam;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy, so bus events arrive for the fragment's whole
        // lifetime, not only while its view exists.
        GrainBus.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_class_exam_my_exam, container, false);
        iniComponent(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        GrainBus.getInstance().unregister(this);
    }

    /**
     * GrainBus delivers this on the main thread; only eventId 2 triggers a reload, and any other
     * id is ignored.
     */
    public void onEventMainThread(GrainBus.BusEvent busEvent) {
        switch (busEvent.eventId) {
            case 2:
                checkNetworkAndRequest();
                break;
        }
    }

    private void iniComponent(View view) {
        // Created again for each new view, so a recreated view starts empty until its request
        // returns.
        list = new ArrayList<GetMyExamListApi.Exam>();
        adapter = new ClassFragmentExamMyExamAdapter(getActivity(), list);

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
                // The row position indexes the shared list directly, so a tap on row 3 sends
                // list.get(3).testletsId along with the account's room number.
                bundle.putLong("testlets_id", list.get(position).testletsId);
                bundle.putInt("room_no", GrainApplication.getInstance().getAccountManager().getRoomNo());
                ((ClassFragment) getParentFragment()).switchFragment(ClassFragment.FRAGMENT_PAPER_DETAIL_MY_EXAM, bundle);
            }
        });

        // Initial load; pulling to refresh later runs the same path.
        checkNetworkAndRequest();
    }

    private void checkNetworkAndRequest() {
        if (NetworkManager.isConnected()) {
            requestData();
        } else {
            // Offline, no request is made and the old rows stay visible under the network-disabled
            // state.
            pullToRefresh.setLoadingState(PullToRefresh.STATE_NET_WORK_DISABLE);
        }
    }

    private void requestData() {
        long userId = GrainApplication.getInstance().getAccountManager().getUserId();

        GetMyExamListApi getMyExamListApi = HttpClient.getInstance(GetMyExamListApi.class);
        getMyExamListApi.getMyExamList(userId, STATE, new Callback<List<GetMyExamListApi.Exam>>() {
                    @Override
                    public void success(List<GetMyExamListApi.Exam> exams, Response response) {
                        // A null body leaves the previous rows untouched, but loading still ends
                        // below.
                        if (exams != null) {

                            // Clearing and then adding keeps the adapter's reference valid;
                            // notifyDataSetChanged must follow, or the ListView shows stale rows.
                            list.clear();
                            list.addAll(exams);
                            adapter.notifyDataSetChanged();

                            // For example, an empty reply [] clears all rows, and then the no-data
                            // empty view is shown.
                            if (exams.size() == 0) {
                                pullToRefresh.setEmptyViewNoData();
                            }
                        }

                        // Set after every success, null body included, because this list has no
                        // paging.
                        pullToRefresh.setLoadingState(PullToRefresh.STATE_NO_MORE_DATA);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // On failure the old rows are kept, and the toast, log entry and fail
                        // state tell the user to retry.
                        Toaster.show("获取最新发布的试题失败，请重试");
                        L.e(TAG, retrofitError + "");
                        pullToRefresh.setLoadingState(PullToRefresh.STATE_LOAD_FAIL);
                    }
        });
    }
}
