/*
 * Shows a teacher's class settings screen for one room and lets the teacher replace the class
 * image. getInstance(int, Bundle) saves the room record and room number in static fields before
 * the view exists; iniComponent fills the views from them, and bus event 3 edits the same shared
 * record and redraws it. Tapping the icon begins a chain of gallery or camera pick, square crop,
 * JPEG file, upload token, Qiniu upload and server update, ending with bus event 7. Each activity
 * request is started on the parent fragment, so results arrive there, and getActivityResult
 * expects them passed on with the same request codes.
 */
package com.lorvitor.teacher.fragment.classroom.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.teacher.GetRoomListApi;
import com.lorvitor.teacher.api.user.ChangeRoomImgApi;
import com.lorvitor.teacher.api.user.GetTokenApi;
import com.lorvitor.teacher.base.BaseFragment;
import com.lorvitor.teacher.component.DialogOptions;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.ImageUtils;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Room data lives in static fields shared by every instance, so the newest getInstance(int,
 * Bundle) call decides what any instance shows.
 */
public class TeacherFragmentEditClassInfo extends BaseFragment implements View.OnClickListener {

  // 拍照
  public static final int PHOTOHRAPH = 0;
  // 缩放
  public static final int PHOTOZOOM = 1;
  // 缩放返回
  public static final int PHOTORESOULT = 2;
  // 照片的格式
  public static final String IMAGE_UNSPECIFIED = "image/*";

  /**
   * Prefix joined to the Qiniu object key to form the image URL that is sent to the server and
   * shown on screen.
   */
  private static final String QI_NIU_HEADER = HttpClient.getMediaHeader("http://media.example/");

  /**
   * Last instance made by getInstance(int, Bundle), and returned by getInstance().
   */
  private static TeacherFragmentEditClassInfo teacherFragmentEditClassInfo;
  private ImageView ivBack;
  private ImageView ivIcon;
  private TextView tvTitle;
  private TextView tvClassName;
  private TextView tvClassDesc;
  private TextView tvLocation;
  private TextView tvTeacherFlag;
  private TextView tvRoomStudentNum;
  private LinearLayout llMyInfo;
  private LinearLayout llClassMember;
  private Button btnEdit;

  /**
   * Both fields stay at their previous values when no extra bundle is given; roomNo starts at 0.
   */
  private static GetRoomListApi.RoomInfo roomInfo;
  private static int roomNo;

  private String TAG = this.getClass().getName();

  /**
   * For example, getInstance(1, bundle holding class_info R and room_no 42) builds a new fragment
   * with "index" 1 in its arguments, and sets roomInfo to R and roomNo to 42.
   */
  public static TeacherFragmentEditClassInfo getInstance(int index, Bundle extraBundle) {
    teacherFragmentEditClassInfo = new TeacherFragmentEditClassInfo();
    Bundle bundle = new Bundle();
    bundle.putInt("index", index);
    if (extraBundle != null) {
      roomInfo = (GetRoomListApi.RoomInfo) extraBundle.getSerializable("class_info");
      roomNo = extraBundle.getInt("room_no");
    }
    teacherFragmentEditClassInfo.setArguments(bundle);
    return teacherFragmentEditClassInfo;
  }

  /**
   * Returns the last instance built, or null if none was built; both branches amount to returning
   * the field.
   */
  public static TeacherFragmentEditClassInfo getInstance() {
    if (teacherFragmentEditClassInfo != null) {
      return teacherFragmentEditClassInfo;
    }
    return null;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy, so bus events reach this fragment for its
    // whole lifetime, even while it has no view.
    GrainBus.getInstance().register(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_class_join_or_exit, container, false);
    iniComponent(view);
    return view;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    GrainBus.getInstance().unregister(this);
  }

  /**
   * Event 3 writes into the shared roomInfo, so it relies on getInstance(int, Bundle) having set
   * that record; other event ids are ignored.
   */
  public void onEventMainThread(GrainBus.BusEvent busEvent) {
    switch (busEvent.eventId) {
      case 3: {
        Bundle bundle = busEvent.data;
        if (bundle != null) {
          // A member-deletion event only changes the student count; any other event 3 replaces the
          // name and university.
          if (bundle.getBoolean("isDeleteMember")) {
            roomInfo.roomStudentNum = bundle.getInt("roomStudentNum");
          } else {
            roomInfo.roomName = bundle.getString("roomName");
            roomInfo.roomUniversity = bundle.getString("roomUniversity");
          }
          updateUIByClassInfo(roomInfo);
        }
      }
      break;
    }
  }

