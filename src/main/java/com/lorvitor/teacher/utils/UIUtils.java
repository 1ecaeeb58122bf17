/*
 * Opens the app's screens: each method builds an explicit Intent for one activity class, adds that
 * screen's values as extras, and calls startActivity on the given context. No flags are added, so
 * callers should pass an Activity; starting from a non-Activity context needs
 * FLAG_ACTIVITY_NEW_TASK. Extra names and types differ between screens, for example "roomNo" and
 * "room_no", and each receiving activity must read the same name with the matching getter or it
 * gets its default.
 */
package com.lorvitor.teacher.utils;

import android.content.Context;
import android.content.Intent;

import com.lorvitor.teacher.MainActivity;
import com.lorvitor.teacher.activity.ClassMemberActivity;
import com.lorvitor.teacher.activity.EditClassInfoActivity;
import com.lorvitor.teacher.activity.ExamInfoActivity;
import com.lorvitor.teacher.activity.ExamReportActivity;
import com.lorvitor.teacher.activity.ExamReportCorrectRateActivity;
import com.lorvitor.teacher.activity.ForgetPasswordActivity;
import com.lorvitor.teacher.activity.GradeActivity;
import com.lorvitor.teacher.activity.GuideActivity;
import com.lorvitor.teacher.activity.LoginActivity;
import com.lorvitor.teacher.activity.LoginThirdGuideActivity;
import com.lorvitor.teacher.activity.MeAccountSafeActivity;
import com.lorvitor.teacher.activity.MeInfoActivity;
import com.lorvitor.teacher.activity.MeInfoActivity2;
import com.lorvitor.teacher.activity.MePSWChangeActivity;
import com.lorvitor.teacher.activity.MePhoneBindingActivity;
import com.lorvitor.teacher.activity.MeWebViewActivity;
import com.lorvitor.teacher.activity.MyDownloadActivity;
import com.lorvitor.teacher.activity.QuestionBankActivity;
import com.lorvitor.teacher.activity.RegisterActivity;
import com.lorvitor.teacher.activity.learn.AddOneCommentActivity;
import com.lorvitor.teacher.activity.learn.ArticleDetailActivity;
import com.lorvitor.teacher.activity.learn.ArticleListActivity;
import com.lorvitor.teacher.activity.learn.DisplayLongPictureActivity;
import com.lorvitor.teacher.activity.learn.GetCollectionActivity;
import com.lorvitor.teacher.activity.learn.KnowledgePointActivity;
import com.lorvitor.teacher.activity.learn.NewsPageActivity;
import com.lorvitor.teacher.activity.learn.VideoPlayerActivity;

public class UIUtils {

    /**
     * Takes no extras. The caller's own activity is not finished here, so it stays on the back
     * stack beneath the new screen.
     */
    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void startMeInfoActivity2(Context context) {
        Intent intent = new Intent(context, MeInfoActivity2.class);
        context.startActivity(intent);
    }


    public static void startMeAccountSafeActivity(Context context) {
        Intent intent = new Intent(context, MeAccountSafeActivity.class);
        context.startActivity(intent);
    }

    public static void startMePhoneBindingActivity(Context context) {
        Intent intent = new Intent(context, MePhoneBindingActivity.class);
        context.startActivity(intent);
    }

    public static void startMePSWChangeActivity(Context context) {
        Intent intent = new Intent(context, MePSWChangeActivity.class);
        context.startActivity(intent);
    }

    /**
     * 关于我们
     *
     * @param context
     */
    public static void startAboutUsActivity(Context context) {
        Intent intent = new Intent(context, MeWebViewActivity.class);
        // About us and feedback open the same activity, and the String extra "type" tells them
        // apart: "AboutUs" here and "Feedback" in startFeedbackActivity.
        intent.putExtra("type", "AboutUs");
        context.startActivity(intent);
    }

    /**
     * 意见反馈
     *
     * @param context
     */
    public static void startFeedbackActivity(Context context) {
        Intent intent = new Intent(context, MeWebViewActivity.class);
        intent.putExtra("type", "Feedback");
        context.startActivity(intent);
    }

