/*
 * Lets the user pick a head image, either from a grid of built-in faces or from a photo taken or
 * chosen, cropped and uploaded, and returns the chosen URL to the caller under
 * INTENT_KEY_HEAD_IMAGE_URL. The camera and album actions start external activities with request
 * codes 15 and 16. onActivityResult sends both results to startPhotoZoom, whose crop result (code
 * 17) is compressed to PNG bytes and handed to requestUploadImg. Tapping a built-in face only
 * updates headImageUrl, which the toolbar confirm icon returns. A successful upload returns the
 * server URL straight away without the confirm step.
 */
package com.obsalin.watch2.GuangChuang.UI.User;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConst;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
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

public class UserSelectHeadImageActivity extends BaseActivity {

    /**
     * The grid position indexes AppConstUI.SYSTEM_HEADIMAGE_URL directly, so this order must match
     * that array. For example, position 2 shows face_03 and selects SYSTEM_HEADIMAGE_URL[2].
     */
    private static final int[] ARRAY_SYSTEM_FACES = {
            R.drawable.face_01,
            R.drawable.face_02,
            R.drawable.face_03,
            R.drawable.face_04,
            R.drawable.face_05,
            R.drawable.face_06,
            R.drawable.face_07,
            R.drawable.face_08,
            R.drawable.face_09,
            R.drawable.face_10,
            R.drawable.face_11,
            R.drawable.face_12,
            R.drawable.face_13,
            R.drawable.face_14,
            R.drawable.face_15,
            R.drawable.face_16};

    private List<RecyclerViewItem> systemHeadImageList;
    /**
     * Target file for the camera, fixed once in initView. The code-15 result crops from this URI
     * rather than from the returned intent.
     */
    private Uri imageUri;

    /**
     * Starts as the URL the caller passed in and changes on each grid tap. Confirm returns it
     * unchanged, including when it is still null.
     */
    private String headImageUrl;

