/*
 * Robolectric tests of the transfer confirmation screen, which is reached by submitting a valid
 * form on MainActivity. They check the transfer details, the copy buttons, the service page and
 * the refusals when the server lacks addresses. They also cover the camera and storage permission
 * paths, and check that a picked or taken picture is uploaded before the offline recharge is
 * submitted and recorded by the server.
 */
package com.dorvonix.mys.ui;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.dorvonix.mys.StandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonix.mys.R;
import com.dorvonix.mys.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class RechargeSecondActivityTest {

    @Rule
    public final StandIn server = new StandIn();

    private RechargeSecondActivity activity;

    /**
     * Goes through the real form, so the screen gets the intent that the form builds; the second
     * idle delivers the screen's own loads.
     */
    private void open() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        ((EditText) main.findViewById(R.id.edRealName)).setText("王五");
        ((EditText) main.findViewById(R.id.edPoint)).setText("12.35");
        main.findViewById(R.id.btnOK).performClick();
        activity = Robolectric.buildActivity(RechargeSecondActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String click(int id) {
        activity.findViewById(id).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Opens the photo popup, presses one of its buttons and returns the activity that this
     * started, or null.
     */
    private Intent choose(int button) {
        click(R.id.ivAddPhoto);
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Storage is granted up front so picking asks for no permission; the result carries a file Uri
     * to a real PNG copied into the cache.
     */
    private void pickPicture() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Intent pick = choose(R.id.btnPickPhoto);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(activity.getCacheDir(), "transfer.png");
        Files.copy(Paths.get("src/main/res/drawable/ic_add_photo.png"), picture.toPath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    /**
     * The server stores each upload as a file under uploads; listFiles gives null while that
     * folder does not exist, which counts as 0.
     */
    private int uploads() {
        File[] files = server.dir.resolve("uploads").toFile().listFiles();
        return files == null ? 0 : files.length;
    }

    @Test
    public void showsTheTransferDetailsFromTheForm() {
        open();
        // The tip repeats the name and amount typed on the form; the other lines show the first
        // account from the server data.
        assertEquals("请用您名为：王五的支付宝或网银转12.35元到以下账号", text(R.id.tvTip1));
        assertEquals("银行：中国工商银行", text(R.id.tvBankName));
        assertEquals("收款人：张三", text(R.id.tvRealName));
        assertEquals("账号：6222020200112233445", text(R.id.tvBankAccount));
        assertEquals("开户行：工商银行北京西单支行", text(R.id.tvBranchBank));
    }

    @Test
    public void copyButtonsPutTheirTextOnTheClipboard() {
        open();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        int[] buttons = {R.id.btnCopyName, R.id.btnCopyAccount, R.id.btnCopyBranch};
        String[] texts = {"张三", "6222020200112233445", "工商银行北京西单支行"};
        // Each copy button puts its own field's value on the clipboard, without the label prefix,
        // and toasts success.
        for (int i = 0; i < 3; i++) {
            assertEquals("复制成功", click(buttons[i]));
            assertEquals(texts[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    @Test
    public void serviceIconOpensTheServicePage() {
        open();
        click(R.id.ivService);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Live800ChattingActivity.class.getName(), chat.getComponent().getClassName());
        Live800ChattingActivity page = Robolectric.buildActivity(Live800ChattingActivity.class, chat).setup().get();
        // The service address from the server data is loaded as the page URL.
        assertEquals("http://127.0.0.1:8090/kefu", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void missingAddressesAreRefused() throws Exception {
        // Emptying the service list and renaming the upload host key leave both addresses unknown,
        // so each button refuses with its own toast.
        server.edit("\"kefu_live800\": [\"/kefu\"]", "\"kefu_live800\": []");
        server.edit("\"open_upload_host\"", "\"other_host\"");
        open();
        assertEquals("客服地址为空", click(R.id.ivService));
        assertEquals("上传地址为空，请返回重试", click(R.id.ivAddPhoto));
    }

    @Test
    public void cameraIsAskedForThenItsPictureIsUploaded() {
        open();
        // Without camera permission, the take-photo button first requests it; granting it in the
        // result callback starts the capture intent.
        choose(R.id.btnTakePhoto);
        assertEquals(RechargeSecondActivity.REQUEST_CAMERA_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(RechargeSecondActivity.REQUEST_CAMERA_PERMISSION, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera result carries a small bitmap in the data extra, as a thumbnail capture does;
        // its upload shows up as one server file.
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, result);
        idle();
        assertEquals(1, uploads());
    }

    @Test
    public void permanentlyDeniedStorageLeadsToTheSettingsPage() {
        open();
        choose(R.id.btnPickPhoto);
        // Denying both storage permissions brings up a dialog whose positive button opens this
        // app's details page, the same Intent that PermissionUtils.toSettingIntent builds.
        activity.onRequestPermissionsResult(RechargeSecondActivity.REQUEST_STORAGE_PERMISSION, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dorvonix.mys", settings.getDataString());
    }

    @Test
    public void pickedPictureIsUploadedThenTheRequestSubmitted() throws Exception {
        open();
        // Submitting before any picture has been uploaded is refused.
        assertEquals("请先上传转账截图", click(R.id.btnOK));
        pickPicture();
        assertEquals(1, uploads());
        ((EditText) activity.findViewById(R.id.edBankName)).setText("招商银行");
        ((EditText) activity.findViewById(R.id.edBankAccount)).setText("6214830100001111");
        assertEquals("提交成功，请等待客服审核", click(R.id.btnOK));
        assertTrue(activity.isFinishing());
        assertEquals(RechargeRecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The stored record holds the amount in fen, so 12.35 becomes "1235", along with the name
        // from the form and the bank fields typed here.
        assertTrue(server.read("records.jsonl"), server.read("records.jsonl").contains("\"account\": \"6214830100001111\", \"accountType\": \"1\", \"realName\": \"王五\", \"bankName\": \"招商银行\", \"point\": \"1235\""));
    }

    @Test
    public void failedUploadIsRefusedOnSubmit() throws Exception {
        open();
        // With the server stopped, the upload fails, its raw connection message is toasted and the
        // progress dialog is closed. A later submit is refused, the screen stays open and no
        // record is written.
        server.stop();
        pickPicture();
        assertEquals("Failed to connect to /127.0.0.1:8090", ShadowToast.getTextOfLatestToast());
        assertEquals(false, ShadowAlertDialog.getLatestAlertDialog().isShowing());
        server.start();
        assertEquals("图片地址为空", click(R.id.btnOK));
        assertEquals(false, activity.isFinishing());
        assertEquals(false, Files.exists(server.dir.resolve("records.jsonl")));
    }
}
