/*
 * Shows a teacher's classes (rooms) in a drop-down panel and the exam groups (testlets) of the
 * selected room in a list whose header shows that room's details. When the view is built, the room
 * list is loaded and the first room is picked; its exams are fetched, and then the header is
 * filled. updateHeaderView records the picked room in currentRoomInfo, which the add, release,
 * result, delete and header actions all read. Bus events from other screens trigger reloads or
 * in-place edits of that room. Release and delete requests go to the server, and the local exam
 * list is changed only when the reply reports success.
 */
package com.lorvitor.teacher.fragment.classroom.teacher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.teacher.DeleteTestletsApi;
import com.lorvitor.teacher.api.teacher.GetRoomListApi;
import com.lorvitor.teacher.api.teacher.GetTestletsListApi;
import com.lorvitor.teacher.api.teacher.UpdateTestletsApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.base.BaseFragment;
import com.lorvitor.teacher.component.DialogChoice;
import com.lorvitor.teacher.component.ExpandableListView;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 教师端--班级信息页
 */

public class TeacherFragmentClassInfo extends BaseFragment implements View.OnClickListener,
        TeacherFragmentClassInfoExamAdapter.OnButtonClickedListener{

    /**
     * Log tag for the failure callbacks. It holds the runtime class name, so a subclass would log
     * under its own name.
     */
    private String TAG = getClass().getName();

    private TextView tvTitle;
    private ImageView ivDirection;
    private ImageView ivAdd;
    private Button btnCreateClass;
    /**
     * Drop-down panel toggled by the title and the arrow. The toggle treats it as open whenever it
     * is not GONE.
     */
    private RelativeLayout rlPanel;
    /**
     * The project's own ExpandableListView component, used here as the room picker; a click on a
     * row selects that room.
     */
    private ExpandableListView lvRooms;
    private ListView lvExams;

    /**
     * Both adapters are built on the fragment's own lists, which are then changed in place (clear,
     * addAll, remove) and followed by notifyDataSetChanged instead of being replaced.
     */
    private TeacherFragmentClassInfoRoomAdapter adapterRoom;
    private TeacherFragmentClassInfoExamAdapter adapterExam;
    private ArrayList<GetRoomListApi.RoomInfo> listRooms;
    private ArrayList<GetTestletsListApi.Exam> listExams;

    /**
     * Selected room, null until updateHeaderView first runs with a room. It is usually the same
     * object as an entry of listRooms, so field edits made through it also show in the room
     * adapter.
     */
    private GetRoomListApi.RoomInfo currentRoomInfo;

    /**
     * Created once by getHeaderView and kept hidden until updateHeaderView fills it; ivClassIcon
     * lives inside it.
     */
    private View headerView;
    private ImageView ivClassIcon;

    /**
     * Takes no arguments and sets no argument bundle; all data is fetched after the view is
     * created.
     */
    public static TeacherFragmentClassInfo getInstance() {
        TeacherFragmentClassInfo instance = new TeacherFragmentClassInfo();
        return instance;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and released in onDestroy, so bus events are received for the
        // whole fragment lifetime, not only while the view exists.
        GrainBus.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.fragment_teacher_class_info,container,false);
        iniComponent(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GrainBus.getInstance().unregister(this);
    }

    /**
     * Reacts to bus events posted by other screens; ids not handled below are ignored.
     */
    public void onEventMainThread(GrainBus.BusEvent event) {
        switch (event.eventId) {
            // room list changed: reload and show the newest room
            case 1:
                getRoomList(true);
                break;
            // exams of the current room changed
            case 6:
                getTestletsList(currentRoomInfo.roomNo, getCurrentPosition(currentRoomInfo.roomNo));
                break;
            // room info or member count changed
            case 3:
                Bundle bundle = event.data;
                // When a member was deleted, only the student count changes and the header is
                // redrawn. Otherwise the name and university are edited in place, and getRooms
                // refreshes the picker labels without changing the selection.
                if(bundle.getBoolean("isDeleteMember")) {
                    currentRoomInfo.roomStudentNum = bundle.getInt("roomStudentNum");
                    updateHeaderView(currentRoomInfo);
                }
                else {
                    currentRoomInfo.roomName = bundle.getString("roomName");
                    currentRoomInfo.roomUniversity = bundle.getString("roomUniversity");
                    updateHeaderView(currentRoomInfo);
                    getRooms();
                }
                break;
            // room avatar changed
            case 7:
                Bundle bundle1 = event.data;
                String url = bundle1.getString("roomImg");
                // Editing the shared room object also updates the matching listRooms entry, which
                // is why the room adapter is notified as well as the header avatar.
                currentRoomInfo.roomImgUrl = url;
                updateAvatar(url);
                adapterRoom.notifyDataSetChanged();
                break;
        }
    }

    private void updateAvatar(String url) {
        // A non-empty URL is loaded by Picasso, falling back to img_head_big on error. A null or
        // empty URL shows the default class icon.
        if (url != null && !url.isEmpty()) {
            Picasso.with(getActivity())
                    .load(url)
                    .error(R.drawable.img_head_big)
                    .into(ivClassIcon);
        }
        else {
            ivClassIcon.setImageResource(R.mipmap.ic_class);
        }
    }

    /**
     * Binds the views, creates both lists and adapters, wires the listeners and starts the first
     * room load. It runs once per inflated view.
     */
    private void iniComponent(View v) {
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.teacher_fragment_class_info_title));
        ivDirection = (ImageView) v.findViewById(R.id.ivDirection);
        ivAdd = (ImageView) v.findViewById(R.id.ivAdd);
        btnCreateClass = (Button) v.findViewById(R.id.btnCreateClass);
        rlPanel = (RelativeLayout) v.findViewById(R.id.rlPanel);

        lvExams = (ListView) v.findViewById(R.id.lvExams);
        listExams = new ArrayList<>();
        adapterExam = new TeacherFragmentClassInfoExamAdapter(getActivity(), listExams);
        adapterExam.setOnButtonClickedListener(this);
        // The header is added before setAdapter, which older Android versions require. Passing
        // false for isSelectable stops it acting as a clickable list row.
        lvExams.addHeaderView(getHeaderView(), null, false);
        lvExams.setAdapter(adapterExam);

        lvRooms = (ExpandableListView) v.findViewById(R.id.lvRooms);
        listRooms = new ArrayList<>();
        adapterRoom = new TeacherFragmentClassInfoRoomAdapter(getActivity(), listRooms);
        lvRooms.setAdapter(adapterRoom);
        lvRooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes listRooms directly. The header and currentRoomInfo switch to
                // this room only when its exams arrive, inside getTestletsList.
                getTestletsList(listRooms.get(position).roomNo, position);
                setPanelVisibility(false);
            }
        });

        tvTitle.setOnClickListener(this);
        ivDirection.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        btnCreateClass.setOnClickListener(this);

        // Fires for every touch event that reaches the panel, not only taps. Returning false
        // leaves the event unconsumed.
        rlPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setPanelVisibility(false);
                return false;
            }
        });

        // false selects the first room once the list arrives.
        getRoomList(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitle:
                // The panel stays VISIBLE until a hide animation ends, so a tap during the
                // slide-out counts as open and starts another hide.
                if(rlPanel.getVisibility() == View.GONE) {
                    setPanelVisibility(true);
                }
                else {
                    setPanelVisibility(false);
                }
                break;
            case R.id.ivDirection:
                if(rlPanel.getVisibility() == View.GONE) {
                    setPanelVisibility(true);
                }
                else {
                    setPanelVisibility(false);
                }
                break;
            case R.id.ivAdd:
                // Ignored until a room has been selected.
                if(currentRoomInfo != null) {
                    UIUtils.startQuestionBankActivity(getActivity(), currentRoomInfo.roomNo);
                }
                break;
            case R.id.btnCreateClass:
                ((TeacherFragment) getParentFragment()).switchFragment(TeacherFragment.TEACHER_FRAGMENT_CREATE_CLASS);
                setPanelVisibility(false);
                break;
        }
    }

    @Override
    public void onReleaseClicked(int position) {
        // Sends the literal state 1 when the exam's activeState equals STATE_ACTIVATE, and 2 when
        // it equals STATE_UNACTIVATE. Any other value sends nothing.
        if(listExams.get(position).activeState == UpdateTestletsApi.STATE_ACTIVATE) {
            updateTestlets(currentRoomInfo.roomNo, listExams.get(position).testletsId, 1, position);
        }
        else if(listExams.get(position).activeState == UpdateTestletsApi.STATE_UNACTIVATE){
            updateTestlets(currentRoomInfo.roomNo, listExams.get(position).testletsId, 2, position);
        }
    }

    @Override
    public void onSeeResultClicked(int position) {
        // Opens the correct-rate report for this room and exam, passing the exam name for display.
        UIUtils.startExamReportCorrectRateActivity(getActivity(),currentRoomInfo.roomNo,
                listExams.get(position).testletsId, listExams.get(position).testletsName);
    }

    @Override
    public void onDeleteClicked(final int position) {
        // Asks for confirmation first; only the right-hand button leads to a delete.
        final DialogChoice dialogChoice = new DialogChoice(getActivity());
        dialogChoice.setOnButtonClicked(new DialogChoice.OnButtonClicked() {
            @Override
            public void clicked(int which) {
                switch (which) {
                    // confirm button
                    case DialogChoice.BUTTON_RIGHT:
                        // position was captured when the dialog was built and is read again at
                        // confirmation time.
                        long testletId = listExams.get(position).testletsId;
                        List<Long> ids = new ArrayList<>();
                        ids.add(testletId);
                        deleteTestlets(currentRoomInfo.roomNo, ids);
                        break;
                }
                // Runs for every button, so cancelling also closes the dialog.
                dialogChoice.dismissDialog();
            }
        });
        dialogChoice.showDialog("提醒", "确认删除该题组吗？", "取消", "确定");

    }

    /**
     * Opening slides the panel from 1000 px above into place while fading in, over 300 ms. VISIBLE
     * is set at animation start so the first frame is drawn. Closing reverses the motion and sets
     * GONE only at the end, so the slide-out stays visible. A running animation is not cancelled
     * by a new call.
     */
    private void setPanelVisibility(boolean state) {
        if(state) {
            ObjectAnimator objIn = ObjectAnimator.ofFloat(rlPanel, "translationY", -1000f, 0f);
            // ObjectAnimator upper-cases the first letter of the property name to find the setter,
            // so "Alpha" resolves to setAlpha.
            ObjectAnimator objAlphaIn = ObjectAnimator.ofFloat(rlPanel, "Alpha", 0f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(objIn).with(objAlphaIn);
            animatorSet.setDuration(300);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    rlPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.start();
            // The arrow flip runs alongside the panel animation.
            changeDirection(true);
        }
        else {
            ObjectAnimator objIn = ObjectAnimator.ofFloat(rlPanel, "translationY", 0f, -1000f);
            ObjectAnimator objAlphaIn = ObjectAnimator.ofFloat(rlPanel, "Alpha", 1f, 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(objIn).with(objAlphaIn);
            animatorSet.setDuration(300);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    rlPanel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.start();
            changeDirection(false);
        }
    }

    /**
     * Flips the arrow about its X axis, 0 to 180 degrees when opening and back when closing, in
     * 200 ms, which ends before the 300 ms panel animation.
     */
    private void changeDirection(boolean isTop) {
        if(isTop) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    ivDirection,"rotationX",0f, 180f
            );
            animator.setDuration(200);
            animator.start();
        }
        else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    ivDirection,"rotationX",180f, 0f
            );
            animator.setDuration(200);
            animator.start();
        }
    }

    /**
     * A roomNo of 0 or less is ignored without any message. When offline, only a toast is shown
     * and no request is sent.
     */
    private void getTestletsList(int roomNo, final int mPostion) {
        if(roomNo > 0) {
            if (NetworkManager.isConnected()) {
                ((BaseActivity) getActivity()).showDialog();
                GetTestletsListApi api = HttpClient.getInstance(GetTestletsListApi.class);
                api.getTestletsList(roomNo, new Callback<List<GetTestletsListApi.Exam>>() {
                    @Override
                    public void success(List<GetTestletsListApi.Exam> exams, Response response) {
                        // The fragment may be detached when the reply arrives. All UI work is then
                        // skipped, including dismissing the dialog.
                        if (getActivity() == null) return;
                        if(exams != null) {
                            // A null body leaves the previous exams in place. Otherwise the list
                            // is replaced entirely.
                            listExams.clear();
                            listExams.addAll(exams);
                            adapterExam.notifyDataSetChanged();
                            // Fills the header from the room at mPostion, which also makes that
                            // room currentRoomInfo.
                            updateHeaderView(listRooms.get(mPostion));
                        }
                        ((BaseActivity) getActivity()).dismissDialog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() == null) return;
                        // Toast text: fetching this class's questions failed, please retry.
                        Toaster.show("获取该班级的试题失败，请重试");
                        L.e(TAG, error + "");
                        ((BaseActivity) getActivity()).dismissDialog();
                    }
                });
            }
            else
                NetworkManager.showNetWorkFailToast();
        }
    }

    /**
     * Refreshes only the room list labels. Unlike getRoomList, it leaves the selected room, header
     * and exams as they are; currentRoomInfo becomes the new list's object of the same room.
     */
    private void getRooms() {
        // Needs a signed-in user; a userId of 0 or less does nothing. Unlike getTestletsList,
        // there is no connectivity check.
        long userId = GrainApplication.getInstance().getAccountManager().getUserId();
        if (userId > 0) {
            ((BaseActivity) getActivity()).showDialog();
            GetRoomListApi api = HttpClient.getInstance(GetRoomListApi.class);
            api.getRoomList(userId, new Callback<List<GetRoomListApi.RoomInfo>>() {
                @Override
                public void success(List<GetRoomListApi.RoomInfo> roomInfoList, Response response) {
                    if (getActivity() == null) return;
                    if (roomInfoList != null) {
                        listRooms.clear();
                        listRooms.addAll(roomInfoList);
                        adapterRoom.notifyDataSetChanged();
                        // The new list holds new objects, so the selection is located again by
                        // roomNo to keep currentRoomInfo tied to an entry that the room adapter
                        // shows. The header is not redrawn here because the bus handler already
                        // did that.
                        currentRoomInfo = listRooms.get(getCurrentPosition(currentRoomInfo.roomNo));
                    }
                    ((BaseActivity) getActivity()).dismissDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() == null) return;
                    Toaster.show("获取该班级列表失败，请重试");
                    L.e(TAG, error + "");
                    ((BaseActivity) getActivity()).dismissDialog();
                }
            });
        }
    }

    /**
     * Full reload that also chooses which room to select. If the body is null or the list is
     * empty, nothing is selected and the header stays as it was.
     */
    private void getRoomList(final boolean addNew) {
        long userId = GrainApplication.getInstance().getAccountManager().getUserId();
        if (userId > 0) {
            ((BaseActivity) getActivity()).showDialog();
            GetRoomListApi api = HttpClient.getInstance(GetRoomListApi.class);
            api.getRoomList(userId, new Callback<List<GetRoomListApi.RoomInfo>>() {
                @Override
                public void success(List<GetRoomListApi.RoomInfo> roomInfoList, Response response) {
                    if (getActivity() == null) return;
                    if (roomInfoList != null) {
                        listRooms.clear();
                        listRooms.addAll(roomInfoList);
                        adapterRoom.notifyDataSetChanged();
                        if(listRooms.size() > 0) {
                            int i;
                            // Example: with 3 rooms, addNew true selects index 2, the last one,
                            // and false selects index 0.
                            if(addNew)
                                i = listRooms.size() - 1;
                            else
                                i = 0;
                            updateAvatar(listRooms.get(i).roomImgUrl);
                            // The header is filled at once and again when the exams arrive, so
                            // currentRoomInfo is set before that request returns.
                            getTestletsList(listRooms.get(i).roomNo, i);
                            updateHeaderView(listRooms.get(i));
                        }
                    }
                    ((BaseActivity) getActivity()).dismissDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() == null) return;
                    Toaster.show("获取该班级列表失败，请重试");
                    L.e(TAG, error + "");
                    ((BaseActivity) getActivity()).dismissDialog();
                }
            });
        }
    }

    /**
     * Linear scan for the first room with this number. Returns -1 when no room matches or the list
     * is empty.
     */
    public int getCurrentPosition(final int roomNo) {
        for(int i = 0; i < listRooms.size(); i++) {
            if(roomNo == listRooms.get(i).roomNo) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends the room number and the list of exam ids in one JSON request. Error codes in the reply
     * decide the toast.
     */
    private void deleteTestlets(final int roomNo, final List<Long> testletIds) {
        ((BaseActivity) getActivity()).showDialog("删除中...");
        DeleteTestletsApi api = HttpClient.getInstance(DeleteTestletsApi.class);
        api.postJson(new DeleteTestletsApi.TestletsList(roomNo, testletIds), new Callback<DeleteTestletsApi.DeleteTestletsResponse>() {
            @Override
            public void success(DeleteTestletsApi.DeleteTestletsResponse deleteTestletsResponse, Response response) {
                if (getActivity() == null) return;
                if(deleteTestletsResponse != null) {
                    // error 0 means success; only then are matching exams removed locally, without
                    // fetching the list again.
                    if(deleteTestletsResponse.error == 0) {
                        Toaster.show("删除成功");
                        // Checks every local exam against each deleted id and drops the matches.
                        for(int i = 0; i < testletIds.size(); i++) {
                            for(int j = 0; j < listExams.size(); j++) {
                                if(listExams.get(j).testletsId == testletIds.get(i)) {
                                    listExams.remove(j);
                                }
                            }
                        }
                        adapterExam.notifyDataSetChanged();
                    }
                    // error 1: the class does not exist. error 2: the exam group does not exist.
                    if(deleteTestletsResponse.error == 1) {
                        Toaster.show("班级不存在");
                    }
                    if(deleteTestletsResponse.error == 2) {
                        Toaster.show("题组不存在");
                    }
                }
                ((BaseActivity) getActivity()).dismissDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() == null) return;
                Toaster.show("删除题组失败，请重试");
                L.e(TAG, error + "");
                ((BaseActivity) getActivity()).dismissDialog();
            }
        });
    }

    /**
     * position indexes listExams as it was at click time. On success only that entry's activeState
     * changes; the list is not fetched again.
     */
    private void updateTestlets(final int roomNo, final long testletsId, final int state, final int position) {
        ((BaseActivity) getActivity()).showDialog("操作中...");
        UpdateTestletsApi api = HttpClient.getInstance(UpdateTestletsApi.class);
        api.updateTestlets(roomNo, testletsId, state, new Callback<UpdateTestletsApi.UpdateTestletsResponse>() {
            @Override
            public void success(UpdateTestletsApi.UpdateTestletsResponse updateTestletsResponse, Response response) {
                if (getActivity() == null) return;
                if(updateTestletsResponse != null) {
                    if(updateTestletsResponse.error == 0) {
                        Toaster.show("修改成功");
                        // The local state changes only if the sent value equals one of the two
                        // UpdateTestletsApi constants.
                        if(state == UpdateTestletsApi.STATE_ACTIVATE) {
                            listExams.get(position).activeState = UpdateTestletsApi.STATE_ACTIVATE;
                        }
                        else if(state == UpdateTestletsApi.STATE_UNACTIVATE) {
                            listExams.get(position).activeState = UpdateTestletsApi.STATE_UNACTIVATE;
                        }
                        adapterExam.notifyDataSetChanged();
                    }
                    // error 1: the class or the exam group is missing, or the group is not in this
                    // class. error 2: the requested state is invalid.
                    if(updateTestletsResponse.error == 1) {
                        Toaster.show("班级不存在或者题组不存在或者班级没有这个题组");
                    }
                    if(updateTestletsResponse.error == 2) {
                        Toaster.show("修改状态不正确");
                    }
                }
                ((BaseActivity) getActivity()).dismissDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() == null) return;
                Toaster.show("修改题组状态失败，请重试");
                L.e(TAG, error + "");
                ((BaseActivity) getActivity()).dismissDialog();
            }
        });
    }

    /**
     * Needs an attached activity for its inflater. Inflating with a null parent means the layout_
     * attributes on the XML root are not applied. The header starts GONE, so an empty class shows
     * no header.
     */
    private View getHeaderView() {
        headerView = getActivity().getLayoutInflater().inflate(R.layout.list_header_teacher_exam, null);
        headerView.setVisibility(View.GONE);
        LinearLayout llSeeClassInfo = (LinearLayout) headerView.findViewById(R.id.llSeeClassInfo);
        ivClassIcon = (ImageView) headerView.findViewById(R.id.ivClassIcon);
        llSeeClassInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The edit screen receives the whole room object and also its number and image URL
                // as separate extras.
                bundle.putSerializable("class_info", currentRoomInfo);
                bundle.putInt("room_no", currentRoomInfo.roomNo);
                bundle.putString("room_img", currentRoomInfo.roomImgUrl);
                ((TeacherFragment) getParentFragment()).switchFragment(TeacherFragment.TEACHER_FRAGMENT_EDIT_CLASS, bundle);
            }
        });
        TextView tvSeeStudentGrade = (TextView) headerView.findViewById(R.id.tvSeeStudentGrade);
        tvSeeStudentGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Grades open only once a room is selected.
                if(currentRoomInfo != null) {
                    UIUtils.startGradeActivity(getActivity(),currentRoomInfo.roomNo);
                }
            }
        });
        return headerView;
    }

    private void updateHeaderView(GetRoomListApi.RoomInfo roomInfo) {
        // Does nothing before the header exists or when no room is given. A null name or
        // university is shown as empty text.
        if(headerView != null && roomInfo != null) {
            headerView.setVisibility(View.VISIBLE);
            TextView tvClassName = (TextView) headerView.findViewById(R.id.tvClassName);
            TextView tvClassNo = (TextView) headerView.findViewById(R.id.tvClassNo);
            TextView tvUniversity = (TextView) headerView.findViewById(R.id.tvUniversity);
            String named = roomInfo.roomName;
            if(named == null) named = "";
            // The room number is shown as plain decimal text, for example 1024 becomes "1024".
            String no = roomInfo.roomNo + "";
            String university = roomInfo.roomUniversity;
            if(university == null) university = "";
            String classIcon = roomInfo.roomImgUrl;

            updateAvatar(classIcon);
            tvClassName.setText(named);
            tvClassNo.setText(no);
            tvUniversity.setText(university);
            // Apart from getRooms, this is the only place the selection changes, so every caller
            // that shows a room here also selects it.
            currentRoomInfo = roomInfo;
        }
    }
}
