/*
 * Fills each grade row with one student's avatar, name, number and grade, reusing rows through a
 * ViewHolder stored in the view tag. The avatar is loaded asynchronously with Picasso from the
 * student's head image URL.
 */
package com.lorvitor.teacher.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.teacher.GetStudentGradeApi;
import com.lorvitor.teacher.base.BaseCompatAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * 成绩适配器
 */
public class GradeActivityAdapter extends BaseCompatAdapter<GetStudentGradeApi.StudentGradeInfo.Student> {

    public GradeActivityAdapter(Context context, ArrayList<GetStudentGradeApi.StudentGradeInfo.Student> students) {
        super(context, students);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_grade, null);
            viewHolder = new ViewHolder();
            viewHolder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            viewHolder.tvGrade = (TextView) convertView.findViewById(R.id.tvGrade);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GetStudentGradeApi.StudentGradeInfo.Student student = getItem(position);
        String imageUrl = student.headImgUrl;
        // A null or empty URL skips Picasso and shows the default avatar, so a recycled row does
        // not keep the avatar of the student shown in it before.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Picasso ties the load to this image view, so a newer load into the same recycled
            // view replaces an older pending one.
            Picasso.with(context).load(imageUrl).into(viewHolder.ivAvatar);
        } else {
            // Cancelling first stops an earlier request for this recycled view from overwriting
            // the default image when it finishes.
            Picasso.with(context).cancelRequest(viewHolder.ivAvatar);
            viewHolder.ivAvatar.setImageResource(R.drawable.img_head);
        }
        // Null fields become empty text, so a recycled row never keeps the previous student's
        // values.
        viewHolder.tvName.setText(student.name == null ? "" : student.name);
        viewHolder.tvNumber.setText(student.userNo == null ? "" : student.userNo);
        viewHolder.tvGrade.setText(student.userGrade == null ? "" : student.userGrade);

        return convertView;
    }

    /**
     * Caches the four row views, looked up once per inflated row.
     */
    class ViewHolder {
        CircleImageView ivAvatar;
        TextView tvName;
        TextView tvNumber;
        TextView tvGrade;
    }
}
