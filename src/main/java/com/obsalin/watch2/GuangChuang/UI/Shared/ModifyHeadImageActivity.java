/*
 * Lets the user replace a head image, either for the signed-in user (type 0) or for a watch's
 * WatchInfo (type 1). Tapping a bundled face in the four-column grid sets headImage to the URL at
 * the same index, and confirm sends that URL straight to the matching edit request. A camera shot
 * or album pick instead goes through the system crop screen. The returned bitmap is PNG-encoded
 * and uploaded, and the URL in the upload response feeds the same edit request. Request codes 15,
 * 16 and 17 chain camera, album and crop through onActivityResult, while imageUri and watchInfo
 * survive recreation through the saved state.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConst;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewAdapter;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewGridDecoration;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;

public class ModifyHeadImageActivity extends BaseActivity {

    /**
     * Drawables shown in the grid. Position i here must match AppConstUI.SYSTEM_HEADIMAGE_URL[i],
     * because a click stores the URL at the clicked position.
     */
    private static final int[] ARRAY_SYSTEM_FACES = new int[]{R.drawable.face_01, R.drawable.face_02,
            R.drawable.face_03, R.drawable.face_04, R.drawable.face_05, R.drawable.face_06, R.drawable.face_07,
            R.drawable.face_08, R.drawable.face_09, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12,
            R.drawable.face_13, R.drawable.face_14, R.drawable.face_15, R.drawable.face_16};

    /**
     * File URI the camera writes the photo to; it is set just before the camera launches and is
     * needed again when code 15 returns.
     */
    private Uri imageUri;

    private LoadingDialog loadingDialog;

    /**
     * URL of the chosen head image: it starts as the user's or watch's current one, changes on
     * grid clicks, and is what confirm sends.
     */
    private String headImage;

    /**
     * 0 edits the current user and 1 edits a watch; the value also decides where an uploaded
     * image's URL is applied.
     */
    private int type;

    private WatchInfo watchInfo;

    private List<RecyclerViewItem> systemHeadImageList;
    //系统头像列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_headimage_activity);
        setToolbarTitle(R.string.headimage);

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        ivConfirm.setVisibility(View.VISIBLE);
        // Restored before anything else so that a camera result arriving after recreation still
        // knows which file to crop.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("KEY_IMAGE_URI");
        }

        // The default of 1 sends a caller that omits the extra into the watch flow.
        type = getIntent().getIntExtra("INTENT_KEY_MODIFY_TYPE", 1);
        switch (type) {
            case 0:
                // The click handler reads the headImage field when clicked, not now, so the most
                // recent grid choice is what gets sent.
                headImage = AppManager.getInstance().getUserModel().getCurrentUserInfo().getHeadImage();
                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestModifyHeadImage(headImage);
                    }
                });
                break;
            case 1:
                // The saved state wins over the intent extra, so a recreated screen keeps the
                // WatchInfo it had, including any uploaded URL already applied.
                if (savedInstanceState != null) {
                    watchInfo = (WatchInfo)
                            savedInstanceState.getSerializable("INTENT_KEY_WATCH_INFO");
                } else {
                    watchInfo = (WatchInfo) getIntent().getSerializableExtra("INTENT_KEY_WATCH_INFO");
                }
                if (watchInfo != null) {
                    headImage = watchInfo.getHeadImageUrl();
                    ivConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The selected URL is copied into the WatchInfo only on confirm, so
                            // grid clicks alone leave watchInfo untouched.
                            watchInfo.setHeadImageUrl(headImage);
                            requestModifyWatchInfo(watchInfo);
                        }
                    });
                }
                else {
                    // With no WatchInfo there is no confirm handler and no initView, so the
                    // pickers are left unwired.
                    return;
                }
                break;
        }
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so backing out of the camera, album or crop
        // leaves the screen as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 15:
                    // imageUri is set in the camera click handler and saved with the instance
                    // state, so it is restored after process death.
                    startPhotoZoom(imageUri, 100);
                    break;
                case 16:
                    // The album pick returns the chosen image's content URI in the result intent,
                    // and that URI becomes the crop source.
                    Uri dataUri = data.getData();
                    startPhotoZoom(dataUri, 100);
                    break;
                case 17:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // Because the crop intent asks for return-data, the cropped bitmap
                            // arrives in the extras under "data" rather than as a file.
                            Bitmap bitmap = bundle.getParcelable("data");
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // If no bitmap is present the stream stays empty and a zero-length
                            // array is uploaded.
                            if (bitmap != null) {
                                // PNG is lossless, so the quality argument of 100 does not change
                                // the output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            }
                            byte[] bytesIcon = baos.toByteArray();
                            // requestUploadImg applies the returned URL according to type.
                            requestUploadImg(bytesIcon);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageUri != null) {
            outState.putParcelable("KEY_IMAGE_URI", imageUri);
        }
        if (watchInfo != null) {
            outState.putSerializable("INTENT_KEY_WATCH_INFO", watchInfo);
        }
    }

    /**
     * Opens the system crop activity on the given image, and the result comes back under code 17;
     * outputSize 100 yields a square 100 by 100 bitmap.
     */
    private void startPhotoZoom(Uri uri, int outputSize) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSize);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        // return-data makes the crop hand the bitmap back inside the result intent, which is what
        // case 17 reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 17);
    }

    private void initView() {
        TextView tvSystemHeadImage = (TextView) findViewById(R.id.tv_system_headimage);
        TextView tvCustomHeadImage = (TextView) findViewById(R.id.tv_custom_headimage);

        tvSystemHeadImage.setText(R.string.system_headimage);
        tvCustomHeadImage.setText(R.string.custom_headimage);

        RelativeLayout llTakePicture = (RelativeLayout) findViewById(R.id.ll_take_picture);
        RelativeLayout llChooseFromAlbum = (RelativeLayout) findViewById(R.id.ll_choose_from_album);

        // Both rows use the same item ids, so the icon and title are looked up inside each row
        // rather than on the activity.
        ImageView ivTakePictureIcon = (ImageView) llTakePicture.findViewById(R.id.iv_item_icon);
        TextView tvTakePicture = (TextView) llTakePicture.findViewById(R.id.tv_item_title);
        ivTakePictureIcon.setImageResource(R.drawable.camera_icon);
        tvTakePicture.setText(R.string.take_picture);

        ImageView ivChooseFromAlbumIcon = (ImageView) llChooseFromAlbum.findViewById(R.id.iv_item_icon);
        TextView tvChooseFromAlbum = (TextView) llChooseFromAlbum.findViewById(R.id.tv_item_title);
        ivChooseFromAlbumIcon.setImageResource(R.drawable.album_icon);
        tvChooseFromAlbum.setText(R.string.choose_from_album);

        llTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo file lives in the image cache directory. If that directory is missing
                // and cannot be created, a dialog is shown and the camera is not started.
                File cacheDic=new File(AppConst.IMAGE_CACHE_PATH);
                if (!cacheDic.exists()) {
                    if (!cacheDic.mkdirs()) {
                        RequestDialogUtil.showCheck(ModifyHeadImageActivity.this,
                                R.string.image_cache_dictionary_create_failed);
                        return;
                    }
                }
                File tempFile = new File(AppConst.IMAGE_CACHE_PATH, getPhotoFileName());
                imageUri = Uri.fromFile(tempFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write to this file, which is why case 15 crops
                // from imageUri rather than from the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 15);
            }
        });

        llChooseFromAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks from the device's external image store; the chosen URI comes back under
                // code 16.
                Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, 16);
            }
        });

        // The item list must be built before the adapter below receives it.
        initSystemHeadImageList();
        //系统头像列表
        RecyclerView rvSystemHeadImage = (RecyclerView) findViewById(R.id.rv_headimage_system);
        rvSystemHeadImage.setHasFixedSize(true);
        rvSystemHeadImage.setLayoutManager(new GridLayoutManager(this, 4));
        final RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, systemHeadImageList,
                0, R.layout.system_headimage_item);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // This uses the same index into the URL table as into ARRAY_SYSTEM_FACES.
                // headImage changes here, but nothing is sent until confirm.
                headImage = AppConstUI.SYSTEM_HEADIMAGE_URL[position];
                adapter.setSelectedPosition(position);
            }
        });
        rvSystemHeadImage.setAdapter(adapter);
        int space = (int) getResources().getDimension(R.dimen.size_8);
        rvSystemHeadImage.addItemDecoration(
                new RecyclerViewGridDecoration(this, 0, space));
        // Preselects the grid cell whose URL equals the current head image. A custom uploaded URL
        // matches none of them, so no cell is highlighted; headImage must be non-null at this
        // point.
        for (int i = 0; i < AppConstUI.SYSTEM_HEADIMAGE_URL.length; ++i) {
            if (headImage.equals(AppConstUI.SYSTEM_HEADIMAGE_URL[i])) {
                adapter.setSelectedPosition(i);
                break;
            }
        }
    }

    private void initSystemHeadImageList() {
        systemHeadImageList = new ArrayList<>();
        // Adds one item per drawable in array order, so list positions equal URL-table indexes.
        for (int resId : ARRAY_SYSTEM_FACES) {
            RecyclerViewItem item = new RecyclerViewItem();
            item.setIconResId(resId);
            systemHeadImageList.add(item);
        }
    }

    /**
     * Sends the user head-image edit; rr is filled by the user model and read on each StateChanged
     * event.
     */
    private void requestModifyHeadImage(final String headImage) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal =
                AppManager.getInstance().getUserModel().requestResEditUserHeadImage(rr, headImage);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        // The previous dialog is passed in and the returned one is kept, so the
                        // Finish state and the error handler can close it.
                        loadingDialog = LoadingDialogUtil.showDialog(ModifyHeadImageActivity.this, loadingDialog);
                    }
                    else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // On success the screen just finishes without setting a result intent,
                        // unlike the watch path.
                        if (rr.finishCode == 10000) {
                            ModifyHeadImageActivity.this.finish();
                        } else {
                            RequestDialogUtil.show(ModifyHeadImageActivity.this,
                                    R.string.modify_headimage_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error closes the loading dialog and reports code 11 in the same failure
                // dialog.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(ModifyHeadImageActivity.this,
                        R.string.modify_headimage_fail, 11);
            }
        });
    }

    /**
     * Uploads the PNG bytes. On success the response holds the image URL under the key "url" in
     * respDataClassMap, and a second request chosen by type applies it.
     */
    private void requestUploadImg(byte[] headimg) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal =
                AppManager.getInstance().getUserModel().requestResUploadImg(rr, headimg);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ModifyHeadImageActivity.this, loadingDialog);
                    }
                    else if (rr.state == ResRequest.ResRequestState.Finish) {
                        // The upload's loading dialog is closed here, and the follow-up request
                        // opens its own when it reaches Getting.
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            switch (type) {
                                case 0:
                                    String url = (String) rr.respDataClassMap.get("url");
                                    requestModifyHeadImage(url);
                                    break;
                                case 1:
                                    String urlWatch = (String) rr.respDataClassMap.get("url");
                                    // The watch path stores the uploaded URL in watchInfo before
                                    // the edit, so the result intent carries it.
                                    watchInfo.setHeadImageUrl(urlWatch);
                                    requestModifyWatchInfo(watchInfo);
                                    // Any type other than 0 or 1 uploads the image but applies the
                                    // URL nowhere.
                                    break;
                            }
                        } else {
                            RequestDialogUtil.show(ModifyHeadImageActivity.this,
                                    R.string.modify_headimage_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(ModifyHeadImageActivity.this,
                        R.string.modify_headimage_fail, 11);
            }
        });
    }

    /**
     * Names the camera file after the current time to the second in the device locale; the quoted
     * 'IMG' is printed literally. Two photos taken in the same second get the same name and reuse
     * one file.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new
                SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        //photo file name: IMG_ + date time + .png extension
        return dateFormat.format(date) + ".png";
    }

    /**
     * Both callers pass the activity's own watchInfo, so the object put in the result on code
     * 10000 is the one that was submitted.
     */
    private void requestModifyWatchInfo(final WatchInfo watchInfo) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal =
                AppManager.getInstance().getWatchManagerModel().requestResEditWatchInfo(rr, watchInfo);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ModifyHeadImageActivity.this, loadingDialog);
                    }
                    else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            Intent intent = new Intent();
                            intent.putExtra("INTENT_KEY_WATCH_INFO", ModifyHeadImageActivity.this.watchInfo);
                            setResult(RESULT_OK, intent);
                            ModifyHeadImageActivity.this.finish();
                        } else {
                            RequestDialogUtil.show(ModifyHeadImageActivity.this,
                                    R.string.modify_headimage_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error closes the loading dialog and reports code 11 through the failure
                // dialog.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(ModifyHeadImageActivity.this,
                        R.string.modify_headimage_fail, 11);
            }
        });
    }
}
