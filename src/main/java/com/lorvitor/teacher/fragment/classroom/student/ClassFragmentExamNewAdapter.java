/*
 * Adapter for new question groups. Each GetNewExamListApi.Exam is shown as one row of
 * list_item_class_exam_new that holds only its testletsName.
 */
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
        ViewHolder viewHolder;
        // Only a new row is inflated and has its title view looked up; a recycled row takes the
        // holder from its tag and only gets new text.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_class_exam_new, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String name = getItem(position).testletsName;
        // A null name becomes empty text, so a recycled row never keeps the title of the exam it
        // showed before.
        viewHolder.tvTitle.setText(name == null ? "" : name);
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
    }
}
