/*
 * Shows a dialog listing text options and reports which one was tapped. showDialog copies the
 * given strings into the list the adapter holds, refreshes the adapter and shows the dialog; a row
 * tap passes that row's index to the listener. The list and adapter are made once, so one instance
 * serves menus of different lengths.
 */
package com.lorvitor.teacher.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvitor.teacher.R;

import java.util.ArrayList;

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
        // The context is cast to Activity, so any other kind of Context throws ClassCastException
        // here.
        View customDialog = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_dialog_option, null);
        lvOptions = (ListView)customDialog.findViewById(R.id.lvOptions);
        list = new ArrayList<>();
        // The adapter keeps this list object, so showDialog changes its contents in place instead
        // of handing over a new list.
        adapter = new DialogOptionsAdapter(context,list);
        lvOptions.setAdapter(adapter);
        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the index into the menu list of the latest showDialog call.
                if (onOptionClickListener != null){
                    // Picking a row leaves the dialog open; the listener closes it with
                    // dismissDialog if needed.
                    onOptionClickListener.clicked(position);
                }
            }
        });
        dialog = new Dialog(context , R.style.custom_dialog);
        dialog.setContentView(customDialog);
    }

    public void showDialog(ArrayList<String> menuList){
        if (dialog != null){
            // A null or empty menu throws before the dialog is shown, and the earlier items stay
            // in the list untouched.
            if (menuList != null && !menuList.isEmpty()){
                // The new menu replaces the items of an earlier call.
                list.clear();
                list.addAll(menuList);
                adapter.notifyDataSetChanged();
            }else {
                throw new IllegalArgumentException("对话框中的菜单数组不能为空");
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