    //Loading Dialog
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_headimage_activity);
        setToolbarTitle(R.string.headimage);

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        if(ivConfirm != null) {
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_KEY_HEAD_IMAGE_URL", headImageUrl);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        // Read before initView runs, because initView needs it to preselect the matching face.
        headImageUrl = getIntent().getStringExtra("INTENT_KEY_HEAD_IMAGE_URL");

        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            // Codes 15 and 16 both lead to a 100x100 crop. Only the crop result, code 17, produces
            // an upload.
            switch (requestCode) {
                // 如果是直接从相册获取
                case 16:
                    //裁剪图片
                    startPhotoZoom(data.getData(), 100);
                    break;
                // 如果是调用相机拍照时
                case 15:
                    //裁剪图片
                    startPhotoZoom(imageUri, 100);
                    break;
                // 取得裁剪后的图片
                case 17:
                    // 取消裁剪时 data 可能为空
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // The bitmap arrives in the "data" extra because startPhotoZoom sets
                            // return-data to true.
                            Bitmap bitmap = bundle.getParcelable("data");

                            //convert bitmap to bytes
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // When no bitmap arrives, baos stays empty and a zero-length array is
                            // still passed to requestUploadImg.
                            if(bitmap != null)
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                            byte[] bytesIcon = baos.toByteArray();

                            //upload icon
                            requestUploadImg(bytesIcon);
                        }
                    }
                    break;
            }
        }
    }


    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri, int size) {

        // Asks for a square crop (aspect 1:1) of size by size pixels, which is 100x100 from both
        // callers. The result comes back under request code 17.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        // Makes the cropper return the bitmap inline in the result extras, which onActivityResult
        // reads under "data".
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

        ImageView ivTakePictureIcon = (ImageView) llTakePicture.findViewById(R.id.iv_item_icon);
        TextView tvTakePicture = (TextView) llTakePicture.findViewById(R.id.tv_item_title);

        ivTakePictureIcon.setImageResource(R.drawable.camera_icon);
        tvTakePicture.setText(R.string.take_picture);

        ImageView ivChooseFromAlbumIcon = (ImageView) llChooseFromAlbum.findViewById(R.id.iv_item_icon);
        TextView tvChooseFromAlbum = (TextView) llChooseFromAlbum.findViewById(R.id.tv_item_title);

        ivChooseFromAlbumIcon.setImageResource(R.drawable.album_icon);
        tvChooseFromAlbum.setText(R.string.choose_from_album);

        // The file name is fixed when initView runs, so every capture in one activity instance
        // writes to the same file.
        File tempFile = new File(AppConst.IMAGE_CACHE_PATH, getPhotoFileName());
        imageUri = Uri.fromFile(tempFile);

        llTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动相机程序
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 15);
            }
        });

        llChooseFromAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pick an image from the gallery
                Intent picture = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, 16);
            }
        });

        initSystemHeadImageList();

        RecyclerView rvSystemHeadImage = (RecyclerView) findViewById(R.id.rv_headimage_system);
        rvSystemHeadImage.setHasFixedSize(true);
        // Four columns, so the 16 faces fill four rows.
        rvSystemHeadImage.setLayoutManager(new GridLayoutManager(this, 4));
        final RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, systemHeadImageList,
                0, R.layout.system_headimage_item);

        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                headImageUrl = AppConstUI.SYSTEM_HEADIMAGE_URL[position];
                // The URL and the highlighted cell are updated together so the selection shown
                // always matches the value confirm will return.
                adapter.setSelectedPosition(position);
            }
        });

        rvSystemHeadImage.setAdapter(adapter);

        rvSystemHeadImage.addItemDecoration(new RecyclerViewGridDecoration(this,
                0, (int) getResources().getDimension(R.dimen.size_8)));

        // Preselects the cell whose URL equals the incoming one. An uploaded custom URL matches no
        // entry and leaves nothing selected.
        if(!TextUtils.isEmpty(headImageUrl)) {
            for(int i = 0; i < AppConstUI.SYSTEM_HEADIMAGE_URL.length; i++) {
                if(headImageUrl.equals(AppConstUI.SYSTEM_HEADIMAGE_URL[i])) {
                    adapter.setSelectedPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * Builds one item per drawable in array order, which gives the adapter positions 0 to 15 that
     * line up with the URL array.
     */
    private void initSystemHeadImageList() {
        this.systemHeadImageList = new ArrayList<>();
        for (int face : ARRAY_SYSTEM_FACES) {
            RecyclerViewItem item = new RecyclerViewItem();
            item.setIconResId(face);
            systemHeadImageList.add(item);
        }
    }

    /**
     * When finishCode is 10000, the URL is read from the "url" key of rr.respDataClassMap and
     * returned with RESULT_OK, bypassing the confirm icon. Other codes show the upload failure
     * dialog and keep the screen open.
     */
    private void requestUploadImg(byte[] headImageBytes) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getUserModel().requestResUploadImg(rr, headImageBytes);

        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if(rr.state == ResRequest.ResRequestState.Getting)
                    {
                        // Reuses the same loadingDialog field that the close calls below act on.
                        loadingDialog = LoadingDialogUtil.showDialog(UserSelectHeadImageActivity.this, loadingDialog);
                    }
                    else if(rr.state == ResRequest.ResRequestState.Finish)
                    {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            Intent intent = new Intent();
                            intent.putExtra("INTENT_KEY_HEAD_IMAGE_URL", (String)rr.respDataClassMap.get("url"));
                            setResult(RESULT_OK, intent);
                            UserSelectHeadImageActivity.this.finish();
                        } else {
                            RequestDialogUtil.show(UserSelectHeadImageActivity.this, R.string.upload_custom_head_image_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On a stream error the dialog is closed and the failure message is shown with the
                // fixed code 11 instead of a finish code.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(UserSelectHeadImageActivity.this, R.string.upload_custom_head_image_fail, 11);
            }
        });
    }

    /**
     * 用当前时间给取得的图片命名
     *
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text, so the result is IMG_, then eight date digits, an
        // underscore and six time digits, plus ".png". Two captures within the same second would
        // produce the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        return dateFormat.format(date) + ".png";
    }
}
