/*
 * Manual test screen that drives AchieveSDK through its singleton the way a host game would.
 * onCreate tags each button with an enum value, starts initialisation and installs handler, login
 * and pay listeners that only log results. A successful init chains straight into auto-login.
 * onClick dispatches on the tag to helpers that build hard-coded roles and call login, pay or
 * eventHappen. Every lifecycle override forwards to the adapter, so the SDK sees pause, resume,
 * activity results and destroy.
 */
package com.renlara.achievemodule.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.renlara.achievemodule.AchieveSDK;
import com.renlara.protocol.Module;
import com.renlara.protocol.bean.Role;
import com.renlara.protocol.function.Function;
import com.renlara.protocol.fusions.Ability;
import com.renlara.protocol.fusions.Handler;
import com.renlara.protocol.listener.InitListener;
import com.renlara.protocol.listener.LoginListener;
import com.renlara.protocol.listener.PayListener;

import java.util.HashMap;
import java.util.Random;

public class TestActivity extends Activity implements View.OnClickListener{

    /**
     * Stored as view tags and read back in onClick. SHARE, INVITE and PARISE have buttons but no
     * case, so they fall to default and do nothing, and the CLEAR_SQL case is empty.
     */
    private enum Buttons {
        INIT_SDK,
        OPEN_LOGIN,
        OPEN_PAY,
        AUTO_LOGIN,
        BIND_ZONE,
        CLEAR_SQL,
        BIND_ZONE_CREATE,
        SHARE,
        INVITE,
        PARISE,
    }

    /**
     * Id names for the first five buttons; the remaining buttons pass inline literals to
     * ResourceUtil.
     */
    private final String INIT_SDK = "init_sdk";
    private final String OPEN_LOGIN = "open_login";
    private final String OPEN_PAY = "open_pay";
    private final String AUTO_LOGIN = "auto_login";
    private final String BIND_ZONE = "bind_zone";

    private String Tag = "achieve lay ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every button id are looked up through ResourceUtil by these name strings.
        setContentView(ResourceUtil.getLayoutId(this, "activity_test_main"));


        Button button_init = findViewById(ResourceUtil.getId(this, INIT_SDK));
        Button button_login = findViewById(ResourceUtil.getId(this, OPEN_LOGIN));
        Button button_pay = findViewById(ResourceUtil.getId(this, OPEN_PAY));

        Button auto_login = findViewById(ResourceUtil.getId(this, AUTO_LOGIN));
        Button bind_zone = findViewById(ResourceUtil.getId(this, BIND_ZONE));
        Button button_clear_sql = findViewById(ResourceUtil.getId(this, "clear_sql"));
        Button bind_zone_crtRole = findViewById(ResourceUtil.getId(this, "bind_zone_create_role"));


        Button share = findViewById(ResourceUtil.getId(this,"share"));
        Button invite = findViewById(ResourceUtil.getId(this,"invite"));
        Button parise = findViewById(ResourceUtil.getId(this,"parise"));

        button_init.setTag(Buttons.INIT_SDK);
        button_login.setTag(Buttons.OPEN_LOGIN);
        button_pay.setTag(Buttons.OPEN_PAY);
        auto_login.setTag(Buttons.AUTO_LOGIN);
        bind_zone.setTag(Buttons.BIND_ZONE);
        button_clear_sql.setTag(Buttons.CLEAR_SQL);
        bind_zone_crtRole.setTag(Buttons.BIND_ZONE_CREATE);
        share.setTag(Buttons.SHARE);
        invite.setTag(Buttons.INVITE);
        parise.setTag(Buttons.PARISE);

        button_init.setOnClickListener(this);
        button_login.setOnClickListener(this);
        button_pay.setOnClickListener(this);
        auto_login.setOnClickListener(this);
        bind_zone.setOnClickListener(this);
        button_clear_sql.setOnClickListener(this);
        bind_zone_crtRole.setOnClickListener(this);
        share.setOnClickListener(this);
        invite.setOnClickListener(this);
        parise.setOnClickListener(this);

        // init is called before setListener. The listener fields in AchieveSDK are read only when
        // SDK callbacks fire, which has to happen after setListener has run.
        init();

