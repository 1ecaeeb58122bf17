/*
 * Hosts three teacher-side child fragments (class info, create class, edit class) in one container
 * and swaps between them with fade animations. The factory stores the starting index in the
 * arguments. onCreateView reads that index and calls switchFragment, which hides the previous
 * child and then adds or shows the chosen one. Activity results are handed to
 * TeacherFragmentEditClassInfo.getInstance().
 */
package com.lorvitor.teacher.fragment.classroom.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.base.BaseFragment;

public class TeacherFragment extends BaseFragment {
    /**
     * Starts at -1, which matches no index, so the first switchFragment call always builds a
     * transaction.
     */
    private int currentIndex = -1;
    public static final int TEACHER_FRAGMENT_CLASS_INFO = 0;    // 学生信息分类列表
    public static final int TEACHER_FRAGMENT_CREATE_CLASS = 1;  // 创建班级Fragment
    public static final int TEACHER_FRAGMENT_EDIT_CLASS = 2;    // 编辑班级Fragment

    /**
     * Null until the first switch, so no hide is queued then.
     */
    Fragment currentFragment = null;
    private TeacherFragmentClassInfo teacherFragmentClassInfo;
    private TeacherFragmentCreateClass teacherFragmentCreateClass;
    private TeacherFragmentEditClassInfo teacherFragmentEditClassInfo;

    public TeacherFragment() { }

    public static TeacherFragment getInstance(int index) {
        TeacherFragment fragment = new TeacherFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher, container, false);

        // 跳转到传递过来的指定Fragment，默认显示班级信息
        switchFragment(getArguments().getInt("index"));

        return view;
    }

    public void switchFragment(int index) {
        switchFragment(index, null);
    }

    /**
     * 跳转到指定的Fragment
     * @param index Fragment Index
     * @param bundle bundle
     */
    public void switchFragment(int index, Bundle bundle) {
        // Asking for the index already shown does nothing, even for the edit page with a new
        // bundle.
        if (currentIndex != index) {
            // Keeps the old child so it can still be hidden after currentFragment is replaced.
            Fragment fragment = currentFragment;

            if (index == TEACHER_FRAGMENT_CLASS_INFO) {
                // The class info and create class pages are created once and reused on later
                // switches.
                if (teacherFragmentClassInfo == null) teacherFragmentClassInfo = TeacherFragmentClassInfo.getInstance();
                currentFragment = teacherFragmentClassInfo;
            } else if (index == TEACHER_FRAGMENT_CREATE_CLASS) {
                if (teacherFragmentCreateClass == null) teacherFragmentCreateClass = TeacherFragmentCreateClass.getInstance();
                currentFragment = teacherFragmentCreateClass;
            } else if (index == TEACHER_FRAGMENT_EDIT_CLASS) {
                // The edit page is created anew on each switch so that it receives the current
                // bundle.
                teacherFragmentEditClassInfo = TeacherFragmentEditClassInfo.getInstance(index, bundle);
                currentFragment = teacherFragmentEditClassInfo;
            }

            currentIndex = index;

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
            if (fragment != null) transaction.hide(fragment);
            // A child that is already attached is shown again rather than added a second time.
            if (!currentFragment.isAdded()) transaction.add(R.id.rlFragmentContainer, currentFragment).commit();
            else transaction.show(currentFragment).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TeacherFragmentEditClassInfo.getInstance().getActivityResult(requestCode, resultCode, data);
    }
}
