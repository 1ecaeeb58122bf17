/*
 * Lays out a flat list of question results as rows of five square buttons. Each button shows its
 * question number and is blue for a right answer or red otherwise. getCount turns the result count
 * into a row count, and getView fills one row from the slice starting at row * 5. A shared click
 * listener turns a tapped button back into its flat index, using the row number stored as the
 * button's tag, and passes it to the registered ItemClickedListener.
 */
package com.lorvitor.teacher.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.student.GetResultApi;
import com.lorvitor.teacher.base.BaseCompatAdapter;
import com.lorvitor.teacher.utils.ScreenUtil;

import java.util.ArrayList;

/**
 * (答题报告界面列表)
 */
public class ExamReportActivityAdapter extends BaseCompatAdapter<GetResultApi.Results.Result>{
	private static final int COLUMN_NUM = 5;

	private ArrayList<GetResultApi.Results.Result> resultList;
	/**
	 * Side of each button in pixels: one seventh of the screen width, fixed when the adapter is
	 * built.
	 */
	private int WIDTH_AND_HEIGHT;
	
	public ExamReportActivityAdapter(Context context, ArrayList<GetResultApi.Results.Result> datas) {
		super(context, datas);
		resultList = datas;
		WIDTH_AND_HEIGHT = ScreenUtil.getWidth() / 7;
	}
	
	@Override
	public int getCount() {
		// Counts rows, not results: 12 results give ceilDiv(12, 5) = 3 rows, and an empty list
		// gives 0.
		return data == null ? 0 : ceilDiv(resultList.size(), COLUMN_NUM);
	}

	/**
	 * Rounds a division up by comparing the exact quotient with the truncated one. For 12 and 5,
	 * 2.4 is greater than 2, so the result is 3; for 10 and 5, 2.0 equals 2, so the result is 2.
	 */
	public static int ceilDiv(int value1, int value2) {
		return (value1 / (double)value2) > (value1 / value2) ? (value1 / value2 + 1) : (value1 / value2);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.layout_list_item_exam_report, null);
			viewHolder = new ViewHolder();
			viewHolder.btn1 = (Button) convertView.findViewById(R.id.btn1);
			viewHolder.btn2 = (Button) convertView.findViewById(R.id.btn2);
			viewHolder.btn3 = (Button) convertView.findViewById(R.id.btn3);
			viewHolder.btn4 = (Button) convertView.findViewById(R.id.btn4);
			viewHolder.btn5 = (Button) convertView.findViewById(R.id.btn5);

			
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Changes each button's existing layout params in place, making it a WIDTH_AND_HEIGHT
		// square.
		reSetButtonWidthAndHeight(viewHolder.btn1);
		reSetButtonWidthAndHeight(viewHolder.btn2);
		reSetButtonWidthAndHeight(viewHolder.btn3);
		reSetButtonWidthAndHeight(viewHolder.btn4);
		reSetButtonWidthAndHeight(viewHolder.btn5);

		// A recycled row can still carry the hidden buttons and colours of an earlier row, so all
		// five buttons are reset before this row is filled.
		viewHolder.btn1.setVisibility(View.VISIBLE);
		viewHolder.btn2.setVisibility(View.VISIBLE);
		viewHolder.btn3.setVisibility(View.VISIBLE);
		viewHolder.btn4.setVisibility(View.VISIBLE);
		viewHolder.btn5.setVisibility(View.VISIBLE);

		viewHolder.btn1.setBackgroundResource(R.drawable.btn_blue);
		viewHolder.btn2.setBackgroundResource(R.drawable.btn_blue);
		viewHolder.btn3.setBackgroundResource(R.drawable.btn_blue);
		viewHolder.btn4.setBackgroundResource(R.drawable.btn_blue);
		viewHolder.btn5.setBackgroundResource(R.drawable.btn_blue);

		viewHolder.btn1.setOnClickListener(listener);
		viewHolder.btn2.setOnClickListener(listener);
		viewHolder.btn3.setOnClickListener(listener);
		viewHolder.btn4.setOnClickListener(listener);
		viewHolder.btn5.setOnClickListener(listener);

		// The row number is stored on each button so the click listener can compute the flat
		// index.
		viewHolder.btn1.setTag(position);
		viewHolder.btn2.setTag(position);
		viewHolder.btn3.setTag(position);
		viewHolder.btn4.setTag(position);
		viewHolder.btn5.setTag(position);

