/*
 * Adapter for a student's own question groups. Each GetMyExamListApi.Exam is shown as one row of
 * list_item_class_exam_my_exam that holds only its testletsName.
 */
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
        ViewHolder viewHolder;
        // Inflation and the view lookup happen only for new rows; recycled rows reuse the holder
        // kept in their tag and only get new text.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_class_exam_my_exam, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String name = getItem(position).testletsName;
        // A null name is shown as empty text, which also clears a recycled row's previous title
        // instead of leaving it visible.
        viewHolder.tvTitle.setText(name == null ? "" : name);
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
    }
}
