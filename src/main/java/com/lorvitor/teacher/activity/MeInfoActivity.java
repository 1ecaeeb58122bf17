/*
 * Inflates the profile layout, disables its four edit fields so they cannot take input, and wires
 * the back and change buttons. A drag from the left edge also dismisses the screen.
 */
package com.lorvitor.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.lorvitor.teacher.R;

/**
 * Shows the profile read-only; editing happens in MeInfoChangeActivity2.
 */
public class MeInfoActivity extends SwipeBackActivity implements View.OnClickListener{
    private EditText etStuId, etCollege, etSchool, etSex;
    private ImageView ivBack;
    private TextView btnChangeInfo, tvTitle,tvName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_detail);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        iniComponent();
    }

    private void iniComponent(){
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        etStuId = (EditText) findViewById(R.id.etStuId);
        etCollege = (EditText) findViewById(R.id.etCollege);
        etSchool = (EditText) findViewById(R.id.etSchool);
        etSex = (EditText) findViewById(R.id.etSex);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        btnChangeInfo = (TextView) findViewById(R.id.btnChangeInfo);
        tvName = (TextView) findViewById(R.id.tvName);
        tvTitle.setText("我");
        // Disabled fields take no focus or edits, so they act as display-only text.
        etStuId.setEnabled(false);
        etCollege.setEnabled(false);
        etSchool.setEnabled(false);
        etSex.setEnabled(false);
        
        ivBack.setOnClickListener(this);
        btnChangeInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ivBack:

                // Closing here has the same result as the left-edge swipe set up in onCreate.
                finish();
                break;
            case R.id.btnChangeInfo:

                // This activity is not finished here, so leaving the edit screen returns to this
                // one.
                Intent intent=new Intent(MeInfoActivity.this, MeInfoChangeActivity2.class);
                startActivity(intent);
                break;
        }
    }
}
