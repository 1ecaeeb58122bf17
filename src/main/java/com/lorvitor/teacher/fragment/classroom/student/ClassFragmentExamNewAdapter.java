package com.lorvitor.teacher.fragment.classroom.student;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.student.GetNewExamListApi;
import com.lorvitor.teacher.base.BaseCompatAdapter;

import java.util.List;

/**
 * 新题组列表适配器
 */
public class ClassFragmentExamNewAdapter extends BaseCompatAdapter<GetNewExamListApi.Exam> {

    public ClassFragmentExamNewAdapter(Context context, List<GetNewExamListApi.Exam> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_class_exam_new, viewGroup, false);
        }
        String name = getItem(position).testletsName;
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(name == null ? "" : name);
        return convertView;
    }
}