  private void iniComponent(View view) {
    ivBack = (ImageView) view.findViewById(R.id.ivBack);
    ivBack.setOnClickListener(this);

    tvTitle = (TextView) view.findViewById(R.id.tvTitle);
    tvTitle.setText("班级设置");
    ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
    tvClassName = (TextView) view.findViewById(R.id.tvClassName);
    tvClassDesc = (TextView) view.findViewById(R.id.tvClassDesc);

    tvLocation = (TextView) view.findViewById(R.id.tvLocation);
    tvTeacherFlag = (TextView) view.findViewById(R.id.tvTeacherFlag);
    tvRoomStudentNum = (TextView) view.findViewById(R.id.tvRoomStudentNum);
    llMyInfo = (LinearLayout) view.findViewById(R.id.llMyInfo);
    llMyInfo.setOnClickListener(this);
    llClassMember = (LinearLayout) view.findViewById(R.id.llClassMember);
    llClassMember.setOnClickListener(this);
    ivIcon.setOnClickListener(this);
    btnEdit = (Button) view.findViewById(R.id.btnJoinOrExit);
    btnEdit.setText("编辑班级信息");
    btnEdit.setOnClickListener(this);

    // Fills the views once on creation; later changes come through event 3 or updateAvatar.
    updateUIByClassInfo(roomInfo);
  }

