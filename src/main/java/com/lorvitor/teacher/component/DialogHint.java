/*
 * Wraps a reusable one-button notice dialog with an optional icon. showDialog sets the title,
 * message and button label and shows it, and a tap on the button calls the listener with no
 * argument.
 */
package com.lorvitor.teacher.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitor.teacher.R;

public class DialogHint implements View.OnClickListener {
    private TextView tvTitle;
    private ImageView ivTitle;
    private TextView tvContent;
    private Button btnMiddle;
    private Dialog dialog;
    private OnButtonClicked onButtonClicked;

    public interface OnButtonClicked{
        void clicked();
    }

    public DialogHint(Context context) {
        initDialog(context);
    }

    private void initDialog(Context context) {
        // The context is cast to Activity, so any other kind of Context throws ClassCastException
        // here.
        View customDialog = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_dialog_hint, null);
        ivTitle = (ImageView) customDialog.findViewById(R.id.ivTitle);
        tvTitle = (TextView) customDialog.findViewById(R.id.tvTitle);
        tvContent = (TextView) customDialog.findViewById(R.id.tvContent);
        btnMiddle = (Button) customDialog.findViewById(R.id.btnMiddle);
        btnMiddle.setOnClickListener(this);
        dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(customDialog);
    }

    public void showDialog(String title, String content, String middleButton) {
        if (dialog != null) {
            tvTitle.setText(title);
            tvContent.setText(content);
            btnMiddle.setText(middleButton);
            dialog.show();
        }
    }

    /**
     * Sets visibility and image together, so one call is enough to show an icon; the views
     * persist, so it works before or after showDialog.
     */
    public void setIcon(int iconId){
        ivTitle.setVisibility(View.VISIBLE);
        ivTitle.setImageResource(iconId);
    }

    public void setTitleColor(int colorId){
        // setTextColor(int) takes a color value, not a color resource id, so a resource id must be
        // resolved first.
        tvTitle.setTextColor(colorId);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setOnButtonClicked(OnButtonClicked onButtonClicked) {
        this.onButtonClicked = onButtonClicked;
    }

    @Override
    public void onClick(View v) {
        // The button does not close the dialog; the listener decides whether to call
        // dismissDialog.
        if (onButtonClicked != null) {
            onButtonClicked.clicked();
        }
    }
}
