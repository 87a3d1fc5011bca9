/*
 * Shows and edits the signed-in user's account page: avatar, points, nickname, sex, birthday and
 * ID, with rows that open the points, nickname and password screens and a logout action. On each
 * resume, the fields are filled from the local user record found by the user ID stored in shared
 * preferences. Sex and birthday changes are sent as JSON requests through MinaSSLUtil, with this
 * fragment as the reply listener. Replies arrive in doReceive and are routed by keyword to the
 * main-thread handler. handleMessage then updates the views, the local record and the progress
 * dialog. onCreateView must run before any reply arrives, because it creates the handler and the
 * views that replies update.
 */
package com.brilavel.smartplugcronus.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.base.BaseFragment;
import com.brilavel.smartplugcronus.customview.SuperProgressDialog;
import com.brilavel.smartplugcronus.dao.UserDao;
import com.brilavel.smartplugcronus.minautil.MinaSSLReceiveListener;
import com.brilavel.smartplugcronus.minautil.MinaSSLUtil;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.UserModel;
import com.brilavel.smartplugcronus.util.ImageUtil;
import com.brilavel.smartplugcronus.util.LocalInfoUtil;
import com.brilavel.smartplugcronus.util.LogUtil;
import com.brilavel.smartplugcronus.util.ShowDialogUtil;
import com.brilavel.smartplugcronus.view.LoginActivity;
import com.brilavel.smartplugcronus.view.MenuActivity;
import com.brilavel.smartplugcronus.view.ScoreActivity;
import com.brilavel.smartplugcronus.view.UpdateNicknameActivity;
import com.brilavel.smartplugcronus.view.UpdatePwdActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every account row and as the reply listener for its own socket
 * requests, so both paths share the fields below.
 */
