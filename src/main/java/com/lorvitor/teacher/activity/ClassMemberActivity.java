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
public class ClassMemberActivity extends BaseActivity {

    private String TAG = getClass().getName();
    private static final int PAGE_SIZE = 20;

    private int roomNo;
    private int roomStudentNum;
    private boolean isTeacher;
    private ArrayList<GetStudentListApi.StudentList.Student> list = new ArrayList<>();
    private MemberAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_member);

        roomNo = getIntent().getIntExtra("roomNo", 0);
        isTeacher = GrainApplication.getInstance().getAccountManager().getUserType() == 2;

        ((TextView) findViewById(R.id.tvTitle)).setText("班级成员");
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new MemberAdapter(this, list);
        ((ListView) findViewById(R.id.lvMembers)).setAdapter(adapter);

        if (NetworkManager.isConnected()) {
            showDialog();
            requestMembers(0);
        } else {
            NetworkManager.showNetWorkFailToast();
        }
    }

    /**
     * 从page位置起加载成员，直到取完全部
     */
    private void requestMembers(final int page) {
        GetStudentListApi api = HttpClient.getInstance(GetStudentListApi.class);
        api.getStudentList(roomNo + "", page, PAGE_SIZE, new Callback<GetStudentListApi.StudentList>() {
            @Override
            public void success(GetStudentListApi.StudentList result, Response response) {
                if (page == 0) {
                    list.clear();
                }
                roomStudentNum = result.roomStudentNum;
                if (result.students != null) {
                    list.addAll(result.students);
                }
                adapter.notifyDataSetChanged();
                if (result.students != null && !result.students.isEmpty() && list.size() < roomStudentNum) {
                    requestMembers(list.size());
                } else {
                    dismissDialog();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissDialog();
                Toaster.show("获取班级成员失败，请重试");
                L.e(TAG, "" + error);
            }
        });
    }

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
                    list.remove(student);
                    adapter.notifyDataSetChanged();
                    roomStudentNum--;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isDeleteMember", true);
                    bundle.putInt("roomStudentNum", roomStudentNum);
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

    class MemberAdapter extends BaseCompatAdapter<GetStudentListApi.StudentList.Student> {

        public MemberAdapter(Context context, List<GetStudentListApi.StudentList.Student> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_class_member, viewGroup, false);
            }
            CircleImageView ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            TextView tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            ImageView ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);

            final GetStudentListApi.StudentList.Student student = getItem(position);
            tvName.setText(student.name == null ? "" : student.name);
            tvNumber.setText(student.userNo == null ? "" : student.userNo);
            if (student.userHeadImgUrl != null && !student.userHeadImgUrl.isEmpty()) {
                Picasso.with(context).load(student.userHeadImgUrl).error(R.drawable.img_head).into(ivAvatar);
            } else {
                ivAvatar.setImageResource(R.drawable.img_head);
            }
            ivDelete.setVisibility(isTeacher ? View.VISIBLE : View.GONE);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDeleteDialog(student);
                }
            });
            return convertView;
        }
    }
}
