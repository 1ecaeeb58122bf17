package com.lorvitor.teacher.fragment.classroom.student;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.student.GetMyExamListApi;
import com.lorvitor.teacher.base.BaseCompatAdapter;

import java.util.List;

/**
 * 我的题组列表适配器
 */
public class ClassFragmentExamMyExamAdapter extends BaseCompatAdapter<GetMyExamListApi.Exam> {

    public ClassFragmentExamMyExamAdapter(Context context, List<GetMyExamListApi.Exam> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_class_exam_my_exam, viewGroup, false);
        }
        String name = getItem(position).testletsName;
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(name == null ? "" : name);
        return convertView;
    }
}
