/*
 * The home screen: three bottom-bar tabs (learn, class, me) that swap child pages in one
 * container. The starting tab comes from the arguments set by getInstance, and each click calls
 * switchFragment with the tab's index. switchFragment creates each page the first time it is
 * needed and keeps it in a field, then hides the previous page and adds or shows the new one, so
 * pages keep their state across tab changes. currentIndex and currentFragment hold the shown tab
 * between calls.
 */
package com.lorvitor.teacher.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.base.BaseFragment;
import com.lorvitor.teacher.fragment.classroom.student.ClassFragment;
import com.lorvitor.teacher.fragment.classroom.teacher.TeacherFragment;
import com.lorvitor.teacher.fragment.learn.LearnFragment;
import com.lorvitor.teacher.fragment.me.MeFragment2;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;

/**
 * 主Fragment
 * 主要用于处理首页view的数据、逻辑等
 */
public class MainFragment extends BaseFragment implements View.OnClickListener{

    private final String TAG = getClass().getName();
    //子Fragment
    private ClassFragment classFragment;
    private TeacherFragment teacherFragment;
    private LearnFragment learnFragment;

    private MeFragment2 meFragment2;

    //controls
    private TextView tvLearn;
    private TextView tvClass;
    private TextView tvMe;

    //当前
    private int currentIndex = -1;

    /**
     * Index 0 is the learn tab, 1 the class tab and 2 the me tab; it is stored in the arguments
     * and read back in onCreateView.
     */
    public static MainFragment getInstance(int index) {
        MainFragment mainFragment = new MainFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index",index);
        mainFragment.setArguments(bundle);
        return mainFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        iniComponent(view);


        // getArguments is only set when the fragment is built through getInstance.
        int index = this.getArguments().getInt("index");
        switchFragment(index);

        return view;
    }

    private void iniComponent(View view) {
        tvLearn = (TextView) view.findViewById(R.id.tvLearn);
        tvClass = (TextView) view.findViewById(R.id.tvClass);
        tvMe = (TextView) view.findViewById(R.id.tvMe);
        tvLearn.setOnClickListener(this);
        tvClass.setOnClickListener(this);
        tvMe.setOnClickListener(this);
    }

    /**
     * The page now on screen; the next switch hides it before showing the new one.
     */
    Fragment currentFragment = null;

    /**
     * currentIndex starts at -1, so the first call always runs; later calls with the shown index
     * do nothing.
     */
    private void switchFragment(int index) {

         //不重复加载
        if(currentIndex != index){
            Fragment lastFragment = currentFragment;
            if(index == 0){
                if(learnFragment == null){
                    learnFragment = LearnFragment.getInstance();
                }
                currentFragment = learnFragment;
            }else if(index == 1){

                //根据保存的选择来显示个人教师或者班级
                if(SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked)){
                    if(teacherFragment == null){
                        teacherFragment = TeacherFragment.getInstance(TeacherFragment.TEACHER_FRAGMENT_CLASS_INFO);
                    }
                    currentFragment = teacherFragment;
                }else{
                    // The class page is built only once, so the room number is checked only at
                    // that moment; a later room change does not alter which page it opens with
                    // here.
                    if(classFragment == null){
                        // Room number 0 opens the class search page; any other number opens
                        // the exam page.
                        if(GrainApplication.getInstance().getAccountManager().getRoomNo() == 0){
                            classFragment = ClassFragment.getInstance(ClassFragment.FRAGMENT_FIND);
                        }else{
                            classFragment = ClassFragment.getInstance(ClassFragment.FRAGMENT_EXAM);
                        }
                    }
                    currentFragment = classFragment;
                }
            }else if(index == 2){
                if(meFragment2 == null){
                    meFragment2 = MeFragment2.getInstance();
                }
                currentFragment = meFragment2;
            }

            // Set before updateBottomBarState, which reads it to mark the matching tab.
            currentIndex = index;
            updateBottomBarState();

            //管理Fragment的交替显示
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if(lastFragment != null){
                fragmentTransaction.hide(lastFragment);
            }
            if(!currentFragment.isAdded()){
                fragmentTransaction.add(R.id.flFragmentContainer, currentFragment).commit();
            }else{
                fragmentTransaction.show(currentFragment).commit();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab label maps to its index, matching the values accepted by getInstance.
        switch (view.getId()){
            case R.id.tvLearn:{
                switchFragment(0);
                break;
            }
            case R.id.tvClass:{
                switchFragment(1);
                break;
            }
            case R.id.tvMe:{
                switchFragment(2);
                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * 更改底栏的状态
     */
    private void updateBottomBarState() {
        // Exactly one label is marked selected for indexes 0 to 2; any other value leaves the
        // labels unchanged.
        switch (currentIndex){
            case 0:{
                tvLearn.setSelected(true);
                tvClass.setSelected(false);
                tvMe.setSelected(false);
                break;
            }
            case 1:{
                tvLearn.setSelected(false);
                tvClass.setSelected(true);
                tvMe.setSelected(false);
                break;
            }
            case 2:{
                tvLearn.setSelected(false);
                tvClass.setSelected(false);
                tvMe.setSelected(true);
                break;
            }
            default:{
                break;
            }
        }
    }
}
