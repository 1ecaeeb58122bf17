/*
 * Shows a form for entering a class name and a school name, and creates the class on the server
 * for the logged-in user. Each field has a clear icon that is visible only while the field has
 * text. Tapping create validates both fields, checks connectivity, shows a progress dialog and
 * sends the request; on success it posts a bus event, switches the parent TeacherFragment back to
 * the class info page and hides the keyboard. The back icon returns to that page without sending
 * anything. Both navigation paths cast the parent to TeacherFragment, so this fragment must be
 * hosted inside one.
 */
package com.lorvitor.teacher.fragment.classroom.teacher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.teacher.CreateRoomApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.base.BaseFragment;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.KeyboardUtil;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TeacherFragmentCreateClass extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag for failure output, set to this instance's runtime class name.
     */
    private String TAG = getClass().getName();

    private ImageView ivBack;

    private TextView tvTitle;

    private EditText etClassName;
    private EditText etSchoolName;

    private ImageView ivClearClassName;
    private ImageView ivClearSchoolName;

    private Button btnCreateClass;

    /**
     * Takes no arguments, so the form starts empty each time.
     */
    public static TeacherFragmentCreateClass getInstance() {
        TeacherFragmentCreateClass teacherFragmentCreateClass = new TeacherFragmentCreateClass();
        return teacherFragmentCreateClass;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_create_class, container, false);

        iniComponent(view);

        return view;
    }

    /**
     * Wires every view from the inflated layout. The text watchers refer to the clear icons before
     * those icons are looked up below. This works because watchers run only when the text changes
     * later, after this method has returned.
     */
    private void iniComponent(View view) {
        ivBack = (ImageView) view.findViewById(R.id.ivBack);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);

        ivBack.setOnClickListener(this);
        tvTitle.setText(R.string.teacher_fragment_create_class_title);

        etClassName = (EditText) view.findViewById(R.id.etClassName);
        etSchoolName = (EditText) view.findViewById(R.id.etSchoolName);

        etClassName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon with INVISIBLE, which keeps its space in the
                // layout.
                if (s.toString().isEmpty()) {
                    ivClearClassName.setVisibility(View.INVISIBLE);
                } else {
                    ivClearClassName.setVisibility(View.VISIBLE);
                }
            }
        });

        etSchoolName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    ivClearSchoolName.setVisibility(View.INVISIBLE);
                } else {
                    ivClearSchoolName.setVisibility(View.VISIBLE);
                }
            }
        });

        ivClearClassName = (ImageView) view.findViewById(R.id.ivClearClassName);
        ivClearSchoolName = (ImageView) view.findViewById(R.id.ivClearSchoolName);

        btnCreateClass = (Button) view.findViewById(R.id.btnCreateClass);
        btnCreateClass.setOnClickListener(this);

        ivClearClassName.setOnClickListener(this);
        ivClearSchoolName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves all four clickable views and dispatches on view id.
        switch (v.getId()) {
            case R.id.ivBack:
                ((TeacherFragment) getParentFragment()).switchFragment(TeacherFragment.TEACHER_FRAGMENT_CLASS_INFO);
                break;

            case R.id.btnCreateClass:
                if (canCreateClass()) {
                    // Arguments are passed school first, then class name, matching createClass's
                    // parameter order.
                    createClass(etSchoolName.getText().toString(), etClassName.getText().toString());
                }
                break;

            case R.id.ivClearClassName:
                // Clearing the text also fires the watcher, which hides this clear icon.
                etClassName.setText("");
                break;

            case R.id.ivClearSchoolName:
                etSchoolName.setText("");
                break;

            default:
                break;
        }
    }

    /**
     * Checks the class name before the school name, so when both are empty only the class name
     * prompt is shown. Returns true only if both fields have text; whitespace-only input counts as
     * filled.
     */
    private boolean canCreateClass() {
        String className = etClassName.getText().toString();

        if (className == null || className.isEmpty()) {
            Toaster.show("请输入班级名称");
            return false;
        }

        String schoolName = etSchoolName.getText().toString();

        if (schoolName == null || schoolName.isEmpty()) {
            Toaster.show("请输入学校名称");
            return false;
        }

        return true;
    }

    private void createClass(String roomUniversity, String roomName) {
        // When offline, no request is made and only a network failure toast is shown.
        if (NetworkManager.isConnected()) {

            ((BaseActivity) getActivity()).showDialog("正在创建班级...");

            // The class is created under the currently logged-in account's user id.
            long userId = GrainApplication.getInstance().getAccountManager().getUserId();

            CreateRoomApi service = HttpClient.getInstance(CreateRoomApi.class);

            service.createRoom(userId, roomUniversity, roomName, new Callback<CreateRoomApi.CreateRoomResponse>() {
                @Override
                public void success(CreateRoomApi.CreateRoomResponse createRoomResponse, Response response) {
                    // The callback can arrive after the fragment has left its activity; returning
                    // early then avoids casting and using a null activity.
                    if (getActivity() == null) return;

                    // Error 0 means created, 1 an unknown user and 2 a user who is not a teacher.
                    // Any other code shows no message, but the dialog is still dismissed below.
                    if (createRoomResponse.error == 0) {

                        Toaster.show("班级创建成功");

                        // Posts a bus event with code 1 for subscribers elsewhere before
                        // navigating away.
                        GrainBus.getInstance().post(new GrainBus.BusEvent(1));

                        // 跳转页面
                        ((TeacherFragment) getParentFragment()).switchFragment(TeacherFragment.TEACHER_FRAGMENT_CLASS_INFO);

                        // 隐藏软键盘
                        if (KeyboardUtil.isShowing(getActivity())) {
                            // Guarded by isShowing so this call is made only while the keyboard is
                            // up.
                            KeyboardUtil.showOrHide(getActivity());
                        }

                    } else if (createRoomResponse.error == 1) {
                        Toaster.show("该用户不存在");
                    } else if (createRoomResponse.error == 2) {
                        Toaster.show("该用户不是老师");
                    }

                    ((BaseActivity) getActivity()).dismissDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() == null) return;
                    // Retrofit reports network and HTTP errors here; the user is asked to retry,
                    // and the error is logged before the dialog is closed.
                    Toaster.show("创建班级失败，请重试");
                    L.e(TAG, "" + error);
                    ((BaseActivity) getActivity()).dismissDialog();
                }
            });

        } else {
            NetworkManager.showNetWorkFailToast();
        }
    }
}
