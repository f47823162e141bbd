/*
 * Shows the receiving account handed over by the previous screen, lets the user copy its fields,
 * attach and upload a transfer screenshot, and submit an offline recharge request. init reads the
 * intent extras, fills the labels, wires the buttons and picture window, then asks for the upload
 * host; onCreate then asks for the customer-service address. Picking a picture goes from
 * ivAddPhoto to PickPhotoWindow, through the EasyPermissions checks, to the picker or camera.
 * onActivityResult then hands a File to upPhoto, whose callback fills photoUrl. btnOK calls submit
 * only once both photoPath and photoUrl are usable.
 */
package com.dorvonix.mys.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvonix.mys.R;
import com.dorvonix.mys.manager.UserInfoManager;
import com.dorvonix.mys.network.ApiInterface;
import com.dorvonix.mys.network.HttpResultCallback;
import com.dorvonix.mys.network.MySubcriber;
import com.dorvonix.mys.network.bean.KefuInfo;
import com.dorvonix.mys.network.bean.OtherInfo;
import com.dorvonix.mys.network.bean.RechargeAccountInfo;
import com.dorvonix.mys.network.request.BaseRequest;
import com.dorvonix.mys.network.request.OtherInfoRequest;
import com.dorvonix.mys.network.request.RechargeOfflineRequest;
import com.dorvonix.mys.ui.base.BaseTopActivity;
import com.dorvonix.mys.ui.widget.dialog.PickPhotoWindow;
import com.dorvonix.mys.util.BitmapTool;
import com.dorvonix.mys.util.FileUtil;
import com.dorvonix.mys.util.NetWorkUtil;
import com.dorvonix.mys.util.PermissionUtils;
import com.dorvonix.mys.util.PictureUtil;
import com.dorvonix.mys.util.RomUtils;
import com.dorvonix.mys.util.T;
import com.dorvonix.mys.util.ToastUtil;
import com.dorvonix.mys.util.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 转账二次确认界面
 */
