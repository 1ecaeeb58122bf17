/*
 * Robolectric tests that drive the Me tab of MainActivity and every screen reached from its rows:
 * profile editing, avatar pick and crop, account safety, collections and offline downloads. Each
 * test signs in a freshly made user, opens screens by clicking views, answers dialogs and system
 * requests by hand, then checks three places: the screen, the locally stored account, and the
 * server as seen through a fresh login or direct calls. meTab must run before openRow, because it
 * stores the MainActivity that openRow clicks through. Results of finished child screens reach
 * their parent only through handBack.
 */
package com.lorvitor.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.lorvitor.teacher.activity.MeAccountSafeActivity;
import com.lorvitor.teacher.activity.MeInfoActivity2;
import com.lorvitor.teacher.activity.MeInfoChangeActivity2;
import com.lorvitor.teacher.activity.MePSWChangeActivity;
import com.lorvitor.teacher.activity.MePhoneBindingActivity;
import com.lorvitor.teacher.activity.MeSexChangeActivity;
import com.lorvitor.teacher.activity.MeWebViewActivity;
import com.lorvitor.teacher.activity.MyDownloadActivity;
import com.lorvitor.teacher.activity.learn.GetCollectionActivity;
import com.lorvitor.teacher.api.learn.GetCollectionApi;
import com.lorvitor.teacher.api.user.LoginApi;
import com.lorvitor.teacher.component.DialogOptions;
import com.lorvitor.teacher.fragment.me.MeFragment2;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab and the screens it opens. Native graphics, so the cropped avatar is a real JPEG;
 * Conscrypt off, since the Qiniu uploader (okhttp 3.2) finds its trust manager only in the JDK's own TLS.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MeTest extends AppTestCase {

    /**
     * Set by each meTab call and used by openRow as the parent that starts the next screen. A
     * later meTab call replaces it, so rows opened afterwards belong to the new MainActivity.
     */
    private MainActivity main;

    /** MainActivity with the Me tab (tab 2) shown; returns the tab's view. */
    private View meTab() {
        main = open(MainActivity.class, null);
        // tvMe is the bottom-bar entry for the Me tab; the click only queues the fragment switch.
        main.findViewById(R.id.tvMe).performClick();
        // Runs the queued transaction so that the fragment lookup below finds MeFragment2 already
        // attached with its view.
        ShadowLooper.idleMainLooper();
        return shown(main.getSupportFragmentManager(), MeFragment2.class).getView();
    }

    /** Opens a row of the Me tab. */
    private <T extends Activity> T openRow(View me, int row) throws Exception {
        me.findViewById(row).performClick();
        // openNext reads main's started activities, so this only works after meTab has set main.
        return openNext(main);
    }

    /** Hands a finished child's result back to its parent, as the system does. */
    private static void handBack(Activity parent, Activity child) {
        // Robolectric does not route a child's setResult to its parent. receiveResult matches the
        // child's starting intent to the pending request, then calls the parent's onActivityResult
        // with the child's code and data.
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Lets layout and posted frames run while waiting. */
    private static void settle() {
        // Advances the main looper's clock by 100 ms, so delayed posts within that window run as
        // well as immediate ones.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds a body such as {"userId": 7, "university": "..."} and sends it to the change-message
     * endpoint. This sets one profile field on the server without going through the app, ready for
     * a later sign-in to pick it up.
     */
    private static void changeOnServer(long userId, String field, String value) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("userId", userId);
        body.addProperty(field, value);
        call("/xiaogu/user/changeMsg", body);
    }

    private static boolean showsPicture(ImageView view) {
        // The tests rely on the initial avatar not being a BitmapDrawable, so a true result means
        // a loaded bitmap has replaced it.
        return view.getDrawable() instanceof BitmapDrawable;
    }

    /** Waits for Picasso to put a loaded picture into the view; its dispatcher batches on the clock. */
    private static void waitForPicture(View view) throws Exception {
        // Hands the check to waitWithClock instead of waitFor, so the clock moves while polling
        // and the dispatcher's delayed batch can run.
        waitWithClock(() -> showsPicture((ImageView) view));
    }

    private static void clickDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting the dialog is showing first means a click never goes to a stale or already
        // dismissed dialog.
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
    }

    // ---- Me tab

    @Test
    public void meTabShowsNameNumberOrSchoolAndAvatar() throws Exception {
        LoginApi.LoginResponse student = signIn(newUser(1, "张小明"), "123456");
        View me = meTab();
        assertEquals("我", text(me, R.id.tvTitle));
        assertEquals("张小明", text(me, R.id.tvName));
        assertEquals("学号: " + student.userNo, text(me, R.id.tvStudentNo));
        ImageView head = (ImageView) me.findViewById(R.id.ivHead);
        // No picture URL is stored yet, so the header must not show a bitmap.
        assertFalse(showsPicture(head));

        account().saveImageUrl(server + "/files/img.png");
        // Bus event 5 is posted after the URL is saved; the test expects the already open tab to
        // react by loading that URL.
        GrainBus.getInstance().post(new GrainBus.BusEvent(5));
        waitForPicture(head);

        String email = newUser(2, "李老师");
        // The university is set on the server before signing in, so the signed-in account already
        // carries it.
        changeOnServer(login(email, "123456").userId, "university", "北京大学");
        signIn(email, "123456");
        account().saveImageUrl(server + "/files/img.png");
        // The teacher flag is set before meTab, so the newly opened tab shows the school line
        // instead of the student number.
        SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked, true);
        View teacherMe = meTab();
        assertEquals("李老师", text(teacherMe, R.id.tvName));
        assertEquals("学校: 北京大学", text(teacherMe, R.id.tvStudentNo));
        waitForPicture(teacherMe.findViewById(R.id.ivHead));
    }

    // ---- profile

    /** Edits one field of the profile in MeInfoChangeActivity2 and hands the result back. */
    private void editField(MeInfoActivity2 info, int editIcon, String title, String value) throws Exception {
        info.findViewById(editIcon).performClick();
        // The edit icon starts a new MeInfoChangeActivity2, and the title checked next shows which
        // field it edits.
        MeInfoChangeActivity2 change = openNext(info);
        assertEquals(title, text(change, R.id.tvTitle));
        ((EditText) change.findViewById(R.id.etContent)).setText(value);
        change.findViewById(R.id.btnConfirmChange).performClick();
        // Saving goes through a request, so the screen finishes only once the answer arrives; the
        // success toast is read after that.
        waitFor(change::isFinishing);
        assertEquals("修改成功", lastToast());
        // Without handing the result back, the profile screen would keep showing the old values.
        handBack(info, change);
    }

    @Test
    public void profileEditsReachServerAccountAndScreen() throws Exception {
        String email = newUser(1, "王同学");
        signIn(email, "123456");
        MeInfoActivity2 info = openRow(meTab(), R.id.llMoreInfo);
        assertEquals("王同学", text(info, R.id.tvName));
        assertEquals(email, text(info, R.id.tvEmail));

        // The college icon edits the school (university) and the school icon edits the institute,
        // as the titles and the later asserts show.
        editField(info, R.id.ivNameChange, "真实姓名", "王小二");
        editField(info, R.id.ivStuNoChange, "学号", "20249999");
        editField(info, R.id.ivCollegeChange, "学校", "清华大学");
        editField(info, R.id.ivSchoolChange, "学院", "计算机系");

        info.findViewById(R.id.ivSexChange).performClick();
        MeSexChangeActivity sex = openNext(info);
        assertEquals("性别", text(sex, R.id.tvTitle));
        sex.findViewById(R.id.tvFemale).performClick();
        waitFor(sex::isFinishing);
        handBack(info, sex);

        // Name and university each appear in two views of the profile, so both copies are checked.
        assertEquals(Arrays.asList("王小二", "王小二", "20249999", "清华大学", "清华大学", "计算机系", "女"),
                Arrays.asList(text(info, R.id.tvName), text(info, R.id.tvNameUpward), text(info, R.id.tvStudentNo),
                        text(info, R.id.tvCollege), text(info, R.id.tvCollegeUpward), text(info, R.id.tvSchool),
                        text(info, R.id.tvSex)));
        // The account is reloaded with iniUserInfo before reading, so the values checked are the
        // ones it holds after that reload, not only what the screens display.
        account().iniUserInfo();
        assertEquals(Arrays.asList("王小二", "20249999", "清华大学", "计算机系", "女", email),
                Arrays.asList(account().getName(), account().getUserNo(), account().getUniversity(),
                        account().getInstitute(), account().getSex(), account().getEmail()));
        // A fresh login returns the server's copy of the profile, which shows the edits were sent,
        // not only kept locally.
        LoginApi.LoginResponse onServer = login(email, "123456");
        assertEquals(Arrays.asList("王小二", "20249999", "清华大学", "计算机系", "女"),
                Arrays.asList(onServer.name, onServer.userNo, onServer.university, onServer.institute, onServer.sex));
    }

    @Test
    public void profileEditorRefusesEmptyAndLongEntriesAndBackChangesNothing() throws Exception {
        String email = newUser(1, "赵同学");
        signIn(email, "123456");
        MeInfoActivity2 info = openRow(meTab(), R.id.llMoreInfo);
        info.findViewById(R.id.ivNameChange).performClick();
        MeInfoChangeActivity2 change = openNext(info);
        EditText content = (EditText) change.findViewById(R.id.etContent);
        // The field starts empty, with the current name only as a hint, so pressing confirm at
        // once submits an empty entry.
        assertEquals("赵同学", content.getHint().toString());

        change.findViewById(R.id.btnConfirmChange).performClick();
        assertEquals("不能为空哦~", lastToast());
        // 31 characters (three runs of ten plus one) trips the length check.
        content.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        change.findViewById(R.id.btnConfirmChange).performClick();
        assertEquals("请求内容过长，请重新输入", lastToast());
        // The looper is given time so that any request the refusal might have sent would finish,
        // then the screen and the server are both checked unchanged.
        settle();
        assertFalse(change.isFinishing());
        assertEquals("赵同学", login(email, "123456").name);

        // Back finishes at once and sets no new name, so the handed-back result leaves tvName as
        // it was.
        change.findViewById(R.id.ivBack).performClick();
        assertTrue(change.isFinishing());
        handBack(info, change);
        assertEquals("赵同学", text(info, R.id.tvName));

        // Picking the sex already stored closes the screen without a request.
        changeOnServer(account().getUserId(), "sex", "男");
        // Signs in again so the local account holds the server-side sex just set.
        signIn(email, "123456");
        info.findViewById(R.id.ivSexChange).performClick();
        MeSexChangeActivity sex = openNext(info);
        sex.findViewById(R.id.tvMale).performClick();
        assertTrue(sex.isFinishing());
        // The screen finishes with result code 100 right away, without waiting for any answer.
        assertEquals(100, shadowOf(sex).getResultCode());

        // In the teacher role the profile has no student-number row.
        SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked, true);
        // A second meTab call replaces main, and openRow then uses the new MainActivity.
        MeInfoActivity2 teacherInfo = openRow(meTab(), R.id.llMoreInfo);
        assertEquals(View.GONE, teacherInfo.findViewById(R.id.llStudentNo).getVisibility());
    }

    @Test
    public void sexPickedOfflineIsSentWhenTappedAgain() throws Exception {
        String email = newUser(1, "钱同学");
        changeOnServer(userId(email), "sex", "男");
        signIn(email, "123456");
        // The type extra carries the currently stored sex into the screen.
        MeSexChangeActivity sex = open(MeSexChangeActivity.class, new Intent().putExtra("type", "男"));
        ConnectivityManager connectivity = (ConnectivityManager) sex.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // The active network is kept so it can be restored after the offline tap.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the first tap only shows the connectivity toast and the screen
        // stays open.
        network.setActiveNetworkInfo(null);
        sex.findViewById(R.id.tvFemale).performClick();
        assertEquals("网络连接不可用，请检查网络设置", lastToast());
        network.setActiveNetworkInfo(online);
        sex.findViewById(R.id.tvFemale).performClick();
        waitFor(sex::isFinishing);
        // After the second tap, sent while online, the result code is USER_SEX and the server
        // holds the new sex.
        assertEquals(MeSexChangeActivity.USER_SEX, shadowOf(sex).getResultCode());
        assertEquals("女", login(email, "123456").sex);
    }

    // ---- avatar

    private static Bitmap cropped() {
        // A 256 by 256 bitmap filled with one colour, handed back as the crop screen's data extra.
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        return bitmap;
    }

    /** Taps the big avatar and picks an option of the dialog; returns the outside app's request. */
    private static ShadowActivity.IntentForResult chooseAvatarOption(MeInfoActivity2 info, int option) {
        info.findViewById(R.id.ivHeadBig).performClick();
        // The option list comes from the latest dialog, which is the one the avatar tap just
        // opened.
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions);
        assertEquals(Arrays.asList("打开图库", "打开相机"),
                Arrays.asList(options.getAdapter().getItem(0), options.getAdapter().getItem(1)));
        // Position and id are both the option index; 0 picks the gallery and 1 picks the camera.
        options.performItemClick(null, option, option);
        // The click makes the profile screen start an outside app for a result, and this returns
        // that request.
        return shadowOf(info).getNextStartedActivityForResult();
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndShown() throws Exception {
        String email = newUser(1, "孙同学");
        signIn(email, "123456");
        View me = meTab();
        MeInfoActivity2 info = openRow(me, R.id.llMoreInfo);

        ShadowActivity.IntentForResult pick = chooseAvatarOption(info, 0);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery's answer carries the chosen image as its data Uri.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // Receiving the picked image makes the screen start the crop action on that same Uri.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // The crop action's answer carries the cropped bitmap in the data extra.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped()));

        // The upload runs in the background, so the test waits for its success toast before
        // checking the URL.
        waitFor(() -> "头像修改成功".equals(lastToast()));
        String url = account().getHeadImgUrl();
        assertTrue(url, url.startsWith(server + "/files/user/"));
        // The same URL is stored in shared preferences under this key, so it persists beyond the
        // in-memory account.
        assertEquals(url, SharedPreferencesUtil.getString("ACCOUNT_MANAGER_headImgUrl"));
        assertEquals(url, login(email, "123456").headImgUrl);
        // The cropped bitmap is written to this file on external storage before upload; the bytes
        // served at the new URL must equal the file's bytes.
        File written = new File(Environment.getExternalStorageDirectory(), "tempCorpFile.jpg");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(written.toPath()), readAll(in));
        }
        waitForPicture(info.findViewById(R.id.ivHeadBig));
        // The Me tab's small avatar also picks up the new picture, not only the profile screen.
        waitForPicture(me.findViewById(R.id.ivHead));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, and never 0 with a non-empty buffer, so the
        // loop copies each chunk until the end.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Test
    public void cameraPhotoGoesToCropAndACancelledCropUploadsNothing() throws Exception {
        signIn(newUser(1, "周同学"), "123456");
        MeInfoActivity2 info = openRow(meTab(), R.id.llMoreInfo);

        ShadowActivity.IntentForResult camera = chooseAvatarOption(info, 1);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
        // The camera is told to save its photo at temp.jpg on external storage, and the crop
        // request that follows reuses that Uri.
        assertEquals(photo, camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        // The camera writes the photo to EXTRA_OUTPUT and may hand back no intent.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photo, crop.intent.getData());

        // A cancelled crop must start no upload and nothing further.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        settle();
        ShadowActivity.IntentForResult after = shadowOf(info).getNextStartedActivityForResult();
        // Robolectric reports activities started without a result with a negative request code, so
        // both a null entry and that case mean no request for a result followed.
        assertTrue(after == null || after.requestCode < 0);
        // An empty stored URL means no avatar was uploaded.
        assertEquals("", account().getHeadImgUrl());
    }

    @Test
    public void cropWithoutPictureOrOfflineLeavesNoDialogOpen() throws Exception {
        signIn(newUser(1, "吴同学"), "123456");
        MeInfoActivity2 info = openRow(meTab(), R.id.llMoreInfo);
        // startPhotoZoom is called directly to reach the crop step without going through the
        // options dialog.
        info.startPhotoZoom(Uri.parse("content://media/external/images/media/8"));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        // A crop answer without the data extra must be ignored without failing.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("other", 1));

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) info.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Offline, a crop answer that does carry a bitmap shows the connectivity toast instead of
        // uploading.
        network.setActiveNetworkInfo(null);
        info.startPhotoZoom(Uri.parse("content://media/external/images/media/8"));
        crop = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped()));
        assertEquals("网络连接不可用，请检查网络设置", lastToast());
        // No progress dialog may stay open after either of the two crop answers.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void optionsDialogShownAgainListsOnlyItsNewMenu() throws Exception {
        signIn(newUser(1, "吴同学"), "123456");
        MeInfoActivity2 info = openRow(meTab(), R.id.llMoreInfo);
        DialogOptions dialog = new DialogOptions(info);
        dialog.showDialog(new ArrayList<>(Arrays.asList("打开图库", "打开相机")));
        // Showing the same dialog object a second time with a shorter list must replace the
        // earlier items, not add to them.
        dialog.showDialog(new ArrayList<>(Arrays.asList("打开相机")));
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions);
        assertEquals(1, options.getAdapter().getCount());
        assertEquals("打开相机", options.getAdapter().getItem(0));
    }

    // ---- account and security

    @Test
    public void accountSafetyUnbindsEachLinkAndChangesPassword() throws Exception {
        String email = newUser(1, "吴同学");
        long userId = login(email, "123456").userId;
        // The QQ, Weibo and WeChat links are made on the server through query parameters, so the
        // screen opens with all three bound.
        call("/xiaogu/user/changeQQNo?userId=" + userId + "&qqNo=qq-nick&qqId=QQ" + userId, null);
        call("/xiaogu/user/changeWeiboNo?userId=" + userId + "&weiboNo=wb-nick&weiboId=9" + userId, null);
        call("/xiaogu/user/changeWeChatNo?userId=" + userId + "&wechatNo=wx-nick&wechatId=wx-" + userId, null);
        changeOnServer(userId, "phoneNo", "13800000000");
        // Signing in after the server changes gives the account the three links and the phone
        // number.
        signIn(email, "123456");
        MeAccountSafeActivity safe = openRow(meTab(), R.id.llAccountSafe);
        assertEquals("账号与安全", text(safe, R.id.tvTitle));
        assertEquals(email, text(safe, R.id.tvUserName));

        // Each pair is the unbind button and the status text it must flip.
        int[][] rows = {{R.id.ivChangeBindingQq, R.id.tvQqStatus}, {R.id.ivChangeBindingWeibo, R.id.tvWeiboStatus},
                {R.id.ivChangeBindingWechat, R.id.tvWechatStatus}};
        for (int[] row : rows) {
            assertEquals("已绑定", text(safe, row[1]));
            safe.findViewById(row[0]).performClick();
            // The right-hand dialog button confirms the unbind request; the status text changes
            // only after the answer arrives.
            clickDialogButton(R.id.btnRight);
            waitFor(() -> "未绑定".equals(text(safe, row[1])));
        }
        LoginApi.LoginResponse onServer = login(email, "123456");
        // After unbinding, the server keeps each link id as an empty string.
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(onServer.qqId, onServer.weiboId, onServer.wechatId));
        account().iniUserInfo();
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(account().getqqId(), account().getweiboId(), account().getwechatId()));

        // Phone binding screen: opens with the stored email and closes on back.
        assertEquals("13800000000", text(safe, R.id.tvPhoneNum));
        safe.findViewById(R.id.tvChangeBinding).performClick();
        // With a phone number bound, the change-binding link is visible and opens
        // MePhoneBindingActivity.
        MePhoneBindingActivity phone = openNext(safe);
        assertEquals(email, text(phone, R.id.tvUserName));
        assertEquals("13800000000", ((EditText) phone.findViewById(R.id.etPhoneNum)).getHint().toString());
        phone.findViewById(R.id.ivBack).performClick();
        assertTrue(phone.isFinishing());

        // Change password: the server takes the new one.
        safe.findViewById(R.id.llChangePsw).performClick();
        MePSWChangeActivity psw = openNext(safe);
        assertEquals(email, text(psw, R.id.tvUserName));
        ((EditText) psw.findViewById(R.id.etOldPsw)).setText("123456");
        ((EditText) psw.findViewById(R.id.etNewPsw)).setText("654321");
        ((EditText) psw.findViewById(R.id.etConfirmPsw)).setText("654321");
        psw.findViewById(R.id.btnConfirmChange).performClick();
        waitFor(psw::isFinishing);
        assertEquals("密码修改成功", lastToast());

        // An error value of 0 from a login with the new password shows the server stored it.
        assertEquals(0, login(email, "654321").error);
    }

    @Test
    public void accountSafetyRefusals() throws Exception {
        String email = newUser(1, "郑同学");
        signIn(email, "123456");
        MeAccountSafeActivity safe = openRow(meTab(), R.id.llAccountSafe);

        // Unlinked account: a hint dialog, nothing sent.
        assertEquals("未绑定", text(safe, R.id.tvWeiboStatus));
        safe.findViewById(R.id.ivChangeBindingWeibo).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("请到登录界面确定第三方账号！", ((TextView) hint.findViewById(R.id.tvContent)).getText().toString());
        hint.findViewById(R.id.btnMiddle).performClick();
        assertFalse(hint.isShowing());

        // No phone number: a hint and no change-binding link.
        assertEquals("请先绑定手机号哦~", ((TextView) safe.findViewById(R.id.tvPhoneNum)).getHint().toString());
        assertEquals(View.GONE, safe.findViewById(R.id.tvChangeBinding).getVisibility());

        safe.findViewById(R.id.llChangePsw).performClick();
        MePSWChangeActivity psw = openNext(safe);
        EditText old = (EditText) psw.findViewById(R.id.etOldPsw);
        ((EditText) psw.findViewById(R.id.etNewPsw)).setText("abcdef");
        ((EditText) psw.findViewById(R.id.etConfirmPsw)).setText("abcdeg");
        // The old password is correct here, so the only refusal can come from the new and confirm
        // fields not matching.
        old.setText("123456");
        psw.findViewById(R.id.btnConfirmChange).performClick();
        assertEquals("两次输入新密码不相同", lastToast());

        ((EditText) psw.findViewById(R.id.etConfirmPsw)).setText("abcdef");
        // Now the new passwords match but the old one is wrong, so the refusal must come from the
        // server.
        old.setText("000000");
        psw.findViewById(R.id.btnConfirmChange).performClick();
        waitFor(() -> "原密码错误".equals(lastToast()));
        assertFalse(psw.isFinishing());
        // The original password still logs in, so the failed change altered nothing.
        assertEquals(0, login(email, "123456").error);
    }

    // ---- about us and feedback

    @Test
    public void aboutUsAndFeedbackOpenFromTheirRows() throws Exception {
        signIn(newUser(1, "冯同学"), "123456");
        View me = meTab();
        // Both rows open MeWebViewActivity; only the title tells the two uses apart.
        MeWebViewActivity about = openRow(me, R.id.llAboutUs);
        assertEquals("关于我们", text(about, R.id.tvTitle));
        // texts collects the text shown inside llContainer, which is expected to hold exactly one
        // entry.
        assertEquals(Arrays.asList("学习"), texts(about.findViewById(R.id.llContainer)));
        MeWebViewActivity feedback = openRow(me, R.id.llFeedback);
        assertEquals("意见反馈", text(feedback, R.id.tvTitle));
        assertEquals(Arrays.asList("学习"), texts(feedback.findViewById(R.id.llContainer)));
        feedback.findViewById(R.id.ivBack).performClick();
        assertTrue(feedback.isFinishing());
    }

    // ---- my collection

    private static ListAdapter rows(ListView list) {
        // The list wraps its adapter because a footer is attached, so list.getCount includes the
        // footer. The wrapped adapter counts data rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<Long> collectedOnServer(long userId) throws Exception {
        List<Long> ids = new ArrayList<>();
        // Page 0 with size 100 fetches every collected article of the user in one call.
        call("/xiaogu/article/getCollection?userId=" + userId + "&page=0&pageSize=100", null)
                .getAsJsonArray("articles").forEach(a -> ids.add(a.getAsJsonObject().get("articleId").getAsLong()));
        return ids;
    }

    @Test
    public void collectionPagesAndLongPressRemoves() throws Exception {
        String email = newUser(1, "陈同学");
        long userId = login(email, "123456").userId;
        // Twelve articles are collected, more than the ten on the first page, so a second page has
        // to load.
        for (long id : new long[]{3101, 3102, 3103, 3104, 3105, 3106, 3201, 3202, 3203, 3204, 3205, 3206}) {
            call("/xiaogu/article/addOneCollection?articleId=" + id + "&userId=" + userId, null);
        }
        signIn(email, "123456");
        GetCollectionActivity collection = openRow(meTab(), R.id.llCollect);
        assertEquals("我的收藏", text(collection, R.id.tvTitle));
        ListView list = (ListView) collection.findViewById(R.id.listView);
        // The test waits for at least ten rows, then settles and asserts exactly ten, so a second
        // page loaded too early would fail here.
        waitFor(() -> rows(list).getCount() >= 10);
        settle();
        assertEquals(10, rows(list).getCount());

        // Scrolls to the end as a finger would; the footer coming into view asks for the next page.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) list.scrollListBy(list.getHeight());
        waitFor(() -> {
            // Settling inside the wait lets layout and scroll callbacks run between checks.
            settle();
            return rows(list).getCount() == 12;
        });
        settle();
        // Once the two remaining rows arrive, the footer reports there is no more data.
        assertEquals("没有更多数据了", text(collection, R.id.tvFooterText));
        assertEquals(12, rows(list).getCount());

        View row = list.getChildAt(0);
        // getItemAtPosition goes through the header-aware adapter, so it returns the data item
        // drawn in the first visible child.
        GetCollectionApi.Results.Result shown = (GetCollectionApi.Results.Result) list.getItemAtPosition(list.getFirstVisiblePosition());
        assertEquals(shown.title, text(row, R.id.tvTitle));
        row.findViewById(R.id.llItem).performLongClick();
        // The long press opens a confirm dialog, and its right-hand button sends the removal.
        clickDialogButton(R.id.btnRight);
        waitFor(() -> rows(list).getCount() == 11);
        assertEquals("取消收藏成功", lastToast());
        // None of the eleven remaining rows may still hold the removed article.
        for (int i = 0; i < 11; i++) {
            assertNotEquals(shown.articleId, ((GetCollectionApi.Results.Result) rows(list).getItem(i)).articleId);
        }
        List<Long> left = collectedOnServer(userId);
        assertEquals(11, left.size());
        assertFalse(left.contains(shown.articleId));
    }

    @Test
    public void collectionLongPressDoesNotAlsoOpenTheArticle() throws Exception {
        String email = newUser(1, "卫同学");
        call("/xiaogu/article/addOneCollection?articleId=3101&userId=" + userId(email), null);
        signIn(email, "123456");
        GetCollectionActivity collection = openRow(meTab(), R.id.llCollect);
        ListView list = (ListView) collection.findViewById(R.id.listView);
        waitFor(() -> rows(list).getCount() == 1);
        settle();
        View row = list.getChildAt(0).findViewById(R.id.llItem);
        long t = SystemClock.uptimeMillis();
        // The press is held past the long-press timeout, plus 200 ms, before lifting, so the up
        // event comes after the long press has fired.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        // The long press shows its dialog, and the following up event must not also count as a
        // click that opens the article.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(collection).getNextStartedActivity());
    }

    @Test
    public void collectionTakesAnEmptyAnswer() throws Exception {
        signIn(newUser(1, "蒋同学"), "123456");
        View me = meTab();
        // Swaps in the server built by answering("null", 0) for this test. The finally block
        // restores the normal server even when the wait fails, so later tests are not affected.
        HttpServer empty = answering("null", 0);
        try {
            openRow(me, R.id.llCollect);
            // The test passes once the loading dialog has closed after the answer came back.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            restore(empty);
        }
    }

    @Test
    public void emptyCollectionSaysNoData() throws Exception {
        signIn(newUser(1, "褚同学"), "123456");
        GetCollectionActivity collection = openRow(meTab(), R.id.llCollect);
        // A user with no collections gets the empty view text and zero data rows.
        waitFor(() -> "暂无数据".equals(text(collection, R.id.tvEmptyViewText)));
        assertEquals(0, rows((ListView) collection.findViewById(R.id.listView)).getCount());
        assertEquals(View.VISIBLE, collection.findViewById(R.id.tvEmptyViewText).getVisibility());
    }

    // ---- offline downloads

    @Test
    public void offlineDownloadsListTheDownloadManagersDownloads() throws Exception {
        signIn(newUser(1, "卫同学"), "123456");
        View me = meTab();
        MyDownloadActivity none = openRow(me, R.id.llOffline);
        assertEquals("离线下载", text(none, R.id.tvTitle));
        // Before anything is queued, the list has no rows and the empty label is shown.
        assertEquals(0, ((ListView) none.findViewById(R.id.lvDownloads)).getAdapter().getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals("暂无下载", text(none, R.id.tvEmpty));

        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        for (String title : new String[]{"视频：细胞分裂", "视频：光合作用"}) {
            // Two downloads are queued in the system DownloadManager with titles, and the screen
            // is expected to list them by title in queue order.
            downloads.enqueue(new DownloadManager.Request(Uri.parse(server + "/files/video.mp4")).setTitle(title));
        }
        // A new MyDownloadActivity is opened, so it reads the downloads queued above.
        MyDownloadActivity two = openRow(me, R.id.llOffline);
        ListView list = (ListView) two.findViewById(R.id.lvDownloads);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList("视频：细胞分裂", "视频：光合作用"),
                Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        assertEquals(View.GONE, two.findViewById(R.id.tvEmpty).getVisibility());
    }
}