    /**
     * No flags are set, so existing screens stay on the back stack beneath the main screen unless
     * its manifest launch mode says otherwise.
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void startMeInfoActivity(Context context) {
        Intent intent = new Intent(context, MeInfoActivity.class);
        context.startActivity(intent);
    }

    public static void startLoginThirdGuideActivity(Context context) {
        Intent intent = new Intent(context, LoginThirdGuideActivity.class);
        context.startActivity(intent);
    }

    public static void startClassMemberActivity(Context context, int roomNo) {
        Intent intent = new Intent(context, ClassMemberActivity.class);
        // Stored as an int extra under "roomNo". The receiver must read it with getIntExtra and
        // that exact key.
        intent.putExtra("roomNo", roomNo);
        context.startActivity(intent);
    }

    public static void startEditClassInfoActivity(Context context, int roomNo, String roomName, String roomUniversity) {
        Intent intent = new Intent(context, EditClassInfoActivity.class);
        // Uses the same "roomNo" key as startClassMemberActivity, and adds the name and university
        // as String extras.
        intent.putExtra("roomNo", roomNo);
        intent.putExtra("roomName", roomName);
        intent.putExtra("roomUniversity", roomUniversity);
        context.startActivity(intent);
    }

    public static void startForgetPasswordActivity(Context context) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        context.startActivity(intent);
    }

    public static void startRegisterActivity(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    public static void startGradeActivity(Context context, int roomNo) {
        Intent intent = new Intent(context, GradeActivity.class);
        // Here the room number goes under "room_no", not "roomNo". GradeActivity,
        // QuestionBankActivity and ExamReportCorrectRateActivity all receive it in this form.
        intent.putExtra("room_no", roomNo);
        context.startActivity(intent);
    }

    public static void startQuestionBankActivity(Context context, int roomNo) {
        Intent intent = new Intent(context, QuestionBankActivity.class);
        intent.putExtra("room_no", roomNo);
        context.startActivity(intent);
    }

    public static void startExamReportCorrectRateActivity(Context context, int roomNo, long testletsId, String exam_title) {
        Intent intent = new Intent(context, ExamReportCorrectRateActivity.class);
        intent.putExtra("room_no", roomNo);
        // testletsId is a long extra, so reading it with getIntExtra would miss it and return the
        // default.
        intent.putExtra("testletsId", testletsId);
        intent.putExtra("exam_title", exam_title);
        context.startActivity(intent);
    }


    public static void startExamInfoActivity(Context context, int exam_id, int type, int index) {
        Intent intent = new Intent(context, ExamInfoActivity.class);
        intent.putExtra("exam_id", exam_id);
        // This "type" is an int. The "type" that MeWebViewActivity receives is a String, so the
        // two keys share only a name.
        intent.putExtra("type", type);
        intent.putExtra("index", index);

        context.startActivity(intent);
    }

    public static void startExamReportActivity(Context context, long testletsId) {
        Intent intent = new Intent(context, ExamReportActivity.class);
        // Uses the same long "testletsId" key as the correct-rate report.
        intent.putExtra("testletsId", testletsId);
        context.startActivity(intent);
    }

    public static void startArticleListActivity(Context context, int content, String title) {
        Intent intent = new Intent(context, ArticleListActivity.class);
        // content is an int extra and title is a String.
        intent.putExtra("content", content);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * 知识点
     *
     * @param context
     * @param conceptId
     * @param title
     */
    public static void startKnowledgePointActivity(Context context, long conceptId, String title) {

        Intent intent = new Intent(context, KnowledgePointActivity.class);
        // conceptId is put as a long, so the receiver reads it with getLongExtra.
        intent.putExtra("conceptId", conceptId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void startNewsPageActivity(Context context) {
        Intent intent = new Intent(context, NewsPageActivity.class);
        context.startActivity(intent);
    }


    public static void startGetCollectionActivity(Context context) {
        Intent intent = new Intent(context, GetCollectionActivity.class);
        context.startActivity(intent);
    }


    public static void startArticleDetailActivity(Context context, long articleId, String actionBarTitle) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        // articleId is a long here, and startAddOneCommentActivity also sends it under the same
        // key as a long.
        intent.putExtra("articleId", articleId);
        intent.putExtra("actionBarTitle", actionBarTitle);
        context.startActivity(intent);
    }

    public static void startGuideActivity(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    public static void startAddOneCommentActivity(Context context, long articleId, long userId, int commentType, long reponseUserId) {
        Intent intent = new Intent(context, AddOneCommentActivity.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("userId", userId);
        intent.putExtra("commentType", commentType);
        // The key is spelled "reponseUserId", and the receiver must use that spelling. userId and
        // reponseUserId are longs, and commentType is an int.
        intent.putExtra("reponseUserId", reponseUserId);
        context.startActivity(intent);
    }

    public static void startDisplayLongPictureActivity(Context context, String imageUrl) {
        Intent intent = new Intent(context, DisplayLongPictureActivity.class);
        // Both media screens receive only a URL string, under "imageUrl" here and "videoUrl" for
        // the video player.
        intent.putExtra("imageUrl", imageUrl);
        context.startActivity(intent);
    }

    public static void startVideoPlayerActivity(Context context, String videoUrl) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        context.startActivity(intent);
    }

    public static void startMyDownloadActivity(Context context) {
        // Takes no extras, like the login, guide and news screens.
        Intent intent = new Intent(context, MyDownloadActivity.class);
        context.startActivity(intent);
    }

}
