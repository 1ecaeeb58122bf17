/*
 * Lets the user type a class room number, looks that class up on the server, and passes the result
 * to the join page of the parent ClassFragment. A TextWatcher enables the Find button only while
 * the input is not empty. A click parses the text as an int, sends the lookup and hides the soft
 * keyboard if it is showing. The response's error field picks the outcome: 0 switches to
 * FRAGMENT_JOIN with the response and room number, 1 and 2 each show their own toast, and any
 * other value does nothing.
 */
package com.lorvitor.teacher.fragment.classroom.student;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.student.FindClassApi;
import com.lorvitor.teacher.base.BaseFragment;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.KeyboardUtil;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClassFragmentFind extends BaseFragment implements View.OnClickListener {
    private String TAG = getClass().getName();

    private TextView tvTitle;
    private EditText etInput;
    private Button btnFind;

    public static ClassFragmentFind getInstance() {
        ClassFragmentFind classFragmentFind = new ClassFragmentFind();
        return classFragmentFind;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_class_find, container, false);
        iniComponent(view);
        return view;
    }

    private void iniComponent(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        // The title is set in code from a string resource, not from the layout.
        tvTitle.setText(getResources().getString(R.string.class_fragment_find_title_text));

        etInput = (EditText) view.findViewById(R.id.etInput);
        btnFind = (Button) view.findViewById(R.id.btnFind);
        btnFind.setOnClickListener(this);

        // Only afterTextChanged acts; it keeps the button enabled exactly while the field holds
        // text.
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (input.isEmpty()) {
                    btnFind.setEnabled(false);
                } else {
                    btnFind.setEnabled(true);
                }
            }
        });
        // Needed because the watcher fires only when the text changes, so an empty field at start
        // would otherwise leave the button enabled.
        btnFind.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFind:
                // The text goes through int before the request, so typing "007" sends room 7.
                requestFindClass(Integer.parseInt(etInput.getText().toString()));

                // Guarded by isShowing, so showOrHide runs only while the keyboard is up.
                if (KeyboardUtil.isShowing(getActivity())){
                    KeyboardUtil.showOrHide(getActivity());
                }
                break;
        }
    }

    /**
     * Final so the callback can put the same number in the bundle; it is sent to the server as a
     * decimal string.
     */
    private void requestFindClass(final int roomNo) {
        if (NetworkManager.isConnected()) {

            FindClassApi findClassApi = HttpClient.getInstance(FindClassApi.class);
            findClassApi.getRoomMsg("" + roomNo, new Callback<FindClassApi.FindClassResponse>() {
                @Override
                public void success(FindClassApi.FindClassResponse findClassResponse, Response response) {
                    // error 0 means found: the whole response travels as a Serializable with the
                    // room number, and the parent swaps to the join page.
                    if (findClassResponse.error == 0) {

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("class_info", findClassResponse);
                        bundle.putInt("room_no", roomNo);
                        ((ClassFragment) getParentFragment()).switchFragment(ClassFragment.FRAGMENT_JOIN, bundle);
                    } else if (findClassResponse.error == 1) {
                        Toaster.show("没有这个班级");
                    } else if (findClassResponse.error == 2) {
                        Toaster.show("班级没有老师");
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Toaster.show("查找班级失败，请重试");
                    L.e(TAG, retrofitError + "");
                }
            });
        } else {
            // Offline, only a network-failure toast is shown and no request is made.
            NetworkManager.showNetWorkFailToast();
        }
    }
}
