/*
 * Serves as a shared base for fragment activities. On creation it reads the stored user id and the
 * device MAC, registers with EventBus for XMPP connection and login-validation events, and builds
 * a handler that shows a forced re-login dialog. Each resume clears the pause and failure flags,
 * may trigger an XMPP reconnect when offline, and broadcasts a scan request; onPause sets the
 * pause flag, so a failed login validation raises the dialog only while the screen is resumed.
 * Subclasses bind the common header after setting their layout and use the wait-dialog, toast and
 * single-permission helpers, where requestPermissionOnlyOne and onRequestPermissionsResult are
 * paired through the listener's hash code.
 */
package com.brilavel.smartknorns.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.LoginActivity;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.event.UserLoginValidateEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.event.XmppReloginEvent;
import com.brilavel.smartknorns.util.ActivitySkipUtil;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class Root2Activity extends FragmentActivity {
    /**
     * Stays empty until onCreate overwrites it with the "userid" value from the "userinfo"
     * preferences.
     */
    public String userid = "";
    public RelativeLayout commen_top_bar;
    public Button commonheaderrightbtn;
    public Button commonheaderleftbtn;
    public TextView commonheadertitle;
    /**
     * Holds the MAC in lowercase hyphen form, e.g. "0A:1B:2C:3D:4E:5F" is stored as
     * "0a-1b-2c-3d-4e-5f".
     */
    public String phoneMac;
    /**
     * Created on first use by a showWaitDialog overload and reused afterwards, so all overloads
     * drive the same dialog.
     */
    private DialogWaitting mWaitDialog = null;
    /**
     * Only the listener from the latest requestPermissionOnlyOne call is kept; a newer request
     * replaces it, so an older request's result no longer matches and is dropped.
     */
    private PermissionListener mPermissionListener;
    /**
     * True between onPause and the next onResume; while set, a "fail" login event shows no dialog.
     */
    private boolean isPause;
    /**
     * Latches after the first re-login dialog so repeated "fail" events in one resumed period show
     * it only once; onResume clears it.
     */
    private boolean isFail;
    private Handler mHandler;
    /**
     * Kept so each new toast cancels the previous one instead of queuing behind it.
     */
    private Toast mToast = null;
    private View mNavRightView = null;

    /**
     * Each string matches the name of the method in this class that handles that event type: the
     * abstract XmppConnectionEvent and UserLoginValidateEvent below.
     */
    private void initEvent() {
        EventBus.getDefault().register(this, "XmppConnectionEvent", XmppConnectionEvent.class);
        EventBus.getDefault().register(this, "UserLoginValidateEvent", UserLoginValidateEvent.class);
    }

    /**
     * Must run after the subclass sets a layout containing these ids; any id not found leaves its
     * field null.
     */
    public void initCommonHeader() {
        commonheadertitle = ((TextView) findViewById(R.id.commonheadertitle));
        commonheaderrightbtn = ((Button) findViewById(R.id.commonheaderrightbtn));
        commonheaderleftbtn = ((Button) findViewById(R.id.commonheaderleftbtn));
        commen_top_bar = ((RelativeLayout) findViewById(R.id.commen_top_bar));

    }

    /**
     * Same binding as the plain overload, then sets the title; a layout without commonheadertitle
     * makes setText throw a NullPointerException.
     */
    public void initCommonHeader(String title) {
        commonheadertitle = ((TextView) findViewById(R.id.commonheadertitle));
        commonheaderrightbtn = ((Button) findViewById(R.id.commonheaderrightbtn));
        commonheaderleftbtn = ((Button) findViewById(R.id.commonheaderleftbtn));
        commen_top_bar = ((RelativeLayout) findViewById(R.id.commen_top_bar));
        commonheadertitle.setText(title);
    }

    /**
     * Reaches the private mActivityInfo of Activity and sets its orientation to unspecified, so
     * the activity no longer declares a fixed orientation. Returns false, with the stack trace
     * printed, if any reflective step fails, leaving the orientation untouched.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the platform's internal Window style attributes from this activity's theme and passes
     * them to the hidden static ActivityInfo.isTranslucentOrFloating. Any reflection failure
     * yields false, so the caller treats the window as opaque.
     */
    private boolean isTranslucentOrFloating() {
        boolean result = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            result = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The reset has to happen before super.onCreate, because that is where Android 8.0 checks
        // the declared orientation against a translucent or floating theme.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {  //判断android是否版本号是  26 ---android 8.0
            if (isTranslucentOrFloating()) {//如果配置文件调用了该方法后禁止修改系统横竖屏设置
                fixOrientation();
            }
        }
        super.onCreate(savedInstanceState);
        userid = LocalInfoUtil.getValueFromSP(Root2Activity.this, "userinfo", "userid");
        phoneMac = NetUtil.getMacAddress(this);
        // The MAC from NetUtil is assumed to be non-null here; it is normalised once and reused by
        // subclasses.
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
        initEvent();
        // Created on the main thread during onCreate, so messages sent to it run there even when
        // the login event was delivered on another thread. Only what == 1000 is handled.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1000:
                        // The dialog is not cancelable, so the user can leave it only through its
                        // single button.
                        new AlertDialog.Builder(new ContextThemeWrapper(Root2Activity.this, R.style.MaterialDesign))
                                .setTitle(R.string.user_login_pwd_erre_title)
                                .setMessage(R.string.user_login_pwd_erre_info)
                                .setNegativeButton(Root2Activity.this.getResources().getString(R.string.timerset_set_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Clears the saved login data, opens the login
                                                // screen and posts a sticky "finsh" event, which
                                                // each registered activity, this one included,
                                                // handles by finishing itself.
                                                LocalInfoUtil.clearValues(Root2Activity.this, "KSmartLoginInfo");
                                                Intent intent = new Intent(Root2Activity.this, LoginActivity.class);
                                                Root2Activity.this.startActivity(intent);
                                                EventBus.getDefault().postSticky(new UserLoginValidateEvent("finsh"));
                                            }
                                        }).setCancelable(false).show();
                        break;
                }
            }
        };
    }

    public abstract void initHongMiHeader();

    /**
     * Invoked by EventBus for each XmppConnectionEvent posted while this activity is registered.
     */
    public abstract void XmppConnectionEvent(XmppConnectionEvent netconnectevent);

    /**
     * Returns every descendant of the decor view, excluding the decor view itself.
     */
    public List<View> getAllChildViews() {
        View view = this.getWindow().getDecorView();
        return getAllChildViews(view);
    }

    /**
     * Depth-first and pre-order: each child is added before its own descendants; a view that is
     * not a ViewGroup yields an empty list.
     */
    private List<View> getAllChildViews(View view) {
        List<View> allchildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                allchildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allchildren;
    }

    /**
     * Clearing the callback detaches the drawable from the view; the image and background are then
     * dropped so the view holds no drawables.
     */
    private void releaseImageView(ImageView imageView) {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            d.setCallback(null);
        }
        imageView.setImageDrawable(null);
        imageView.setBackgroundDrawable(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPermissionListener = null;
        EventBus.getDefault().unregister(this);
        // Views are still attached to the window after super.onDestroy, so the full tree can be
        // walked here.
        List<View> list = getAllChildViews();
        for (View view : list) {
            // Exact class comparison: ImageButton extends ImageView, so it needs its own branch,
            // and any other ImageView subclass is left as is.
            if (view.getClass() == ImageView.class) {
                releaseImageView((ImageView) view);
            } else if (view.getClass() == ImageButton.class) {
                releaseImageView((ImageButton) view);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on a back key press, then still hands the event to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_DOWN == event.getAction()) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public abstract void doReceive(Intent intent);

    public void showWaitDialog() {
        if (mWaitDialog == null) {
            mWaitDialog = new DialogWaitting(Root2Activity.this);
        }
        mWaitDialog.show();
    }

    public void showWaitDialog(int resid) {
        if (mWaitDialog == null) {
            mWaitDialog = new DialogWaitting(Root2Activity.this);
        }
        mWaitDialog.show(resid);
    }

    public void showWaitDialog(String content) {
        if (mWaitDialog == null)
            mWaitDialog = new DialogWaitting(Root2Activity.this);
        mWaitDialog.show(content);
    }

    /**
     * Does nothing if no wait dialog has been created yet.
     */
    public void hideWaitDialog() {
        if (mWaitDialog != null)
            mWaitDialog.dismiss();
    }

    /**
     * A null text is ignored; otherwise any visible toast is cancelled first, so rapid calls show
     * only the last message.
     */
    public void showToast(String text) {
        if (text != null) {
            if (mToast == null) {
                mToast = Toast.makeText(Root2Activity.this, text, Toast.LENGTH_SHORT);
            } else {
                mToast.cancel();
                mToast = Toast.makeText(Root2Activity.this, text, Toast.LENGTH_SHORT);
            }
            mToast.show();
        }
    }

    public void showToast(int resId) {
        // Only positive ids are shown; 0 or a negative value is ignored.
        if (resId > 0) {
            if (mToast == null) {
                mToast = Toast.makeText(Root2Activity.this, resId, Toast.LENGTH_SHORT);
            } else {
                mToast.cancel();
                mToast = Toast.makeText(Root2Activity.this, resId, Toast.LENGTH_SHORT);
            }
            mToast.show();
        }
    }

    /**
     * Reacts to two messages: "fail" asks the handler for the re-login dialog when the activity is
     * resumed and no dialog was raised yet, and "finsh" closes this activity; any other message is
     * ignored. Example: two "fail" events between one onResume and onPause produce one dialog.
     */
    public void UserLoginValidateEvent(UserLoginValidateEvent userLoginValidateEvent) {
        if ("fail".equals(userLoginValidateEvent.msg)) {
            if (!isPause && !isFail) {
                Message message = Message.obtain();
                message.what = 1000;
                message.obj = userLoginValidateEvent.msg;
                mHandler.sendMessage(message);
                // Set right after queuing the message so a second "fail" delivered before the
                // dialog appears is already blocked.
                isFail = true;
            }
        } else if ("finsh".equals(userLoginValidateEvent.msg)) {
            Root2Activity.this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the flags are cleared; the flags only affect later login events.
        startNetcmd();
        isPause = false;
        isFail = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * When there is no network connection it posts an XmppReloginEvent and fetches the XMPP
     * singleton; in every case it broadcasts the "norvoro.udpbroadcast" action with a "startScan"
     * body.
     */
    private void startNetcmd() {
        if (!NetUtil.isNetConnect()) {
            EventBus.getDefault().post(new XmppReloginEvent());
            XMPPUtil.getInstance(this);
        }
        Intent intent = new Intent();
        intent.putExtra("msgBody", "startScan");
        intent.setAction("norvoro.udpbroadcast");
        Root2Activity.this.sendBroadcast(intent);

    }

    /**
     * Binds the header like the other overloads, but restyles it only when the color is exactly
     * Color.WHITE: black title, dark icons, white bar and a white status bar drawn with alpha 77;
     * any other color leaves the header's styling unchanged.
     */
    public void initCommonHeader(int color) {
        commonheadertitle = ((TextView) findViewById(R.id.commonheadertitle));
        commonheaderrightbtn = ((Button) findViewById(R.id.commonheaderrightbtn));
        commonheaderleftbtn = ((Button) findViewById(R.id.commonheaderleftbtn));
        commen_top_bar = ((RelativeLayout) findViewById(R.id.commen_top_bar));
        if (color == Color.WHITE) {
            commonheadertitle.setTextColor(Color.BLACK);
            commonheaderrightbtn.setTextColor(getResources().getColor(R.color.bamboo_green));
            commonheaderrightbtn.setBackgroundResource(R.drawable.ic_menu_black_selector);
            commonheaderleftbtn.setBackgroundResource(R.drawable.ic_back_black_selector);
            commen_top_bar.setBackgroundColor(color);
            StatusBarUtil.setColor(this, color, 77);
        }

    }

    //校验Activity是否同意某个权限
    public boolean checkPermissionIsAuth(String permission) {
        // Before Android 6.0 permissions are granted at install time, so any permission counts as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求单个权限
     *
     * @param permission       请求的权限
     * @param permissionListener 权限结果回调
     */
    public void requestPermissionOnlyOne(String permission, PermissionListener permissionListener) {
        // A null listener makes the call a no-op: nothing is stored and nothing is requested.
        if (permissionListener == null) {
            return;
        }
        mPermissionListener = permissionListener;
        if (checkPermissionIsAuth(permission)) {
            // Both arguments null tells the listener the permission is granted.
            permissionListener.onPermissionResult(null, null);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The listener's hash code serves as the request code, and
                // onRequestPermissionsResult compares against it to find the listener that asked.
                requestPermissions(new String[]{permission}, permissionListener.hashCode());
            } else {
                permissionListener.onPermissionResult(null, null);
            }

        }
    }

    @Override
    //申请权限后的处理
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result (for example an interrupted request) is ignored, and the stored listener
        // stays in place.
        if (grantResults.length == 0) {
            return;
        }
        // Results whose request code differs from the current listener's hash code, such as those
        // of other requests, are ignored.
        if (mPermissionListener != null && mPermissionListener.hashCode() == requestCode) {
            boolean auth = grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // After a denial, true means the user may be asked again, so the permission goes
                // in the first argument; false means the system will no longer prompt, so it goes
                // in the second.
                boolean showAlert = shouldShowRequestPermissionRationale(permissions[0]);

                if (auth) {
                    mPermissionListener.onPermissionResult(null, null);
                } else {
                    if (showAlert) {
                        mPermissionListener.onPermissionResult(permissions[0], null);
                    } else {
                        mPermissionListener.onPermissionResult(null, permissions[0]);
                    }
                }
            } else {
                mPermissionListener.onPermissionResult(null, null);
            }
        }
    }

    /**
     * Maps the permission to a short display label for the message; a permission not listed gets
     * an empty label. The positive button opens the system settings and the negative one runs the
     * caller's listener.
     */
    public AlertDialog showPermissionDeniedDialog(String permission, DialogInterface.OnClickListener cancelClick) {
        String permissionName = "";
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                permissionName = "定位";
                break;
            case Manifest.permission.CALL_PHONE:
                permissionName = "电话";
                break;
            case Manifest.permission.CAMERA:
                permissionName = "相机";
                break;
            case Manifest.permission.READ_CONTACTS:
                permissionName = "联系人";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                permissionName = "存储";
                break;
            case Manifest.permission.RECORD_AUDIO:
                permissionName = "麦克风";
                break;
            default:
                break;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_request_permission_title))
                .setMessage(getString(R.string.dialog_request_permission_message, getString(com.base.R.string.app_name), permissionName))
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivitySkipUtil.skipSystemSetting(Root2Activity.this);
                    }
                })
                .setNegativeButton("取消", cancelClick)
                .create();
        dialog.show();
        // The button exists only after show(), so the gray text color has to be applied after it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
        return dialog;
    }

    /**
     * Both arguments null means granted; only the first set means denied but askable again; only
     * the second set means denied with no further system prompt.
     */
    public interface PermissionListener {
        //    * @param rationalePermission 再次询问权限
        //    * @param deniedPermission 禁止弹出权限
        void onPermissionResult(String rationalePermission, String deniedPermission);
    }
}
