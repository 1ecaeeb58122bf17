/*
 * Wraps a reusable two-button choice dialog. showDialog fills the title, message and both button
 * labels, then shows it; a tap on either button is passed to the listener as BUTTON_LEFT or
 * BUTTON_RIGHT.
 */
package com.lorvitor.teacher.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvitor.teacher.R;

public class DialogChoice implements View.OnClickListener{

    public static final int BUTTON_LEFT = 0;
    public static final int BUTTON_RIGHT = 1;

    private TextView tvTitle;
    private TextView tvContent;
    private Button btnLeft;
    private Button btnRight;

    private Dialog dialog;
    private OnButtonClicked onButtonClicked;
    public interface OnButtonClicked{void clicked(int position);}

    public DialogChoice(Context context) {
        initDialog(context);
    }

    private void initDialog(Context context){
        // The context is cast to Activity, so any other kind of Context throws ClassCastException
        // here.
        View customDialog = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_dialog_choice, null);
        tvTitle = (TextView)customDialog.findViewById(R.id.tvTitle);
        tvContent = (TextView)customDialog.findViewById(R.id.tvContent);
        btnLeft = (Button)customDialog.findViewById(R.id.btnLeft);
        btnRight = (Button)customDialog.findViewById(R.id.btnRight);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        // The dialog is built once; each later showDialog only replaces its texts.
        dialog = new Dialog(context , R.style.custom_dialog);
        dialog.setContentView(customDialog);
    }

    public void showDialog(String title,String content, String leftButton,String rightButton){
        if (dialog != null){
            tvTitle.setText(title);
            tvContent.setText(content);
            btnLeft.setText(leftButton);
            btnRight.setText(rightButton);
            dialog.show();
        }
    }

    public void dismissDialog(){
        if (dialog != null && dialog.isShowing()){dialog.dismiss();}
    }

    public void setOnButtonClicked(OnButtonClicked onButtonClicked){
        this.onButtonClicked = onButtonClicked;
    }

    @Override
    public void onClick(View v) {
        // A click does not dismiss the dialog, so the listener has to call dismissDialog. With no
        // listener set, clicks do nothing.
        if (onButtonClicked != null){
            // Stays -1 only for a view with another id; the constructor wires just the two buttons
            // to this listener.
            int index = -1;
            switch (v.getId()){
                case R.id.btnLeft:index = BUTTON_LEFT;break;
                case R.id.btnRight:index = BUTTON_RIGHT;break;
            }
            onButtonClicked.clicked(index);
        }
    }
}
