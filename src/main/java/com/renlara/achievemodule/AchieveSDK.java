/*
 * Bridges the host framework's channel, back-dialog and float-button contracts onto static calls
 * of SDKMelteVia. init starts the SDK and registers an account-switch hook, while login, pay and
 * eventHappen forward straight to SDK calls. Each SDK callback is turned into a call on the
 * listener or handler held in this object's fields. All callbacks share those fields, so
 * setLoginListener, setPayListener and setFusionsHandler must have run before the matching SDK
 * results arrive. Of the lifecycle methods, only pause, resume, activity result and destroy reach
 * the SDK; the rest are empty.
 */
package com.renlara.achievemodule;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.meltevia.sdk.SDKMelteVia;
import com.meltevia.sdk.interfaces.InitCallBack;
import com.meltevia.sdk.interfaces.LoginCallBack;
import com.meltevia.sdk.interfaces.PayCallBack;
import com.meltevia.sdk.interfaces.SwitchCallBack;
import com.meltevia.sdk.localbeans.PayBean;
import com.meltevia.sdk.localbeans.UserInfo;
import com.renlara.protocol.bean.Role;
import com.renlara.protocol.fusions.Ability;
import com.renlara.protocol.fusions.Handler;
import com.renlara.protocol.group.AbroadNormalChannel;
import com.renlara.protocol.listener.InitListener;
import com.renlara.protocol.listener.LoginListener;
import com.renlara.protocol.listener.PayListener;
import com.renlara.protocol.ui.BackPressedDialog;
import com.renlara.protocol.ui.FloatButton;

import java.util.Map;

/**
 * Adapts the SDKMelteVia calls to the road7 channel, back-press dialog and float button interfaces.
 * Each SDK result is reported back through the listeners set on this object.
 */
public class AchieveSDK implements AbroadNormalChannel.v1, BackPressedDialog.v1, FloatButton.v1 {


    /**
     * Created lazily by getInstance and then shared, so listeners set by one caller serve every
     * later SDK callback.
     */
    private static AchieveSDK instance;
    private Activity activity;

    public static AchieveSDK getInstance() {
        if (instance == null) instance = new AchieveSDK();
        return instance;
    }

    /**
     * Read only by the switch callback registered in init; a switch reported while this is still
     * null throws NullPointerException.
     */
    private Handler fusionsHandler;
    private LoginListener.v1 loginListener;
    private PayListener.v1 payListener;

    @Override
    public void init(Activity activity, Map<String, String> args, final InitListener.v1 initListener) {
        this.activity = activity;
        // appId must parse as an int. A missing or non-numeric value makes Integer.parseInt throw
        // NumberFormatException before the SDK is called, and initListener is then never notified.
        SDKMelteVia.initSDK(activity, Integer.parseInt(args.get("appId")),
                args.get("appKey"), args.get("url"),
                new InitCallBack() {
                    @Override
                    public void initSuccess() {
                        // Both outcomes report this adapter as the owning module; the SDK's
                        // failure message is dropped.
                        initListener.onSuccess(AchieveSDK.this);

                    }

                    @Override
                    public void initFail(String message) {
                        initListener.onFail(AchieveSDK.this);
                    }
                });

        // Registered on every init call, whether or not initialisation later succeeds.
        SDKMelteVia.addSwitchListener(new SwitchCallBack() {
            @Override
            public void doSwitch() {

                //the user switched account: ask the host to return to the pre-login state
                fusionsHandler.requestAction(AchieveSDK.this, Ability.RETURN_BEFORE_LOGIN);
            }
        });

    }

    @Override
    public void login(Activity activity, final boolean autoLogin) {
        this.activity = activity;
        // true tries the SDK's silent login, false always shows the login UI; both paths report
        // through loginListener with the same argument shape.
        if (autoLogin) {
            autoLogin(activity);
        } else {
            openLogin(activity);
        }
    }


