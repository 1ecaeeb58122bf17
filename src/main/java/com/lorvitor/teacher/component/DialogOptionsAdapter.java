/*
 * Adapter that shows each string of a list as one row of list_item_dialog_option, for option lists
 * inside dialogs.
 */
package com.lorvitor.teacher.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.base.BaseCompatAdapter;

import java.util.List;

/**
 * 对话框选项适配器
 */
public class DialogOptionsAdapter extends BaseCompatAdapter<String> {

    public DialogOptionsAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated and its TextView is looked up once, then stored in the tag.
        // Recycled rows skip both steps and only get new text, which keeps scrolling cheap in long
        // lists.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_dialog_option, null);
            viewHolder = new ViewHolder();
            viewHolder.tvOption = (TextView) convertView.findViewById(R.id.tvOption);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvOption.setText(getItem(position));
        return convertView;
    }

    class ViewHolder {
        TextView tvOption;
    }
}
