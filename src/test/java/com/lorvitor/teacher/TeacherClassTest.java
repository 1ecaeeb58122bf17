/*
 * Runs the teacher's class screens end to end under Robolectric: each test seeds users, classes,
 * groups and answers through the server helpers, opens MainActivity on the class tab, clicks
 * through fragments, dialogs and follow-on activities, and then checks both the views and the
 * server's stored state. The fields main, info and exams are set by openTab (the last test sets
 * main and info itself), and every header, row and title helper reads them. Rows are read by
 * asking the list adapters for fresh views, not by reading on-screen children. Server replies
 * arrive asynchronously, so checks that follow a click wait with waitFor or waitWithClock before
 * asserting.
 */
package com.lorvitor.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvitor.teacher.activity.ClassMemberActivity;
import com.lorvitor.teacher.activity.EditClassInfoActivity;
import com.lorvitor.teacher.activity.ExamInfoActivity;
import com.lorvitor.teacher.activity.ExamReportCorrectRateActivity;
import com.lorvitor.teacher.activity.GradeActivity;
import com.lorvitor.teacher.activity.QuestionBankActivity;
import com.lorvitor.teacher.fragment.classroom.teacher.TeacherFragmentClassInfo;
import com.lorvitor.teacher.fragment.classroom.teacher.TeacherFragmentCreateClass;
import com.lorvitor.teacher.fragment.classroom.teacher.TeacherFragmentEditClassInfo;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Teacher class jobs, from the class tab of MainActivity in the teacher role. Qiniu's
 * uploader (okhttp 3.2) finds its trust manager only in the JDK's own TLS, hence Conscrypt off.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TeacherClassTest extends AppTestCase {

    /**
     * The MainActivity under test. openTab replaces it, so a test that opens the tab again works
     * on the new instance.
     */
    private FragmentActivity main;
    /**
     * The class-info fragment on the class tab. It holds the header list, the class panel and the
     * create button.
     */
    private TeacherFragmentClassInfo info;
    /**
     * The class tab's list. Position 0 is the class header view, and the exam-group rows follow
     * after getHeaderViewsCount().
     */
    private ListView exams;

    // ---- the class tab, its settings, question bank and reports

    @Test
    public void classListHeaderAndGroupsFollowThePickedClass() throws Exception {
        // Two classes: the first has groups 701 and 702 and one student, and the second has group
        // 703 and a served image. So switching from the first to the second changes the header,
        // the group list and the icon at the same time.
        long teacher = teacher();
        int first = room(teacher, "一班", "北京大学");
        addGroups(first, 701, 702);
        student(first, "甲");
        int second = room(teacher, "二班", "清华大学");
        addGroups(second, 703);
        get("/xiaogu/room/teacher/changeRoomImg?roomNo=" + second + "&roomImgUrl=" + enc(server + "/files/img.png"));
        // The header shows the first class, which has two groups, so the tab is ready once two
        // titles are listed.
        openClassTab(2);

        assertEquals(Arrays.asList("一班", "" + first, "北京大学"), header());
        // The first class has no image URL, so its header icon is the ic_class resource and not a
        // loaded picture.
        assertEquals(R.mipmap.ic_class, shadowOf(headerIcon().getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("职业兴趣测验", "简历与面试"), titles());

        View panel = view(info, R.id.rlPanel);
        // Clicking the title opens the panel that lists the teacher's classes.
        view(info, R.id.tvTitle).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView rooms = view(info, R.id.lvRooms);
        // Each panel row joins the class name with its student count. The first class has one
        // student, so its row ends in 1人, and the second has none.
        assertEquals(Arrays.asList("一班 1人", "二班 0人"), rows(rooms));

        // Position 1 of the panel list is the second class.
        rooms.performItemClick(null, 1, 0);
        // The header and groups of the picked class are fetched again, so the test waits for the
        // name to change before it reads the rest.
        waitFor(() -> header().get(0).equals("二班"));
        assertEquals(Arrays.asList("二班", "" + second, "清华大学"), header());
        assertEquals(Collections.singletonList("创业基础"), titles());
        // The second class's served image replaces the icon through Picasso, and that load
        // finishes off the main thread.
        waitWithClock(() -> isPicasso(headerIcon().getDrawable()));
        // Idles the main looper for a simulated second so the panel has finished hiding before its
        // GONE state is checked.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * One older class already exists, so the header is shown with zero groups, and the new class
     * must take its place in the header.
     */
    @Test
    public void createClassChecksFieldsAndBecomesTheSelectedClass() throws Exception {
        long teacher = teacher();
        room(teacher, "旧班", "旧校");
        openClassTab(0);
        view(info, R.id.tvTitle).performClick();
        view(info, R.id.btnCreateClass).performClick();
        ShadowLooper.idleMainLooper();
        TeacherFragmentCreateClass create = find(TeacherFragmentCreateClass.class);
        assertTrue(create.isVisible());
        View button = view(create, R.id.btnCreateClass);

        // Each empty field is refused with its own toast, the name first and then the school, and
        // the form stays open.
        button.performClick();
        assertEquals("请输入班级名称", lastToast());
        ((TextView) view(create, R.id.etClassName)).setText("新班");
        button.performClick();
        assertEquals("请输入学校名称", lastToast());
        ((TextView) view(create, R.id.etSchoolName)).setText("新校");
        button.performClick();
        // After a successful create the tab shows the new class in the header and returns to the
        // info fragment.
        waitFor(() -> header().get(0).equals("新班"));
        assertEquals("班级创建成功", lastToast());
        assertTrue(info.isVisible());

        JsonArray rooms = get("/xiaogu/room/teacher/getRoomList?userId=" + teacher).getAsJsonArray();
        // In the teacher's room list the new class follows the older one, so its entry is at index
        // 1. The header must show the number the server assigned.
        JsonObject created = rooms.get(1).getAsJsonObject();
        assertEquals("新班", created.get("roomName").getAsString());
        assertEquals("新校", created.get("roomUniversity").getAsString());
        assertEquals(Arrays.asList("新班", created.get("roomNo").getAsString(), "新校"), header());
    }

    @Test
    public void classSettingsEditImageAndMembers() throws Exception {
        // Two students join, and removed holds the second one's id so the test can later confirm
        // that this user left the member list.
        long teacher = teacher();
        int roomNo = room(teacher, "三班", "复旦大学");
        student(roomNo, "乙");
        long removed = userId(student(roomNo, "丙"));
        openClassTab(0);
        TeacherFragmentEditClassInfo settings = openSettings();
        assertEquals("三班", text(settings, R.id.tvClassName));
        assertEquals("" + roomNo, text(settings, R.id.tvClassDesc));
        assertEquals("复旦大学", text(settings, R.id.tvLocation));
        // The member count comes from the server and matches the two students added.
        assertEquals("2", text(settings, R.id.tvRoomStudentNum));

        // 编辑班级信息
        view(settings, R.id.btnJoinOrExit).performClick();
        // openNext returns the activity that main started, which here is the class editor, and the
        // editor is prefilled with the class number.
        Activity edit = openNext(main);
        assertEquals(EditClassInfoActivity.class, edit.getClass());
        assertEquals("" + roomNo, text(edit, R.id.etClassNo));
        ((TextView) edit.findViewById(R.id.etClassName)).setText("三班（改）");
        ((TextView) edit.findViewById(R.id.etUniversity)).setText("复旦");
        edit.findViewById(R.id.btnSave).performClick();
        // Saving finishes the editor, and the settings fragment and the tab header must show the
        // new name and school without being opened again.
        waitFor(edit::isFinishing);
        assertEquals("修改成功", lastToast());
        assertEquals("三班（改）", text(settings, R.id.tvClassName));
        assertEquals("复旦", text(settings, R.id.tvLocation));
        assertEquals(Arrays.asList("三班（改）", "" + roomNo, "复旦"), header());
        JsonObject stored = roomOnServer(teacher, 0);
        assertEquals("三班（改）", stored.get("roomName").getAsString());
        assertEquals("复旦", stored.get("roomUniversity").getAsString());

        // class image: gallery, then crop, handed back as the outside apps would
        shadowOf(main).clearNextStartedActivities();
        view(settings, R.id.ivIcon).performClick();
        // Option 0 of the image dialog is the gallery, which starts an ACTION_PICK for a result.
        pickOption(0);
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked URI is handed back as the gallery would return it, and the app must then
        // start the crop action on that same URI.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // The crop result carries a 256 by 256 bitmap in the data extra. That bitmap is what gets
        // uploaded.
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        waitFor(() -> "头像修改成功".equals(lastToast()));
        String url = roomOnServer(teacher, 0).get("roomImgUrl").getAsString();
        // The stored image URL must point under the server's files/room path, and reading one byte
        // proves the file was really stored.
        assertTrue(url, url.startsWith(server + "/files/room/"));
        assertTrue(new URL(url).openStream().read() != -1);
        // Both the tab header icon and the settings icon must show the uploaded image, loaded
        // through Picasso.
        waitWithClock(() -> isPicasso(headerIcon().getDrawable())
                && isPicasso(((ImageView) view(TeacherFragmentEditClassInfo.getInstance(), R.id.ivIcon)).getDrawable()));

        // 班级成员: remove one member
        view(settings, R.id.llClassMember).performClick();
        // The member list loads asynchronously, and each row joins the name with a number that
        // starts with 2024 followed by digits.
        Activity members = openNext(main);
        assertEquals(ClassMemberActivity.class, members.getClass());
        ListView list = (ListView) members.findViewById(R.id.lvMembers);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(rows(list).get(0).matches("乙 2024\\d+") && rows(list).get(1).matches("丙 2024\\d+"));
        // Row 1 is the second student. Confirming the dialog removes that student, and the
        // settings count and the server's count both drop to 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ivDelete).performClick();
        confirm(true);
        waitFor(() -> "已移出班级".equals(lastToast()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", text(settings, R.id.tvRoomStudentNum));
        assertEquals(1, roomOnServer(teacher, 0).get("roomStudentNum").getAsInt());
        List<Long> left = members(roomNo);
        assertEquals(1, left.size());
        // The server's member list no longer holds the removed user's id.
        assertFalse(left.contains(removed));

        // The edited class's panel row and header show its new count and image, also when picked again.
        view(settings, R.id.ivBack).performClick();
        ListView rooms = view(info, R.id.lvRooms);
        assertEquals(Collections.singletonList("三班（改） 1人"), rows(rooms));
        assertTrue(isPicasso(((ImageView) rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.ivClassIcon)).getDrawable()));
        // Picking the same class again reloads it, and the test waits for the latest dialog to
        // close before it checks the header and settings again.
        rooms.performItemClick(null, 0, 0);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        waitWithClock(() -> isPicasso(headerIcon().getDrawable()));
        assertEquals("1", text(openSettings(), R.id.tvRoomStudentNum));
    }

    @Test
    public void questionBankPreviewsAndAddsGroups() throws Exception {
        // The class already has group 701, so the bank lists the other three groups (702, 703 and
        // 704, judged by their titles in the other tests).
        long teacher = teacher();
        int roomNo = room(teacher, "四班", "南开大学");
        addGroups(roomNo, 701);
        openClassTab(1);
        view(info, R.id.ivAdd).performClick();
        Activity bank = openNext(main);
        assertEquals(QuestionBankActivity.class, bank.getClass());
        ListView list = (ListView) bank.findViewById(R.id.lvQuestionBank);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("简历与面试", "创业基础", "生涯规划常识"), rows(list));

        // preview: answers and analysis
        list.performItemClick(null, 0, 0);
        Activity preview = openNext(bank);
        assertEquals(ExamInfoActivity.class, preview.getClass());
        waitFor(() -> "/4".equals(text(preview, R.id.tvCount)));
        assertEquals("应届生简历的篇幅以多少为宜？", text(preview, R.id.tvSubject));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.llAnswerPanel).getVisibility());
        assertEquals("招聘者浏览一份简历的时间很短，一页最能突出重点。", text(preview, R.id.tvAnalyse));
        // In the preview the answer panel and analysis are visible. Letter A is drawn in white and
        // B is not, and the commit button is hidden.
        assertEquals(white(preview), ((TextView) preview.findViewById(R.id.tvLetterA)).getCurrentTextColor());
        assertFalse(white(preview) == ((TextView) preview.findViewById(R.id.tvLetterB)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.tvCommit).getVisibility());
        // Next moves to question 2 and updates both the position and the analysis.
        preview.findViewById(R.id.tvNext).performClick();
        assertEquals("2", text(preview, R.id.tvCurrentPosition));
        assertEquals("简历要突出与岗位相关、能证明能力的经历。", text(preview, R.id.tvAnalyse));

        // edit mode
        TextView edit = (TextView) bank.findViewById(R.id.tvEdit);
        View bar = bank.findViewById(R.id.llBottomBar);
        // Edit mode shows the bottom bar, and taps then toggle row checkboxes instead of opening a
        // preview.
        edit.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        bank.findViewById(R.id.btnAdd).performClick();
        // Adding with nothing checked is refused with a toast.
        assertEquals("请选中要添加的题组", lastToast());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        // A second tap on row 2 unchecks it, so only groups 702 and 703 are sent.
        list.performItemClick(null, 2, 0);   // unchecked again
        assertTrue(checked(list, 0) && checked(list, 1) && !checked(list, 2));
        bank.findViewById(R.id.btnAdd).performClick();
        // A successful add closes the bank. The tab then lists 701 followed by the two added
        // groups, and the server holds three.
        waitFor(bank::isFinishing);
        assertEquals("添加题组成功", lastToast());
        waitFor(() -> titles().size() == 3);
        assertEquals(Arrays.asList("职业兴趣测验", "简历与面试", "创业基础"), titles());
        assertEquals(3, get("/xiaogu/room/teacher/getTestletsList?roomNo=" + roomNo).getAsJsonArray().size());
    }

    @Test
    public void publishWithdrawAndDeleteAGroup() throws Exception {
        // Groups 701 and 704 plus one student: the student's own view of new exams shows whether
        // the publish toggle reached the server.
        long teacher = teacher();
        int roomNo = room(teacher, "五班", "浙江大学");
        addGroups(roomNo, 701, 704);
        long pupil = userId(student(roomNo, "丁"));
        openClassTab(2);
        assertEquals("发布题组", text(examRow(0), R.id.btnPublish));
        // A group that is not published has its results button disabled.
        assertFalse(examRow(0).findViewById(R.id.btnSeeResult).isEnabled());

        // The same button both publishes and withdraws. Its label flips once the server accepts
        // the change, and the results button follows the label.
        examRow(0).findViewById(R.id.btnPublish).performClick();
        waitFor(() -> "取消发布".equals(text(examRow(0), R.id.btnPublish)));
        assertEquals("修改成功", lastToast());
        assertTrue(examRow(0).findViewById(R.id.btnSeeResult).isEnabled());
        // Publishing makes 701 appear in the student's state=1 list, and withdrawing it empties
        // that list again.
        assertEquals(Collections.singletonList("职业兴趣测验"), newExams(pupil));

        examRow(0).findViewById(R.id.btnPublish).performClick();
        waitFor(() -> "发布题组".equals(text(examRow(0), R.id.btnPublish)));
        assertEquals(Collections.emptyList(), newExams(pupil));

        // Deleting group 701 asks for confirmation. Afterwards only 704 remains, both on the tab
        // and on the server.
        examRow(0).findViewById(R.id.ivDelete).performClick();
        confirm(true);
        waitFor(() -> titles().size() == 1);
        assertEquals("删除成功", lastToast());
        assertEquals(Collections.singletonList("生涯规划常识"), titles());
        JsonArray onServer = get("/xiaogu/room/teacher/getTestletsList?roomNo=" + roomNo).getAsJsonArray();
        assertEquals(1, onServer.size());
        assertEquals(704, onServer.get(0).getAsJsonObject().get("testletsId").getAsLong());
    }

    @Test
    public void correctRatePerQuestionAndReview() throws Exception {
        long teacher = teacher();
        // sittingRoom gives one published group sat by three students, so each question has a
        // known correct count.
        sittingRoom(teacher);
        openClassTab(1);
        examRow(0).findViewById(R.id.btnSeeResult).performClick();
        Activity rates = openNext(main);
        assertEquals(ExamReportCorrectRateActivity.class, rates.getClass());
        assertEquals("职业兴趣测验", text(rates, R.id.tvExamTitle));
        ListView list = (ListView) rates.findViewById(R.id.lvList);
        // The rate list holds four items: one extra item at position 0 and one row for each of the
        // three questions.
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Per question the correct counts are 3, 2 and 1 out of 3, as traced in sittingRoom.
        assertEquals(Arrays.asList("1. 3/3", "2. 2/3", "3. 1/3"), rows(list));
        // Progress is the correct share as a whole percent. For example, 2 of 3 gives 66.67, which
        // is shown as 66, not 67.
        int[] progress = {100, 66, 33};
        // Each bar's fill colour depends on its rate, and the three ARGB values are the ones
        // expected for these three rates.
        int[] colours = {0xFF4CAF50, 0xFFFFC107, 0xFFF44336};
        for (int i = 0; i < 3; i++) {
            ProgressBar bar = (ProgressBar) list.getAdapter().getView(i + 1, null, list).findViewById(R.id.pbRate);
            assertEquals(progress[i], bar.getProgress());
            assertEquals(colours[i], barColour(bar));
        }

        // Position 2 is the second question's row, because position 0 is the extra item.
        list.performItemClick(null, 2, 0);
        Activity review = openNext(rates);
        assertEquals(ExamInfoActivity.class, review.getClass());
        // The review opens on question 2 of 3. Letter B is drawn in white, and B is the right
        // answer to question 2 in sittingRoom.
        waitFor(() -> "/3".equals(text(review, R.id.tvCount)));
        assertEquals("2", text(review, R.id.tvCurrentPosition));
        assertEquals("喜欢与人交往、帮助他人的人通常属于哪种类型？", text(review, R.id.tvSubject));
        assertEquals("社会型的人乐于与人相处、帮助和教导他人。", text(review, R.id.tvAnalyse));
        assertEquals(white(review), ((TextView) review.findViewById(R.id.tvLetterB)).getCurrentTextColor());
    }

    @Test
    public void gradesOfEachMember() throws Exception {
        long teacher = teacher();
        sittingRoom(teacher);
        openClassTab(1);
        // The header's grade link opens GradeActivity for the shown class.
        headerView().findViewById(R.id.tvSeeStudentGrade).performClick();
        Activity grades = openNext(main);
        assertEquals(GradeActivity.class, grades.getClass());
        ListView list = (ListView) grades.findViewById(R.id.lvGrade);
        // The list holds four items: three member rows plus one extra item, which rows() skips.
        waitFor(() -> list.getAdapter().getCount() == 4);
        List<String> rows = rows(list);
        assertEquals(3, rows.size());
        // Each row shows the name, a number starting with 2024, and a score: 100, 60 and 30 for
        // the three students' answer sets, listed in that order.
        assertTrue(rows.get(0), rows.get(0).matches("全对 2024\\d+ 100"));
        assertTrue(rows.get(1), rows.get(1).matches("两对 2024\\d+ 60"));
        assertTrue(rows.get(2), rows.get(2).matches("一对 2024\\d+ 30"));
    }

    // ---- rules and error paths

    @Test
    public void withoutAClassNothingIsSelectedAndOnlyTeachersCreate() throws Exception {
        // The user made with first argument 1 is signed in with the teacher-fragment preference
        // set. Tests in this file expect the server to refuse class creation for this user because
        // the user is not a teacher.
        String email = newUser(1, "学生");
        SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked, true);
        signIn(email, "123456");
        openTab();
        // With no class, the loading dialog closes and the header stays hidden.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, headerView().getVisibility());
        // With no class selected, the add and grade links start no activity.
        view(info, R.id.ivAdd).performClick();
        headerView().findViewById(R.id.tvSeeStudentGrade).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // The server refuses the create, so the form stays visible, and its back button returns to
        // the info fragment.
        TeacherFragmentCreateClass create = createClass();
        waitFor(() -> "该用户不是老师".equals(lastToast()));
        assertTrue(create.isVisible());
        view(create, R.id.ivBack).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(info.isVisible());
    }

    @Test
    public void settingsRefuseEmptyFieldsCameraGoesThroughCropAndCancelKeepsMember() throws Exception {
        // The class has one student, so the member list below has a single row and its count must
        // stay at 1.
        long teacher = teacher();
        int roomNo = room(teacher, "六班", "武汉大学");
        student(roomNo, "戊");
        openClassTab(0);
        TeacherFragmentEditClassInfo settings = openSettings();

        view(settings, R.id.btnJoinOrExit).performClick();
        Activity edit = openNext(main);
        TextView name = (TextView) edit.findViewById(R.id.etClassName);
        TextView school = (TextView) edit.findViewById(R.id.etUniversity);
        // Empty fields are refused by the editor itself: it stays open, shows a toast for each
        // field, and sends nothing, so the school stored on the server is unchanged.
        name.setText("");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("班级名称不能为空", lastToast());
        name.setText("六班");
        school.setText("");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("学校名称不能为空", lastToast());
        assertFalse(edit.isFinishing());
        assertEquals("武汉大学", roomOnServer(teacher, 0).get("roomUniversity").getAsString());

        // camera: its picture goes to the crop screen; a crop handed back without data uploads nothing
        shadowOf(main).clearNextStartedActivities();
        view(settings, R.id.ivIcon).performClick();
        // Option 1 of the image dialog is the camera, which is started with an EXTRA_OUTPUT URI
        // where the photo should be written.
        pickOption(1);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera returns no data intent. The app must then crop the EXTRA_OUTPUT URI it gave
        // the camera.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(photo, crop.intent.getData());
        // Neither crop result carries a bitmap in the data extra: one is empty and one has an
        // unrelated extra. So no further activity starts and the stored image URL stays empty.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("aspectX", 1));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("", roomOnServer(teacher, 0).get("roomImgUrl").getAsString());

        view(settings, R.id.llClassMember).performClick();
        Activity members = openNext(main);
        ListView list = (ListView) members.findViewById(R.id.lvMembers);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ivDelete).performClick();
        // Cancelling the remove dialog keeps the member in the list, in the settings count and on
        // the server.
        confirm(false);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", text(settings, R.id.tvRoomStudentNum));
        assertEquals(1, roomOnServer(teacher, 0).get("roomStudentNum").getAsInt());
    }

    @Test
    public void groupGoneOnTheServerIsReportedAndCancelKeepsIt() throws Exception {
        // Group 702 is removed on the server after the tab has loaded, so the tab still shows a
        // group the server no longer holds.
        long teacher = teacher();
        int roomNo = room(teacher, "七班", "中山大学");
        addGroups(roomNo, 702);
        openClassTab(1);
        examRow(0).findViewById(R.id.ivDelete).performClick();
        // Cancelling the delete dialog leaves the list as it was.
        confirm(false);
        assertEquals(Collections.singletonList("简历与面试"), titles());

        // Deletes the group directly through the server's delete call, with the keys in insertion
        // order.
        call("/xiaogu/room/teacher/deleteTestlets", body("roomNo", roomNo, "testletsIds", Arrays.asList(702)));
        examRow(0).findViewById(R.id.btnPublish).performClick();
        // Publishing the missing group shows the server's error, and the button keeps its
        // unpublished label.
        waitFor(() -> "班级不存在或者题组不存在或者班级没有这个题组".equals(lastToast()));
        assertEquals("发布题组", text(examRow(0), R.id.btnPublish));
        examRow(0).findViewById(R.id.ivDelete).performClick();
        confirm(true);
        // Deleting it shows a not-found error, and the stale row stays because the list is not
        // reloaded.
        waitFor(() -> "题组不存在".equals(lastToast()));
        assertEquals(Collections.singletonList("简历与面试"), titles());
    }

    @Test
    public void correctRateOfAGroupNobodySatIsEmpty() throws Exception {
        // Group 704 is put in state 2 through the server, and its one student never submits, so
        // every question has zero answers.
        long teacher = teacher();
        int roomNo = room(teacher, "八班", "南京大学");
        addGroups(roomNo, 704);
        student(roomNo, "己");
        get("/xiaogu/room/teacher/updateTestlets?roomNo=" + roomNo + "&testletsId=704&state=2");
        openClassTab(1);
        examRow(0).findViewById(R.id.btnSeeResult).performClick();
        Activity rates = openNext(main);
        ListView list = (ListView) rates.findViewById(R.id.lvList);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Each row reads 0/0 and the bar stays at 0, so a zero total gives 0% rather than failing.
        assertEquals(Arrays.asList("1. 0/0", "2. 0/0", "3. 0/0"), rows(list));
        assertEquals(0, ((ProgressBar) list.getAdapter().getView(1, null, list).findViewById(R.id.pbRate)).getProgress());
    }

    @Test
    public void settingsWithoutItsRoomOpenNoEditor() throws Exception {
        // No class exists for this teacher. The settings fragment is built with an empty Bundle,
        // so it has no room data.
        teacher();
        openTab();
        TeacherFragmentEditClassInfo bare = TeacherFragmentEditClassInfo.getInstance(2, new Bundle());
        // commitNow attaches the fragment right away, so its views exist before the click.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bare).commitNow();
        shadowOf(main).clearNextStartedActivities();
        // Without room data, the edit button starts no activity.
        view(bare, R.id.btnJoinOrExit).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void recycledRowsWithoutAnImageShowTheDefault() throws Exception {
        // Of the two classes, only the second has an image. Of the two students, only the first
        // has an avatar. That gives each list one row with a picture and one without.
        long teacher = teacher();
        int roomNo = room(teacher, "甲班", "北京大学");
        int other = room(teacher, "乙班", "清华大学");
        get("/xiaogu/room/teacher/changeRoomImg?roomNo=" + other + "&roomImgUrl=" + enc(server + "/files/img.png"));
        long pupil = userId(student(roomNo, "有头像"));
        get("/xiaogu/user/changeHeadImgUrl?userId=" + pupil + "&headImgUrl=" + enc(server + "/files/img.png"));
        student(roomNo, "无头像");
        openClassTab(0);
        ListView rooms = view(info, R.id.lvRooms);
        // Row 1 of the panel list is the class with an image. Reusing that row as the convert view
        // for row 0 must reset the icon to ic_class instead of keeping the old picture.
        View row = rooms.getAdapter().getView(1, null, rooms);
        assertEquals(R.mipmap.ic_class, res(rooms.getAdapter().getView(0, row, rooms), R.id.ivClassIcon));

        headerView().findViewById(R.id.tvSeeStudentGrade).performClick();
        ListView grades = (ListView) openNext(main).findViewById(R.id.lvGrade);
        waitFor(() -> grades.getAdapter().getCount() == 3);
        // In the grade list, position 1 is the student with an avatar and position 2 is the one
        // without. Reusing the first row for the second must show the img_head default.
        row = grades.getAdapter().getView(1, null, grades);
        assertEquals(R.drawable.img_head, res(grades.getAdapter().getView(2, row, grades), R.id.ivAvatar));
    }

    @Test
    public void answersAfterTheScreenClosedAreDropped() throws Exception {
        long teacher = teacher();
        // The activity is built through a controller so the test can destroy it while a request is
        // still pending.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        main.findViewById(R.id.tvClass).performClick();
        ShadowLooper.idleMainLooper();
        info = find(TeacherFragmentClassInfo.class);
        createClass();
        // Destroys the screen right after the create request is sent. The sleep and idle then let
        // the late reply arrive and be delivered, and the test passes only if that throws nothing.
        c.pause().stop().destroy();   // closed while the class is being created
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // The request still reached the server, so the teacher now has exactly one class.
        assertEquals(1, get("/xiaogu/room/teacher/getRoomList?userId=" + teacher).getAsJsonArray().size());
    }

    // ---- helpers

    private static int res(View row, int id) {
        // Returns 0 when the view has no drawable. Otherwise it returns the resource id that
        // Robolectric recorded for that drawable.
        Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** A new teacher signed in, with the teacher role chosen; returns the user id. */
    private static long teacher() throws Exception {
        String email = newUser(2, "王老师");
        // The preference is set before sign-in, so it is already in place when MainActivity is
        // opened later.
        SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked, true);
        return signIn(email, "123456").userId;
    }

    private static JsonObject roomOnServer(long teacher, int index) throws Exception {
        // index is the position in the teacher's room list. With a single class it is always 0.
        return get("/xiaogu/room/teacher/getRoomList?userId=" + teacher).getAsJsonArray().get(index).getAsJsonObject();
    }

    private static Map<String, Object> body(Object... keysAndValues) {
        // A LinkedHashMap keeps the keys in the order given. An odd count of arguments throws
        // ArrayIndexOutOfBoundsException on the last key, and a key that is not a String throws
        // ClassCastException.
        Map<String, Object> body = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return body;
    }

    /** A class with group 701 published and sat by three students (right answers C, B, C). */
    private static int sittingRoom(long teacher) throws Exception {
        int roomNo = room(teacher, "考试班", "四川大学");
        // The group is set to state 2 through the server before the three answer sets are
        // submitted.
        addGroups(roomNo, 701);
        get("/xiaogu/room/teacher/updateTestlets?roomNo=" + roomNo + "&testletsId=701&state=2");
        // The right answers are C, B and C, so the correct counts per question come out as 3, 2
        // and 1. Question 1 was answered C by all three, question 2 was answered B by two, and
        // question 3 was answered C by one.
        submit(userId(student(roomNo, "全对")), roomNo, 701, "C", "B", "C");
        submit(userId(student(roomNo, "两对")), roomNo, 701, "C", "B", "A");
        submit(userId(student(roomNo, "一对")), roomNo, 701, "C", "A", "A");
        return roomNo;
    }

    private static List<String> newExams(long student) throws Exception {
        List<String> names = new ArrayList<>();
        // Returns the titles from the student's state=1 group list, in the order the server
        // returns them.
        for (JsonElement e : get("/xiaogu/room/student/getTestletsList?userId=" + student + "&state=1").getAsJsonArray())
            names.add(e.getAsJsonObject().get("testletsName").getAsString());
        return names;
    }

    /** MainActivity with tab 1 shown. */
    private void openTab() throws Exception {
        // Clicking the class tab commits a fragment transaction, and idling the looper lets it
        // finish before the fragment and its list are looked up.
        main = open(MainActivity.class, null);
        main.findViewById(R.id.tvClass).performClick();
        ShadowLooper.idleMainLooper();
        info = find(TeacherFragmentClassInfo.class);
        exams = view(info, R.id.lvExams);
    }

    /** Tab 1 with the first class's header and its groups shown. */
    private void openClassTab(int groups) throws Exception {
        openTab();
        // groups is the expected count of group rows. Waiting for it together with the header
        // makes sure the first class's data has arrived.
        waitFor(() -> headerView().getVisibility() == View.VISIBLE && titles().size() == groups);
    }

    private TeacherFragmentEditClassInfo openSettings() throws Exception {
        // The header's class-info link shows the settings fragment. getInstance() with no
        // arguments returns that shown instance.
        headerView().findViewById(R.id.llSeeClassInfo).performClick();
        ShadowLooper.idleMainLooper();
        TeacherFragmentEditClassInfo settings = TeacherFragmentEditClassInfo.getInstance();
        assertTrue(settings.isVisible());
        // The button label confirms that the teacher's edit variant of the settings screen is
        // shown.
        assertEquals("编辑班级信息", text(settings, R.id.btnJoinOrExit));
        return settings;
    }

    /** Opens the create form from the class panel and sends it with class 班 of school 校. */
    private TeacherFragmentCreateClass createClass() {
        // This helper does not wait for the server's reply, so callers wait for the resulting
        // toast or state themselves.
        view(info, R.id.btnCreateClass).performClick();
        ShadowLooper.idleMainLooper();
        TeacherFragmentCreateClass create = find(TeacherFragmentCreateClass.class);
        ((TextView) view(create, R.id.etClassName)).setText("班");
        ((TextView) view(create, R.id.etSchoolName)).setText("校");
        view(create, R.id.btnCreateClass).performClick();
        return create;
    }

    private <T extends Fragment> T find(Class<T> type) {
        // Looks up the fragment of the given type through main's support fragment manager.
        return shown(main.getSupportFragmentManager(), type);
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V view(Fragment f, int id) {
        // The cast is unchecked, so a wrong target type fails only when the caller uses the view.
        return (V) f.getView().findViewById(id);
    }

    private static String text(Fragment f, int id) {
        return text(f.getView(), id);
    }

    private View headerView() {
        // Builds a fresh header view from the adapter each time, so it always reflects the current
        // data.
        return exams.getAdapter().getView(0, null, exams);
    }

    private List<String> header() {
        View h = headerView();
        // Name, number and school, in the order the tests compare them.
        return Arrays.asList(text(h, R.id.tvClassName), text(h, R.id.tvClassNo), text(h, R.id.tvUniversity));
    }

    private ImageView headerIcon() {
        return (ImageView) headerView().findViewById(R.id.ivClassIcon);
    }

    private View examRow(int i) {
        // Skips the header views so that i counts group rows from 0.
        return exams.getAdapter().getView(exams.getHeaderViewsCount() + i, null, exams);
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        // The row count excludes the header views and relies on there being no footer.
        for (int i = 0; i < exams.getAdapter().getCount() - exams.getHeaderViewsCount(); i++)
            out.add(text(examRow(i), R.id.tvTitle));
        return out;
    }

    /** Each row's shown texts joined by a space. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Skips both the header and footer views, so only real rows are returned. Each row's texts
        // are joined with single spaces, for example name and count.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        return out;
    }

    private static boolean checked(ListView list, int i) {
        View box = list.getAdapter().getView(i, null, list).findViewById(R.id.checkbox);
        // A checkbox counts only while it is visible (in edit mode) and checked.
        return box.getVisibility() == View.VISIBLE && ((android.widget.CheckBox) box).isChecked();
    }

    private static void pickOption(int position) {
        // Acts on the most recent dialog, which must be the options dialog that the icon click
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.lvOptions)).performItemClick(null, position, 0);
    }

    private static void confirm(boolean yes) {
        // The right button confirms and the left one cancels. Idling afterwards lets the dismissal
        // and any click handler finish.
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.btnRight : R.id.btnLeft).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean isPicasso(Drawable d) {
        // Checks for Picasso's drawable by simple class name instead of by type, and treats null
        // as not loaded.
        return d != null && d.getClass().getSimpleName().equals("PicassoDrawable");
    }

    private static int white(Activity a) {
        // The colour used for the letter of the correct answer in the preview and review screens.
        return a.getResources().getColor(R.color.text_color_white);
    }

    private static int barColour(ProgressBar bar) {
        // The bar's progress drawable is a layer list. Its progress layer is a ClipDrawable
        // wrapping a GradientDrawable, and the colour is that gradient's default fill colour.
        LayerDrawable layers = (LayerDrawable) bar.getProgressDrawable();
        ClipDrawable clip = (ClipDrawable) layers.findDrawableByLayerId(android.R.id.progress);
        return ((GradientDrawable) clip.getDrawable()).getColor().getDefaultColor();
    }
}