    public void openLogin(Activity activity) {
        this.activity = activity;
        SDKMelteVia.openLogin(activity, new LoginCallBack() {
            @Override
            public void loginSuccess(String token, UserInfo userInfo) {
                // The numeric user id is passed as text, e.g. 42 becomes "42", together with the
                // SDK token and an empty args string.
                loginListener.onSuccess(AchieveSDK.this, String.valueOf(userInfo.getUserId()), token, "");
            }

            @Override
            public void loginFail(String msg) {
                loginListener.onFail(AchieveSDK.this);
            }
        });
    }

    public void autoLogin(Activity activity) {

        this.activity = activity;

        SDKMelteVia.autoLogin(activity, new LoginCallBack() {
            @Override
            public void loginSuccess(String token, UserInfo userInfo) {
                loginListener.onSuccess(AchieveSDK.this, String.valueOf(userInfo.getUserId()), token, "");
            }

            @Override
            public void loginFail(String msg) {
                loginListener.onFail(AchieveSDK.this);
            }
        });

    }

    @Override
    public void pay(Activity activity, String order, Role.v1 role, String args) {

        this.activity = activity;

        // The bean is filled only from the order id and the role's grade, id and server id.
        PayBean bean = new PayBean();
        bean.setGameOrderId(order);
        bean.setLevel(role.getGrade());
        bean.setRoleId(role.getId());
        bean.setGameZoneId(role.getServerId());

        SDKMelteVia.startPay(activity, bean, new PayCallBack() {
            @Override
            public void payFinish() {
                // payFinish maps to success; payFail's message is dropped and only the failure
                // itself is reported.
                payListener.onSuccess(AchieveSDK.this);

            }

            @Override
            public void payFail(String s) {
                payListener.onFail(AchieveSDK.this);
            }
        });
    }

    @Override
    public void setFusionsHandler(Handler fusionsHandler) {
        this.fusionsHandler = fusionsHandler;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("pocket","==========================================onActivityResult");
        SDKMelteVia.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onPause() {
        SDKMelteVia.onPause();
    }

    @Override
    public void onResume() {
        SDKMelteVia.onResume();
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        SDKMelteVia.onDestory();
    }

    @Override
    public String getName() {
        // getName and getDisplayName return the same identifier.
        return "pocket";
    }

    @Override
    public String getVersion() {
        return "4.2.11";
    }

    @Override
    public String getDisplayName() {
        return "pocket";
    }

    @Override
    public String getLogoPath() {
        return "";
    }

    @Override
    public void eventHappen(Activity activity, String event, Role.v1 role) {
        // Switching on a null event throws NullPointerException. Role creation binds the zone with
        // the flag true, entering the game with false; exit, upgrade and any other event do
        // nothing.
        switch (event) {
            case "kEventCreateRole":
                SDKMelteVia.bindZoon(role.getServerId(), role.getId(), role.getGrade(), true);
                break;
            case "kEventEnterGame":
                SDKMelteVia.bindZoon(role.getServerId(), role.getId(), role.getGrade(), false);
                break;
            case "kEventExitGame":
                break;
            case "kEventUpgrade":
            default:
                break;

        }
    }

    @Override
    public void setLoginListener(LoginListener.v1 l) {
        this.loginListener = l;
    }

    @Override
    public void setPayListener(PayListener.v1 l) {
        this.payListener = l;
    }

    @Override
    public BackPressedDialog.v1.Preemption getBackPressedDialogPreemption() {
        // Claims the highest preemption level for the back-press dialog, whose display
        // showBackPressedDialog hands to the SDK's own back handling.
        return BackPressedDialog.v1.Preemption.HIGHEST;
    }

    @Override
    public void showBackPressedDialog(Activity activity) {
        SDKMelteVia.onBackPressed(activity);
    }

    @Override
    public void hideFloatButton() {
        SDKMelteVia.hideFloat();
    }

    @Override
    public void showFloatButton() {
        SDKMelteVia.showFloat();
    }
}