        setListener();
    }

    public void setListener(){

        // Any Ability request, such as RETURN_BEFORE_LOGIN raised on an account switch, opens the
        // manual login screen; the action value is not inspected.
        AchieveSDK.getInstance().setFusionsHandler(new Handler() {
            @Override
            public void requestAction(Module source, Ability action) {
                login();
            }
            @Override
            public void requestAction(Module source, Module target, Function action) {

            }
        });

        AchieveSDK.getInstance().setLoginListener(new LoginListener.v1() {
            @Override
            public void onSuccess(Module ownerModule, String userId, String token, String args) {
                // Only the outcome is logged; the user id and token are discarded.
                Log.e(Tag,"登录成功！");
            }
            @Override
            public void onFail(Module ownerModule) {
                Log.e(Tag,"登录失败！");
            }
        });

        AchieveSDK.getInstance().setPayListener(new PayListener.v1() {
            @Override
            public void onSuccess(Module ownerModule) {
                Log.e(Tag,"支付成功！");
            }

            @Override
            public void onFail(Module ownerModule) {
                Log.e(Tag,"支付失败！");
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The cast relies on every view using this listener carrying a Buttons tag, as set in
        // onCreate.
        switch ((Buttons) v.getTag()) {
            case INIT_SDK:
                init();
                break;
            case OPEN_LOGIN:
                login();
                break;
            case OPEN_PAY:
                pay();
                break;
            case AUTO_LOGIN:
                autoLogin();
                break;
            case BIND_ZONE:
                bindZone();
                break;
            case BIND_ZONE_CREATE:
                bindZoneCreate();
                break;
            case CLEAR_SQL:
                break;
            default:
                break;
        }
    }

    public void init(){
        HashMap<String, String> args = new HashMap<>();

        // These are the three keys AchieveSDK.init reads, and appId has to be an integer string
        // for parseInt.
        args.put("appId", "0");
        args.put("appKey","YOUR_APP_KEY");
        args.put("url", "http://sdk-test.example:8191");

        AchieveSDK.getInstance().init(this, args, new InitListener.v1() {
            @Override
            public void onSuccess(Module ownerModule) {
                // Auto-login follows only a successful init; after a failure the screen waits for
                // a button press.
                autoLogin();
            }
            @Override
            public void onFail(Module ownerModule) {

            }
        });
    }

    public void autoLogin(){
        AchieveSDK.getInstance().login(this,true);
    }
    public void login(){
        AchieveSDK.getInstance().login(this,false);
    }
    public void pay(){
        // nextInt spans the whole int range, so an order id can be negative, e.g. -1537 becomes
        // "-1537" after String.valueOf, and repeats are possible.
        int orderId = new Random().nextInt();

        // Only the grade, id and server id of this role are copied into the PayBean; the name and
        // server name are not read by pay.
        Role.v1 role = new Role.v1() {
                    @Override
                    public String getId() {
                        return "1001";
                    }

                    @Override
                    public String getName() {
                        return "test_player";
                    }

                    @Override
                    public String getGrade() {
                        return "100";
                    }

                    @Override
                    public String getServerId() {
                        return "1010";
                    }

                    @Override
                    public String getServerName() {
                        return "server_1";
                    }
                };

        AchieveSDK.getInstance().pay(this, String.valueOf(orderId),  role, "");
    }
    public void bindZone() {

        Role.v1 role = new Role.v1() {
            @Override
            public String getId() {
                return "1001";
            }

            @Override
            public String getName() {
                return "test_player";
            }

            @Override
            public String getGrade() {
                return "100";
            }

            @Override
            public String getServerId() {
                return "1010";
            }

            @Override
            public String getServerName() {
                return "server_1";
            }
        };
        // kEventEnterGame makes AchieveSDK bind the zone with the create flag false.
        AchieveSDK.getInstance().eventHappen(this, "kEventEnterGame", role);
    }

    public void bindZoneCreate() {

        Role.v1 role = new Role.v1() {
            @Override
            public String getId() {
                return "1001";
            }

            @Override
            public String getName() {
                return "test_player";
            }

            @Override
            public String getGrade() {
                return "100";
            }

            @Override
            public String getServerId() {
                return "1010";
            }

            @Override
            public String getServerName() {
                return "server_1";
            }
        };
        // kEventCreateRole makes AchieveSDK bind the same zone and role with the create flag true.
        AchieveSDK.getInstance().eventHappen(this, "kEventCreateRole", role);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so SDKMelteVia.onActivityResult sees every result delivered to
        // this screen.
        AchieveSDK.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        AchieveSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AchieveSDK.getInstance().onPause();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes this activity, and
        // AchieveSDK.onBackPressed is empty.
        AchieveSDK.getInstance().onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart, onStop, onStart and onNewIntent reach empty adapter methods; only resume,
        // pause, activity results and destroy reach the SDK.
        AchieveSDK.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The SDK teardown runs after the activity's own onDestroy.
        AchieveSDK.getInstance().onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AchieveSDK.getInstance().onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AchieveSDK.getInstance().onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AchieveSDK.getInstance().onNewIntent(intent);
    }



}
