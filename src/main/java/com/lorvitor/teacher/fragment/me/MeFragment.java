/*
 * Shows the "me" page: onCreateView inflates fragment_me, and iniComponent looks up the rows,
 * binds a checkbox to a stored boolean and sends row taps to onClick. The checkbox shares its
 * state through SharedPreferencesUtil under KEY_isTeacherFragmentChecked, which MeFragment2 reads
 * to choose between showing the school and the student number. onClick opens MeInfoActivity, or
 * MeWebViewActivity with a "type" extra that names the requested page.
 */
package com.lorvitor.teacher.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.activity.MeInfoActivity;
import com.lorvitor.teacher.activity.MeWebViewActivity;
import com.lorvitor.teacher.base.BaseFragment;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvTitle;
    private RelativeLayout rlStudentInfo;
    private LinearLayout llCache;
    private LinearLayout llAboutUs;
    private LinearLayout llFeedback;
    private LinearLayout llOffline;
    private CheckBox cbChooseTeacherFragment;

    /**
     * Creates a fragment with no arguments, so callers get the same state as the default
     * constructor gives.
     */
    public static MeFragment getInstance() {
        MeFragment meFragment = new MeFragment();
        return meFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        iniComponent(view);
        return view;
    }

    private void iniComponent(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.tv_bottom_bar_me));

        rlStudentInfo = (RelativeLayout) view.findViewById(R.id.rlStudentInfo);
        llCache = (LinearLayout) view.findViewById(R.id.llCache);
        llAboutUs = (LinearLayout) view.findViewById(R.id.llAboutUs);
        llFeedback = (LinearLayout) view.findViewById(R.id.llFeedback);
        llOffline = (LinearLayout) view.findViewById(R.id.llOffline);

        cbChooseTeacherFragment = (CheckBox) view.findViewById(R.id.cbChooseTeacherFragment);
        cbChooseTeacherFragment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked, isChecked);
            }
        });

        // The saved flag is applied after the listener is attached, so if setChecked changes the
        // box, the listener writes back the value just read and the preference stays as it was.
        if (SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked)) {
            cbChooseTeacherFragment.setChecked(true);
        } else {
            cbChooseTeacherFragment.setChecked(false);
        }

        rlStudentInfo.setOnClickListener(this);
        llCache.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llOffline.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlStudentInfo:
                // The intent declared in this case is reused by the later cases, because all cases
                // of a Java switch share one scope; they assign it rather than declare it again.
                Intent intent = new Intent(getActivity(), MeInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.llAboutUs:
                intent = new Intent(getActivity(), MeWebViewActivity.class);
                // Only this "type" extra tells the about-us launch apart from the feedback launch
                // below, since both start MeWebViewActivity.
                intent.putExtra("type", "AboutUs");
                startActivity(intent);
                break;
            case R.id.llFeedback:
                intent = new Intent(getActivity(), MeWebViewActivity.class);
                intent.putExtra("type", "Feedback");
                startActivity(intent);
                break;
        }
    }
}