		// Column i maps to result position * 5 + i, and the loop stops at the first index past the
		// end.
		for (int i=0; i<COLUMN_NUM; i++) {
			int index = position * COLUMN_NUM + i;
			if (index < data.size()) {
				GetResultApi.Results.Result result = resultList.get(index);
				String questionNo = result.testNo + "";
				// Only answerState 1 counts as right; any other value gives the red background.
				boolean isAnswerRight = result.answerState == 1;
				switch (i) {
					case 0:
						viewHolder.btn1.setText(questionNo);
						viewHolder.btn1.setBackgroundResource(isAnswerRight ? R.drawable.btn_blue : R.drawable.btn_red);							

						break;
					case 1:
						viewHolder.btn2.setText(questionNo);
						viewHolder.btn2.setBackgroundResource(isAnswerRight ? R.drawable.btn_blue : R.drawable.btn_red);							

						break;
					case 2:
						viewHolder.btn3.setText(questionNo);
						viewHolder.btn3.setBackgroundResource(isAnswerRight ? R.drawable.btn_blue : R.drawable.btn_red);							

						break;
					case 3:
						viewHolder.btn4.setText(questionNo);
						viewHolder.btn4.setBackgroundResource(isAnswerRight ? R.drawable.btn_blue : R.drawable.btn_red);							

						break;
					case 4:
						viewHolder.btn5.setText(questionNo);
						viewHolder.btn5.setBackgroundResource(isAnswerRight ? R.drawable.btn_blue : R.drawable.btn_red);							

						break;
				}
			} else {
				// The first missing column hides itself and every column after it, then the loop
				// breaks. Column 0 has no case because getCount only creates rows whose first
				// index exists. Example: with 12 results, row 2 holds indices 10 and 11, so at i =
				// 2 buttons 3 to 5 are hidden.
				switch (i) {
					case 1:
						viewHolder.btn2.setVisibility(View.INVISIBLE);
						viewHolder.btn3.setVisibility(View.INVISIBLE);
						viewHolder.btn4.setVisibility(View.INVISIBLE);
						viewHolder.btn5.setVisibility(View.INVISIBLE);
						break;
					case 2:
						viewHolder.btn3.setVisibility(View.INVISIBLE);
						viewHolder.btn4.setVisibility(View.INVISIBLE);
						viewHolder.btn5.setVisibility(View.INVISIBLE);
						break;
					case 3:
						viewHolder.btn4.setVisibility(View.INVISIBLE);
						viewHolder.btn5.setVisibility(View.INVISIBLE);
						break;
					case 4:
						viewHolder.btn5.setVisibility(View.INVISIBLE);
						break;
				}
				break;
			}
		}
		return convertView;
	}

	private void reSetButtonWidthAndHeight(View view) {
		view.getLayoutParams().width = WIDTH_AND_HEIGHT;
		view.getLayoutParams().height = WIDTH_AND_HEIGHT;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		// Column of the last tapped button, kept in the listener between clicks.
		int location;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn1:
					location = 0;
					break;
				case R.id.btn2:
					location = 1;
					break;
				case R.id.btn3:
					location = 2;
					break;
				case R.id.btn4:
					location = 3;
					break;
				case R.id.btn5:
					location = 4;
					break;
			}
			setClickedPosition(v, location);
			notifyItemClicked();
		}
	};

	private int clickedPosition = -1;
	private void setClickedPosition(View v, int location) {
		int position = (Integer) v.getTag();
		// Example: a tap on btn3 in row 2 gives 2 * 5 + 2 = 12.
		clickedPosition = position * COLUMN_NUM + location;
	}
	
	private int getClickedPosition() {
		return clickedPosition;
	}
	
	private void notifyItemClicked() {
		// Clicks are dropped until setOnItemClickedListener has been called.
		if (itemClickedListener != null) {
			itemClickedListener.onClicked(getClickedPosition());
		}
	}
	
	private ItemClickedListener itemClickedListener;
	
	public void setOnItemClickedListener(ItemClickedListener itemClickedListener) {
		this.itemClickedListener = itemClickedListener;
	}
	
	public interface ItemClickedListener {
		void onClicked(int location);
	}

	class ViewHolder {
		Button btn1;
		Button btn2;
		Button btn3;
		Button btn4;
		Button btn5;
	}
}
