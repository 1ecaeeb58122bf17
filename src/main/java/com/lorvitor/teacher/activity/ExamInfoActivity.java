/*
 * Shows an exam paper one question at a time and, depending on the "type" intent extra, either
 * lets a student answer and submit it or shows a read-only review. The review shows the correct
 * answers, and in grade mode also the student's own answers and verdicts. onCreate reads the
 * extras and starts the network loads: the question list comes from GetTestletsTestApi and, in
 * grade mode, the answer report comes from GetResultApi. Each callback calls updateUIByExamIndex,
 * which redraws every view for one index and returns early until the data it needs is present.
 * Answers picked in exam mode are kept in submitResults, one entry per question number; they drive
 * the highlight and the completeness check before SubmitResultApi posts them. currentIndex,
 * testletList, submitResults and results are shared by the click handler and the network
 * callbacks.
 */
package com.lorvitor.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.student.GetResultApi;
import com.lorvitor.teacher.api.student.GetTestletsTestApi;
import com.lorvitor.teacher.api.student.SubmitResultApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;
import com.lorvitor.teacher.utils.Umeng;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Describe:
 * 学生：考试页面
 * 老师：考试回顾
 */
public class ExamInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the "type" intent extra read in onCreate: 0 lets the student pick and submit
     * answers, 1 shows the student's graded answers and needs the report from getResult, and 2
     * shows the questions with only the correct answers marked. Any other value, including the -1
     * default, matches none of the mode branches.
     */
    public static final int TYPE_START_EXAM = 0;
    public static final int TYPE_SEE_GRADE = 1;
    public static final int TYPE_TEACHER = 2;

    /**
     * Option letters compared with the question's testAnswer, the saved SubmitResultApi answers
     * and the report's answerContent. The match is an exact, case-sensitive String.equals, so an
     * answer stored as a lowercase "a" would mark nothing.
     */
    private static final String CHOICE_A = "A";
    private static final String CHOICE_B = "B";
    private static final String CHOICE_C = "C";
    private static final String CHOICE_D = "D";
    /**
     * Log tag taken from the runtime class name and used by the three network failure handlers.
     */
    private String TAG = this.getClass().getName();
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvCommit;
    private TextView tvPre;
    private TextView tvNext;
    private TextView tvCurrentPosition;
    private TextView tvCount;
    private TextView tvSubject;
    private TextView tvPosition;
    private LinearLayout llChoiceA;
    private LinearLayout llChoiceB;
    private LinearLayout llChoiceC;
    private LinearLayout llChoiceD;
    private ImageView ivChoiceA;
    private ImageView ivChoiceB;
    private ImageView ivChoiceC;
    private ImageView ivChoiceD;
    private TextView tvLetterA;
    private TextView tvLetterB;
    private TextView tvLetterC;
    private TextView tvLetterD;
    private TextView tvChoiceA;
    private TextView tvChoiceB;
    private TextView tvChoiceC;
    private TextView tvChoiceD;
    /**
     * Holds the answer summary and analysis texts; only the two review modes make it visible.
     */
    private LinearLayout llAnswerPanel;
    private TextView tvAnswer;
    private TextView tvAnalyse;

    /**
     * Set once in onCreate from the intent, and -1 when the extra is absent.
     */
    private int type;//界面状态
    /**
     * Also -1 when the extra is absent, which canCommit rejects before anything is submitted.
     */
    private int examId; //练习题id
    /**
     * Zero-based index of the question on screen. It is seeded from the "index" extra and changed
     * only by updateUIByExamIndex, after its guard passes and the question at the new index has
     * been read.
     */
    private int currentIndex = 0;

    /**
     * Questions in display order, filled once by getTestletsTest; it is empty until that request
     * succeeds.
     */
    private List<GetTestletsTestApi.Testlet> testletList;
    /**
     * The student's picks, at most one per testNo, kept in the order they were last changed rather
     * than in question order.
     */
    private List<SubmitResultApi.Result> submitResults;
    /**
     * Answer report, null until getResult succeeds, and requested only in grade mode. Its
     * testResults are read by position, so entry i is taken to belong to question i.
     */
    private GetResultApi.Results results;


    /**
     * The views must be bound before the extras are read because the mode branch changes tvCommit.
     * In grade mode the report request starts before the question request and both run at once.
     * The page is drawn by whichever callback arrives last, because updateUIByExamIndex waits for
     * both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_info);
        iniComponent();

        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        examId = intent.getIntExtra("exam_id", -1);
        currentIndex = intent.getIntExtra("index", 0);
        // Only exam mode shows the submit button; the review modes make it INVISIBLE, which keeps
        // its space in the layout.
        if (type == TYPE_START_EXAM) {
            tvCommit.setVisibility(View.VISIBLE);
        } else if (type == TYPE_SEE_GRADE || type == TYPE_TEACHER) {
            tvCommit.setVisibility(View.INVISIBLE);
            if (type == TYPE_SEE_GRADE)
                getResult(examId);
        }

        // Requested in every mode, including an unrecognised type. Rendering starts at the "index"
        // extra once the list arrives.
        getTestletsTest(examId);


    }

    /**
     * Binds every view and routes all clickable ones to onClick, then creates the two lists so
     * that later code finds them non-null.
     */
    private void iniComponent() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvCommit = (TextView) findViewById(R.id.tvCommit);
        tvPre = (TextView) findViewById(R.id.tvPre);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvCurrentPosition = (TextView) findViewById(R.id.tvCurrentPosition);
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvSubject = (TextView) findViewById(R.id.tvSubject);
        tvPosition = (TextView) findViewById(R.id.tvPosition);
        llChoiceA = (LinearLayout) findViewById(R.id.llChoiceA);
        llChoiceB = (LinearLayout) findViewById(R.id.llChoiceB);
        llChoiceC = (LinearLayout) findViewById(R.id.llChoiceC);
        llChoiceD = (LinearLayout) findViewById(R.id.llChoiceD);
        ivChoiceA = (ImageView) findViewById(R.id.ivChoiceA);
        ivChoiceB = (ImageView) findViewById(R.id.ivChoiceB);
        ivChoiceC = (ImageView) findViewById(R.id.ivChoiceC);
        ivChoiceD = (ImageView) findViewById(R.id.ivChoiceD);
        tvLetterA = (TextView) findViewById(R.id.tvLetterA);
        tvLetterB = (TextView) findViewById(R.id.tvLetterB);
        tvLetterC = (TextView) findViewById(R.id.tvLetterC);
        tvLetterD = (TextView) findViewById(R.id.tvLetterD);
        tvChoiceA = (TextView) findViewById(R.id.tvChoiceA);
        tvChoiceB = (TextView) findViewById(R.id.tvChoiceB);
        tvChoiceC = (TextView) findViewById(R.id.tvChoiceC);
        tvChoiceD = (TextView) findViewById(R.id.tvChoiceD);

        llAnswerPanel = (LinearLayout) findViewById(R.id.llAnswerPanel);
        tvAnswer = (TextView) findViewById(R.id.tvAnswer);
        tvAnalyse = (TextView) findViewById(R.id.tvAnalyse);


        ivBack.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
        tvPre.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        llChoiceA.setOnClickListener(this);
        llChoiceB.setOnClickListener(this);
        llChoiceC.setOnClickListener(this);
        llChoiceD.setOnClickListener(this);

        tvCommit.setEnabled(true);
        tvTitle.setText(getString(R.string.activity_exam_info_title));

        // Created here, before any request, so the callbacks append to these same instances;
        // neither field is reassigned later.
        testletList = new ArrayList<>();
        submitResults = new ArrayList<>();

    }

    /**
     * 根据题目索引更新界面
     *
     * @param index 题目索引
     */
    private void updateUIByExamIndex(int index) {
        // 没有题目时不更新；查看成绩时还需等答题报告加载完成
        if (testletList == null || testletList.isEmpty() || type == TYPE_SEE_GRADE && results == null) {
            return;
        }

        // The navigation buttons follow the list bounds so that onClick's index minus or plus one
        // stays in range. For example, with 5 questions, index 0 disables previous and index 4
        // disables next.
        tvPre.setEnabled(index > 0);
        tvNext.setEnabled(index < testletList.size() - 1);

        GetTestletsTestApi.Testlet testlet = testletList.get(index);
        String rightAnswerContent = testlet.testAnswer;
        // testContent is a JSON string that the application's Gson parses into the question text
        // and the four option texts; content.options is read without a null check.
        GetTestletsTestApi.Testlet.Content content = GrainApplication.getInstance().getGson().fromJson(testlet.testContent, GetTestletsTestApi.Testlet.Content.class);

        tvSubject.setText(content.mainContent == null ? "" : content.mainContent);
        tvChoiceA.setText(content.options.A == null ? "" : content.options.A);
        tvChoiceB.setText(content.options.B == null ? "" : content.options.B);
        tvChoiceC.setText(content.options.C == null ? "" : content.options.C);
        tvChoiceD.setText(content.options.D == null ? "" : content.options.D);
        // An option whose text is missing or empty hides its whole row, so a question with only A
        // and B filled shows two rows.
        llChoiceA.setVisibility(tvChoiceA.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        llChoiceB.setVisibility(tvChoiceB.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        llChoiceC.setVisibility(tvChoiceC.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        llChoiceD.setVisibility(tvChoiceD.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        // Stored only after the question was fetched, so an index outside the list throws before
        // currentIndex changes.
        currentIndex = index;
        // The integer addition runs before the string concatenation, so index 2 displays "3".
        tvCurrentPosition.setText(currentIndex + 1 + "");
        tvPosition.setText(currentIndex + 1 + "");

        //学生考试页面界面
        if (type == TYPE_START_EXAM && submitResults != null) {
            // Every option is first reset to the unselected look, and then the saved pick for this
            // question, if any, is highlighted. Without the reset, the previous question's
            // highlight would carry over.
            ivChoiceA.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));
            ivChoiceB.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));
            ivChoiceC.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));
            ivChoiceD.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));

            tvLetterA.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
            tvLetterB.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
            tvLetterC.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
            tvLetterD.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));

            // Linear search by testNo. changeOption keeps one entry per question, so the first
            // match is the only one. A saved answer other than A to D leaves all options
            // unselected.
            for (int i = 0; i < submitResults.size(); i++) {
                if (submitResults.get(i).testNo == testletList.get(currentIndex).testNo) {

                    String answerContent = submitResults.get(i).answerContent;
                    if (CHOICE_A.equals(answerContent)) {
                        ivChoiceA.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_blue));
                        ivChoiceB.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));
                        ivChoiceC.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));
                        ivChoiceD.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));

                        tvLetterA.setTextColor(getResources().getColor(R.color.text_color_white));
                        tvLetterB.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
                        tvLetterC.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
                        tvLetterD.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
                    } else if (CHOICE_B.equals(answerContent)) {
                        ivChoiceA.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));
                        ivChoiceB.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_blue));
                        ivChoiceC.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));
                        ivChoiceD.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));

                        tvLetterA.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
                        tvLetterB.setTextColor(getResources().getColor(R.color.text_color_white));
                        tvLetterC.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
                        tvLetterD.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
                    } else if (CHOICE_C.equals(answerContent)) {
                        ivChoiceA.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));
                        ivChoiceB.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));
                        ivChoiceC.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_blue));
                        ivChoiceD.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));

                        tvLetterA.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
                        tvLetterB.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
                        tvLetterC.setTextColor(getResources().getColor(R.color.text_color_white));
                        tvLetterD.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
                    } else if (CHOICE_D.equals(answerContent)) {
                        ivChoiceA.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));
                        ivChoiceB.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));
                        ivChoiceC.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_enable));
                        ivChoiceD.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_blue));

                        tvLetterA.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
                        tvLetterB.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
                        tvLetterC.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_blue));
                        tvLetterD.setTextColor(getResources().getColor(R.color.text_color_white));
                    }
                    break;
                }
            }
        }


        //查看报告页面界面
        if (type == TYPE_TEACHER || type == TYPE_SEE_GRADE) {
            // In the review modes the rows are disabled and all options are greyed before the
            // correct one is marked.
            llAnswerPanel.setVisibility(View.VISIBLE);
            disableChoice();
            ivChoiceA.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));
            ivChoiceB.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));
            ivChoiceC.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));
            ivChoiceD.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));
            tvLetterA.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
            tvLetterB.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
            tvLetterC.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
            tvLetterD.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));

            // && binds tighter than ||, so teacher mode always shows the analysis and marks the
            // correct answer. Grade mode does so only when the report has entries.
            if (type == TYPE_TEACHER || type == TYPE_SEE_GRADE && results != null && !results.testResults.isEmpty()) {
                tvAnalyse.setText(testlet.testAnalysis);

                // The correct option gets the green background and a white letter, and the other
                // three stay grey.
                if (CHOICE_A.equals(rightAnswerContent)) {
                    ivChoiceA.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_green));
                    ivChoiceB.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));
                    ivChoiceC.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));
                    ivChoiceD.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));

                    tvLetterA.setTextColor(getResources().getColor(R.color.text_color_white));
                    tvLetterB.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
                    tvLetterC.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
                    tvLetterD.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
                } else if (CHOICE_B.equals(rightAnswerContent)) {
                    ivChoiceA.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));
                    ivChoiceB.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_green));
                    ivChoiceC.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));
                    ivChoiceD.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));

                    tvLetterA.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
                    tvLetterB.setTextColor(getResources().getColor(R.color.text_color_white));
                    tvLetterC.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
                    tvLetterD.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
                } else if (CHOICE_C.equals(rightAnswerContent)) {
                    ivChoiceA.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));
                    ivChoiceB.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));
                    ivChoiceC.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_green));
                    ivChoiceD.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));

                    tvLetterA.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
                    tvLetterB.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
                    tvLetterC.setTextColor(getResources().getColor(R.color.text_color_white));
                    tvLetterD.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
                } else if (CHOICE_D.equals(rightAnswerContent)) {
                    ivChoiceA.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));
                    ivChoiceB.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));
                    ivChoiceC.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_disable));
                    ivChoiceD.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_green));


                    tvLetterA.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
                    tvLetterB.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
                    tvLetterC.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_gray));
                    tvLetterD.setTextColor(getResources().getColor(R.color.text_color_white));
                }
            }

        }

        //查看报告页面界面
        if (type == TYPE_SEE_GRADE && results != null && !results.testResults.isEmpty()) {

            // Report entries are taken by the same index as the question. The report must
            // therefore list results in question order and have at least as many entries as there
            // are questions.
            GetResultApi.Results.Result result = results.testResults.get(index);

            String userAnswerContent = result.answerContent;
            // An answerState of 1 counts as correct; any other value is shown as wrong.
            String answerResult = result.answerState == 1 ? "正确" : "错误";
            // Builds one HTML line with the correct answer in green and the student's answer in
            // red, followed by the verdict; Html.fromHtml turns the font tags into coloured spans.
            tvAnswer.setText(Html.fromHtml("正确答案是：" + "<font color=\"#00ee00\">" + rightAnswerContent + "</font>" + "，你的回答是：" + "<font color=\"#ee0000\">" + userAnswerContent + "</font>" + "，回答" + answerResult));

            // A wrong pick is painted red on top of the greyed options, and the green correct
            // option drawn above stays. So a wrong pick of C when B is correct shows B green and C
            // red.
            if (result.answerState != 1) {
                if (CHOICE_A.equals(userAnswerContent)) {
                    ivChoiceA.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_red));
                    tvLetterA.setTextColor(getResources().getColor(R.color.text_color_white));

                } else if (CHOICE_B.equals(userAnswerContent)) {
                    ivChoiceB.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_red));
                    tvLetterB.setTextColor(getResources().getColor(R.color.text_color_white));
                } else if (CHOICE_C.equals(userAnswerContent)) {
                    ivChoiceC.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_red));
                    tvLetterC.setTextColor(getResources().getColor(R.color.text_color_white));
                } else if (CHOICE_D.equals(userAnswerContent)) {
                    ivChoiceD.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_exam_choice_red));
                    tvLetterD.setTextColor(getResources().getColor(R.color.text_color_white));
                }
            }

        }
    }

    /**
     * 禁用选项
     */
    private void disableChoice() {

        // Runs on every redraw in the review modes. Nothing in this activity enables the rows
        // again, so they stay disabled for the life of the screen.
        llChoiceA.setEnabled(false);
        llChoiceB.setEnabled(false);
        llChoiceC.setEnabled(false);
        llChoiceD.setEnabled(false);
    }

    /**
     * A single handler for all the clickable views, dispatched by view id. Previous and next rely
     * on the enabled state set in updateUIByExamIndex to keep the index in range.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.llChoiceA:
                changeOption(CHOICE_A);
                break;
            case R.id.llChoiceB:
                changeOption(CHOICE_B);
                break;
            case R.id.llChoiceC:
                changeOption(CHOICE_C);
                break;
            case R.id.llChoiceD:
                changeOption(CHOICE_D);
                break;
            case R.id.tvPre:
                updateUIByExamIndex(currentIndex - 1);
                break;
            case R.id.tvCommit:
                // canCommit shows its own toast when it refuses, so nothing else happens on a
                // refused tap.
                if (canCommit())
                    submitResult(examId, submitResults);
                break;
            case R.id.tvNext:
                updateUIByExamIndex(currentIndex + 1);
                break;
        }
    }

    /**
     * 修改当前题目选中的选项，更新界面
     *
     * @param choice 选项
     */
    private void changeOption(String choice) {

        // The empty check keeps testletList.get(currentIndex) from running before the questions
        // arrive; a tap at that point only causes a redraw, which returns at its guard.
        if (submitResults != null && !testletList.isEmpty()) {
            for (int i = 0; i < submitResults.size(); i++) {
                // This is reachable only in TYPE_START_EXAM, because the review modes disable the
                // option rows through disableChoice.
                if (submitResults.get(i).testNo == testletList.get(currentIndex).testNo) {
                    // The old entry is removed before the new one is added, which keeps one answer
                    // per testNo. For example, choosing A and then C on question 3 leaves a single
                    // C entry, moved to the end of the list.
                    submitResults.remove(submitResults.get(i));
                    break;
                }
            }

            submitResults.add(new SubmitResultApi.Result(testletList.get(currentIndex).testNo, choice));
        }
        // Redraws at once so the new highlight appears on the same question.
        updateUIByExamIndex(currentIndex);
    }

    /**
     * 获取考卷
     *
     * @param testletsId 考卷id
     */
    private void getTestletsTest(long testletsId) {
        // When offline, only a toast is shown: no dialog opens, nothing is requested, and the page
        // stays empty.
        if (GrainApplication.getInstance().getNetworkManager().isConnected()) {
            super.showDialog();
            GetTestletsTestApi getTestletsTestApi = HttpClient.getInstance(GetTestletsTestApi.class);
            getTestletsTestApi.getTestletsTest(testletsId, new Callback<List<GetTestletsTestApi.Testlet>>() {
                @Override
                public void success(List<GetTestletsTestApi.Testlet> testlets, Response response) {
                    if (testlets != null) {
                        // The questions are appended rather than assigned, so the instance created
                        // in iniComponent stays in use. A null body leaves the list empty and the
                        // count reads "/0".
                        testletList.addAll(testlets);
                    }

                    tvCount.setText("/" + testletList.size());
                    // Draws the question given by the "index" extra; in grade mode this returns
                    // early if the report has not arrived yet, and the report callback draws
                    // instead.
                    updateUIByExamIndex(currentIndex);
                    ExamInfoActivity.super.dismissDialog();

                }

                @Override
                public void failure(RetrofitError error) {
                    // The screen stays open with no questions, and no retry is started
                    // automatically.
                    Toaster.show("获取失败，请重试");
                    L.e(TAG, error + "");
                    ExamInfoActivity.super.dismissDialog();
                }
            });
        } else NetworkManager.showNetWorkFailToast();
    }

    /**
     * 获取提交后的考试报告页面
     *
     * @param testletsId 提交的练习题Id
     */
    private void getResult(long testletsId) {
        if (GrainApplication.getInstance().getNetworkManager().isConnected()) {
            super.showDialog();
            // The report is requested for the logged-in user and the room from the account
            // manager, together with the exam id.
            long userId = GrainApplication.getInstance().getAccountManager().getUserId();
            int roomNo = GrainApplication.getInstance().getAccountManager().getRoomNo();

            GetResultApi getResultApi = HttpClient.getInstance(GetResultApi.class);
            getResultApi.getResult(userId, testletsId, roomNo, new Callback<GetResultApi.Results>() {
                @Override
                public void success(GetResultApi.Results results, Response response) {
                    // A null body leaves the field null, so grade mode never passes the redraw
                    // guard; only the dialog is dismissed.
                    if (results != null) {
                        // The callback parameter shadows the field, so the qualified form is
                        // needed to store the report.
                        ExamInfoActivity.this.results = results;
                        updateUIByExamIndex(currentIndex);
                    }
                    ExamInfoActivity.super.dismissDialog();

                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("获取答题报告失败，请重试");
                    L.e(TAG, error + "");
                    ExamInfoActivity.super.dismissDialog();
                    // A failed question load keeps the screen open, but a failed report load
                    // closes it, because grade mode cannot draw anything without the report.
                    finish();
                }
            });
        } else NetworkManager.showNetWorkFailToast();
    }


    /**
     * 判断是否可以提交
     *
     * @return 是否可以提交
     */
    private boolean canCommit() {
        // The checks run in order and the first failure shows its toast. First, the answer count
        // must equal the question count: for example, 9 answers for 10 questions is refused. Then
        // the exam id must have been supplied.
        boolean canCommit = false;
        if (submitResults == null || submitResults.isEmpty() || submitResults.size() != testletList.size()) {
            Toaster.show("您有尚未完成的练习题");
        } else if (examId == -1) {
            Toaster.show("练习题Id异常");

        } else {
            canCommit = true;
        }

        return canCommit;
    }

    /**
     * 提交考卷
     *
     * @param testletsId  练习题Id
     * @param testResults 答题结果
     */
    private void submitResult(final long testletsId, List<SubmitResultApi.Result> testResults) {
        // Sends the whole answer list with the user id and room from the account manager. The
        // dialog shows a submitting text until either callback dismisses it.
        if (GrainApplication.getInstance().getNetworkManager().isConnected()) {
            super.showDialog("提交中...");
            long userId = GrainApplication.getInstance().getAccountManager().getUserId();
            int roomNo = GrainApplication.getInstance().getAccountManager().getRoomNo();
            SubmitResultApi submitResultApi = HttpClient.getInstance(SubmitResultApi.class);
            submitResultApi.postJson(new SubmitResultApi.SubmitBody(testletsId, userId, roomNo, testResults), new Callback<SubmitResultApi.SubmitResultResponse>() {
                @Override
                public void success(SubmitResultApi.SubmitResultResponse results, Response response) {
                    // The dialog is dismissed before the error code is checked, so it closes on
                    // both outcomes of a delivered response.
                    ExamInfoActivity.super.dismissDialog();
                    // A nonzero error code closes the dialog, shows the server's message and keeps
                    // the screen open, so the user can tap submit again.
                    if (results.error == 0) {
                        // On success, the event is recorded through Umeng and a bus event with
                        // code 2 is posted on GrainBus. This screen then finishes before the
                        // report screen for the same exam id is started.
                        Umeng.onEvent(ExamInfoActivity.this, "DO_EXAM");
                        GrainBus.getInstance().post(new GrainBus.BusEvent(2));

                        finish();
                        UIUtils.startExamReportActivity(ExamInfoActivity.this, testletsId);
                    } else {
                        Toaster.show(results.errorMessage);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    // On a failed request, submitResults is left as it was, so a later tap on
                    // submit sends the same answers again.
                    Toaster.show("提交练习题失败，请重试");
                    L.e(TAG, error + "");
                    ExamInfoActivity.super.dismissDialog();
                }
            });
        } else NetworkManager.showNetWorkFailToast();
    }
}
