/*
 * The class area for a student, showing one of six sub-pages in its own child container: search,
 * join, exit, the exam page and two paper-detail pages. Its initial page comes from the arguments,
 * and switchFragment is public so child pages can move it to another page with a Bundle of data.
 * The search and exam pages are created once and reused. The join, exit and paper-detail pages are
 * built again on every switch with the Bundle passed in.
 */
package com.lorvitor.teacher.fragment.classroom.student;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.base.BaseFragment;

public class ClassFragment extends BaseFragment {

    /**
     * Page keys for getInstance and switchFragment; the two paper-detail keys select where the
     * paper was opened from.
     */
    public static final int FRAGMENT_FIND = 0;
    public static final int FRAGMENT_JOIN = 1;
    public static final int FRAGMENT_EXIT = 2;
    public static final int FRAGMENT_EXAM = 3;
    public static final int FRAGMENT_PAPER_DETAIL_NEW = 4;
    public static final int FRAGMENT_PAPER_DETAIL_MY_EXAM = 5;

    private ClassFragmentFind classFragmentFind;
    private ClassFragmentJoinOrExit classFragmentJoinOrExit;
    private ClassFragmentExam classFragmentExam;
    private ClassFragmentPaperDetail classFragmentPaperDetail;

    public static ClassFragment getInstance(int index) {
        ClassFragment classFragment = new ClassFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index",index);
        classFragment.setArguments(bundle);
        return classFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class, container, false);
        // The index is only in the arguments when built through getInstance; the first page gets a
        // null Bundle.
        int index = this.getArguments().getInt("index");
        switchFragment(index,null);
        return view;
    }
    /**
     * Starts at -1 so the first switch always runs; a later switch to the page already shown is
     * ignored.
     */
    private int currentIndex = -1;
    Fragment currentFragment = null;
    /**
     * Pages that take a Bundle are created fresh so they receive the new data; the cached search
     * and exam pages ignore the bundle argument.
     */
    public void switchFragment(int index, Bundle bundle) {
        if (currentIndex != index) {
            Fragment lastFragment = currentFragment;
            if (index == FRAGMENT_FIND) {
                if (classFragmentFind == null) {
                    classFragmentFind = ClassFragmentFind.getInstance();
                }
                currentFragment = classFragmentFind;
            }
            //加入班级
            else if (index == FRAGMENT_JOIN) {
                classFragmentJoinOrExit = ClassFragmentJoinOrExit.getInstance(ClassFragmentJoinOrExit.JOIN,bundle);
                currentFragment = classFragmentJoinOrExit;
            }
            //退出班级
            else if (index == FRAGMENT_EXIT) {
                // Exit uses EXIT of the same class as join (JOIN); going directly from one to
                // the other hides the old instance and adds a new one.
                classFragmentJoinOrExit = ClassFragmentJoinOrExit.getInstance(ClassFragmentJoinOrExit.EXIT,bundle);
                currentFragment = classFragmentJoinOrExit;
            }
            //考试
            else if (index == FRAGMENT_EXAM) {
                if (classFragmentExam == null) {
                    classFragmentExam = ClassFragmentExam.getInstance(ClassFragmentExam.FRAGMENT_NEW);
                }
                currentFragment = classFragmentExam;
            }
            //试卷详情，type:考试类型，0.新考试；1，我参加的考试
            else if (index == FRAGMENT_PAPER_DETAIL_NEW) {
                // Both detail keys share one field; a direct switch between them hides the
                // previous instance and adds a new one.
                classFragmentPaperDetail = ClassFragmentPaperDetail.getInstance(ClassFragmentPaperDetail.FROM_NEW,bundle);
                currentFragment = classFragmentPaperDetail;
            } else if (index == FRAGMENT_PAPER_DETAIL_MY_EXAM) {
                classFragmentPaperDetail = ClassFragmentPaperDetail.getInstance(ClassFragmentPaperDetail.FROM_MY_EXAM,bundle);
                currentFragment = classFragmentPaperDetail;
            }
            currentIndex = index;
            // Uses the child manager, so the pages live in this fragment's own container. The fade
            // animations are set before hide, add and show so they apply to all three.
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
            if (lastFragment != null) {
                fragmentTransaction.hide(lastFragment);
            }
            if (!currentFragment.isAdded()) {
                fragmentTransaction.add(R.id.rlFragmentContainer, currentFragment).commit();
            } else {
                fragmentTransaction.show(currentFragment).commit();
            }
        }
    }
}
