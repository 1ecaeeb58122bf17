/*
 * End-to-end account tests that drive real activities under Robolectric against the server whose
 * address is held in server. Each test sets the role flags the guide would store, opens the login
 * screen, and types into fields and taps views through small helpers. It then waits for a toast, a
 * dialog or a started activity before checking the stored account. QQ, Weibo and WeChat sign-in
 * results are set through static hooks on their SDK classes before tapping, and are cleared after
 * each test. Users get unique emails and ids, so each test works with fresh accounts.
 */
package com.lorvitor.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvitor.teacher.activity.ForgetPasswordActivity;
import com.lorvitor.teacher.activity.LoginActivity;
import com.lorvitor.teacher.activity.LoginThirdGuideActivity;
import com.lorvitor.teacher.activity.LoginThirdLinkActivity;
import com.lorvitor.teacher.activity.RegisterActivity;
import com.lorvitor.teacher.activity.SplashActivity;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;
import com.lorvitor.teacher.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account: password login, register, forgotten password, QQ/Weibo/WeChat, third-party register and link, logout. */
public class AccountTest extends AppTestCase {

    /**
     * Counter appended by unique(), so two calls that read the same clock value still differ.
     */
    private static int serial;

    @After
    public void signOutOfSdks() {
        // Clears the sign-in state the tests place on the three SDK classes, so an account set in
        // one test cannot make a later test's social login succeed.
        Tencent.setSignedInAccount(null, null, null, null);
        SsoHandler.setSignedInAccount(null, null, null, null);
        WXAPIFactory.setSignedInCode(null);
    }

    // ---- helpers

    private static String unique() {
        // The clock part, taken modulo 10^9, separates runs, and the counter separates calls
        // within a run. For example, a clock reading ending in 123456789 with serial 3 gives
        // "1234567893".
        return (System.nanoTime() % 1000000000L) + "" + (++serial);
    }