public class AccountManagerFragMent extends BaseFragment implements Handler.Callback,
        View.OnClickListener, MinaSSLReceiveListener {

    private View parent;

    private ImageButton acc_head; // 头像
    private TextView acc_points;// 积分
    private TextView acc_nickname;// 昵称
    private TextView acc_birthday;// 生日
    private TextView acc_myid;// MYID
    private ImageView acc_sex_man;// 男性性别
    private ImageView acc_sex_women;// 女性性别
    private TextView acc_quit_text; // 退出账号

    private RelativeLayout acc_points_layout;
    private RelativeLayout acc_nickname_layout;
    private RelativeLayout acc_birthday_layout;
    private RelativeLayout acc_pwd_layout;
    private RelativeLayout acc_myid_layout;
    private RelativeLayout acc_quit_layout;

    /**
     * Progress dialog of the most recent request; each new sex or birthday request replaces it,
     * and a reply or parse failure dismisses whichever one is current.
     */
    private SuperProgressDialog myDialog;
    private Handler handler; // 主线程Handler
    /**
     * Filled in initData on each resume; the birthday click branch and the reply handlers read and
     * change it, so they rely on onResume having run.
     */
    private UserModel userModel;

    private MinaSSLUtil minaSSLUtil;

    /* 头像名称 */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * These codes are passed to the host activity's startActivityForResult, so the picked or
     * captured image is delivered to that activity's onActivityResult, not to this fragment, and
     * the activity has to match these values there.
     */
    public static final int IMAGE_REQUEST_CODE = 997; // 选择本地图片
    public static final int CAMERA_REQUEST_CODE = 998; // 相机拍照
    public static final int RESULT_REQUEST_CODE = 999;

    private MenuActivity ma;

    /**
     * The index of each label is the "which" value in the avatar dialog: 0 opens the gallery
     * picker and 1 opens the camera.
     */
    private String[] items = new String[] {"选择本地图片", "拍照" };

    /**
     * Shared yyyy-MM-dd formatter that initData and handleMessage use to normalize dates; both run
     * on the main thread, which matters because SimpleDateFormat keeps mutable state between
     * calls.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parent = inflater.inflate(R.layout.account_management, container,
                false);

        // The handler is bound to the looper of the thread running onCreateView, which is the main
        // thread, so doReceive can post replies to it from any thread and handleMessage then runs
        // where view updates are allowed.
        handler = new Handler((Handler.Callback) this);
        minaSSLUtil = new MinaSSLUtil(getActivity());

        // The host must be a MenuActivity, or this cast throws; ma is used by the shadow layer to
        // close the side menu.
        ma = (MenuActivity) getActivity();

        initView();

        RelativeLayout shadowlayer = (RelativeLayout) this.parent
                .findViewById(R.id.shadowlayer);
        // Tapping the shadow overlay hides the overlay itself and closes the side menu.
        shadowlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                arg0.setVisibility(View.GONE);
                ma.closeMenu();
            }
        });

        final MenuActivity activity = (MenuActivity) getActivity();

        ImageButton menuButton = (ImageButton) this.parent
                .findViewById(R.id.about_back);
        final TextView set_back = (TextView) this.parent
                .findViewById(R.id.set_back);
        TextView deviceList_title = (TextView) this.parent
                .findViewById(R.id.deviceList_title);

        // When the host's accountFlag is 2, the title and menu button are hidden and the back text
        // is shown instead, which returns to SetinfoFragment; any other value shows the menu
        // toggle.
        if (activity.accountFlag == 2) {
            deviceList_title.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            set_back.setVisibility(View.VISIBLE);
        } else {
            deviceList_title.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
            set_back.setVisibility(View.GONE);
        }

        set_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                activity.changeFragment(new SetinfoFragment());
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The flag is read again at click time, so if accountFlag is 2 when the button is
                // tapped, the button also returns to SetinfoFragment instead of toggling the menu.
                if (activity.accountFlag == 2) {
                    activity.changeFragment(new SetinfoFragment());
                } else {
                    // Toggles the side menu according to the host's current open state.
                    if (!activity.isMenuOpen()) {
                        activity.openMenu(0);
                    } else {
                        activity.closeMenu();
                    }
                }
            }
        });

        return this.parent;
    }

    /**
     * Looks up each account view and routes its clicks to onClick; both value views and their
     * enclosing rows are registered, which is why onClick matches several IDs for one action.
     */
    private void initView() {
        acc_head = (ImageButton) this.parent.findViewById(R.id.acc_head);
        acc_head.setOnClickListener(this);
        acc_points = (TextView) this.parent.findViewById(R.id.acc_points);
        acc_points.setOnClickListener(this);
        acc_nickname = (TextView) this.parent.findViewById(R.id.acc_nickname);
        acc_nickname.setOnClickListener(this);
        acc_birthday = (TextView) this.parent.findViewById(R.id.acc_birthday);
        acc_birthday.setOnClickListener(this);
        acc_myid = (TextView) this.parent.findViewById(R.id.acc_myid);
        acc_myid.setOnClickListener(this);
        acc_points = (TextView) this.parent.findViewById(R.id.acc_points);
        acc_points.setOnClickListener(this);
        acc_quit_text = (TextView) this.parent.findViewById(R.id.acc_quit_text);
        acc_quit_text.setOnClickListener(this);

        acc_sex_man = (ImageView) this.parent.findViewById(R.id.acc_sex_man);
        acc_sex_man.setOnClickListener(this);
        acc_sex_women = (ImageView) this.parent.findViewById(R.id.acc_sex_women);
        acc_sex_women.setOnClickListener(this);

        acc_points_layout = (RelativeLayout) this.parent.findViewById(R.id.acc_points_layout);
        acc_points_layout.setOnClickListener(this);

        acc_nickname_layout = (RelativeLayout) this.parent.findViewById(R.id.acc_nickname_layout);
        acc_nickname_layout.setOnClickListener(this);
        acc_birthday_layout = (RelativeLayout) this.parent.findViewById(R.id.acc_birthday_layout);
        acc_birthday_layout.setOnClickListener(this);
        acc_pwd_layout = (RelativeLayout) this.parent.findViewById(R.id.acc_pwd_layout);
        acc_pwd_layout.setOnClickListener(this);
        acc_myid_layout = (RelativeLayout) this.parent.findViewById(R.id.acc_myid_layout);
        acc_myid_layout.setOnClickListener(this);
        acc_quit_layout = (RelativeLayout) this.parent.findViewById(R.id.acc_quit_layout);
        acc_quit_layout.setOnClickListener(this);
    }

    /**
     * Fills the views from local data only, with no request sent: the avatar from a saved file
     * path, and everything else from the UserDao record for the stored user ID.
     */
    private void initData() {
        /* 头像 */
        String photoPathString = LocalInfoUtil.getValueFromSP(getActivity(), "userface",
                "faceimage");

        // With an empty stored path, the avatar keeps its layout background; a decode or rounding
        // failure is caught and printed, which also leaves the default in place.
        if (!photoPathString.equals("")) {
            Bitmap photo;
            Drawable drawable = null;
            try {
                photo = BitmapFactory.decodeFile(photoPathString);
                photo = ImageUtil.getRoundedCornerBitmap(photo);
                drawable = new BitmapDrawable(getResources(), photo);
                setAccHead(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String userid = LocalInfoUtil.getValueFromSP(getActivity(), "userinfo", "userid");
        // userModel is used below without a null check, so a local record must exist for the
        // stored user ID.
        userModel = UserDao.getUserByUserId(getActivity(), userid);
        // Points get the "分" suffix; nickname and ID are concatenated with "", so a null value
        // shows as "null".
        acc_points.setText(userModel.getPoints() + "分");
        acc_nickname.setText(userModel.getNickname() + "");

        String sex = userModel.getSex() + "";
        // Sex "1" highlights the male icon; any other value, including null (which becomes
        // "null"), highlights the female icon.
        if ("1".equals(sex + "")) {
            acc_sex_man.setBackgroundResource(R.drawable.acc_sex_man_press);
            acc_sex_women.setBackgroundResource(R.drawable.acc_sex_women);
        } else {
            acc_sex_man.setBackgroundResource(R.drawable.acc_sex_man);
            acc_sex_women.setBackgroundResource(R.drawable.acc_sex_women_press);
        }

        // Only the part before the first space is parsed and then reformatted as yyyy-MM-dd:
        // "1990-5-3 00:00:00" gives "1990-5-3", which displays as "1990-05-03". A value that fails
        // to parse, such as "null", leaves the previous text in place.
        String birthday = userModel.getBirthday() + "";
        String[] birthdays = birthday.split(" ");
        if (birthdays.length > 0) {
            try {
                acc_birthday.setText(dateFormat.format(dateFormat.parse(birthday.split(" ")[0])));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            acc_birthday.setText("");
        }
        acc_myid.setText(userModel.getUserId() + "");
    }

    @Override
    public void showSwitch(DeviceModel dm) {
    }

    /**
     * Puts the avatar on the button background rather than its image, replacing the layout
     * default.
     */
    public void setAccHead(Drawable drawable) {
        acc_head.setBackgroundDrawable(drawable);
    }

    @Override
    public void doReceive(Intent intent) {
    }

    /**
     * Receives the raw reply string from MinaSSLUtil, classifies it by substring and posts it to
     * the handler, so parsing and view work happen on the main thread. Checks run in order and the
     * first match wins, so a reply containing several method names goes to the earliest one. A
     * reply matching none of them is dropped.
     */
    @Override
    public void doReceive(String msg) {
        System.out.println("Msg======" + msg);
        if (msg.contains("getUserInfo")) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = msg;
            handler.sendMessage(message);
        } else if (msg.contains("updateUserSex")) {
            Message message = Message.obtain();
            message.what = 2;
            message.obj = msg;
            handler.sendMessage(message);
        } else if (msg.contains("updateBirthday")) {
            Message message = Message.obtain();
            message.what = 3;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onResume() {
        initData();
        // initData must run first because it loads userModel, whose nickname is then copied into
        // the host's static nickname view.
        MenuActivity.nickname.setText(userModel.getNickname() + "");
        super.onResume();
    }

    /**
     * Every reply is an envelope whose "res" field holds JSON with "method" and "code". Any parse
     * failure is logged by the outer catch, the progress dialog is closed, and false is returned.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            // Case numbers match doReceive: 1 is getUserInfo, 2 is updateUserSex and 3 is
            // updateBirthday. Cases 2 and 3 return true; case 1 and unknown codes fall through to
            // false.
            switch (msg.what) {
                case 1:
                    String downMsg = msg.obj + "";
                    LogUtil.logMsg(getActivity(), "downMsg =======" + downMsg);
                    JSONObject jsonObject = new JSONObject(downMsg);
                    // 判断消息内容是否为空
                    String json = jsonObject.get("res") + "";
                    if (null == json || "".equals(json)) {
                        return true;
                    }

                    JSONObject jObject = new JSONObject(json);
                    String method = jObject.get("method") + "";
                    if ("getUserInfo".equals(method)) {
                        // The method name comes from inside "res", but the user rows come from
                        // "datalist" on the outer envelope.
                        JSONArray jsonArray = new JSONArray(jsonObject.get("datalist")
                                .toString());
                        jsonArray.length();
                        // Each element overwrites the same views, so with several elements the
                        // last one is shown; an empty array leaves the views unchanged and still
                        // closes the dialog.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject nObject = (JSONObject) jsonArray.get(i);

                            acc_points
                                    .setText(nObject.getString("points") + "分");
                            acc_nickname.setText(nObject
                                    .getString("nickname") + "");

                            String sex = nObject.getString("sex") + "";
                            if ("1".equals(sex + "")) {
                                acc_sex_man.setBackgroundResource(R.drawable.acc_sex_man_press);
                                acc_sex_women.setBackgroundResource(R.drawable.acc_sex_women);
                            } else {
                                acc_sex_man.setBackgroundResource(R.drawable.acc_sex_man);
                                acc_sex_women.setBackgroundResource(R.drawable.acc_sex_women_press);
                            }

                            String birthday = nObject.getString("birthday") + "";
                            // Unlike initData, the date part is shown as received without
                            // reformatting, so "1990-5-3 00:00:00" shows "1990-5-3".
                            acc_birthday.setText(birthday.split(" ")[0]);

                            acc_myid.setText(nObject.getString("userid") + "");
                        }
                        // The dialog is closed only when the method is getUserInfo; another method
                        // name under this case leaves it open.
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                    }
                    break;
                case 2:
                    String sdownMsg = msg.obj + "";
                    JSONObject jsonObject2 = new JSONObject(sdownMsg);

                    // 判断消息内容是否为空
                    String json2 = jsonObject2.get("res") + "";
                    // The dialog is closed before the content is checked, so any reply that parses
                    // as JSON ends the wait, even an empty or failed one.
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    if (null == json2 || "".equals(json2)) {
                        return true;
                    }

                    JSONObject jObject2 = new JSONObject(json2);
                    // get throws if "code" is absent, which lands in the outer catch. Any value
                    // other than "fail" counts as success and is itself taken as the new sex, so
                    // code "0" stores sex "0" and highlights the female icon.
                    if (jObject2.get("code").equals("fail")) {
                        Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                    // The local record is updated and persisted, so the next initData on resume
                    // shows the same sex.
                    userModel.setSex(jObject2.get("code") + "");
                    UserDao.updateUser(getActivity(), userModel);
                    String sex = jObject2.get("code") + "";
                    if ("1".equals(sex + "")) {
                        acc_sex_man.setBackgroundResource(R.drawable.acc_sex_man_press);
                        acc_sex_women.setBackgroundResource(R.drawable.acc_sex_women);
                    } else {
                        acc_sex_man.setBackgroundResource(R.drawable.acc_sex_man);
                        acc_sex_women.setBackgroundResource(R.drawable.acc_sex_women_press);
                    }
                    return true;
                case 3:
                    String downBirthday = msg.obj + "";
                    System.out.println(downBirthday);
                    JSONObject jsonBithday = new JSONObject(downBirthday);

                    // 判断消息内容是否为空
                    String jsonBir = jsonBithday.get("res") + "";
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    if (null == jsonBir || "".equals(jsonBir)) {
                        return true;
                    }

                    JSONObject jObjectBir = new JSONObject(jsonBir);
                    // As with sex, a code other than "fail" is treated as the new birthday: it is
                    // stored and persisted, then parsed and reformatted for display, so "1990-5-3"
                    // shows "1990-05-03". A code that is not a date throws into the outer catch
                    // after the record has already been saved.
                    if (jObjectBir.get("code").equals("fail")) {
                        Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                    userModel.setBirthday(jObjectBir.get("code") + "");
                    UserDao.updateUser(getActivity(), userModel);
                    acc_birthday.setText(dateFormat.format(dateFormat.parse(jObjectBir.get("code") + "")));
                    return true;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (myDialog != null) {
                myDialog.dismiss();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The user ID is read once per click and captured by the birthday callback below. Any
        // exception in a branch, including a malformed stored birthday, is printed and the click
        // is ignored.
        try {
            String userid = LocalInfoUtil.getValueFromSP(getActivity(), "userinfo", "userid");
            switch (v.getId()) {
                case R.id.acc_head:
                    // Both choices launch through the host activity, so the result goes to the
                    // activity rather than this fragment; Cancel only dismisses the dialog.
                    new AlertDialog.Builder(getActivity()).setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // 选择本地图片
                                    Intent intentFromGallery = new Intent();
                                    intentFromGallery.setType("image/*"); // 设置文件类型
                                    intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                                    getActivity().startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);

                                    break;
                                case 1:
                                    Intent intentFromCapture = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);

                                    // The camera is asked to write its photo to faceImage.jpg in
                                    // the public DCIM directory, so whatever handles
                                    // CAMERA_REQUEST_CODE has to read the image from that path.
                                    File path = Environment
                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                    intentFromCapture.putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(path,
                                                    IMAGE_FILE_NAME)));

                                    getActivity()
                                            .startActivityForResult(
                                                    intentFromCapture,
                                                    CAMERA_REQUEST_CODE);

                                    break;
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    break;
                case R.id.acc_points_layout:
                    Intent it = new Intent(getActivity(), ScoreActivity.class);
                    startActivity(it);
                    break;
                case R.id.acc_nickname:
                case R.id.acc_nickname_text:
                case R.id.acc_nickname_layout:
                    Intent nickname = new Intent(getActivity(), UpdateNicknameActivity.class);
                    startActivity(nickname);
                    break;
                case R.id.acc_sex_man:
                    // The timeout listener only shows a toast; it does not cancel the request, so
                    // a late reply is still handled as case 2.
                    myDialog = ShowDialogUtil.showSuperProgressDiaglog(
                            getActivity(),
                            getResources().getString(R.string.title_alert),
                            "loading", 12000,
                            new SuperProgressDialog.OnTimeOutListener() {

                                @Override
                                public void onTimeOut(SuperProgressDialog dialog) {
                                    Toast.makeText(
                                            getActivity(),
                                            getResources().getString(
                                                    R.string.timeout) + "",
                                            Toast.LENGTH_LONG).show();
                                }
                            });

                    // Request shape: {"params":{"sex":"1","userid":…},"method":"updateUserSex"};
                    // "1" is the value that initData and handleMessage treat as male.
                    JSONObject paramObject = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    paramObject.put("sex", "1");
                    paramObject.put("userid", userid);
                    jsonObject.put("params", paramObject);
                    jsonObject.put("method", "updateUserSex");
                    LogUtil.logMsg(getActivity(), "JsonObject================="
                            + jsonObject.toString());
                    minaSSLUtil.sendSSLMsg(jsonObject.toString(), this);
                    break;
                case R.id.acc_sex_women:
                    myDialog = ShowDialogUtil.showSuperProgressDiaglog(
                            getActivity(),
                            getResources().getString(R.string.title_alert),
                            "loading", 12000,
                            new SuperProgressDialog.OnTimeOutListener() {

                                @Override
                                public void onTimeOut(SuperProgressDialog dialog) {
                                    Toast.makeText(
                                            getActivity(),
                                            getResources().getString(
                                                    R.string.timeout) + "",
                                            Toast.LENGTH_LONG).show();
                                }
                            });

                    JSONObject paramObjectWoman = new JSONObject();
                    JSONObject jsonObjectWoman = new JSONObject();
                    // "0" is sent for female; the display code treats any value other than "1" as
                    // female.
                    paramObjectWoman.put("sex", "0");
                    paramObjectWoman.put("userid", userid);
                    jsonObjectWoman.put("params", paramObjectWoman);
                    jsonObjectWoman.put("method", "updateUserSex");
                    System.out.println("JsonObject================="
                            + jsonObjectWoman.toString());
                    minaSSLUtil.sendSSLMsg(jsonObjectWoman.toString(), this);
                    break;
                case R.id.acc_birthday_layout:
                case R.id.acc_birthday_text:
                case R.id.acc_birthday:
                    // The picker starts at the stored birthday, or at today if none is stored. The
                    // string is split on "-" and the day part is cut at the first space, so
                    // "1990-05-03 00:00:00" gives 1990, 5 and 3.
                    String birthday = userModel.getBirthday();
                    int year;
                    int month;
                    int day;
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    if (birthday == null || "".equals(birthday.trim())) {
                        birthday = sdf.format(date);
                    }
                    year = Integer.parseInt(birthday.split("-")[0]);
                    month = Integer.parseInt(birthday.split("-")[1]);
                    day = Integer.parseInt(birthday.split("-")[2].split(" ")[0].trim());

                    // DatePickerDialog months are zero-based, so month - 1 is passed here and
                    // onDateSet adds 1 back.
                    DatePickerDialog datePicker = new DatePickerDialog(
                            getActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view,
                                              int year, int monthOfYear,
                                              int dayOfMonth) {
                            // The chosen date is built without zero padding, so 1990, 4 (May) and
                            // 3 give "1990-5-3"; it is sent as updateBirthday, and the reply comes
                            // back as case 3.
                            int i = monthOfYear + 1;
                            final String birthdayStr = year + "-" + i + "-"
                                    + dayOfMonth;
                            myDialog = ShowDialogUtil
                                    .showSuperProgressDiaglog(getActivity(),
                                            getResources().getString(R.string.title_alert),
                                            "loading", 12000,
                                            new SuperProgressDialog.OnTimeOutListener() {

                                                @Override
                                                public void onTimeOut(
                                                        SuperProgressDialog dialog) {
                                                    Toast.makeText(
                                                            getActivity(),
                                                            getResources()
                                                                    .getString(
                                                                            R.string.timeout)
                                                                    + "",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                }
                                            });
                            // JSON errors while building this request are swallowed, leaving the
                            // progress dialog to run to its timeout.
                            try {
                                JSONObject paramObject = new JSONObject();
                                JSONObject jsonObject = new JSONObject();
                                paramObject.put("birthday", birthdayStr);
                                paramObject.put("userid", userid);
                                jsonObject.put("params", paramObject);
                                jsonObject.put("method", "updateBirthday");
                                minaSSLUtil.sendSSLMsg(
                                        jsonObject.toString(), AccountManagerFragMent.this);
                            } catch (Exception e) {

                            }
                        }
                    }, year, month - 1, day);

                    datePicker.show();
                    break;
                case R.id.acc_pwd_layout:
                case R.id.acc_pwd_text:
                case R.id.acc_pwd:
                    Intent intent = new Intent(getActivity(), UpdatePwdActivity.class);
                    startActivity(intent);
                    break;
                case R.id.acc_myid_layout:
                    break;
                case R.id.acc_quit_layout:
                case R.id.acc_quit_text:
                    // CLEAR_TOP brings up LoginActivity and finishes the activities above an
                    // existing instance in the task. The "KSmartLoginInfo" and "userinfo"
                    // preference groups are then cleared; "userinfo" is where every request reads
                    // the user ID.
                    Intent intent3 = new Intent(getActivity(), LoginActivity.class);
                    intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent3);
                    LocalInfoUtil.clearValues(getActivity(), "KSmartLoginInfo");
                    LocalInfoUtil.clearValues(getActivity(), "userinfo");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
