package com.lorvitor.teacher.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvitor.teacher.R;

import java.util.ArrayList;

/**
 * A list of text options in a dialog. The context must be an Activity because of the cast.
 */
public class DialogOptions {
    private ListView lvOptions;
    private DialogOptionsAdapter adapter;
    private ArrayList<String> list;
    private Dialog dialog;
    private OnOptionClickListener onOptionClickListener;

    public interface OnOptionClickListener{void clicked(int position);}

    public DialogOptions(Context context) {
        initDialog(context);
    }

    private void initDialog(Context context){
        View customDialog = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_dialog_option, null);
        lvOptions = (ListView)customDialog.findViewById(R.id.lvOptions);
        list = new ArrayList<>();
        adapter = new DialogOptionsAdapter(context,list);
        lvOptions.setAdapter(adapter);
        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the index into the accumulated list, which may hold items from
                // earlier showDialog calls.
                if (onOptionClickListener != null){
                    onOptionClickListener.clicked(position);
                }
            }
        });
        dialog = new Dialog(context , R.style.custom_dialog);
        dialog.setContentView(customDialog);
    }

    public void showDialog(ArrayList<String> menuList){
        if (dialog != null){
            if (menuList != null && !menuList.isEmpty()){
                // Items are added to what is already there and never cleared, so each call grows
                // the list.
                list.addAll(menuList);
                adapter.notifyDataSetChanged();
            }else {
                // The exception object is only created, never thrown, so an empty or null menu
                // still shows the dialog.
                new Exception("对话框中的菜单数组不能为空");
            }
            dialog.show();
        }
    }

    public void dismissDialog(){
        if (dialog != null && dialog.isShowing()){dialog.dismiss();}
    }

    public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        this.onOptionClickListener = onOptionClickListener;
    }
}