public class RechargeSecondActivity extends BaseTopActivity implements View.OnClickListener, PickPhotoWindow.OnPickPhotoClick, PickPhotoWindow.OnTakePhotoClick, PickPhotoWindow.PhotoUploadCallback,
        EasyPermissions.PermissionCallbacks {
    /**
     * Receiving account from the "data" extra; the starting intent must carry it, since init reads
     * its fields at once. Its id goes into submit, and its other fields feed the labels and the
     * copy buttons.
     */
    private RechargeAccountInfo data;
    /**
     * Payer name from the intent; it appears in the tip and is sent as req.realName, rather than
     * the text typed into edRealName.
     */
    private String realName;
    /**
     * Amount in yuan as text; submit parses it with Double.valueOf, so it must be a decimal
     * number.
     */
    private String point;
    private EditText edBankName;
    private EditText edRealName;
    private EditText edBankAccount;
    private EditText edTransferFee;
    private ImageView ivAddPhoto;//图片上传控件
    private PickPhotoWindow photoWindow;//选择图片上传
    private File photoPath;//选择的图片文件
    /**
     * Null until an upload answers, then either the server's address or the marker "pic error".
     */
    private String photoUrl;//上传操作的服务器图片地址
    /**
     * Filled only by getUploadHost's response; while empty the ivAddPhoto click refuses to open
     * the picture window.
     */
    private String uploadUrl = "";//上传文件地址
    private ImageView ivService;//客服按钮
    /**
     * First entry of the server's live800 list; stays null if that list is null or empty, which
     * keeps the ivService click at the empty-address toast.
     */
    private String kefu_live800;//客服地址

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_second);
        init();
        getKefuInfo();
    }

    public void init() {
        data = (RechargeAccountInfo) getIntent().getSerializableExtra("data");
        realName = getIntent().getStringExtra("realName");
        point = getIntent().getStringExtra("point");

        // With point "100" the sentence ends "转100元到以下账号"; the name and amount come from the
        // extras, not from the edit fields.
        setText(R.id.tvTip1, "请用您名为：" + realName + "的支付宝或网银转" + point + "元到以下账号");
        initTopBar("确认充值");

        edBankName = (EditText) getView(R.id.edBankName);
        edRealName = (EditText) getView(R.id.edRealName);
        edBankAccount = (EditText) getView(R.id.edBankAccount);
        edTransferFee = (EditText) getView(R.id.edTransferFee);

        ivAddPhoto = (ImageView) getView(R.id.ivAddPhoto);
        photoWindow = new PickPhotoWindow(this);
        photoWindow.setPhotoUploadCallback(this);
        photoPath = new File("");

        setText(R.id.tvBankName, "银行：" + data.bankName);
        setText(R.id.tvRealName, "收款人：" + data.realName);
        setText(R.id.tvBankAccount, "账号：" + data.account);
        setText(R.id.tvBranchBank, "开户行：" + data.openCardAddress);

        getView(R.id.btnCopyName).setOnClickListener(this);
        getView(R.id.btnCopyAccount).setOnClickListener(this);
        getView(R.id.btnCopyBranch).setOnClickListener(this);
        getView(R.id.btnOK).setOnClickListener(this);
        photoWindow.setOnPickPhotoClick(this);
        photoWindow.setOnTakePhotoClick(this);
        getView(R.id.ivAddPhoto).setOnClickListener(this);

        ivService = (ImageView) getView(R.id.ivService);

        Glide.with(this).load(R.drawable.ic_service).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivService);
        ivService.setOnClickListener(this);
        // Runs last in init, so the upload address arrives before getKefuInfo's request from
        // onCreate is even sent.
        getUploadHost();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK://提交申请
                // Submitting needs both a non-empty local picture and a server address for it; a
                // failed upload's "pic error" marker is no address.
                // photoPath starts as a file that does not exist, so this stays refused until a
                // picture has been chosen.
                if (photoPath.exists() && photoPath.length() != 0) {
                    if (TextUtils.isEmpty(photoUrl) || "pic error".equals(photoUrl)) {
                        T.showShort("图片地址为空");
                    } else {
                        submit();
                    }

                } else {
                    T.showShort("请先上传转账截图");
                }

                break;
            // Opens the chat screen only once getKefuInfo has supplied an address.
            case R.id.ivService:
                if (TextUtils.isEmpty(kefu_live800)) {
                    T.showShort("客服地址为空");
                } else {
                    Intent it = new Intent(this, Live800ChattingActivity.class);
                    it.putExtra("url", kefu_live800);
                    startActivity(it);
                }
                break;
            // The three copy buttons copy the receiving account's fields from data, not anything
            // the user typed.
            case R.id.btnCopyName:
                Utility.copy(this, data.realName);
                T.showShort("复制成功");
                break;
            case R.id.btnCopyAccount:
                Utility.copy(this, data.account);
                T.showShort("复制成功");
                break;
            case R.id.btnCopyBranch:
                Utility.copy(this, data.openCardAddress);
                T.showShort("复制成功");
                break;
            // The upload address is needed first, because upPhoto posts to uploadUrl.
            case R.id.ivAddPhoto:
                if (TextUtils.isEmpty(uploadUrl)) {
                    T.showShort("上传地址为空，请返回重试");
                } else {
                    photoWindow.showAtBottom();
                }

                break;
        }
    }


    /**
     * 提交充值申请
     */
    public void submit() {
        // accountId and the fixed accountType "1" come from the chosen account; account and
        // bankName are read from the payer's edit fields at submit time.
        RechargeOfflineRequest req = new RechargeOfflineRequest();
        req.accountId = data.id + "";
        req.account = edBankAccount.getText().toString();
        req.accountType = "1";

        req.realName = realName;
        req.bankName = edBankName.getText().toString();
        // 元转换为分
        req.point = Math.round(Double.valueOf(point) * 100.0) + "";
        req.pic = photoUrl;
        HttpResultCallback<String> callback = new HttpResultCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {
                T.showShort("提交成功，请等待客服审核");
                finish();
                startActivity(new Intent(RechargeSecondActivity.this, RechargeRecordActivity.class));
            }

            @Override
            public void onError(Throwable e) {
                T.showNetworkError(e);
            }

            @Override
            public void onNext(String s) {

            }
        };
        MySubcriber s = new MySubcriber(this, callback, true, "提交中");
        ApiInterface.rechargeOffline(req, s);
    }

    private void getKefuInfo() {
        BaseRequest req = new BaseRequest();
        HttpResultCallback<KefuInfo> callback = new HttpResultCallback<KefuInfo>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(RechargeSecondActivity.this, NetWorkUtil.getNetworkErrorTip(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(KefuInfo kefuInfo) {
                // Guards against a null response, a null list and an empty list before taking the
                // first address.
                if (kefuInfo != null && kefuInfo.kefu_live800 != null && kefuInfo.kefu_live800.size() != 0) {
                    kefu_live800 = kefuInfo.kefu_live800.get(0);
                }
            }
        };
        MySubcriber s = new MySubcriber(this, callback, false, "");
        ApiInterface.getKefuInfo(req, s);
    }

    @Override
    public void onPickPhotoClick() {
        // Both read and write storage must be held; otherwise the request goes out with code 113,
        // and onPermissionsGranted then launches the same picker.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(RechargeSecondActivity.this, perms)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_LOCAL);
        } else {
            EasyPermissions.requestPermissions(RechargeSecondActivity.this, "需要读取手机内存权限", REQUEST_STORAGE_PERMISSION, perms);
        }
    }

    /**
     * Result codes 1 and 2 are handled alike in onActivityResult; 111 and 113 route the permission
     * outcomes back to the matching launcher.
     */
    public static final int REQUEST_TAKE_CAMERA = 1;//相机标记返回请求
    public static final int REQUEST_PICK_LOCAL = 2;// 相册标记返回请求
    public static final int REQUEST_CAMERA_PERMISSION = 111;//相机运行权限请求标记
    public static final int REQUEST_STORAGE_PERMISSION = 113;//内存输入输出权限请求标记

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or camera, or a null intent, leaves the
        // current picture and photoUrl unchanged.
        if (resultCode == RESULT_OK && data != null)// 表示成功了
        {
            if (requestCode == REQUEST_PICK_LOCAL || requestCode == REQUEST_TAKE_CAMERA) {
                // A picker result is resolved to a file path; when that fails, the thumbnail
                // Bitmap that ACTION_IMAGE_CAPTURE puts in the "data" extra is used instead, since
                // the camera intent here names no output location.
                String path = FileUtil.getPath(this, data.getData());
                if (path == null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap bmp = extras.getParcelable("data");
                        if (bmp != null) {
                            upPhoto(BitmapTool.Bitmap2File(this, bmp));
                            photoPath = BitmapTool.Bitmap2File(this, bmp);
                        }
                    }
                } else {
                    // photoPath is set after upPhoto starts. The upload callback's preview and
                    // btnOK's non-empty check both read it.
                    upPhoto(new File(path));
                    photoPath = new File(path);
                }
            }
        }
    }

    /**
     * 上传操作具体内容
     *
     * @param f 文件对象
     */
    private void upPhoto(File f) {
        try {
            // If compression throws, f keeps the original file and that file is uploaded
            // uncompressed.
            String compressPath = PictureUtil.compressImage(this, f.getPath(), f.getName(), 95);
            f = new File(compressPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The picture goes in a multipart part named "file" under its own file name, alongside a
        // second body holding the current user id as text.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), f);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", f.getName(), requestFile);
        RequestBody name = RequestBody.create(
                MediaType.parse("multipart/form-data"), UserInfoManager.getUserId(this) + "");
        HttpResultCallback<String> callback = new HttpResultCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed upload leaves the marker "pic error", which btnOK treats as having no
                // address.
                photoUrl = "pic error";
                T.showShort(e.getMessage());
            }

            @Override
            public void onNext(String string) {
                // An empty reply is also marked "pic error", yet the preview below is still
                // loaded, so a picture can show although submitting is refused.
                if (TextUtils.isEmpty(string)) {
                    photoUrl = "pic error";
                } else {
                    photoUrl = string;
                }
                Picasso.with(RechargeSecondActivity.this).load(photoPath).into(ivAddPhoto);
            }
        };
        MySubcriber s = new MySubcriber(this, callback, true, "上传图片");
        // A "/" is appended to the host fetched by getUploadHost.
        ApiInterface.uploadFile1(uploadUrl + "/", body, name, s);
    }

    /**
     * 数据服务器上传地址
     */
    private void getUploadHost() {
        OtherInfoRequest req = new OtherInfoRequest();
        // The upload host is read from the server's settings under this key; the reply's
        // otherValue becomes uploadUrl.
        req.key = "open_upload_host";

        HttpResultCallback<OtherInfo> callback = new HttpResultCallback<OtherInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(RechargeSecondActivity.this, NetWorkUtil.getNetworkErrorTip(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(OtherInfo data) {
                // A null reply leaves uploadUrl as "", and so does a failed request, so picture
                // upload stays blocked.
                if (data != null) {
                    uploadUrl = data.otherValue;
                }
            }
        };
        MySubcriber s = new MySubcriber(this, callback, true, "加载中");
        ApiInterface.getUploadHost(req, s);
    }

    @Override
    public void onTakephotoClick() {
        // Only the camera permission is checked; when it is missing, code 111 routes the grant
        // back to onPermissionsGranted, which opens the camera.
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(RechargeSecondActivity.this, perms)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_TAKE_CAMERA);
        } else {
            EasyPermissions.requestPermissions(RechargeSecondActivity.this, "需要相机权限", REQUEST_CAMERA_PERMISSION, perms);
        }
    }

    /**
     * Left empty; photoUrl is filled by upPhoto's own callback.
     */
    @Override
    public void uploadSucceed(String fileUrl) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        String[] permStorege = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] permCamera = {Manifest.permission.CAMERA};
        // The full set is checked again, because the granted list can hold only part of it. For
        // storage, having read but not write still fails the check.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (EasyPermissions.hasPermissions(this, permCamera)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_TAKE_CAMERA);
            } else {//某些手机特殊处理，例如oppo
                // On Oppo and Vivo ROMs a partial grant is not asked again, so nothing opens;
                // elsewhere the request repeats with the same code.
                if (!RomUtils.isOppo() && !RomUtils.isVivo()) {
                    EasyPermissions.requestPermissions(RechargeSecondActivity.this, "需要相机权限", REQUEST_CAMERA_PERMISSION, permCamera);
                }
            }
        } else if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (EasyPermissions.hasPermissions(RechargeSecondActivity.this, permStorege)) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_LOCAL);
            } else {//某些手机特殊处理，例如oppo
                if (!RomUtils.isOppo() && !RomUtils.isVivo()) {
                    EasyPermissions.requestPermissions(RechargeSecondActivity.this, "需要读取手机内存权限", REQUEST_STORAGE_PERMISSION, permStorege);
                }
            }
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (EasyPermissions.somePermissionPermanentlyDenied(RechargeSecondActivity.this, perms)) {
                new AlertDialog.Builder(this)
                        .setMessage("请开启相机权限，否则无法使用相关功能")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // After the dialog closes, the user is sent to the settings screen
                                // through PermissionUtils.
                                PermissionUtils.toSettingIntent(RechargeSecondActivity.this);
                            }
                        }).show();
            }
        } else if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (EasyPermissions.somePermissionPermanentlyDenied(RechargeSecondActivity.this, perms)) {
                new AlertDialog.Builder(this)
                        .setMessage("请开读取手机内存权限，否则无法使用相关功能")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Same settings route as the camera dialog, used here for storage
                                // access.
                                PermissionUtils.toSettingIntent(RechargeSecondActivity.this);
                            }
                        }).show();
            }
        } else {
            ToastUtil.showShort(this, "拒绝权限，等待下次询问哦");
        }
    }

}
