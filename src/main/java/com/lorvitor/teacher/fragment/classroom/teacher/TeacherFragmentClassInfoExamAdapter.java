/*
 * Binds a list of exams to rows that show the exam name and publish, see-result and delete
 * controls, and forwards clicks on those controls to one optional listener as the row position.
 * The publish button's label and both buttons' enabled states follow each exam's activeState. The
 * adapter itself changes no data; the host decides what each reported position means.
 */
package com.lorvitor.teacher.fragment.classroom.teacher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.teacher.GetTestletsListApi;
import com.lorvitor.teacher.api.teacher.UpdateTestletsApi;
import com.lorvitor.teacher.base.BaseCompatAdapter;

import java.util.ArrayList;

public class TeacherFragmentClassInfoExamAdapter extends BaseCompatAdapter<GetTestletsListApi.Exam> {

    /**
     * Null until setOnButtonClickedListener is called; every click handler checks for null, so
     * clicks before then are ignored.
     */
    private TeacherFragmentClassInfoExamAdapter.OnButtonClickedListener onButtonClickedListener;

    public TeacherFragmentClassInfoExamAdapter(Context context, ArrayList<GetTestletsListApi.Exam> exams) {
        super(context, exams);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Rows are recycled: a fresh view is inflated and its child views are cached in a
        // ViewHolder tag once, and later calls read the tag instead of searching the layout again.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_teacher_exam, null);

            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.btnPublish = (Button) convertView.findViewById(R.id.btnPublish);
            viewHolder.btnSeeResult = (Button) convertView.findViewById(R.id.btnSeeResult);
            viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final GetTestletsListApi.Exam exam = getItem(position);

        // A null name is replaced by an empty string so the title is always set to plain text.
        String name = exam.testletsName;
        if (name == null) name = "";

        viewHolder.tvTitle.setText(name);

        // An unpublished exam can be published but has no results to view. A published exam can be
        // unpublished and its results opened. Any other state disables both buttons.
        if (exam.activeState == UpdateTestletsApi.STATE_UNACTIVATE) {
            viewHolder.btnPublish.setText("发布题组");
            viewHolder.btnPublish.setEnabled(true);
            viewHolder.btnSeeResult.setEnabled(false);
        } else if (exam.activeState == UpdateTestletsApi.STATE_ACTIVATE) {
            viewHolder.btnPublish.setText("取消发布");
            viewHolder.btnPublish.setEnabled(true);
            viewHolder.btnSeeResult.setEnabled(true);
        } else {
            viewHolder.btnPublish.setEnabled(false);
            viewHolder.btnSeeResult.setEnabled(false);
        }

        // Listeners are replaced on every bind so a recycled row reports its current position, not
        // the one it had when first created; the host uses that position to index the adapter's
        // list.
        viewHolder.btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickedListener != null) {
                    onButtonClickedListener.onReleaseClicked(position);
                }
            }
        });

        viewHolder.btnSeeResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickedListener != null) {
                    onButtonClickedListener.onSeeResultClicked(position);
                }
            }
        });

        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickedListener != null) {
                    onButtonClickedListener.onDeleteClicked(position);
                }
            }
        });

        return convertView;
    }


    class ViewHolder {
        TextView tvTitle;
        Button btnPublish;
        Button btnSeeResult;
        ImageView ivDelete;
    }

    /**
     * Replaces any previous listener; passing null turns all three row actions into no-ops.
     */
    public void setOnButtonClickedListener(OnButtonClickedListener onButtonClickedListener) {
        this.onButtonClickedListener = onButtonClickedListener;
    }

    /**
     * Each callback receives the row position as passed to getView.
     */
    public interface OnButtonClickedListener {
        void onReleaseClicked(int position);

        void onSeeResultClicked(int position);

        void onDeleteClicked(int position);
    }
}
