/*
 * Binds each AccurateResponse to a list row showing a one-based number, the right/whole count and
 * a progress bar. getView reuses rows through a ViewHolder kept in the view tag. getPercent turns
 * the count into a whole percent that sets both the bar's fill and its color.
 */
package com.lorvitor.teacher.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.teacher.GetTestAccurateApi;
import com.lorvitor.teacher.base.BaseCompatAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * 考试报告-正确率信息适配器
 */
public class ExamReportCorrectRateActivityAdapter extends BaseCompatAdapter<GetTestAccurateApi.AccurateResponse> {
    private Context context;

    public ExamReportCorrectRateActivityAdapter(Context context, ArrayList<GetTestAccurateApi.AccurateResponse> accurateList) {
        super(context, accurateList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_exam_report_correct_rate, null);
            viewHolder = new ViewHolder();
            viewHolder.tvRate = (TextView) convertView.findViewById(R.id.tvRate);
            viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            viewHolder.pbRate = (ProgressBar) convertView.findViewById(R.id.pbRate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GetTestAccurateApi.AccurateResponse accurateResponse = getItem(position);
        int rightNum = accurateResponse.rightNum;
        int wholeNum = accurateResponse.wholeNum;
        viewHolder.tvRate.setText(rightNum + "/" + wholeNum);
        // Evaluated left to right, so 1 is added to position before the dot is appended: position
        // 0 shows "1.".
        viewHolder.tvNumber.setText(position + 1 + ".");
        int percent = getPercent(rightNum, wholeNum);
        viewHolder.pbRate.setProgress(percent);
        // Green only at exactly 100, yellow from 51 to 99, red from 1 to 50; 0 sets no drawable,
        // so the bar keeps the one it already has.
        if(percent == 100 ){
            viewHolder.pbRate.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_green));
        }  else if(percent > 50){
            viewHolder.pbRate.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_yellow));
        } else if(percent > 0){
            viewHolder.pbRate.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_red));
        }

        return convertView;
    }


    /**
     * Returns x as a whole percent of y, first rounded to two decimals by NumberFormat and then
     * cut to an integer: 2 of 3 gives 0.6667, formatted "66.67%", cut to "66%", so 66.
     */
    public int getPercent(int x,int y) {
        String baifenbi="";// 接受百分比的值
        int value = 0;
        // A zero total yields 0 instead of dividing by zero.
        if(y==0){
            return 0;
        }
        // More right answers than the total are capped at 100.
        if(x>y){
            return 100;
        }
        double baiy = x * 1.0;
        double baix = y * 1.0;
        double fen = baiy / baix;

        // 创建一个数值格式化对象
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        // 设置精确到小数点后2位
        numberFormat.setMinimumFractionDigits(2);
        baifenbi = numberFormat.format(fen);

        // Special cases for the exact formatted text of 0 and 100 percent.
        if(".00%".equals(baifenbi)){
            baifenbi = "0%";
        }
        // A ratio that rounds up to 100.00%, such as 99999 of 100000, returns 100 directly.
        if("100.00%".equals(baifenbi)){
            return 100;
        }

        // Both branches drop the dot, the two decimals and the percent sign, then put the sign
        // back, so "33.33%" becomes "33%".
        if( baifenbi.endsWith(".00%")){
            baifenbi =  baifenbi.substring(0, baifenbi.length() - 4) + "%";
        }else{
            baifenbi =  baifenbi.substring(0, baifenbi.length() - 4) + "%";
        }

        // Parses the text before the trailing percent sign as the result.
        value = Integer.parseInt(baifenbi.substring(0, baifenbi.length() - 1));

        return value;
    }

    /**
     * Holds the row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tvRate;
        TextView tvNumber;
        ProgressBar pbRate;
    }
}
