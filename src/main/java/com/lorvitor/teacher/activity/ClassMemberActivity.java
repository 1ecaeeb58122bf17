/*
 * Lists the members of one class and lets a teacher remove them. onCreate reads the class number
 * from the "roomNo" extra and fetches up to 1000 students in one request. The result fills
 * listMember, the same list the adapter reads, so each change is followed by notifyDataSetChanged.
 * A row's delete icon opens a confirm dialog, and its confirm button sends the delete request. On
 * success the student is dropped locally, the class count is lowered and an event carrying the new
 * count is posted on GrainBus.
 */
package com.lorvitor.teacher.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.student.GetStudentListApi;
import com.lorvitor.teacher.api.teacher.DeleteStudentApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.base.BaseCompatAdapter;
import com.lorvitor.teacher.component.DialogChoice;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;
import com.lorvitor.teacher.utils.Toaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 班级成员，老师可以移除学生
 */
public class ClassMemberActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private ImageView ivBack;
    private ListView lvMembers;
    /**
     * Shared by reference with the adapter. The shown code only clears, refills and removes from
     * it in place; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<GetStudentListApi.StudentList.Student> listMember;
    private MemberAdapter adapter;
    /**
     * Defaults to 0 when the extra is missing, and is also sent with each delete request.
     */
    private int roomNo;
    /**
     * Class size as reported by the server, not listMember.size(). It is decremented per removal
     * and published to listeners, so a loaded count of 30 becomes 29 after one delete.
     */
    private int roomStudentNum;
    private String TAG = this.getClass().getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_class_member);

        iniComponent();
        // iniComponent must run before the request, because the callback fills listMember and
        // notifies adapter, and iniComponent creates both.
        roomNo = getIntent().getIntExtra("roomNo", 0);
        // Page 0 with page size 1000 asks for the whole class in one call; no further pages are
        // requested.
        getStudentList(roomNo, 0, 1000);
    }

    private void iniComponent() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        lvMembers = (ListView) findViewById(R.id.lvMembers);
        tvTitle.setText("班级成员");
        ivBack.setOnClickListener(this);
        listMember = new ArrayList<>();
        adapter = new MemberAdapter(this, listMember);
        lvMembers.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    /**
     * The progress dialog is shown only when online and is dismissed in both callbacks. Offline,
     * the method only shows the network toast and leaves the list untouched. The room number
     * travels as a string, so 12 is sent as "12".
     */
    private void getStudentList(int roomNo, int page, int pageSize) {
        if (GrainApplication.getInstance().getNetworkManager().isConnected()) {
            super.showDialog();
            GetStudentListApi getStudentListApi = HttpClient.getInstance(GetStudentListApi.class);
            getStudentListApi.getStudentList(roomNo + "", page, pageSize, new Callback<GetStudentListApi.StudentList>() {
                @Override
                public void success(GetStudentListApi.StudentList studentList, Response response) {
                    // A null body or a null student list keeps the current rows and count; the
                    // dialog is still dismissed below.
                    if (studentList != null && studentList.students != null) {
                        roomStudentNum = studentList.roomStudentNum;
                        listMember.clear();
                        listMember.addAll(studentList.students);
                        adapter.notifyDataSetChanged();
                    }
                    // The qualified super call reaches BaseActivity's dismissDialog from inside
                    // the anonymous callback.
                    ClassMemberActivity.super.dismissDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("获取班级成员失败，请重试");
                    L.e(TAG, error + "");
                    ClassMemberActivity.super.dismissDialog();
                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
        }
    }

    /**
     * Only the right button, labelled 确定, starts the removal, while either button closes the
     * dialog. The student is the object bound to the tapped row.
     */
    private void showConfirmDeleteDialog(final GetStudentListApi.StudentList.Student student) {
        final DialogChoice dialogChoice = new DialogChoice(this);
        dialogChoice.setOnButtonClicked(new DialogChoice.OnButtonClicked() {
            @Override
            public void clicked(int which) {
                if (which == DialogChoice.BUTTON_RIGHT) {
                    deleteMember(student);
                }
                dialogChoice.dismissDialog();
            }
        });
        dialogChoice.showDialog("提醒", "确认将" + student.name + "移出班级吗？", "取消", "确定");
    }

    /**
     * Sends a one-element id list together with the class number, so one tap asks to remove
     * exactly one student. The list, count and event change only when the server answers with
     * error 0. A non-zero error and a transport failure both show the same retry toast and change
     * nothing.
     */
    private void deleteMember(final GetStudentListApi.StudentList.Student student) {
        if (!NetworkManager.isConnected()) {
            NetworkManager.showNetWorkFailToast();
            return;
        }
        List<Long> ids = Collections.singletonList(student.userId);
        DeleteStudentApi api = HttpClient.getInstance(DeleteStudentApi.class);
        api.deleteStudent(new DeleteStudentApi.deleteBody(ids, roomNo), new Callback<DeleteStudentApi.Results>() {
            @Override
            public void success(DeleteStudentApi.Results results, Response response) {
                if (results.error == 0) {
                    // remove(Object) takes out the element equal to the row's student, which is
                    // the object getItem returned from this same list.
                    listMember.remove(student);
                    adapter.notifyDataSetChanged();
                    // Keeps the count in step with the server without reloading the class.
                    roomStudentNum--;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isDeleteMember", true);
                    bundle.putInt("roomStudentNum", roomStudentNum);
                    // Event id 3 carries isDeleteMember=true and the new count, for any subscriber
                    // that reacts to a changed class size.
                    GrainBus.getInstance().post(new GrainBus.BusEvent(3, bundle));
                    Toaster.show("已移出班级");
                } else {
                    Toaster.show("移出失败，请重试");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toaster.show("移出失败，请重试");
                L.e(TAG, "" + error);
            }
        });
    }

    /**
     * Row view for one student; it reads listMember through the base adapter, so it always
     * reflects the activity's list directly.
     */
    class MemberAdapter extends BaseCompatAdapter<GetStudentListApi.StudentList.Student> {

        public MemberAdapter(Context context, List<GetStudentListApi.StudentList.Student> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Only a fresh row is inflated and has its child views looked up; recycled rows reuse
            // the holder stored in their tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_class_member, null);
                viewHolder = new ViewHolder();
                viewHolder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
                viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final GetStudentListApi.StudentList.Student student = getItem(position);
            // A null name or number shows as empty text rather than the word "null".
            viewHolder.tvName.setText(student.name == null ? "" : student.name);
            viewHolder.tvNumber.setText(student.userNo == null ? "" : student.userNo);
            // A non-empty URL is loaded by Picasso, with the default head image on error. A null
            // or empty URL shows the default head image directly, which also replaces a recycled
            // row's old picture.
            if (student.userHeadImgUrl != null && !student.userHeadImgUrl.isEmpty()) {
                Picasso.with(context).load(student.userHeadImgUrl).error(R.drawable.img_head).into(viewHolder.ivAvatar);
            } else {
                viewHolder.ivAvatar.setImageResource(R.drawable.img_head);
            }
            // Only the teacher role removes members.
            viewHolder.ivDelete.setVisibility(SharedPreferencesUtil.getBoolean(
                    SharedPreferencesUtil.KEY_isTeacherFragmentChecked) ? View.VISIBLE : View.GONE);
            // The listener is rebound on every call, so a recycled row deletes the student it now
            // shows, not the one it showed before.
            viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDeleteDialog(student);
                }
            });
            return convertView;
        }

        class ViewHolder {
            CircleImageView ivAvatar;
            TextView tvName;
            TextView tvNumber;
            ImageView ivDelete;
        }
    }
}
