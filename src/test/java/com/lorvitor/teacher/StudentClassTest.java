/*
 * Drives the student's class tab end to end with Robolectric. The server data comes from HTTP
 * calls made through call, while the checks go through real clicks on the app's screens. newClass
 * and signedIn create a teacher, a class, its groups and a signed-in student. classTab, page,
 * rows, clickRow, empty, res and marked open screens and read what they show. page waits until a
 * fragment of the given type is on screen, which is needed because finds, joins and list loads
 * finish asynchronously. To test failure paths, some tests point the teacher.server system
 * property at an unreachable local port and restore it in a finally block, so later requests reach
 * the real server again. The account's stored class number decides whether the class tab opens on
 * the find page or the exam page, so tests check it both in memory and after reloading it with
 * iniUserInfo.
 */
package com.lorvitor.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvitor.teacher.activity.ClassMemberActivity;
import com.lorvitor.teacher.activity.ExamInfoActivity;
import com.lorvitor.teacher.activity.ExamReportActivity;
import com.lorvitor.teacher.activity.MeInfoActivity2;
import com.lorvitor.teacher.component.PullToRefresh;
import com.lorvitor.teacher.fragment.classroom.student.ClassFragment;
import com.lorvitor.teacher.fragment.classroom.student.ClassFragmentExam;
import com.lorvitor.teacher.fragment.classroom.student.ClassFragmentExamMyExam;
import com.lorvitor.teacher.fragment.classroom.student.ClassFragmentExamNew;
import com.lorvitor.teacher.fragment.classroom.student.ClassFragmentFind;
import com.lorvitor.teacher.fragment.classroom.student.ClassFragmentJoinOrExit;
import com.lorvitor.teacher.fragment.classroom.student.ClassFragmentPaperDetail;
import com.lorvitor.teacher.utils.GrainBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's class tab — find and join, exam lists, sitting an exam, report, settings. */
public class StudentClassTest extends AppTestCase {

    /**
     * Question texts of group 701 in the order the exam screen shows them, used to check
     * navigation and review.
     */
    private static final String[] Q701 = {"霍兰德职业兴趣理论把兴趣分为几种类型？", "喜欢与人交往、帮助他人的人通常属于哪种类型？",
            "职业兴趣测验的结果应当如何看待？"};

    // ---- setup through the stand-in's own paths

    /** A new teacher 王老师 with a new class; adds the groups and publishes the first `published` of them. */
    private static int newClass(String name, int published, long... groups) throws Exception {
        // The class number returned by room identifies the class in every later server call and in
        // the on-screen search.
        int roomNo = room(userId(newUser(2, "王老师")), name, "华南大学");
        if (groups.length > 0) addGroups(roomNo, groups);
        // Publishes groups[0] to groups[published-1]; the rest stay added but unpublished. For
        // example, newClass(name, 2, 701, 702, 703) publishes 701 and 702 only. If published
        // exceeds groups.length, the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < published; i++)
            call("/xiaogu/room/teacher/updateTestlets?roomNo=" + roomNo + "&testletsId=" + groups[i] + "&state=2", null);
        return roomNo;
    }

    /** A new student, joined to the class on the server when roomNo > 0, then stored as the signed-in account. */
    private static long signedIn(String name, int roomNo) throws Exception {
        // The student is created first (joined on the server only when roomNo is positive), then
        // signed in with that password; only the user id is kept for later server queries and
        // member comparisons.
        return signIn(student(roomNo, name), "123456").userId;
    }

    // ---- the app's screens

