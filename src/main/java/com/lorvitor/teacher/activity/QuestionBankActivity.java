/*
 * Lists the question groups for a class and lets the teacher add some of them to it. onCreate
 * reads the "room_no" extra and, when it is present, loads every group through GetAllTestletsApi
 * into listQuestionBank, the list the adapter renders. The edit toggle switches between two modes.
 * In browse mode a tap opens that group's exam info. In select mode a tap adds or removes the
 * group's id in checkedId, a list shared with the adapter. The add button posts the selected ids
 * with the room number, and on success the screen posts a bus event and closes.
 */
package com.lorvitor.teacher.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.teacher.AddTestletsApi;
import com.lorvitor.teacher.api.teacher.GetAllTestletsApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class QuestionBankActivity extends BaseActivity implements
        View.OnClickListener {
    private String TAG=getClass().getName();
    private ImageView ivBack;
    private TextView tvEdit,tvTitle;
    private ListView lvQuestionBank;
    private LinearLayout llBottomBar;
    private Button btnAdd;
    /**
     * The same list object is handed to the adapter. It is cleared and refilled in place rather
     * than replaced, so the adapter keeps rendering the current data.
     */
    private ArrayList<GetAllTestletsApi.TestletsInfo> listQuestionBank;
    private QuestionBankActivityAdapter adapter;
    /**
     * Ids of the selected groups. The adapter holds this same list and reads it to tick each row's
     * checkbox, so any change here needs notifyDataSetChanged to show.
     */
    private List<Long> checkedId;
    private int roomNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_bank);
        iniComponent();
        // -1 marks a missing extra. In that case nothing is loaded and the list stays empty.
        roomNo= getIntent().getIntExtra("room_no", -1);
        if(roomNo!=-1){
            getAllTestlets(roomNo);
        }
    }

    private void iniComponent() {
        ivBack=(ImageView)findViewById(R.id.ivBack);
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvEdit=(TextView)findViewById(R.id.tvEdit);
        lvQuestionBank=(ListView)findViewById(R.id.lvQuestionBank);
        llBottomBar=(LinearLayout)findViewById(R.id.llBottomBar);
        btnAdd=(Button)findViewById(R.id.btnAdd);
        listQuestionBank= new ArrayList<GetAllTestletsApi.TestletsInfo>();
        checkedId= new ArrayList<>();
        adapter= new QuestionBankActivityAdapter(this,listQuestionBank,checkedId);
        lvQuestionBank.setAdapter(adapter);
        lvQuestionBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter's checkable flag is the single record of which mode is active.
                if(adapter.getCheckable()){
                    long id=listQuestionBank.get(position).testletsId;
                    // id is a primitive long, so remove boxes it to a Long and removes by value
                    // instead of treating it as an index. Tapping the same group twice therefore
                    // selects it and then unselects it.
                    if(checkedId.contains(id)){
                        checkedId.remove(id);
                    }else{
                        checkedId.add(id);
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    UIUtils.startExamInfoActivity(QuestionBankActivity.this, listQuestionBank.get(position).testletsId,
                            ExamInfoActivity.TYPE_TEACHER,0);
                }
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection only shows a toast, and no request is sent.
                if(checkedId!=null){
                    if(checkedId.isEmpty()){
                        Toaster.show("请选中要添加的题组");
                    }else{
                        addTestlets(roomNo,checkedId);
                    }
                }
            }
        });
        ivBack.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvTitle.setText(R.string.activity_question_bank_title);
        tvEdit.setText(R.string.activity_question_bank_text_edit);
    }
    private void setBottomBarVisibility(boolean b){
        if(b){
            llBottomBar.setVisibility(View.VISIBLE);
        }else{
            llBottomBar.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.ivBack:
                this.finish();
                break;
            case R.id.tvEdit:
                // The current mode is read back from the toggle's own label. If the label shows
                // the edit text, the screen is in browse mode, so the tap switches to select mode
                // with checkboxes and the bottom bar. The other label returns to browse mode.
                // Selections already in checkedId are kept across the switch.
                if(TextUtils.equals(tvEdit.getText(),getResources().getString(R.string.activity_question_bank_text_edit))){
                    tvEdit.setText(R.string.activity_question_bank_text_done);
                    adapter.setCheckable(true);
                    setBottomBarVisibility(true);
                }else{
                    tvEdit.setText(R.string.activity_question_bank_text_edit);
                    adapter.setCheckable(false);
                    setBottomBarVisibility(false);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Shows the loading dialog and dismisses it on both success and failure. A null list leaves
     * the current rows as they are. A failure logs the error and asks the user to retry.
     */
    private void getAllTestlets(long roomNo) {
        super.showDialog();
        GetAllTestletsApi service = HttpClient.getInstance(GetAllTestletsApi.class);
        service.getAllTestlets(roomNo, new retrofit.Callback<List<GetAllTestletsApi.TestletsInfo>>() {
            @Override
            public void success(List<GetAllTestletsApi.TestletsInfo> testletsInfoList, Response response) {
                if(testletsInfoList!=null){
                    listQuestionBank.clear();
                    listQuestionBank.addAll(testletsInfoList);
                    adapter.notifyDataSetChanged();
                }
                dismissDialog();
            }
            @Override
            public void failure(RetrofitError error) {
                Toaster.show("获取题库失败，请重试");
                L.e(TAG, error+"");
                dismissDialog();
            }
        });

    }
    private void addTestlets(int roomNo,List<Long> testletsIds){
        super.showDialog("添加题组中...");
        AddTestletsApi service= HttpClient.getInstance(AddTestletsApi.class);
        service.postJson(new AddTestletsApi.TestletsList(roomNo,testletsIds), new retrofit.Callback<AddTestletsApi.AddTestletsResponse>() {
            @Override
            public void success(AddTestletsApi.AddTestletsResponse testletsResponse, Response response) {
                // Error code 0 is success, 1 means the class does not exist and 2 means the group
                // does not exist. Any other code only dismisses the dialog, with no message.
                if(testletsResponse.error==0){
                    Toaster.show("添加题组成功");
                    if(checkedId!=null){
                        // Removes each added group from the list. For example, ids [3,5,9] with
                        // [5,9] selected leave [3]. After that the selection is cleared, bus event
                        // 6 is posted and the screen closes.
                        for(int i=0;i<checkedId.size();i++){
                            for(int j=0;j<listQuestionBank.size();j++){
                                if(listQuestionBank.get(j).testletsId==checkedId.get(i)){
                                    listQuestionBank.remove(j);
                                }
                            }
                        }
                        checkedId.clear();
                        adapter.notifyDataSetChanged();
                        GrainBus.getInstance().post(new GrainBus.BusEvent(6));
                        QuestionBankActivity.this.finish();
                    }
                }else if(testletsResponse.error==1){
                    Toaster.show("班级不存在");
                }else if(testletsResponse.error==2){
                    Toaster.show("题组不存在");
                }
                dismissDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                Toaster.show("ERROR:"+error);
                L.e(TAG, error+"");
                dismissDialog();
            }
        });
    }
}
