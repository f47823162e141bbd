/*
 * Robolectric tests of the recharge form shown by MainActivity, run against the local server rule.
 * Each test fills the name and amount fields, presses OK, and reads the latest toast or the next
 * started activity. A simulated pull on the refresh view reloads limits and accounts after the
 * server data has been edited.
 */
package com.dorvonix.mys.ui;

import static com.dorvonix.mys.StandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonix.mys.R;
import com.dorvonix.mys.StandIn;
import com.dorvonix.mys.network.bean.RechargeAccountInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChongZhiFragmentTest {

    @Rule
    public final StandIn server = new StandIn();

    private MainActivity activity;

    /**
     * setupActivity runs the activity through resume; idle then delivers the loads queued for the
     * main thread.
     */
    private void open() {
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the latest toast, which may be left over from an earlier call if this submit shows
     * none.
     */
    private String submit(String name, String point) {
        field(R.id.edRealName).setText(name);
        field(R.id.edPoint).setText(point);
        activity.findViewById(R.id.btnOK).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The fragment tagged chongZhi has the refresh view as its root. Down at y 10, moves to 200
     * and 400, up at 400: the 190 px move passes the slop, and half of 390, which is 195, passes a
     * threshold of 60 at density 1, so the release starts a refresh.
     */
    private void pullDown() {
        View refreshView = activity.getFragmentManager().findFragmentByTag("chongZhi").getView();
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        idle();
    }

    @Test
    public void launcherShowsTheFormWithTheLimitsInYuan() {
        open();
        assertEquals("充值", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The limits are stored in fen and shown divided by 100, so point_max 5000000 appears as
        // 50000.0.
        assertEquals("请填写充值金额(10.0-50000.0)", field(R.id.edPoint).getHint().toString());
    }

    @Test
    public void goodAmountOpensTheConfirmationWithTheFirstAccount() {
        open();
        submit("王五", "12.35");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeSecondActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("张三", ((RechargeAccountInfo) next.getSerializableExtra("data")).realName);
        assertEquals("王五", next.getStringExtra("realName"));
        assertEquals("12.35", next.getStringExtra("point"));
        assertEquals("", field(R.id.edRealName).getText().toString());
        assertEquals("", field(R.id.edPoint).getText().toString());
    }

    @Test
    public void checksRunInTheirOrder() throws Exception {
        open();
        // Each submit fails exactly one rule, which shows the order: name, empty amount, missing
        // or short decimals, malformed number, trailing zero, minimum, maximum, then time window.
        assertEquals("请填写转账卡号真实姓名", submit(" ", "12.35"));
        assertEquals("请填写充值金额", submit("王五", ""));
        assertEquals("充值金额务必带上两位小数", submit("王五", "12"));
        assertEquals("请输入正确的金额", submit("王五", "12."));
        assertEquals("充值金额务必带上两位小数", submit("王五", "12.3"));
        assertEquals("充值金额务必带上两位小数,且尾数不为0", submit("王五", "12.30"));
        assertEquals("单笔最小充值金额10.0", submit("王五", "9.99"));
        assertEquals("单笔最高充值金额50000.0", submit("王五", "50000.01"));
        // A window that starts and ends twelve hours from now never contains the current time, so
        // only the time check can fail; the pull reloads the edited limits.
        String away = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(System.currentTimeMillis() + 12 * 3600_000));
        server.edit("\"begin_time\": \"00:00\", \"end_time\": \"23:59\"", "\"begin_time\": \"" + away + "\", \"end_time\": \"" + away + "\"");
        pullDown();
        assertEquals("充值时间为" + away + "-" + away, submit("王五", "12.35"));
        // None of the refused submits started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pullDownReloadsLimitsAndAccounts() throws Exception {
        open();
        // Lowering point_max to 500 fen (5.00, below the 10.0 minimum) switches both the hint and
        // the refusal to the daily-limit text. After point_max is restored, the changed account
        // type leaves no transfer info.
        server.edit("\"point_max\": 5000000", "\"point_max\": 500");
        server.edit("\"type\": \"1\"", "\"type\": \"3\"");
        pullDown();
        assertEquals("今日充值已达上线", field(R.id.edPoint).getHint().toString());
        assertEquals("今日充值已达上线", submit("王五", "12.35"));
        server.edit("\"point_max\": 500", "\"point_max\": 5000000");
        pullDown();
        assertEquals("暂无转账信息", submit("王五", "12.35"));
    }

    @Test
    public void failedLoadsBlockSubmittingUntilALaterLoadWorks() throws Exception {
        // Loading with the server down shows the connection toast and leaves no accounts, so a
        // submit is refused.
        server.stop();
        open();
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals("转账信息为空", submit("王五", "12.35"));
        server.start();
        pullDown();
        // A failed reload after a good one still blocks submitting with the reload-failure text;
        // only a later successful reload lets the form go through.
        server.stop();
        pullDown();
        assertEquals("获取充值信息失败，请重新获取", submit("王五", "12.35"));
        server.start();
        pullDown();
        submit("王五", "12.35");
        assertEquals(RechargeSecondActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void amountInputIsReshaped() {
        open();
        // Input is reshaped as it is typed. A leading dot gains a 0, a leading zero before a
        // decimal part is dropped, anything past two decimals is cut, and a whole number keeps its
        // zeros.
        String[][] cases = {{".5", "0.5"}, {"05.1", "5.1"}, {"1.234", "1.23"}, {"0.5", "0.5"}, {"0012", "0012"}};
        for (String[] c : cases) {
            field(R.id.edPoint).setText(c[0]);
            assertEquals(c[0], c[1], field(R.id.edPoint).getText().toString());
        }
    }
}
