/*
 * Binds room entries to list rows showing the room name, a student count and a class icon, reusing
 * row views through a cached ViewHolder. The icon is fetched from the room's image URL with
 * Picasso when a URL is present; otherwise a bundled icon is shown.
 */
package com.lorvitor.teacher.fragment.classroom.teacher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.teacher.GetRoomListApi;
import com.lorvitor.teacher.base.BaseCompatAdapter;

import java.util.ArrayList;

public class TeacherFragmentClassInfoRoomAdapter extends BaseCompatAdapter<GetRoomListApi.RoomInfo> {

    /**
     * Kept for Picasso.with, which needs a Context for each load or cancel in getView.
     */
    private Context context;

    public TeacherFragmentClassInfoRoomAdapter(Context context, ArrayList<GetRoomListApi.RoomInfo> rooms) {
        super(context, rooms);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_teacher_room, null);

            viewHolder = new ViewHolder();
            viewHolder.tvClassName = (TextView) convertView.findViewById(R.id.tvClassName);
            viewHolder.tvPersonCount = (TextView) convertView.findViewById(R.id.tvPersonCount);
            viewHolder.ivClassIcon = (ImageView) convertView.findViewById(R.id.ivClassIcon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final GetRoomListApi.RoomInfo roomInfo = getItem(position);

        // A null room name is shown as an empty string.
        String className = roomInfo.roomName;
        if (className == null) className = "";

        // The count gets a unit suffix, so a room with 30 students shows 30人.
        String personCount = roomInfo.roomStudentNum + "人";

        viewHolder.tvClassName.setText(className);
        viewHolder.tvPersonCount.setText(personCount);

        String imgUrl = roomInfo.roomImgUrl;
        // The image is loaded only for a non-empty URL. If loading fails, the default head image
        // is shown instead; without a URL the row shows the default class icon.
        if (imgUrl != null && !imgUrl.isEmpty()) {
            Picasso.with(context)
                    .load(imgUrl)
                    .error(R.drawable.img_head_big)
                    .into(viewHolder.ivClassIcon);
        } else {
            // A recycled row may still have a pending load for a previous room's URL; cancelling
            // it first stops that image from landing on this row after the default icon is set.
            Picasso.with(context).cancelRequest(viewHolder.ivClassIcon);
            viewHolder.ivClassIcon.setImageResource(R.mipmap.ic_class);
        }


        return convertView;
    }

    class ViewHolder {
        TextView tvClassName;
        TextView tvPersonCount;
        ImageView ivClassIcon;
    }

}