    /** The login screen, opened after the guide stored the role. */
    private static LoginActivity loginScreen(boolean teacher) {
        // These are the same two preferences GuideActivity writes, so the login screen behaves as
        // it would after a real guide choice. setup() drives the activity through its lifecycle
        // until it is resumed.
        SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.isReadGuide, true);
        SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked, teacher);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void signInOn(LoginActivity login, String email, String password) {
        type(login, R.id.etAccount, email);
        type(login, R.id.etPassword, password);
        tap(login, R.id.btnLogin);
    }

    /** Waits until the activity starts another one and builds it. */
    private static Activity awaitNext(Activity from) throws Exception {
        // peek leaves the started intent queued, so openNext can then consume it and build the
        // activity.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return openNext(from);
    }

    /** Waits until the activity starts another one and returns that one's class name (not built). */
    private static String awaitStarted(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, and the activity is not built,
        // so none of its startup code runs.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static void awaitToast(String text) throws Exception {
        waitFor(() -> text.equals(lastToast()));
    }

    /** Waits for the shown dialog with this title. */
    private static Dialog awaitDialog(String title) throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Matching on the title skips other dialogs that may be the latest one, and keeps
            // waiting until the expected dialog is showing.
            return d != null && d.isShowing()
                    && title.equals(((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void fillRegister(Activity reg, String email, String name, String number, String password) {
        type(reg, R.id.etEmail, email);
        type(reg, R.id.etName, name);
        type(reg, R.id.etNumber, number);
        type(reg, R.id.etPassword, password);
        type(reg, R.id.etPasswordAgain, password);
    }

    // ---- password login

    @Test
    public void passwordLoginReachesMainAndWrongPasswordStays() throws Exception {
        // newUser(1, ...) makes a student account, matching the userType 1 asserted below. The
        // successful login shows its password is 123456.
        String email = newUser(1, "李雷");
        LoginActivity login = loginScreen(false);

        // The wrong password comes first: the screen must stay open, nobody may be signed in and
        // nothing may be started.
        signInOn(login, email, "654321");
        awaitToast("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(account().isLogin());
        assertNull(shadowOf(login).peekNextStartedActivity());

        signInOn(login, email, "123456");
        // The right password on the same screen then opens MainActivity and finishes the login
        // screen.
        assertEquals(MainActivity.class, awaitNext(login).getClass());
        assertTrue(login.isFinishing());
        assertTrue(account().isLogin());
        assertEquals(email, account().getEmail());
        assertEquals("李雷", account().getName());
        assertEquals(1, account().getUserType());
    }

    @Test
    public void loginRulesStopBeforeRequestAndServerRefusalsStay() throws Exception {
        String teacher = newUser(2, "王老师");
        LoginActivity login = loginScreen(false);

        // Each row holds an email, a password and the expected toast. All three fail the local
        // checks, so lastToast is read at once without waiting.
        String[][] refused = {{"", "123456", "请输入邮箱"}, {"abc@def", "123456", "您输入的邮箱不合法"},
                {teacher, "123", "您输入的密码太短"}};
        for (String[] c : refused) {
            signInOn(login, c[0], c[1]);
            assertEquals(c[2], lastToast());
        }
        // requestLogin shows its 登录中... dialog before sending: none was shown, so nothing was sent
        assertNull(ShadowDialog.getLatestDialog());

        // A teacher account (type 2) is refused on the student login screen, and an unknown
        // address is refused by the server; neither case leaves the screen.
        signInOn(login, teacher, "123456");
        awaitToast("该账号非学生账号");
        signInOn(login, "nobody" + unique() + "@test.com", "123456");
        awaitToast("用户不存在");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(account().isLogin());
    }

    // ---- register

    @Test
    public void studentRegistersAndIsSignedIn() throws Exception {
        LoginActivity login = loginScreen(false);
        tap(login, R.id.tvRegister);
        Activity reg = openNext(login);
        assertEquals(RegisterActivity.class, reg.getClass());
        // The student number row is shown for the student role.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.llNumber).getVisibility());

        String email = "stu" + unique() + "@test.com";
        fillRegister(reg, email, "韩梅梅", "20240101", "123456");
        tap(reg, R.id.btnRegister);
        Activity main = awaitNext(reg);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("注册成功", lastToast());
        // userId(email) asks for the server's id, which ties the stored account to the user just
        // created.
        assertEquals(userId(email), account().getUserId());
        assertEquals("韩梅梅", account().getName());
        assertEquals(1, account().getUserType());
        // The Me tab is opened and the looper is idled so the fragment's views exist before their
        // texts are read.
        tap(main, R.id.tvMe);
        ShadowLooper.idleMainLooper();
        List<String> shown = texts(main.findViewById(R.id.flFragmentContainer));
        assertTrue(shown.contains("韩梅梅"));
        assertTrue(shown.contains("学号: 20240101"));

        // The form still holds the same email, so a second submit must be refused as a duplicate.
        tap(reg, R.id.btnRegister);
        awaitToast("邮箱已被注册");
    }

    @Test
    public void teacherRegistersWithoutNumber() throws Exception {
        LoginActivity login = loginScreen(true);
        tap(login, R.id.tvRegister);
        Activity reg = openNext(login);
        // For the teacher role both the number row and its divider are hidden, and an empty number
        // is then accepted.
        assertEquals(View.GONE, reg.findViewById(R.id.llNumber).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.vLine).getVisibility());

        String email = "tea" + unique() + "@test.com";
        fillRegister(reg, email, "张老师", "", "abcdef");
        tap(reg, R.id.btnRegister);
        assertEquals(MainActivity.class.getName(), awaitStarted(reg));
        assertEquals(2, account().getUserType());
        assertEquals("张老师", account().getName());
    }

    @Test
    public void registerRulesStopWithoutRequest() throws Exception {
        LoginActivity login = loginScreen(false);
        tap(login, R.id.tvRegister);
        Activity reg = openNext(login);
        String email = "rule" + unique() + "@test.com";

        // An empty student number is refused before any request is sent.
        fillRegister(reg, email, "韩梅梅", "", "abcdef");
        tap(reg, R.id.btnRegister);
        assertEquals("请输入真实学号", lastToast());

        fillRegister(reg, email, "韩梅梅", "20240102", "abcdef");
        // The confirm field differs from the password by one letter, and this must be refused too.
        type(reg, R.id.etPasswordAgain, "abcdeg");
        tap(reg, R.id.btnRegister);
        assertEquals("两次密码不一样", lastToast());

        assertNull(shadowOf(reg).peekNextStartedActivity());
        // A server login with this email returns error 1, which shows that neither attempt created
        // an account.
        assertEquals(1, call("/xiaogu/user/login?emailOrPhoneNo=" + email + "&password=abcdef", null).get("error").getAsInt());
    }

    @Test
    public void registerAndLoginAcceptEducationAddress() throws Exception {
        LoginActivity login = loginScreen(false);
        tap(login, R.id.tvRegister);
        Activity reg = openNext(login);
        // An address under a multi-part domain such as school.edu.cn must pass the email checks of
        // both register and login.
        String email = "e" + unique() + "@school.edu.cn";
        fillRegister(reg, email, "韩梅梅", "20240103", "123456");
        tap(reg, R.id.btnRegister);
        assertEquals(MainActivity.class.getName(), awaitStarted(reg));
        // The account is signed out locally, so the second half proves that login works and not
        // that state was left over.
        account().clearAccount();

        signInOn(loginScreen(false), email, "123456");
        waitFor(account()::isLogin);
        assertEquals(email, account().getEmail());
    }

    @Test
    public void registerFailureIsShown() throws Exception {
        // Both register screens are opened while the server is still reachable, because reaching
        // the third-party register screen needs a QQ login that the server answers.
        Tencent.setSignedInAccount("qq" + unique(), "QQ失败", "男", server + "/files/img.png");
        LoginActivity login = loginScreen(false);
        tap(login, R.id.tvRegister);
        Activity reg = openNext(login);
        tap(login, R.id.ivQqLogin);
        Activity guide = awaitNext(login);
        tap(guide, R.id.btnRegister);
        Activity thirdReg = openNext(guide);

        String address = server;
        // Points the teacher.server property at /none on the same server so the registration
        // requests fail. The finally block restores the address so later tests reach the server.
        System.setProperty("teacher.server", server + "/none");
        try {
            for (Activity r : new Activity[]{reg, thirdReg}) {
                // Resetting toasts makes awaitToast wait for this screen's own failure message
                // instead of matching the previous screen's toast.
                ShadowToast.reset();
                fillRegister(r, "fail" + unique() + "@test.com", "失败", "20240104", "123456");
                tap(r, R.id.btnRegister);
                awaitToast("注册失败，请重试");
            }
        } finally {
            System.setProperty("teacher.server", address);
        }
    }

    // ---- forgotten password

    @Test
    public void forgottenPasswordGetsServerMessageAndCloses() throws Exception {
        String email = newUser(1, "忘记");
        LoginActivity login = loginScreen(false);
        tap(login, R.id.tvForgetPassword);
        Activity forget = openNext(login);
        assertEquals(ForgetPasswordActivity.class, forget.getClass());

        // A malformed address is refused locally. An unknown address gets the server's
        // not-registered toast, and the screen stays open.
        type(forget, R.id.etEmail, "abc");
        tap(forget, R.id.btnConfirm);
        assertEquals("您输入的邮箱不合法", lastToast());

        type(forget, R.id.etEmail, "nobody" + unique() + "@test.com");
        tap(forget, R.id.btnConfirm);
        awaitToast("该邮箱尚未注册");
        assertFalse(forget.isFinishing());

        type(forget, R.id.etEmail, email);
        tap(forget, R.id.btnConfirm);
        // Only a registered address closes the screen, and the toast then names that address.
        waitFor(forget::isFinishing);
        assertEquals("重置密码的邮件已发送至" + email, lastToast());
    }

    // ---- QQ, Weibo, WeChat

    @Test
    public void qqSignsInLinkedOrGuidesUnlinked() throws Exception {
        LoginActivity login = loginScreen(false);
        // No QQ account has been set yet, so the tap must start nothing and sign nobody in. Idling
        // the looper lets any posted work finish before the checks.
        tap(login, R.id.ivQqLogin);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(account().isLogin());

        String openId = "qq" + unique();
        // An unlinked QQ identity leads to the third-party guide, which shows the QQ nickname and
        // the QQ greeting.
        Tencent.setSignedInAccount(openId, "QQ小明", "男", server + "/files/img.png");
        tap(login, R.id.ivQqLogin);
        Activity guide = awaitNext(login);
        assertEquals(LoginThirdGuideActivity.class, guide.getClass());
        assertEquals("QQ小明", text(guide, R.id.tvNickName));
        assertEquals("亲爱的QQ用户", text(guide, R.id.tvThirdName));

        long id = userId(newUser(1, "小明"));
        // Links the QQ open id to a new student directly on the server, so the next tap should
        // sign straight in as that student.
        call("/xiaogu/user/changeQQNo?userId=" + id + "&qqNo=&qqId=" + openId, null);
        tap(login, R.id.ivQqLogin);
        assertEquals(MainActivity.class.getName(), awaitStarted(login));
        assertEquals("QQ登录成功~", lastToast());
        assertEquals(id, account().getUserId());
        // The stored account must carry the QQ id it was linked by.
        assertEquals(openId, account().getqqId());
    }

    @Test
    public void weiboSignsInLinkedOrGuidesUnlinked() throws Exception {
        LoginActivity login = loginScreen(false);
        tap(login, R.id.ivWbLogin);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(account().isLogin());

        String uid = unique();
        // Same flow as the QQ test. An unlinked Weibo uid leads to the guide; after the uid is
        // linked on the server, the same tap signs in as that user and stores the uid.
        SsoHandler.setSignedInAccount(uid, "微博小红", "f", server + "/files/img.png");
        tap(login, R.id.ivWbLogin);
        Activity guide = awaitNext(login);
        assertEquals(LoginThirdGuideActivity.class, guide.getClass());
        assertEquals("微博小红", text(guide, R.id.tvNickName));
        assertEquals("亲爱的微博用户", text(guide, R.id.tvThirdName));

        long id = userId(newUser(1, "小红"));
        call("/xiaogu/user/changeWeiboNo?userId=" + id + "&weiboNo=&weiboId=" + uid, null);
        tap(login, R.id.ivWbLogin);
        assertEquals(MainActivity.class.getName(), awaitStarted(login));
        assertEquals("微博登录成功~", lastToast());
        assertEquals(id, account().getUserId());
        assertEquals(uid, account().getweiboId());
    }

    @Test
    public void wechatReplyGoesThroughEntryActivity() throws Exception {
        LoginActivity login = loginScreen(false);
        // With no WeChat code set, the login screen reports the client as missing and starts
        // nothing.
        tap(login, R.id.ivWechatLogin);
        assertEquals("请先安装微信客户端", lastToast());
        assertNull(shadowOf(login).peekNextStartedActivity());

        String code = unique();
        WXAPIFactory.setSignedInCode(code);
        tap(login, R.id.ivWechatLogin);
        // With a code set, login starts WXEntryActivity, which must itself start the guide. The
        // expected nickname and linked id are both derived from the code: code 42, for example,
        // gives 微信用户42 and wx-42.
        Activity entry = openNext(login);
        assertEquals(WXEntryActivity.class, entry.getClass());
        Activity guide = awaitNext(entry);
        assertEquals(LoginThirdGuideActivity.class, guide.getClass());
        assertEquals("微信用户" + code, text(guide, R.id.tvNickName));
        assertEquals("亲爱的微信用户", text(guide, R.id.tvThirdName));

        long id = userId(newUser(1, "小微"));
        call("/xiaogu/user/changeWeChatNo?userId=" + id + "&wechatNo=&wechatId=wx-" + code, null);
        tap(login, R.id.ivWechatLogin);
        Activity entry2 = openNext(login);
        // The second tap goes through a new entry activity, and it is that activity that starts
        // MainActivity.
        assertEquals(MainActivity.class.getName(), awaitStarted(entry2));
        assertEquals("微信登录成功~", lastToast());
        assertEquals(id, account().getUserId());
        assertEquals("wx-" + code, account().getwechatId());
    }

    // ---- register with the third-party id, link it

    @Test
    public void registerFromGuideLinksId() throws Exception {
        // Registering from the guide must link the QQ id to the new account. The success dialog
        // names the new user, and its middle button continues to MainActivity.
        String openId = "qq" + unique();
        Tencent.setSignedInAccount(openId, "QQ新人", "女", server + "/files/img.png");
        LoginActivity login = loginScreen(false);
        tap(login, R.id.ivQqLogin);
        Activity guide = awaitNext(login);
        tap(guide, R.id.btnRegister);
        Activity reg = openNext(guide);
        assertEquals(RegisterActivity.class, reg.getClass());

        String email = "third" + unique() + "@test.com";
        fillRegister(reg, email, "新同学", "20240201", "123456");
        tap(reg, R.id.btnRegister);
        Dialog hint = awaitDialog("关联成功");
        assertTrue(((TextView) hint.findViewById(R.id.tvContent)).getText().toString().startsWith("新同学 已与您的QQ账号成功关联"));
        hint.findViewById(R.id.btnMiddle).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(reg));
        // The register screen closes as it hands over to the main screen.
        assertTrue(reg.isFinishing());
        assertEquals(email, account().getEmail());
        assertEquals(openId, account().getqqId());
    }

    @Test
    public void linkFromGuideToExistingAccount() throws Exception {
        // Linking from the guide signs in an existing account with its email and password instead.
        // It shows the same success dialog and stores the Weibo uid.
        String email = newUser(1, "老用户");
        String uid = unique();
        SsoHandler.setSignedInAccount(uid, "微博老用户", "m", server + "/files/img.png");
        LoginActivity login = loginScreen(false);
        tap(login, R.id.ivWbLogin);
        Activity guide = awaitNext(login);
        tap(guide, R.id.btnLink);
        Activity link = openNext(guide);
        assertEquals(LoginThirdLinkActivity.class, link.getClass());

        type(link, R.id.etAccount, email);
        type(link, R.id.etPassword, "123456");
        tap(link, R.id.btnLogin);
        awaitDialog("关联成功").findViewById(R.id.btnMiddle).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(link));
        assertEquals(email, account().getEmail());
        assertEquals(uid, account().getweiboId());
    }

    @Test
    public void linkRefusesMalformedEmailAndWrongPassword() throws Exception {
        String email = newUser(1, "老用户");
        String openId = "qq" + unique();
        Tencent.setSignedInAccount(openId, "QQ旧号", "男", server + "/files/img.png");
        LoginActivity login = loginScreen(false);
        tap(login, R.id.ivQqLogin);
        Activity guide = awaitNext(login);
        tap(guide, R.id.btnLink);
        Activity link = openNext(guide);

        // A malformed email is refused locally, before any request is sent.
        type(link, R.id.etAccount, "abc");
        type(link, R.id.etPassword, "123456");
        tap(link, R.id.btnLogin);
        assertEquals("您输入的邮箱不合法", lastToast());

        type(link, R.id.etAccount, email);
        type(link, R.id.etPassword, "654321");
        // Reset so that the wait below ends on the toast from this attempt.
        ShadowToast.reset();
        tap(link, R.id.btnLogin);
        waitFor(() -> lastToast() != null);
        // No dialog has appeared at all, so no link success was shown; the screen stays open and
        // nobody is signed in.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(link.isFinishing());
        assertFalse(account().isLogin());
        // A server QQ login with this open id still fails, proving that the wrong password linked
        // nothing.
        assertEquals(1, call("/xiaogu/user/qqLogin?qqId=" + openId, null).get("error").getAsInt());
    }

    // ---- log out

    @Test
    public void logoutFromMeTabClearsAccountAndOpensLogin() throws Exception {
        SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.isReadGuide, true);
        // Signs in through the helper rather than the UI, then checks that the Me tab shows the
        // user.
        signIn(newUser(1, "退出者"), "123456");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.tvMe);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(main.findViewById(R.id.flFragmentContainer)).contains("退出者"));

        tap(main, R.id.btnExit);
        Dialog confirm = awaitDialog("提醒");
        // The right button of the 提醒 dialog confirms the logout. It must clear the account, reset
        // the user id to 0, finish main and open login.
        confirm.findViewById(R.id.btnRight).performClick();
        assertFalse(account().isLogin());
        assertEquals(0, account().getUserId());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), awaitStarted(main));

        // A fresh start after logout must route from the splash screen to login, not to main. The
        // looper is advanced 1300 ms so any work the splash screen posted within that time runs.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class, openNext(splash).getClass());
    }
}
