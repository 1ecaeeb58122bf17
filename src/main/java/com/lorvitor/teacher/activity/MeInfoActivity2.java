/*
 * Shows the signed-in user's profile as read from the account manager, opens an editor screen for
 * each field, and updates the matching labels from what the editor returns. It also lets the user
 * replace the avatar. A dialog offers the gallery or the camera, and either image goes to the
 * system crop screen at 256x256. The cropped bitmap is written to a file, an upload token is
 * fetched, and the file is uploaded under a time-stamped key. The resulting URL is then sent to
 * the app server, stored locally and loaded into the head image. The request codes PHOTOHRAPH,
 * PHOTOZOOM and PHOTORESOULT link each returned result to the next step of that chain.
 */
package com.lorvitor.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.user.ChangeHeadImgUrlApi;
import com.lorvitor.teacher.api.user.GetTokenApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.component.DialogOptions;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.ImageUtils;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;
import com.lorvitor.teacher.utils.Toaster;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MeInfoActivity2 extends BaseActivity implements View.OnClickListener{

    private String TAG = this.getClass().getName();
    private ImageView ivEmailChange, ivNameChange, ivPhoneNumChange,
            ivStuNoChange, ivSex, ivSexChange,
            ivCollegeChange, ivSchoolChange;

    private TextView tvNameUpward,  tvEmail, tvPhoneNum,
            tvStudentNo, tvSex, tvName,
            tvCollege, tvCollegeUpward, tvSchool,
            tvFollower, tvFollow, tvPost;  //tvFollower为粉丝，tvFollow为关注
    private CircleImageView ivHeadBig;

    /**
     * Both are filled from the account manager; imageUrl is read again each time updateAvatar
     * runs.
     */
    private String sexType, imageUrl;
    /**
     * The stored sex string is compared with MALE only, so any other non-empty value shows the
     * female icon.
     */
    private String MALE = "男", FEMALE = "女";

    /**
     * Request codes for the avatar chain; each tells onActivityResult which step has just
     * returned.
     */
    public final static String IMAGE_UNSPECIFIED = "image/*";
    public final static int PHOTOHRAPH = 8;// 拍照
    public final static int PHOTOZOOM = 9; // 缩放
    public final static int PHOTORESOULT = 10;// 结果
    /**
     * These values go to the editor as its "type" extra and come back as the result code, not the
     * request code; onActivityResult switches on that result code.
     */
    public final static int USER_NAME = 1;//变更的内容是姓名
    public final static int USER_EMAIL = 2;//变更的内容是邮箱
    public final static int USER_STUDENTNO = 3;//变更的内容是学号
    public final static int USER_COLLEGE = 4; //变更的内容是学校
    public final static int USER_SCHOOL = 5;//变更的内容是学院
    /**
     * Prefix joined to an uploaded object's key to form the avatar URL sent to the app server; it
     * is computed once, when the class loads.
     */
    private final static String QI_NIU_HEADER = HttpClient.getMediaHeader("http://media.example/");
    private LinearLayout llStudentNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_me_detail2);
        iniComponent();
    }

    /**
     * Fills every label once from the account manager. Later edits update the labels from activity
     * results rather than by reading the manager again.
     */
    private void iniComponent() {

        ivHeadBig = (CircleImageView)findViewById(R.id.ivHeadBig);
        ivSex = (ImageView)findViewById(R.id.ivSex);
        ivNameChange = (ImageView)findViewById(R.id.ivNameChange);
        ivEmailChange = (ImageView)findViewById(R.id.ivEmailChange);
        // The email edit icon is hidden, so the email row cannot be edited from this screen even
        // though its listener is still attached below.
        ivEmailChange.setVisibility(View.GONE);
        ivPhoneNumChange = (ImageView)findViewById(R.id.ivPhoneNumChange);
        ivStuNoChange = (ImageView)findViewById(R.id.ivStuNoChange);
        ivSexChange = (ImageView)findViewById(R.id.ivSexChange);
        ivCollegeChange = (ImageView)findViewById(R.id.ivCollegeChange);
        ivSchoolChange = (ImageView)findViewById(R.id.ivSchoolChange);

        tvNameUpward = (TextView)findViewById(R.id.tvNameUpward);
        tvCollegeUpward = (TextView)findViewById(R.id.tvCollegeUpward);
        tvFollower = (TextView)findViewById(R.id.tvFollower);
        tvFollow = (TextView)findViewById(R.id.tvFollow);
        tvPost = (TextView)findViewById(R.id.tvPost);
        tvName = (TextView)findViewById(R.id.tvName);
        tvEmail = (TextView)findViewById(R.id.tvEmail);
        tvPhoneNum = (TextView)findViewById(R.id.tvPhoneNum);
        tvStudentNo = (TextView)findViewById(R.id.tvStudentNo);
        tvSex = (TextView)findViewById(R.id.tvSex);
        tvCollege = (TextView)findViewById(R.id.tvCollege);
        tvSchool = (TextView)findViewById(R.id.tvSchool);
        llStudentNo = (LinearLayout)findViewById(R.id.llStudentNo);

        // The sex icon is set only when a non-empty value is stored; otherwise the layout's
        // default image stays.
        sexType = GrainApplication.getInstance().getAccountManager().getSex();
        if (sexType != null && !sexType.isEmpty()) {
            if (sexType.equals(MALE)) {
                ivSex.setImageResource(R.mipmap.ic_male);
            } else {
                ivSex.setImageResource(R.mipmap.ic_female);
            }
        }
        // When the teacher flag is stored as true, the student-number row is hidden.
        if (SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked)) {
            llStudentNo.setVisibility(View.GONE);
        }
        tvNameUpward.setText(GrainApplication.getInstance().getAccountManager().getName());
        tvName.setText(GrainApplication.getInstance().getAccountManager().getName());
        tvCollegeUpward.setText(GrainApplication.getInstance().getAccountManager().getUniversity());
        tvCollege.setText(GrainApplication.getInstance().getAccountManager().getUniversity());
        tvEmail.setText(GrainApplication.getInstance().getAccountManager().getEmail());
        tvPhoneNum.setText(GrainApplication.getInstance().getAccountManager().getPhoneNo());
        tvStudentNo.setText(GrainApplication.getInstance().getAccountManager().getUserNo());
        tvSex.setText(GrainApplication.getInstance().getAccountManager().getSex());
        tvCollege.setText(GrainApplication.getInstance().getAccountManager().getUniversity());
        tvSchool.setText(GrainApplication.getInstance().getAccountManager().getInstitute());

        ivHeadBig.setOnClickListener(this);
        ivNameChange.setOnClickListener(this);
        ivEmailChange.setOnClickListener(this);
        ivPhoneNumChange.setOnClickListener(this);
        ivStuNoChange.setOnClickListener(this);
        ivSexChange.setOnClickListener(this);
        ivCollegeChange.setOnClickListener(this);
        ivSchoolChange.setOnClickListener(this);

        updateAvatar();
    }

    /**
     * Picasso loads the image asynchronously and shows img_head_big if loading fails. A null or
     * empty URL leaves the current image unchanged. This also runs after a successful upload, once
     * the new URL has been saved.
     */
    private void updateAvatar() {
        imageUrl = GrainApplication.getInstance().getAccountManager().getHeadImgUrl();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.with(this).load(imageUrl).error(R.drawable.img_head_big).into(ivHeadBig);
        }
    }

    @Override
    public void onClick(View v) {
        // Each edit icon starts its editor with its own request code (1 to 7). Those codes are not
        // checked on return; the result code carries the field type instead.
        switch (v.getId()) {
            case R.id.ivHeadBig:
                //头像修改
                showPhotoChooseDialog();
                break;
            case R.id.ivNameChange:
                Intent intent1 = new Intent(MeInfoActivity2.this, MeInfoChangeActivity2.class);
                intent1.putExtra("type", USER_NAME);
                startActivityForResult(intent1, 1);
                break;
            case R.id.ivEmailChange:
                Intent intent2 = new Intent(MeInfoActivity2.this, MeInfoChangeActivity2.class);
                intent2.putExtra("type", USER_EMAIL);
                startActivityForResult(intent2, 2);
                break;
            case R.id.ivPhoneNumChange:
                // The phone binding screen is started without a "type" extra.
                Intent intent3 = new Intent(MeInfoActivity2.this, MePhoneBindingActivity.class);
                startActivityForResult(intent3, 3);
                break;
            case R.id.ivStuNoChange:
                Intent intent4 = new Intent(MeInfoActivity2.this, MeInfoChangeActivity2.class);
                intent4.putExtra("type", USER_STUDENTNO);
                startActivityForResult(intent4, 4);
                break;
            case R.id.ivSexChange:
                Intent intent5 = new Intent(MeInfoActivity2.this, MeSexChangeActivity.class);
                // Unlike the other editors, the sex screen receives the current sex string under
                // "type" rather than a USER_* constant.
                intent5.putExtra("type", GrainApplication.getInstance().getAccountManager().getSex());
                startActivityForResult(intent5, 5);
                break;
            case R.id.ivCollegeChange:
                Intent intent6 = new Intent(MeInfoActivity2.this, MeInfoChangeActivity2.class);
                intent6.putExtra("type", USER_COLLEGE);
                startActivityForResult(intent6, 6);
                break;
            case R.id.ivSchoolChange:
                Intent intent7 = new Intent(MeInfoActivity2.this, MeInfoChangeActivity2.class);
                intent7.putExtra("type", USER_SCHOOL);
                startActivityForResult(intent7, 7);
                break;
        }
    }

    /**
     * Option 0 opens the gallery and option 1 opens the camera. The dialog is dismissed after
     * either choice.
     */
    private void showPhotoChooseDialog() {
        final DialogOptions dialog = new DialogOptions(this);
        ArrayList<String> list = new ArrayList<>();
        list.add("打开图库");
        list.add("打开相机");
        dialog.showDialog(list);
        dialog.setOnOptionClickListener(new DialogOptions.OnOptionClickListener() {
            @Override
            public void clicked(int position) {
                switch (position) {
                    case 0:
                        // A pick from external images returns its content URI in the result
                        // intent, which the PHOTOZOOM branch passes straight to the crop screen.
                        Intent intentGallery = new Intent(Intent.ACTION_PICK, null);//相册图片
                        intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                IMAGE_UNSPECIFIED);
                        startActivityForResult(intentGallery, PHOTOZOOM);
                        break;
                    case 1:
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//相机照片
                        // The camera writes the full-size photo to temp.jpg at the storage root.
                        // The PHOTOHRAPH branch reads that same path back.
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                        startActivityForResult(intentCamera, PHOTOHRAPH);
                        break;
                }
                dialog.dismissDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String content = data.getStringExtra("content");
            if (content != null && !content.isEmpty()) {
                // A result code that matches no case, such as 100 when an editor is closed without
                // saving, changes nothing.
                switch (resultCode) {
                    case USER_NAME:
                        tvName.setText(content);
                        tvNameUpward.setText(content);
                        break;
                    case USER_EMAIL:
                        tvEmail.setText(content);
                        break;
                    case USER_STUDENTNO:
                        tvStudentNo.setText(content);
                        break;
                    case USER_COLLEGE:
                        tvCollege.setText(content);
                        tvCollegeUpward.setText(content);
                        break;
                    case USER_SCHOOL:
                        tvSchool.setText(content);
                        break;
                    // Result code 6 updates the sex label and picks the icon with the same MALE
                    // comparison used in iniComponent.
                    case MeInfoChangeActivity2.USER_SEX:
                        tvSex.setText(content);
                        if (content.equals(MALE)) {
                            ivSex.setImageResource(R.mipmap.ic_male);
                        } else {
                            ivSex.setImageResource(R.mipmap.ic_female);
                        }
                        break;
                }
            }
        }

        // This branch runs before the null check on data. A camera given EXTRA_OUTPUT writes the
        // file itself and may return a null intent, so the crop must start from the known file
        // path; a cancelled camera crops nothing.
        if (requestCode == PHOTOHRAPH && resultCode == RESULT_OK) {
            //设置文件保存路径这里放在跟目录下
            File picture = new File(Environment.getExternalStorageDirectory()
                    + "/temp.jpg");
            startPhotoZoom(Uri.fromFile(picture));
        }
        if (data == null) return;
        // The URI of the picked gallery image goes directly to cropping.
        if (requestCode == PHOTOZOOM) {
            startPhotoZoom(data.getData());
        }
        // Because the crop intent asks for return-data, the cropped bitmap comes back under "data"
        // in the extras. If the extras or the bitmap are missing, the method returns before any
        // dialog is opened.
        if (requestCode == PHOTORESOULT) {
            Bundle extras = data.getExtras();
            if (extras == null) return;
            Bitmap photo = extras.getParcelable("data");
            if (photo == null) return;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);// (0-100)压缩文件
            // The bitmap is written to tempCorpFile.jpg, and that file is what gets uploaded; a
            // null result means the write failed.
            File file = ImageUtils.convertBitmapToFile(Environment.getExternalStorageDirectory() + "/tempCorpFile.jpg", photo);
            if (file != null) {
                // This progress dialog is dismissed on every way the upload ends: offline, a
                // token failure, an empty token, a failed upload or the server's reply.
                super.showDialog();
                savePicture(file);
            } else {
                Toaster.show("对不起，图片保存失败！");
            }
        }
    }

    /**
     * Starts the system crop activity on the given image with a 1:1 aspect ratio and a 256x256
     * output. The result returns under PHOTORESOULT, where it is turned into the upload file.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Only hands the file on to getToken, which starts the token, upload and server-update chain.
     */
    private void savePicture(final File file) {
        getToken(file);
    }

    /**
     * Gets an upload token from the app server and then uploads the file. When offline it shows
     * a toast and dismisses the dialog that the caller opened.
     */
    private void getToken(final File file) {
        if (NetworkManager.isConnected()) {
            GetTokenApi service = HttpClient.getInstance(GetTokenApi.class);
            service.getToken("startupimg", new retrofit.Callback<GetTokenApi.Result>() {
                @Override
                public void success(GetTokenApi.Result result, Response response) {
                    // The token is passed on as received; uploadPicture handles a missing or empty
                    // token.
                    uploadPicture(result.uploadToken, file);
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("登录失败，请重试");
                    L.e(TAG, "" + error);
                    MeInfoActivity2.super.dismissDialog();
                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
            super.dismissDialog();
        }
    }

    private void uploadPicture(final String token, final File file) {
        // With an empty token the upload is skipped, and the failure shown.
        if (token == null || token.isEmpty()) {
            Toaster.show("头像修改失败，请重试");
            super.dismissDialog();
            return;
        }
        final String roomNo = GrainApplication.getInstance().getAccountManager().getRoomNo() + "";
        long userId = GrainApplication.getInstance().getAccountManager().getUserId();
        UploadManager uploadManager = HttpClient.getUploadManager();
        // The key has the form user/<current millis>/<userId>, for example user/1000/42. The time
        // part gives repeated uploads by the same user different keys and URLs.
        final String key = "user/" + System.currentTimeMillis() + "/" + userId;
        // The completion handler runs once the upload ends; the final null passes no upload
        // options.
        uploadManager.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                // On success, the public URL is QI_NIU_HEADER followed by the key, and that URL is
                // sent to the app server.
                if (info.isOK()) {
                    sendImageUrlToSelfServer(QI_NIU_HEADER + key);
                } else {
                    Toaster.show("头像修改失败，请重试");
                    MeInfoActivity2.super.dismissDialog();
                }
                L.e("qiniu", "path:" + info.path);
            }
        }, null);
    }

    /**
     * Records the new URL on the app server. On success the dialog is dismissed first. Error 0
     * stores the URL, reloads the avatar and posts a bus event with code 5. Error 1 reports an
     * unknown user, and any other code only closes the dialog, with no toast.
     */
    private void sendImageUrlToSelfServer(final String imageUrl) {
        if (imageUrl == null) return;
        final long userId = GrainApplication.getInstance().getAccountManager().getUserId();
        ChangeHeadImgUrlApi service = HttpClient.getInstance(ChangeHeadImgUrlApi.class);
        service.changeHeadImgUrl(userId, imageUrl, new retrofit.Callback<ChangeHeadImgUrlApi.Result>() {
            @Override
            public void success(ChangeHeadImgUrlApi.Result result, Response response) {
                MeInfoActivity2.super.dismissDialog();
                if (result.error == 0) {
                    Toaster.show("头像修改成功");
                    L.e("**********:", "url:" + imageUrl);
                    GrainApplication.getInstance().getAccountManager().saveImageUrl(imageUrl);
                    updateAvatar();
                    GrainBus.getInstance().post(new GrainBus.BusEvent(5));
                } else if (result.error == 1) {
                    Toaster.show("头像修改失败，该用户不存在");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toaster.show("头像修改失败，请重试");
                L.e(TAG, "" + error);
                MeInfoActivity2.super.dismissDialog();
            }
        });
    }
}
