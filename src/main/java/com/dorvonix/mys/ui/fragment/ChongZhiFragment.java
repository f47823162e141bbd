/*
 * Runs a recharge form where the user enters a real name and an amount. On resume and on
 * pull-to-refresh, it starts two separate requests: one for the recharge limits and time window,
 * one for the transfer account list. Their callbacks fill shared fields (the limits, the window
 * times, the account list and a failure flag), and the OK button is checked against those fields.
 * A valid submission opens RechargeSecondActivity with the first account, the name and the amount.
 * The two requests finish in any order, so a click uses whatever data has arrived so far.
 */
package com.dorvonix.mys.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvonix.mys.R;
import com.dorvonix.mys.network.ApiInterface;
import com.dorvonix.mys.network.HttpResultCallback;
import com.dorvonix.mys.network.MySubcriber;
import com.dorvonix.mys.network.bean.RechargeAccountInfo;
import com.dorvonix.mys.network.bean.RechargeTipInfo;
import com.dorvonix.mys.network.request.AccountListRequest;
import com.dorvonix.mys.network.request.BaseRequest;
import com.dorvonix.mys.ui.RechargeSecondActivity;
import com.dorvonix.mys.ui.base.BaseFragment;
import com.dorvonix.mys.ui.widget.xrefreshview.XRefreshView;
import com.dorvonix.mys.util.DateUtil;
import com.dorvonix.mys.util.NetWorkUtil;
import com.dorvonix.mys.util.T;
import com.dorvonix.mys.util.ViewUtil;

import java.util.List;

public class ChongZhiFragment extends BaseFragment implements View.OnClickListener {

    private EditText edRealName;
    private EditText edPoint;

    /**
     * Stays null until the first account-list response arrives, and keeps its old value if a later
     * request fails.
     */
    private List<RechargeAccountInfo> infos;
    private XRefreshView xRefreshView;

    /**
     * Limits arrive in hundredths of the shown amount, so a point_min of 1000 is shown and
     * compared as 10.0.
     */
    private int point_max;
    private int point_min;

    private String end_time;
    private String begin_time;

