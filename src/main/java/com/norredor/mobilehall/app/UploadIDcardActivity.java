/*
 * Collects an identity document for authentication, namely its type, number, holder name and a
 * front and back photo, and then moves on to UploadCardDetailActivity. Each side's photo comes
 * from the camera, after a runtime permission check, or from a content picker. It is decoded into
 * bitmapFir or bitmapSec and previewed. A separate button per side uploads that bitmap through
 * UploadApi and stores the returned URL in the IDCardBean singleton as image1 or image2.
 * isFirstSelect routes each of these steps to a side. confirm checks the fields and both stored
 * bitmaps, then writes the number and name into the bean for the next screen.
 */
package com.norredor.mobilehall.app;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evnotro.common.database.DatabaseManager;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.IDCardBean;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.BitmapUtil;
import com.norredor.mobilehall.util.ResponseListener;
import com.norredor.mobilehall.util.TextUtil;
import com.norredor.mobilehall.util.UploadApi;
import com.norredor.mobilehall.widget.ActionSheetDialog;
import com.norredor.mobilehall.widget.DialogFactory;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadIDcardActivity extends BaseActivity {
    /**
     * Request code of the combined storage and camera permission request. The camera and album
     * results use the literal codes 102 and 103.
     */
    public static final int REQUEST_SD = 1;
    private ImageView mPhotoFir, mPhotoSec;// 身份证照片
    private ImageButton mSelectFir, mSelectSec;// 身份证照片按钮
    private Button mPerformFir, mPerformSec;// 身份证照片 执行操作按钮
    private Button mConfirm, mIDCardType;// 身份证照片信息 确定按钮
    private EditText mIDCard;// 身份证号码
    private String imageFilePath;// 图片路径
    private EditText mName;
    private IDCardBean idCardBean;
    private Bitmap bitmapFir, bitmapSec;// 身份证照片
    /**
     * Chooses which side, front or back, the next pick, camera result or upload applies to. It is
     * set before each async step. The upload response uses the side captured when the request was
     * sent.
     */
    private boolean isFirstSelect = true;
    /**
     * Item position 0 is the camera and 1 is the album, in the order they are added below. The
     * switch in the menu listener depends on that order.
     */
    private ActionSheetDialog mActionSheet;
    /**
     * Shown while an upload runs and dismissed on success and on every failure path.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_idcard);
        initView();
        // initView runs first, but its listeners read idCardBean only when tapped, by which time
        // the reset bean is in place. The reset clears whatever an earlier visit left in the
        // singleton.
        idCardBean = IDCardBean.reset();
    }

    private void initView() {
        initTitle();

        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);

        mPhotoFir = (ImageView) findViewById(R.id.upload_photo_fir);
        mSelectFir = (ImageButton) findViewById(R.id.upload_select_fir);
        mPerformFir = (Button) findViewById(R.id.upload_perform_fir);
        mPhotoSec = (ImageView) findViewById(R.id.upload_photo_sec);
        mSelectSec = (ImageButton) findViewById(R.id.upload_select_sec);
        mPerformSec = (Button) findViewById(R.id.upload_perform_sec);
        mConfirm = (Button) findViewById(R.id.upload_confirm);
        mIDCard = (EditText) findViewById(R.id.upload_idcard);
        mIDCardType = (Button) findViewById(R.id.upload_idcard_type);
        mName = (EditText) findViewById(R.id.upload_name);

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        mActionSheet = new ActionSheetDialog(mActivity);
        mActionSheet.addMenuItem(getString(R.string.upload_photo));
        mActionSheet.addMenuItem(getString(R.string.upload_album));

        mActionSheet.setMenuListener(new ActionSheetDialog.MenuListener() {
            @Override
            public void onItemSelected(int position, String item) {
                switch (position) {
                    case 0:
                        boolean result = true;
                        boolean result2 = true;
                        PackageManager pkgManager = getPackageManager();

                        // 读写 sd card 权限
                        boolean sdCardWritePermission =
                                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
                        if (!sdCardWritePermission) {
                            result = false;
                        }
                        // 相机权限
                        boolean cameraPermission =
                                pkgManager.checkPermission(Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED;
                        if (!cameraPermission) {
                            result2 = false;
                        }
                        // Below Android M the permissions are granted at install, so the camera
                        // opens directly. From M on, a missing permission of either kind requests
                        // both, and onRequestPermissionsResult continues from there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!result || !result2)) {
                            requestPermission();
                        } else {
                            tackPhoto();
                        }
                        break;
                    case 1:
                        // The picked image returns to onActivityResult under code 103.
                        Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(albumIntent, 103);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel() {
            }
        });

        mSelectFir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The side is fixed here, before the sheet opens, so the camera or album result is
                // stored on the front.
                isFirstSelect = true;
                mActionSheet.show();
            }
        });

        mSelectSec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirstSelect = false;
                mActionSheet.show();
            }
        });

        // The upload buttons fix the side and upload the bitmap already chosen for it. They do not
        // open the picker.
        mPerformFir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirstSelect = true;
                uploadImg();
            }
        });

        mPerformSec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirstSelect = false;
                uploadImg();
            }
        });

        mIDCardType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogFactory dialogFactory = new DialogFactory();
                final String[] datas = getResources().getStringArray(
                        R.array.upload_idcardtype);
                dialogFactory.getListViewDialog(mActivity, getResources().getString(R.string.upload_type_dialog_title), getResources()
                                .getString(R.string.common_cancel), datas,
                        (parent, view, position, id) -> {
                            dialogFactory.dismissDialog();
                            mIDCardType.setText(datas[position]);
                            idCardBean.setCertTypeName(datas[position]);
                            switch (position) {
                                case 0:
                                    idCardBean.setCertType("CorporateIdentification");
                                    break;
                                case 1:
                                    idCardBean.setCertType("ID CARD");
                                    break;
                                case 2:
                                    idCardBean.setCertType("Passport");
                                    break;
                                case 3:
                                    idCardBean.setCertType("The Military ID");
                                    break;
                                case 4:
                                    idCardBean.setCertType("Household Register");
                                    break;
                                default:
                                    break;
                            }
                        });
            }
        });
    }

    private void initTitle() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tool_bar_title);
        title.setText(getResources().getString(R.string.upload_idcard));
    }

    public void uploadImg() {
        // The chosen side must already have a bitmap. For example, tapping the back upload before
        // any back photo was picked shows a toast and sends nothing.
        if ((bitmapFir != null && isFirstSelect) ||
                (bitmapSec != null && !isFirstSelect)) {
        } else {
            AppUtil.showLongToast(mActivity, getString(R.string.upload_empty_image_now));
            return;
        }

        mDialog.setMessage(getString(R.string.upload_now));
        mDialog.show();

        Bitmap tempBitmap;
        // If the user uploads the front and then taps the back select before the reply arrives,
        // the URL is still stored as image1 because this copy is used.
        final boolean firstSide = isFirstSelect;

        // The bitmap is stored in the bean before the request and cleared again if the upload
        // fails. confirm() and the detail screen test these bitmaps.
        if (isFirstSelect) {
            tempBitmap = bitmapFir;
            idCardBean.setImageFir(tempBitmap);
        } else {
            tempBitmap = bitmapSec;
            idCardBean.setImageSec(tempBitmap);
        }

        UploadApi.uploadImg(tempBitmap, new ResponseListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                uploadFailed(firstSide);
            }

            @Override
            public void onResponse(String response) {
                // Expects data.images[0].url. An empty or unparseable response is reported as a
                // failed upload.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject data = json.getJSONObject("data");
                        JSONArray imageArray = data.getJSONArray("images");
                        JSONObject jsonObj = (JSONObject) imageArray.get(0);
                        if (firstSide) {
                            idCardBean.setImage1(jsonObj.getString("url"));
                        } else {
                            idCardBean.setImage2(jsonObj.getString("url"));
                        }
                    } catch (Exception e) {
                        uploadFailed(firstSide);
                        return;
                    }
                } else {
                    uploadFailed(firstSide);
                    return;
                }

                // This point is reached only after the URL has been stored in the bean.
                mDialog.dismiss();
                AppUtil.showLongToast(mActivity, getString(R.string.upload_success));
            }
        });
    }

    /**
     * Only the bean's copy is cleared. bitmapFir and bitmapSec stay set, so the user can retry
     * with the same upload button, and confirm stays blocked until an upload succeeds or is under
     * way again.
     */
    private void uploadFailed(boolean first) {
        mDialog.dismiss();
        if (first) {
            idCardBean.setImageFir(null);
        } else {
            idCardBean.setImageSec(null);
        }
        AppUtil.showLongToast(mActivity, getString(R.string.upload_fail));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SD:
                // Both entries must be granted: write-storage and camera, as ordered in
                // requestPermission().
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    tackPhoto();
                } else {
                    // If either permission is refused, no photo is taken and only the tip is
                    // shown.
                    AppUtil.showLongToast(this, getResources().getString(R.string.upload_tips));
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
    }

    /**
     * 拍照
     */
    private void tackPhoto() {
        // Every capture writes to this same file for both sides. The result handler therefore
        // decodes it straight away and deletes it, so the photo does not stay in shared storage.
        imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/filename.jpg";

        File temp = new File(imageFilePath);
        Uri imageFileUri = Uri.fromFile(temp);//获取文件的Uri
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//跳转到相机Activity
        it.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);//告诉相机拍摄完毕输出图片到指定的Uri
        // The captured file is handled under code 102 in onActivityResult.
        startActivityForResult(it, 102);
    }

    // 申请sd卡和相机权限
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_SD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 10;
                    // imageFilePath is set only by tackPhoto and is not saved with the instance.
                    // If the activity is recreated while the camera runs, the path is null and the
                    // result is ignored.
                    if (!TextUtils.isEmpty(imageFilePath)) {
                        // The side comes from the select button tapped before the sheet opened.
                        if (isFirstSelect) {
                            bitmapFir = BitmapUtil.getNativeImage(imageFilePath);
                        } else {
                            bitmapSec = BitmapUtil.getNativeImage(imageFilePath);
                        }
                        new File(imageFilePath).delete();

                        if (isFirstSelect) {
                            mPhotoFir.setImageBitmap(bitmapFir);
                        } else {
                            mPhotoSec.setImageBitmap(bitmapSec);
                        }
                    }
                }
                break;
            case 103:
                if (resultCode == Activity.RESULT_OK) {
                    ContentResolver resolver = getContentResolver();
                    try {
                        // The bitmap is loaded through the content resolver from the returned URI.
                        // On an IOException the preview and the stored bitmap for that side stay
                        // as they were.
                        Uri originalUri = data.getData();
                        if (isFirstSelect) {
                            bitmapFir = MediaStore.Images.Media
                                    .getBitmap(resolver, originalUri);
                        } else {
                            bitmapSec = MediaStore.Images.Media
                                    .getBitmap(resolver, originalUri);
                        }

                        String[] proj = {MediaStore.Images.Media.DATA};
                        @SuppressWarnings("deprecation") Cursor cursor = managedQuery(originalUri,
                                proj, null, null, null);
                        int column_index = cursor == null ? -1 : cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA);
                        String img_path = column_index >= 0 && cursor.moveToFirst()
                                ? cursor.getString(column_index) : null;
                        if (isFirstSelect) {
                            mPhotoFir.setImageBitmap(bitmapFir);
                        } else {
                            mPhotoSec.setImageBitmap(bitmapSec);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
        // Every result, handled or not, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The checks run in order and only the first failing one is reported. For example, with no
     * type chosen and an empty number, only the type message appears.
     */
    private void confirm() {
        if (TextUtils.isEmpty(idCardBean.getCertType())) {
            AppUtil.showLongToast(mContext, getResources().getString(R.string.upload_idcard_type_empty));
        } else if (TextUtils.isEmpty(mIDCard.getText().toString().trim())) {
            AppUtil.showLongToast(mContext, getResources().getString(R.string.upload_idcard_empty));
        } else if (TextUtils.isEmpty(mName.getText().toString().trim())) {
            AppUtil.showLongToast(mContext, getResources().getString(R.string.upload_name_empty));
        } else if (TextUtil.isNumeric(mName.getText().toString().trim())) {
            AppUtil.showLongToast(mContext, getResources().getString(R.string.upload_name_unvalid));
        } else if (!TextUtil.isValidCard(mIDCard.getText().toString().trim())) {
            AppUtil.showLongToast(mContext, getResources().getString(R.string.upload_card_unvalid));
        } else if (idCardBean.getImageFir() == null || idCardBean.getImageSec() == null) {
            AppUtil.showLongToast(mContext, getResources().getString(R.string.upload_pic_empty));
        } else {
            String phone = DatabaseManager.getInstance(mActivity).getUserName();
            // The number is refused when it equals the logged-in user name. When no user name is
            // stored, the comparison is skipped.
            if (TextUtils.isEmpty(phone) || !phone.equals(mIDCard.getText().toString().trim())) {
                // The number is stored trimmed, as the checks above used the trimmed text.
                idCardBean.setCertId(mIDCard.getText().toString().trim());
                idCardBean.setName(mName.getText().toString());
                Intent intent = new Intent(mActivity, UploadCardDetailActivity.class);
                // The detail screen reads the bean filled here through IDCardBean.getInstance.
                startActivity(intent);
            } else {
                AppUtil.showLongToast(mContext, getResources().getString(R.string.upload_card_equals));
            }
        }
    }
}
