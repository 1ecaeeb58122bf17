/*
 * Shows a toast with a custom view inflated from layout_toast, with the text placed in its tvTip
 * view. It is built on the application context, so callers need no activity. Toasts must be
 * created on a thread with a Looper, normally the main thread.
 */
package com.lorvitor.teacher.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;

public class Toaster {

    public static void show(String tip, boolean isLongTime) {

        LayoutInflater inflater = (LayoutInflater) GrainApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastRoot = inflater.inflate(R.layout.layout_toast, null, false);

        // 实例化Toast， 显示
        Toast toast = new Toast(GrainApplication.getInstance());
        toast.setView(toastRoot);
        TextView tvTip = (TextView) toastRoot.findViewById(R.id.tvTip);
        tvTip.setText(tip);
        // isLongTime picks LENGTH_LONG, otherwise LENGTH_SHORT. The one-argument show always
        // passes false.
        toast.setDuration(isLongTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void show(String tip) {
        show(tip, false);
    }
}