    /**
     * Set true by a failed tip request and reset to false when a request completes; a true value
     * blocks submission.
     */
    private boolean getRechargeTipFail = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chongzhi;
    }

    @Override
    protected void init(View rootView) {
        edRealName = (EditText) getView(R.id.edRealName);
        edPoint = (EditText) getView(R.id.edPoint);

        xRefreshView = (XRefreshView) getView(R.id.refreshView);
        getView(R.id.btnOK).setOnClickListener(this);
        edPoint.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changing the Editable here fires this watcher again, so each pass makes one fix
                // until the text is stable.
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // Text with no dot is left alone, which means the leading-zero branch below only
                // acts when a dot sits past index 1.
                if (posDot < 0)
                    return;
                // ".5" becomes "0.5".
                if (temp.startsWith(".") && posDot == 0) {
                    s.insert(0, "0");
                } else if (temp.startsWith("0") && temp.length() > 1 && (posDot == -1 || posDot > 1)) {
                    // "05.25" becomes "5.25", while "0.25" keeps its zero because there the dot is
                    // at index 1.
                    s.delete(0, 1);
                } else if (temp.length() - posDot - 1 > 2) {
                    // Keeps two decimals: for "1.234" the dot is at 1, so the character at index 4
                    // is deleted, giving "1.23".
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        });
        // Auto-refresh makes the view call onRefresh below, which starts both requests.
        xRefreshView.setAutoRefresh(true);
        initListener();
    }

    private void initListener() {
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setMoveForHorizontal(true);

        // Pull-up loading is turned off, and onLoadMore does nothing.
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.enableReleaseToLoadMore(true);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setOnRecyclerViewScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Only the tip callbacks call stopRefresh; the account-list callback never ends
                // the refresh animation.
                getRechargeTipInfo();
                loadAccountList();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Inputs are cleared each time the fragment comes back, including on return from
        // RechargeSecondActivity.
        edRealName.setText("");
        edPoint.setText("");
        getRechargeTipInfo();
        loadAccountList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                // The checks run in order, and the first failure shows its message and stops the
                // click.
                if (ViewUtil.checkEditEmpty(edRealName, "请填写转账卡号真实姓名")
                        || ViewUtil.checkEditEmpty(edPoint, "请填写充值金额")) {
                    return;
                }
                if (infos == null) {
                    T.showShort("转账信息为空");
                    return;
                }
                if (getRechargeTipFail) {
                    T.showShort("获取充值信息失败，请重新获取");
                    return;
                }
                // The tip response signals that today's limit is used up by setting point_max
                // below point_min, as the hint set in onNext also shows.
                if (point_max < point_min) {
                    T.showShort("今日充值已达上线");
                    return;
                }
                String pointStr = edPoint.getText().toString().trim();

                // The amount must have exactly two decimals and a last digit that is not 0:
                // "12.35" passes, while "12.", "12", "12.3" and "12.30" are each rejected.
                if (pointStr.endsWith(".")) {
                    Toast.makeText(activity, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                } else if (!pointStr.contains(".")) { //不包含小数点
                    Toast.makeText(activity, "充值金额务必带上两位小数", Toast.LENGTH_SHORT).show();
                    //判断金额是否带两位才小数
                } else if (pointStr.split("\\.")[1].length() != 2) {
                    Toast.makeText(activity, "充值金额务必带上两位小数", Toast.LENGTH_SHORT).show();
                } else if (pointStr.endsWith("0")) {
                    Toast.makeText(activity, "充值金额务必带上两位小数,且尾数不为0", Toast.LENGTH_SHORT).show();
                } else {
                    // The bounds are compared in display units, e.g. with point_min 1000 and
                    // point_max 500000 an amount must lie in 10.0–5000.0.
                    double point = Double.valueOf(edPoint.getText().toString().trim());
                    if (point < Double.valueOf(point_min) / 100) {
                        T.showShort("单笔最小充值金额" + Double.valueOf(point_min) / 100);
                    } else if (point > Double.valueOf(point_max) / 100) {
                        T.showShort("单笔最高充值金额" + Double.valueOf(point_max) / 100);
                    } else if (DateUtil.timeCompare(DateUtil.getCurrHourMin(), begin_time) == 3) {
                        T.showShort("充值时间为" + begin_time + "-" + end_time);
                    } else if (DateUtil.timeCompare(DateUtil.getCurrHourMin(), end_time) == 1) {
                        T.showShort("充值时间为" + begin_time + "-" + end_time);
                    } else if (infos.size() > 0) {
                        String realName = edRealName.getText().toString().trim();
                        Intent it = new Intent(activity, RechargeSecondActivity.class);
                        // Only the first account in the list is passed on, and an empty list ends
                        // in the "no transfer info" message.
                        it.putExtra("data", infos.get(0));
                        it.putExtra("realName", realName);
                        it.putExtra("point", edPoint.getText().toString().trim());
                        startActivity(it);
                        edRealName.setText("");
                        edPoint.setText("");
                    } else {
                        T.showShort("暂无转账信息");
                    }
                }
                break;
        }
    }


    public void loadAccountList() {
        AccountListRequest req = new AccountListRequest();
        // Requests account list type "1"; onNext replaces infos with the server's list.
        req.type = "1";
        HttpResultCallback<List<RechargeAccountInfo>> callback = new HttpResultCallback<List<RechargeAccountInfo>>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On error, infos keeps its previous value, so a click can still use a list from
                // an earlier load.
                Toast.makeText(activity, NetWorkUtil.getNetworkErrorTip(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(List<RechargeAccountInfo> data) {
                infos = data;
            }
        };
        MySubcriber s = new MySubcriber<>(activity, callback, false, "加载中");
        ApiInterface.getAccountList(req, s);
    }

    /**
     * 充值返回信息
     */
    private void getRechargeTipInfo() {
        BaseRequest req = new BaseRequest();
        HttpResultCallback<RechargeTipInfo> callback = new HttpResultCallback<RechargeTipInfo>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {
                // Clears the failure flag so that an earlier error no longer blocks submission.
                getRechargeTipFail = false;
            }

            @Override
            public void onError(Throwable e) {
                // Stops the refresh animation on failure as well as on success, so a
                // pull-to-refresh always ends once this request settles.
                xRefreshView.stopRefresh();
                getRechargeTipFail = true;
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(RechargeTipInfo rechargeTipInfo) {
                xRefreshView.stopRefresh();
                point_max = rechargeTipInfo.point_max;
                point_min = rechargeTipInfo.point_min;
                end_time = rechargeTipInfo.end_time;
                begin_time = rechargeTipInfo.begin_time;
                // Shows either the limit-reached hint or the allowed range, e.g. "(10.0-5000.0)"
                // for limits of 1000 and 500000.
                if (point_max < point_min) {
                    edPoint.setHint("今日充值已达上线");
                } else {
                    edPoint.setHint("请填写充值金额(" + Double.valueOf(point_min) / 100 + "-" + Double.valueOf(point_max) / 100 + ")");
                }
            }
        };
        MySubcriber<RechargeTipInfo> s = new MySubcriber<>(activity, callback, false, "加载数据");
        ApiInterface.getRechargeTip(req, s);
    }
}
