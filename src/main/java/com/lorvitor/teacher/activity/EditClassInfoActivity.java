/*
 * Lets the user change a class's name and school. The class number, name and school arrive as
 * Intent extras and fill three fields; the number field is read-only. onCreate builds the views
 * through iniComponent before filling the fields, so the text watchers already react to that first
 * text. A tap on save goes through onClick, which checks the values with canSave and only then
 * calls changeRoomMsg. A successful request posts the new name and school on GrainBus and closes
 * the screen.
 */
package com.lorvitor.teacher.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.teacher.ChangeRoomMsgApi;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.Toaster;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 修改班级信息界面
 */
public class EditClassInfoActivity extends SwipeBackActivity implements View.OnClickListener{
    private String TAG = getClass().getName();

    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etClassNo;
    private EditText etClassName;
    private EditText etUniversity;
    private ImageView ivClearNo;
    private ImageView ivClearName;
    private ImageView ivClearUniversity;
    private Button btnSave;

    /**
     * Class number taken from the "roomNo" extra, or -1 when it is missing; this field is what
     * gets saved, not the text shown in etClassNo.
     */
    private int roomNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_class_info);

        // Sets the swipe-back gesture of SwipeBackActivity to the left edge.
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);

        roomNo = getIntent().getIntExtra("roomNo", -1);

        iniComponent();

        // Concatenation turns the int into text, so a missing extra shows as "-1".
        etClassNo.setText(roomNo + "");
        String roomName = getIntent().getStringExtra("roomName");
        String roomUniversity = getIntent().getStringExtra("roomUniversity");

        // Setting text here fires the watchers added in iniComponent, so each clear icon starts
        // visible only if its field has text; a null extra leaves the field empty.
        etClassName.setText(roomName);
        etUniversity.setText(roomUniversity);

    }

    private void iniComponent() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("修改班级信息");

        etClassNo = (EditText) findViewById(R.id.etClassNo);
        etClassName = (EditText) findViewById(R.id.etClassName);
        etUniversity = (EditText) findViewById(R.id.etUniversity);

        ivClearNo = (ImageView) findViewById(R.id.ivClearNo);
        ivClearNo.setOnClickListener(this);
        ivClearName = (ImageView) findViewById(R.id.ivClearName);
        ivClearName.setOnClickListener(this);
        ivClearUniversity = (ImageView) findViewById(R.id.ivClearUniversity);
        ivClearUniversity.setOnClickListener(this);

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        // The class number cannot be edited here; only the name and school are sent as changes.
        etClassNo.setEnabled(false);

        // Shows the clear icon for the name field while it has text and hides it when the field is
        // empty; the school field below works the same way.
        etClassName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    ivClearName.setVisibility(View.INVISIBLE);
                }else{
                    ivClearName.setVisibility(View.VISIBLE);
                }
            }
        });

        etUniversity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    ivClearUniversity.setVisibility(View.INVISIBLE);
                }else{
                    ivClearUniversity.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Checks the number, then the name, then the school, and toasts only the first problem found.
     * It returns true only when the number is not -1 and both strings are non-empty, so text made
     * only of spaces passes.
     */
    private boolean canSave(int roomNo, String roomName, String roomUniversity) {
        if (roomNo == -1) {
            Toaster.show("班级号为空");
            return false;
        }

        if(roomName == null || roomName.isEmpty()){
            Toaster.show("班级名称不能为空");
            return false;
        }

        if(roomUniversity == null || roomUniversity.isEmpty()){
            Toaster.show("学校名称不能为空");
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:
                finish();
                break;
            // Only empties the read-only box; roomNo, which save uses, keeps its value.
            case R.id.ivClearNo:
                etClassNo.setText("");
                break;
            case R.id.ivClearName:
                etClassName.setText("");
                break;
            case R.id.ivClearUniversity:
                etUniversity.setText("");
                break;
            case R.id.btnSave:
                // Values are read when save is tapped, so any edits made since onCreate are what
                // get checked and sent.
                final String roomName = etClassName.getText().toString();
                final String roomUniversity = etUniversity.getText().toString();
                if (canSave(roomNo, roomName, roomUniversity)) {
                    changeRoomMsg(roomNo, roomName, roomUniversity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 修改班级信息
     */
    private void changeRoomMsg(final int roomNo, final String roomName, final String roomUniversity) {
        // The request is sent only while connected; otherwise a network-failure toast is shown and
        // nothing is sent.
        NetworkManager networkManager = GrainApplication.getInstance().getNetworkManager();
        if (networkManager.isConnected()) {
            ChangeRoomMsgApi changeRoomMsgApi = HttpClient.getInstance(ChangeRoomMsgApi.class);
            // The API takes the school before the name, the reverse of this method's parameter
            // order.
            changeRoomMsgApi.changeRoomMsg(roomNo, roomUniversity, roomName, new Callback<ChangeRoomMsgApi.ChangeRoomMsgResponse>() {
                @Override
                public void success(ChangeRoomMsgApi.ChangeRoomMsgResponse changeRoomMsgResponse, Response response) {
                    Toaster.show("修改成功");
                    Bundle bundle = new Bundle();
                    bundle.putString("roomName", roomName);
                    bundle.putString("roomUniversity", roomUniversity);
                    // Listeners on GrainBus receive event code 3 with the new "roomName" and
                    // "roomUniversity" values, and the screen closes only after the post.
                    GrainBus.getInstance().post(new GrainBus.BusEvent(3, bundle));
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the screen stays open with the user's edits, so save can be
                    // tapped again.
                    Toaster.show("修改失败");
                }
            });
        } else {
            networkManager.showNetWorkFailToast();
        }
    }
}
