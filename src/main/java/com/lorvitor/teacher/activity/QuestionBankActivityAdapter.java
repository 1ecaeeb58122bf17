/*
 * Renders each question group as a row showing its name and, depending on a mode flag the activity
 * sets, either an arrow or a checkbox. Each checkbox's state comes from an id list the activity
 * passes in and edits directly. So after changing the flag or the list, the activity must call
 * notifyDataSetChanged for the rows to update.
 */
package com.lorvitor.teacher.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.teacher.GetAllTestletsApi;
import com.lorvitor.teacher.base.BaseCompatAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuestionBankActivityAdapter extends BaseCompatAdapter<GetAllTestletsApi.TestletsInfo> {
	private List<Long>checkedId;

	private boolean checkable=false;
	public QuestionBankActivityAdapter(Context context, ArrayList<GetAllTestletsApi.TestletsInfo> testletsList,List<Long>checkedId) {
		super(context, testletsList);
		this.checkedId=checkedId;
	}

	public void setCheckable(boolean b){
		checkable=b;
	}
	public boolean getCheckable(){
		return checkable;
	}
	class ViewHolder { 
		CheckBox checkbox;
		TextView tvTitle;
		ImageView ivArrow;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// Rows are inflated once, and their views are cached in a ViewHolder stored as the tag.
		// Recycled rows reuse that holder, which is why every visible property is set again on
		// each call.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_question_bank, null, true);
			viewHolder = new ViewHolder();
			viewHolder.checkbox=(CheckBox) convertView.findViewById(R.id.checkbox);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.ivArrow=(ImageView) convertView.findViewById(R.id.ivArrow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(checkable){
			viewHolder.ivArrow.setVisibility(View.GONE);
			viewHolder.checkbox.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ivArrow.setVisibility(View.VISIBLE);
			viewHolder.checkbox.setVisibility(View.GONE);
		}
		GetAllTestletsApi.TestletsInfo testletsInfo = getItem(position);
		String title=testletsInfo.testletsName;

		// A null name is shown as empty text, so a recycled row never keeps the previous group's
		// title.
		viewHolder.tvTitle.setText(title!=null?title:"");

		if(checkedId!=null){
			// The cast makes contains box the id as a Long, matching the entries the activity
			// stores. Without it, a different box type would never equal those entries.
			viewHolder.checkbox.setChecked(checkedId.contains((long)testletsInfo.testletsId));
		}
		return convertView;
	}

}