  /**
   * The parameter hides the static field of the same name; a null record leaves every view with
   * its layout content.
   */
  private void updateUIByClassInfo(GetRoomListApi.RoomInfo roomInfo) {
    if (roomInfo != null) {
      tvClassName.setText(roomInfo.roomName);
      tvClassDesc.setText(roomInfo.roomNo + "");
      tvLocation.setText(roomInfo.roomUniversity);
      tvTeacherFlag.setText(roomInfo.name);
      tvRoomStudentNum.setText(roomInfo.roomStudentNum + "");

      String imageUrl = roomInfo.roomImgUrl;
      // A null or empty URL keeps the image from the layout, and a failed load shows img_head.
      if (imageUrl != null && !imageUrl.isEmpty()) {
        Picasso.with(getActivity()).load(imageUrl).error(R.drawable.img_head).into(ivIcon);
      }
    }
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ivBack:
        // The cast requires this fragment to be hosted inside a TeacherFragment.
        TeacherFragment teacherFragment = (TeacherFragment) getParentFragment();
        teacherFragment.switchFragment(TeacherFragment.TEACHER_FRAGMENT_CLASS_INFO);
        break;
      case R.id.ivIcon:
        showPhotoChooseDialog();
        break;
      case R.id.llMyInfo: {
        UIUtils.startMeInfoActivity2(getActivity());
      }
      break;
      case R.id.llClassMember: {
        // roomNo keeps its default 0 when no bundle was given, and then the member list is not
        // opened.
        if (roomNo > 0) {
          UIUtils.startClassMemberActivity(getActivity(), roomNo);
        }
      }
      break;
      case R.id.btnJoinOrExit: {
        // Like the member list, this opens only once getInstance(int, Bundle) gave the room.
        if (roomInfo != null) {
          UIUtils.startEditClassInfoActivity(getActivity(), roomNo, roomInfo.roomName,
              roomInfo.roomUniversity);
        }
      }
      break;
    }
  }

  /**
   * Option 0 opens the gallery and option 1 the camera; any other position only closes the dialog.
   */
  private void showPhotoChooseDialog() {
    final DialogOptions dialog = new DialogOptions(getActivity());
    ArrayList<String> list = new ArrayList<String>();
    list.add("打开图库");
    list.add("打开相机");
    dialog.showDialog(list);
    dialog.setOnOptionClickListener(new DialogOptions.OnOptionClickListener() {
      @Override public void clicked(int position) {
        switch (position) {
          case 0:
            // 打开图库的动作
            Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
            intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_UNSPECIFIED);
            // The gallery pick uses PHOTOZOOM as its request code, because its result goes
            // straight to cropping.
            getParentFragment().startActivityForResult(intentGallery, PHOTOZOOM);
            break;
          case 1:
            // 打开照相机相关动作
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full photo to temp.jpg at the root of external storage, and
            // getActivityResult reads it back from the same path.
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
            getParentFragment().startActivityForResult(intentCamera, PHOTOHRAPH);
            break;
        }
        dialog.dismissDialog();
      }
    });
  }

  public void getActivityResult(int requestCode, int resultCode, Intent data) {
    // Checked before the data null test because a camera using EXTRA_OUTPUT may return no Intent.
    // A cancelled capture starts no crop, so no stale temp.jpg is uploaded.
    if (requestCode == PHOTOHRAPH && resultCode == Activity.RESULT_OK) {
      // 拍照之后对图片进行剪切
      File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
      startPhotoZoom(Uri.fromFile(picture));
    }
    // Without a result Intent neither the gallery nor the crop result can be read, so both are
    // skipped.
    if (data != null) {
      if (requestCode == PHOTOZOOM) {
        // 缩放动作，选择照片之后返回
        startPhotoZoom(data.getData());
      }
      if (requestCode == PHOTORESOULT) {
        // 缩放后的获取图片数据，并保存图像
        Bundle extras = data.getExtras();
        // The cropper returns the bitmap under "data" because startPhotoZoom sets return-data to
        // true.
        if (extras != null && extras.getParcelable("data") != null) {
          Bitmap photo = extras.getParcelable("data");
          ByteArrayOutputStream stream = new ByteArrayOutputStream();
          photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
          // The crop is written to tempCorpFile.jpg, and a null result shows the save-failure
          // toast and stops the upload.
          File file = ImageUtils.convertBitmapToFile(
              Environment.getExternalStorageDirectory() + File.separator + "tempCorpFile.jpg",
              photo);
          if (file != null) {
            savePicture(file);
          } else {
            Toaster.show("对不起，图片保存失败！");
          }
        }
      }
    }
  }

  /**
   * 缩放
   */
  public void startPhotoZoom(Uri uri) {
    // Requests a 1:1 crop scaled to 256 by 256 pixels, returned inline as a bitmap and delivered
    // to the parent fragment under PHOTORESOULT.
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
    // 设置裁剪
    intent.putExtra("crop", "true");
    // aspectX aspectY 是宽高的比例
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    // outputX outputY 是裁剪图片宽高
    intent.putExtra("outputX", 256);
    intent.putExtra("outputY", 256);
    intent.putExtra("return-data", true);
    getParentFragment().startActivityForResult(intent, PHOTORESOULT);
  }

  /**
   * 保存头像
   */
  private void savePicture(File file) {
    // Saving starts by fetching an upload token; the file is uploaded only after the token call
    // succeeds.
    getToken(file);
  }

  private void getToken(final File file) {
    // When offline, a network toast is shown and no request is made.
    if (NetworkManager.isConnected()) {
      GetTokenApi getTokenApi = HttpClient.getInstance(GetTokenApi.class);
      // The token is requested with the scope string "startupimg"; on success it is passed to
      // uploadPicture together with the file.
      getTokenApi.getToken("startupimg", new Callback<GetTokenApi.Result>() {
        @Override public void success(GetTokenApi.Result result, Response response) {
          uploadPicture(result.uploadToken, file);
        }

        @Override public void failure(RetrofitError error) {
          Toaster.show("登录失败，请重试");
          L.e(TAG, "" + error);
        }
      });
    } else {
      NetworkManager.showNetWorkFailToast();
    }
  }

  private void uploadPicture(String token, File file) {
    // A null or empty token ends the chain without any message.
    if (token != null && !token.isEmpty()) {
      // This local roomNo comes from the account manager and hides the static field, which
      // sendImageUrlToSelfServer uses.
      String roomNo = GrainApplication.getInstance().getAccountManager().getRoomNo() + "";
      UploadManager uploadManager = HttpClient.getUploadManager();
      // The timestamp keeps keys unique per upload; at time 1234 ms for room 42 the key is
      // room/1234/42.
      final String key = "room/" + System.currentTimeMillis() + "/" + roomNo;
      uploadManager.put(file, key, token, new UpCompletionHandler() {
        @Override public void complete(String key, ResponseInfo info, JSONObject res) {
          Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
          // On a failed upload nothing is sent to the server and the user is asked to retry.
          if (info.isOK()) {
            // The stored URL is QI_NIU_HEADER followed by the key returned by the upload.
            sendImageUrlToSelfServer(QI_NIU_HEADER + key);
          } else {
            Toaster.show("头像修改失败，请重试");
          }
          L.e("qiniu", "path:" + info.path);
        }
      }, null);
    }
  }

  /**
   * @param imageUrl 上传图片在七牛的url地址
   */
  private void sendImageUrlToSelfServer(final String imageUrl) {
    // The argument is built by string concatenation, so within this file it is never null.
    if (imageUrl != null) {
      ChangeRoomImgApi changeRoomImgApi = HttpClient.getInstance(ChangeRoomImgApi.class);
      // The server is told the static roomNo set by getInstance(int, Bundle).
      changeRoomImgApi.changeRoomImg(roomNo, imageUrl,
          new Callback<ChangeRoomImgApi.Result>() {
            @Override
            public void success(ChangeRoomImgApi.Result result, Response response) {
              // The reply can arrive after the fragment has left its activity; then nothing is
              // updated.
              if (getActivity() == null) return;
              // Error 0 means success and 1 means the room does not exist; any other code shows no
              // message.
              if (result.error == 0) {
                Toaster.show("头像修改成功");
                L.e("**********:", "url:" + imageUrl);
                updateAvatar(imageUrl);
                Bundle bundle = new Bundle();
                bundle.putString("roomImg", imageUrl);
                // Event 7 carries the new URL under "roomImg" for other subscribers of the bus.
                GrainBus.getInstance()
                    .post(new GrainBus.BusEvent(7,
                        bundle));
              } else if (result.error == 1) {
                Toaster.show("头像修改失败，该班级不存在");
              }
            }

            @Override public void failure(RetrofitError error) {
              Toaster.show("头像修改失败，请重试");
              L.e(TAG, "" + error);
            }
          });
    }
  }

  /**
   * 更新头像
   *
   * @param roomImg
   */
  private void updateAvatar(String roomImg) {
    // An empty URL shows the default class icon, and a failed load shows img_head_big.
    if (roomImg != null && !roomImg.isEmpty()) {
      Picasso.with(getActivity()).load(roomImg).error(R.drawable.img_head_big).into(ivIcon);
    } else {
      ivIcon.setImageResource(R.mipmap.ic_class);
    }
  }
}