    private static FragmentActivity classTab() {
        // setup() runs the activity through create, start and resume before the tab click. The
        // class tab then shows the find page or the exam page, depending on the stored class
        // number.
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvClass).performClick();
        return main;
    }

    private static void findAndJoin(FragmentActivity main, int roomNo) throws Exception {
        // Expects the find page to be showing, so the account must have no class yet. The join is
        // not awaited here; callers wait for the page that follows.
        View find = page(main, ClassFragmentFind.class).getView();
        ((EditText) find.findViewById(R.id.etInput)).setText("" + roomNo);
        find.findViewById(R.id.btnFind).performClick();
        page(main, ClassFragmentJoinOrExit.class).getView().findViewById(R.id.btnJoinOrExit).performClick();
    }

    private static <T extends Fragment> T page(FragmentActivity a, Class<T> type) throws Exception {
        // Polls until the fragment manager shows a fragment of this type, then looks it up again,
        // because the polling lambda keeps no result.
        waitFor(() -> shown(a.getSupportFragmentManager(), type) != null);
        return shown(a.getSupportFragmentManager(), type);
    }

    private static ListView list(Fragment f) {
        // Exam lists sit inside the custom PullToRefresh view, so the ListView is reached through
        // it rather than by id.
        return ((PullToRefresh) f.getView().findViewById(R.id.pullToRefresh)).getListView();
    }

    /** The titles the exam list shows (footer excluded). */
    private static List<String> rows(Fragment f) {
        // Builds each row view fresh from the adapter and reads its title, so the result shows
        // adapter data, not what is laid out on screen.
        ListView lv = list(f);
        ListAdapter adapter = lv.getAdapter();
        List<String> out = new ArrayList<>();
        // When a loading footer is attached, the adapter counts it. For example, two groups plus
        // one footer give a count of 3 minus 1, so only positions 0 and 1 are read.
        for (int i = 0; i < adapter.getCount() - lv.getFooterViewsCount(); i++)
            out.add(text(adapter.getView(i, null, lv), R.id.tvTitle));
        return out;
    }

    private static void clickRow(Fragment f, int position) {
        ListView lv = list(f);
        // Builds a row view and passes the position as both position and id, so the list's
        // item-click listener runs as it would on a tap.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private static boolean empty(Fragment f) {
        TextView tv = (TextView) f.getView().findViewById(R.id.tvEmptyViewText);
        // Needs both the visible placeholder and its no-data text, so a list that is still loading
        // or failed differently does not count as empty.
        return tv.getVisibility() == View.VISIBLE && "暂无数据".equals(tv.getText().toString());
    }

    private static int res(View v) {
        // Reads, through Robolectric's shadow, which drawable resource made the background; the
        // report uses this to tell right answers from wrong ones by colour.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static boolean marked(Activity exam, int letterId) {
        // A choice counts as marked when its letter is drawn in the white text colour; any other
        // colour counts as unmarked.
        return ((TextView) exam.findViewById(letterId)).getCurrentTextColor() == exam.getResources().getColor(R.color.text_color_white);
    }

    // ---- find and join

    @Test
    public void findClassShowsItsCardAndJoins() throws Exception {
        // One published group. The student is created with roomNo 0, so the app has to do the join
        // itself.
        int roomNo = newClass("软件一班", 1, 701);
        long me = signedIn("李同学", 0);
        FragmentActivity main = classTab();
        View find = page(main, ClassFragmentFind.class).getView();
        Button btnFind = (Button) find.findViewById(R.id.btnFind);
        // The find button stays disabled until the input holds text.
        assertFalse(btnFind.isEnabled());
        ((EditText) find.findViewById(R.id.etInput)).setText("" + roomNo);
        assertTrue(btnFind.isEnabled());
        btnFind.performClick();

        View card = page(main, ClassFragmentJoinOrExit.class).getView();
        assertEquals("软件一班", text(card, R.id.tvClassName));
        assertEquals("" + roomNo, text(card, R.id.tvClassDesc));
        assertEquals("华南大学", text(card, R.id.tvLocation));
        assertEquals("王老师", text(card, R.id.tvTeacherFlag));
        // No one has joined yet, so the card shows zero members.
        assertEquals("0", text(card, R.id.tvRoomStudentNum));
        assertEquals("加入班级", text(card, R.id.btnJoinOrExit));
        // The member entry is hidden on a join card and appears only in the settings view of a
        // class already joined.
        assertFalse(card.findViewById(R.id.llClassMember).isShown());

        card.findViewById(R.id.btnJoinOrExit).performClick();
        // Waiting for the exam page means the join response has been handled before the toast,
        // server membership and stored number are checked.
        page(main, ClassFragmentExam.class);
        assertEquals("加入班级成功", lastToast());
        assertEquals(Arrays.asList(me), members(roomNo));
        assertEquals(roomNo, GrainApplication.getInstance().getAccountManager().getRoomNo());
        // The stored number opens the exam page on the next start.
        GrainApplication.getInstance().getAccountManager().iniUserInfo();
        // The reloaded field matches only if the join saved the number to storage, not just to
        // memory.
        assertEquals(roomNo, GrainApplication.getInstance().getAccountManager().roomNo);
        // A fresh class tab now opens on the exam page instead of the find page.
        page(classTab(), ClassFragmentExam.class);
    }

    @Test
    public void findRulesUnknownNumberAndAlreadyJoined() throws Exception {
        int roomNo = newClass("软件二班", 0);
        long me = signedIn("赵同学", 0);
        FragmentActivity main = classTab();
        View find = page(main, ClassFragmentFind.class).getView();
        EditText input = (EditText) find.findViewById(R.id.etInput);
        // Typing and then clearing checks that the button goes back to disabled on empty input,
        // not only in its initial state.
        input.setText("1");
        input.setText("");
        assertFalse(find.findViewById(R.id.btnFind).isEnabled());

        // A number no class uses; the find page must stay up with its error toast.
        input.setText("999999");
        find.findViewById(R.id.btnFind).performClick();
        waitFor(() -> "没有这个班级".equals(lastToast()));
        assertTrue(find.isShown());

        // Joined on the server meanwhile: error 3 still counts as joined.
        call("/xiaogu/room/student/joinRoom?userId=" + me + "&roomNo=" + roomNo, null);
        // The card's count of 1 confirms the server-side join the app has not seen yet.
        input.setText("" + roomNo);
        find.findViewById(R.id.btnFind).performClick();
        View card = page(main, ClassFragmentJoinOrExit.class).getView();
        assertEquals("1", text(card, R.id.tvRoomStudentNum));
        // Going back keeps the number in the input, so the second search at the next click reuses
        // it without retyping.
        card.findViewById(R.id.ivBack).performClick();
        page(main, ClassFragmentFind.class);
        find.findViewById(R.id.btnFind).performClick();
        card = page(main, ClassFragmentJoinOrExit.class).getView();
        card.findViewById(R.id.btnJoinOrExit).performClick();
        page(main, ClassFragmentExam.class);
        // Even on the already-joined answer, the app stores the class number and moves to the exam
        // page.
        assertEquals("您已在该班级中", lastToast());
        assertEquals(roomNo, GrainApplication.getInstance().getAccountManager().getRoomNo());
    }

    // ---- exam tabs

    @Test
    public void examTabsListNewAndSatGroupsAndRefreshOnEvent2() throws Exception {
        // Three groups with only 701 and 702 published, so the new list must leave 703 out.
        int roomNo = newClass("软件三班", 2, 701, 702, 703);
        long me = signedIn("钱同学", roomNo);
        FragmentActivity main = classTab();
        View exam = page(main, ClassFragmentExam.class).getView();
        ClassFragmentExamNew fresh = page(main, ClassFragmentExamNew.class);
        waitFor(() -> rows(fresh).size() == 2);
        assertEquals(Arrays.asList("职业兴趣测验", "简历与面试"), rows(fresh));
        // The left tab, new exams, is selected when the page opens.
        assertTrue(exam.findViewById(R.id.btnTitleLeft).isSelected());

        exam.findViewById(R.id.btnTitleRight).performClick();
        ClassFragmentExamMyExam mine = page(main, ClassFragmentExamMyExam.class);
        assertTrue(exam.findViewById(R.id.btnTitleRight).isSelected());
        // No group has been sat yet, so the my-exams list shows its no-data placeholder.
        waitFor(() -> empty(mine));
        assertTrue(rows(mine).isEmpty());

        // The answers are submitted on the server, out of the app's sight. Posting bus event 2 is
        // what makes both lists reload, after which 701 moves from new to mine.
        submit(me, roomNo, 701, "C", "B", "C");
        GrainBus.getInstance().post(new GrainBus.BusEvent(2));
        waitFor(() -> rows(mine).size() == 1 && rows(fresh).size() == 1);
        assertEquals(Arrays.asList("职业兴趣测验"), rows(mine));
        assertEquals(Arrays.asList("简历与面试"), rows(fresh));
        exam.findViewById(R.id.btnTitleLeft).performClick();
        // Switching back returns the same fragment instance, so the tab keeps its page and does
        // not rebuild it.
        assertEquals(fresh, page(main, ClassFragmentExamNew.class));
    }

    @Test
    public void failedRefreshOfTheNewExamsStopsTheSpinner() throws Exception {
        signedIn("孙同学", newClass("软件四班", 1, 701));
        ClassFragmentExamNew fresh = page(classTab(), ClassFragmentExamNew.class);
        waitFor(() -> rows(fresh).size() == 1);
        SwipeRefreshLayout swipe = ((PullToRefresh) fresh.getView().findViewById(R.id.pullToRefresh)).getSwipeRefreshLayout();
        // The spinner is turned on by hand so the test can see the failed reload turn it off.
        swipe.setRefreshing(true);
        // The address is restored as soon as post returns, so only a request started during post
        // reads the unreachable one.
        System.setProperty("teacher.server", "http://127.0.0.1:1");
        try {
            GrainBus.getInstance().post(new GrainBus.BusEvent(2));
        } finally {
            System.setProperty("teacher.server", server);
        }
        waitFor(() -> "获取试题失败，请重试".equals(lastToast()));
        // On failure, refreshing has to end as well as showing the toast, or the spinner would
        // keep turning.
        waitFor(() -> !swipe.isRefreshing());
    }

    // ---- paper detail and exam

    @Test
    public void sitExamFromPaperDetailAndSubmit() throws Exception {
        int roomNo = newClass("软件五班", 1, 701);
        long me = signedIn("周同学", roomNo);
        FragmentActivity main = classTab();
        ClassFragmentExamNew fresh = page(main, ClassFragmentExamNew.class);
        waitFor(() -> rows(fresh).size() == 1);
        clickRow(fresh, 0);

        View detail = page(main, ClassFragmentPaperDetail.class).getView();
        waitFor(() -> text(detail, R.id.tvSubjectTitle).equals("职业兴趣测验"));
        // The release date is matched only by its yyyy-MM-dd shape, with an optional trailing
        // space, because the real date varies.
        assertTrue(text(detail, R.id.tvReleaseTime).matches("发布时间：\\d{4}-\\d{2}-\\d{2} ?"));
        assertEquals("总分：100分", text(detail, R.id.tvTotalScore));
        assertEquals("题型：单选", text(detail, R.id.tvSubjectType));
        assertEquals("题数：3题", text(detail, R.id.tvSubjectCount));
        // The group has not been sat, so only starting is allowed and the score button stays
        // disabled.
        assertTrue(detail.findViewById(R.id.btnStartExam).isEnabled());
        assertFalse(detail.findViewById(R.id.btnSeeScore).isEnabled());
        detail.findViewById(R.id.btnStartExam).performClick();

        Activity exam = openNext(main);
        assertEquals(ExamInfoActivity.class, exam.getClass());
        // tvCount shows the total only after the questions load, so the check waits for it before
        // reading any question.
        waitFor(() -> text(exam.getWindow().getDecorView(), R.id.tvCount).equals("/3"));
        View v = exam.getWindow().getDecorView();
        assertEquals(Q701[0], text(v, R.id.tvSubject));
        assertEquals(Arrays.asList("四种", "五种", "六种", "八种"),
                Arrays.asList(text(v, R.id.tvChoiceA), text(v, R.id.tvChoiceB), text(v, R.id.tvChoiceC), text(v, R.id.tvChoiceD)));
        // On the first question there is nothing before it, so previous is disabled.
        assertFalse(v.findViewById(R.id.tvPre).isEnabled());
        v.findViewById(R.id.llChoiceA).performClick();
        v.findViewById(R.id.llChoiceC).performClick();
        // Picking C after A replaces A, because each question takes a single choice.
        assertTrue(marked(exam, R.id.tvLetterC));
        assertFalse(marked(exam, R.id.tvLetterA));

        v.findViewById(R.id.tvNext).performClick();
        assertEquals(Q701[1], text(v, R.id.tvSubject));
        assertEquals("2", text(v, R.id.tvCurrentPosition));
        // Each question keeps its own choice, so the second one starts with nothing marked.
        assertFalse(marked(exam, R.id.tvLetterC));
        v.findViewById(R.id.llChoiceB).performClick();
        v.findViewById(R.id.tvCommit).performClick();
        // Committing with question 3 still unanswered is refused with a toast, and the exam stays
        // open.
        assertEquals("您有尚未完成的练习题", lastToast());

        v.findViewById(R.id.tvNext).performClick();
        assertEquals(Q701[2], text(v, R.id.tvSubject));
        // Next is disabled on the last question.
        assertFalse(v.findViewById(R.id.tvNext).isEnabled());
        v.findViewById(R.id.llChoiceA).performClick();
        v.findViewById(R.id.tvPre).performClick();
        assertEquals(Q701[1], text(v, R.id.tvSubject));
        // Going back shows the stored B still marked on question 2.
        assertTrue(marked(exam, R.id.tvLetterB));

        v.findViewById(R.id.tvCommit).performClick();
        waitFor(exam::isFinishing);
        JsonObject result = call("/xiaogu/room/student/getResult?userId=" + me + "&testletsId=701&roomNo=" + roomNo, null);
        // The submitted answers C, B, A are stored on the server with grade 60. Entry 2 of
        // testResults holds the third answer, A.
        assertEquals(60, result.get("testletsGrade").getAsInt());
        assertEquals("A", result.getAsJsonArray("testResults").get(2).getAsJsonObject().get("answerContent").getAsString());
        // After a successful submit, the exam screen finishes and opens the report.
        assertEquals(ExamReportActivity.class, openNext(exam).getClass());
        // Event 2 refreshed the list: the group sat is no longer new.
        waitFor(() -> rows(fresh).isEmpty());
    }

    @Test
    public void paperDetailAndSubmitErrors() throws Exception {
        // Two published groups; 704 is deleted on the server while its row is still listed.
        int roomNo = newClass("软件六班", 2, 701, 704);
        long me = signedIn("吴同学", roomNo);
        FragmentActivity main = classTab();
        ClassFragmentExamNew fresh = page(main, ClassFragmentExamNew.class);
        waitFor(() -> rows(fresh).size() == 2);

        // A group the teacher deleted after the list was shown.
        JsonObject delete = new JsonObject();
        delete.addProperty("roomNo", roomNo);
        // The delete call takes the group ids as a JSON array.
        delete.add("testletsIds", new Gson().toJsonTree(new long[]{704}));
        call("/xiaogu/room/teacher/deleteTestlets", delete);
        // Row 1 is 704, following the order in which the groups were published.
        clickRow(fresh, 1);
        waitFor(() -> "班级里没有这个题组或者没有这个班级".equals(lastToast()));
        View detail = page(main, ClassFragmentPaperDetail.class).getView();
        // When loading fails, the detail page stays open with an empty title instead of stale
        // data.
        assertEquals("", text(detail, R.id.tvSubjectTitle));
        detail.findViewById(R.id.ivBack).performClick();
        page(main, ClassFragmentExam.class);

        clickRow(fresh, 0);
        View detail2 = page(main, ClassFragmentPaperDetail.class).getView();
        waitFor(() -> text(detail2, R.id.tvSubjectTitle).equals("职业兴趣测验"));
        detail2.findViewById(R.id.btnStartExam).performClick();
        Activity exam = openNext(main);
        View v = exam.getWindow().getDecorView();
        waitFor(() -> text(v, R.id.tvCount).equals("/3"));
        // Answers A to all three questions and moves next only between them, so the last commit
        // has every answer.
        for (int i = 0; i < 3; i++) {
            v.findViewById(R.id.llChoiceA).performClick();
            if (i < 2) v.findViewById(R.id.tvNext).performClick();
        }
        // Server out of reach: the exam stays open with its answers.
        System.setProperty("teacher.server", "http://127.0.0.1:1");
        // The address is restored right after the click, so only the submit started by that click
        // fails.
        try {
            v.findViewById(R.id.tvCommit).performClick();
        } finally {
            System.setProperty("teacher.server", server);
        }
        waitFor(() -> "提交练习题失败，请重试".equals(lastToast()));
        assertFalse(exam.isFinishing());
        // Removed from the class before handing in: the server refuses and the exam stays open.
        call("/xiaogu/room/student/exitRoom?userId=" + me + "&roomNo=" + roomNo, null);
        v.findViewById(R.id.tvCommit).performClick();
        // The latest dialog is the one opened by the commit, and it closes once the server's
        // refusal has been handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(exam.isFinishing());
        // A refused submit must not start the report.
        assertNull(shadowOf(exam).getNextStartedActivity());
        // getResult answers with error 1 instead of a grade, so no result was stored.
        assertEquals(1, call("/xiaogu/room/student/getResult?userId=" + me + "&testletsId=701&roomNo=" + roomNo, null).get("error").getAsInt());
    }

    @Test
    public void groupWithoutQuestionsShowsNoneAndTakesNoAnswer() throws Exception {
        // Opens the exam screen directly with extras type 0 and exam_id 9999, a group no class
        // holds.
        Activity exam = open(ExamInfoActivity.class, new Intent().putExtra("type", 0).putExtra("exam_id", 9999));
        // With no questions, the count reads /0.
        waitFor(() -> "/0".equals(text(exam, R.id.tvCount)));
        exam.findViewById(R.id.llChoiceA).performClick();
        exam.findViewById(R.id.tvCommit).performClick();
        // Even with no questions, commit is refused with the unfinished toast rather than sending
        // an empty answer.
        assertEquals("您有尚未完成的练习题", lastToast());
    }

    @Test
    public void answersArrivingAfterTheScreenClosedKeepTheJoin() throws Exception {
        int roomNo = newClass("软件十一班", 1, 701);
        signedIn("卫同学", 0);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.tvClass).performClick();
        findAndJoin(c.get(), roomNo);
        c.pause().stop().destroy();   // closed while the join is on its way
        // The join response arrives after the screen is destroyed, yet it still updates the
        // account's class number.
        waitFor(() -> account().getRoomNo() == roomNo);

        c = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity main = c.get();
        main.findViewById(R.id.tvClass).performClick();
        ClassFragmentExamNew fresh = page(main, ClassFragmentExamNew.class);
        waitFor(() -> rows(fresh).size() == 1);
        // The class tab is captured so its child fragment manager can be flushed, which adds the
        // detail page before the activity is destroyed.
        ClassFragment tab = shown(main.getSupportFragmentManager(), ClassFragment.class);
        clickRow(fresh, 0);
        tab.getChildFragmentManager().executePendingTransactions();
        c.pause().stop().destroy();   // closed while the paper detail loads
        // The sleep lets the background load finish; idling the looper then runs its callback
        // against the destroyed screen, and the test passes only if nothing throws.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }

    // ---- report

    @Test
    public void reportFromMyExamsAndQuestionReview() throws Exception {
        int roomNo = newClass("软件七班", 1, 701);
        long me = signedIn("郑同学", roomNo);
        // Answers C, A, C give the server grade of 70 shown on the report.
        submit(me, roomNo, 701, "C", "A", "C");
        FragmentActivity main = classTab();
        View examPage = page(main, ClassFragmentExam.class).getView();
        examPage.findViewById(R.id.btnTitleRight).performClick();
        ClassFragmentExamMyExam mine = page(main, ClassFragmentExamMyExam.class);
        waitFor(() -> rows(mine).size() == 1);
        clickRow(mine, 0);

        View detail = page(main, ClassFragmentPaperDetail.class).getView();
        waitFor(() -> text(detail, R.id.tvSubjectTitle).equals("职业兴趣测验"));
        // The group has been sat, so the buttons swap: start is disabled and see score is enabled.
        assertFalse(detail.findViewById(R.id.btnStartExam).isEnabled());
        assertTrue(detail.findViewById(R.id.btnSeeScore).isEnabled());
        detail.findViewById(R.id.btnSeeScore).performClick();

        Activity report = openNext(main);
        assertEquals(ExamReportActivity.class, report.getClass());
        waitFor(() -> text(report.getWindow().getDecorView(), R.id.tvMark).equals("70"));
        ListView lv = (ListView) report.findViewById(R.id.lvList);
        // After subtracting headers, the report list holds a single row.
        assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
        // Position 1 is used on the assumption that exactly one header comes before the row.
        View row = lv.getAdapter().getView(1, null, lv);
        int[] buttons = {R.id.btn1, R.id.btn2, R.id.btn3};
        // Question 2 was answered A where the correct answer is B, so its button is red and the
        // other two are blue.
        int[] colours = {R.drawable.btn_blue, R.drawable.btn_red, R.drawable.btn_blue};
        for (int i = 0; i < 3; i++) {
            assertEquals("" + (i + 1), text(row, buttons[i]));
            assertEquals(colours[i], res(row.findViewById(buttons[i])));
        }
        // With three questions, the last two button slots of the row are hidden.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btn4).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btn5).getVisibility());

        row.findViewById(R.id.btn2).performClick();
        // Tapping question 2's button opens that question's review.
        Activity review = openNext(report);
        View v = review.getWindow().getDecorView();
        waitFor(() -> text(v, R.id.tvAnswer).length() > 0);
        assertEquals(Q701[1], text(v, R.id.tvSubject));
        assertEquals("正确答案是：B，你的回答是：A，回答错误", text(v, R.id.tvAnswer));
        // In review, the commit button is hidden.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.tvCommit).getVisibility());
        // In review, both the student's choice A and the correct choice B are marked.
        assertTrue(marked(review, R.id.tvLetterA) && marked(review, R.id.tvLetterB));
        v.findViewById(R.id.tvPre).performClick();
        assertEquals("正确答案是：C，你的回答是：C，回答正确", text(v, R.id.tvAnswer));
        // Review choices are disabled, so answers cannot be changed.
        assertFalse(v.findViewById(R.id.llChoiceA).isEnabled());
    }

    // ---- class settings

    @Test
    public void settingsShowCardMembersProfileAndLeave() throws Exception {
        int roomNo = newClass("软件八班", 1, 701);
        // Another student joins on the server first, so the member list and count include someone
        // besides the signed-in user.
        long other = userId(student(roomNo, "冯同学"));
        long me = signedIn("陈同学", 0);
        FragmentActivity main = classTab();
        findAndJoin(main, roomNo);
        View examPage = page(main, ClassFragmentExam.class).getView();
        ClassFragmentExamNew fresh = page(main, ClassFragmentExamNew.class);
        waitFor(() -> rows(fresh).equals(Arrays.asList("职业兴趣测验")));

        examPage.findViewById(R.id.ivSettings).performClick();
        ClassFragmentJoinOrExit settings = page(main, ClassFragmentJoinOrExit.class);
        View card = settings.getView();
        // The count is loaded asynchronously, and 2 covers both students.
        waitFor(() -> text(card, R.id.tvRoomStudentNum).equals("2"));
        assertEquals("班级设置", text(card, R.id.tvTitle));
        assertEquals("退出班级", text(card, R.id.btnJoinOrExit));
        assertEquals("软件八班", text(card, R.id.tvClassName));
        assertEquals("王老师", text(card, R.id.tvTeacherFlag));

        card.findViewById(R.id.llClassMember).performClick();
        Activity members = openNext(main);
        assertEquals(ClassMemberActivity.class, members.getClass());
        ListView lv = (ListView) members.findViewById(R.id.lvMembers);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View item = lv.getAdapter().getView(i, null, lv);
            names.add(text(item, R.id.tvName));
            // The delete icon stays hidden on every row.
            assertEquals(View.GONE, item.findViewById(R.id.ivDelete).getVisibility());
        }
        assertEquals(Arrays.asList("冯同学", "陈同学"), names);

        card.findViewById(R.id.llMyInfo).performClick();
        // The profile entry only starts MeInfoActivity2, checked by the intent's component.
        assertEquals(MeInfoActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        card.findViewById(R.id.btnJoinOrExit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("退出班级？", text(confirm.getWindow().getDecorView(), R.id.tvContent));
        // The left button cancels, so the server membership is unchanged.
        confirm.findViewById(R.id.btnLeft).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(Arrays.asList(other, me), members(roomNo));

        card.findViewById(R.id.btnJoinOrExit).performClick();
        // The right button confirms leaving; the find page then replaces the exam page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        page(main, ClassFragmentFind.class);
        assertEquals("退出班级成功", lastToast());
        assertEquals(Arrays.asList(other), members(roomNo));
        assertEquals(0, GrainApplication.getInstance().getAccountManager().getRoomNo());
        GrainApplication.getInstance().getAccountManager().iniUserInfo();
        // The stored number is cleared to 0 in storage as well as in memory.
        assertEquals(0, GrainApplication.getInstance().getAccountManager().roomNo);
        page(classTab(), ClassFragmentFind.class);

        // Another class joined in the same session: the exam tab lists its groups, not the left class's.
        findAndJoin(main, newClass("软件十班", 1, 702));
        // The new exam list must show only 702, proving the tab dropped the left class's groups.
        waitFor(() -> rows(page(main, ClassFragmentExamNew.class)).equals(Arrays.asList("简历与面试")));
    }

    @Test
    public void settingsBackReturnsToExamsAndLeaveAfterRemovalCounts() throws Exception {
        // The class has no groups, so the exam page has nothing to load.
        int roomNo = newClass("软件九班", 0);
        long me = signedIn("褚同学", roomNo);
        FragmentActivity main = classTab();
        View examPage = page(main, ClassFragmentExam.class).getView();
        examPage.findViewById(R.id.ivSettings).performClick();
        View card = page(main, ClassFragmentJoinOrExit.class).getView();
        waitFor(() -> text(card, R.id.tvClassName).equals("软件九班"));
        // Back from the settings card returns to the exam page, not the find page.
        card.findViewById(R.id.ivBack).performClick();
        page(main, ClassFragmentExam.class);

        examPage.findViewById(R.id.ivSettings).performClick();
        View card2 = page(main, ClassFragmentJoinOrExit.class).getView();
        waitFor(() -> text(card2, R.id.tvClassName).equals("软件九班"));
        // Already removed on the server: exit answers error 3, which also counts as left.
        call("/xiaogu/room/student/exitRoom?userId=" + me + "&roomNo=" + roomNo, null);
        // The confirm dialog opens on this click, and its right button confirms the exit.
        card2.findViewById(R.id.btnJoinOrExit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        page(main, ClassFragmentFind.class);
        assertEquals("您不在该班级中", lastToast());
        // The stored number is cleared even though the server says the student was not in the
        // class.
        assertEquals(0, GrainApplication.getInstance().getAccountManager().getRoomNo());
    }
}
