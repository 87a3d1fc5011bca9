/*
 * Shows each timer entry of a list of maps as a row with times, repeat days and an on/off switch,
 * and turns a switch toggle into a timer command sent to the plug. getView fills a recycled row
 * from its map and installs a fresh switch listener. The listener records the new state in the
 * shared static isOpen array, shows a progress dialog and builds the command with getCmd. It then
 * sends it by one of three routes: a Smart1Thread, an XMPP chat, or a Smart1Thread with the user
 * IP. Replies come back through handler into handleMessage, which reads the index, cmd and
 * myDialog fields last written by a toggle.
 */
package com.brilavel.smartplugcronus.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.cache.TimerCache;
import com.brilavel.smartplugcronus.customview.SuperProgressDialog;
import com.brilavel.smartplugcronus.customview.SwitchButton;
import com.brilavel.smartplugcronus.thread.Smart1Thread;
import com.brilavel.smartplugcronus.util.AsyncImageLoader;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.EncryptUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.TimerUtil;
import com.brilavel.smartplugcronus.util.XMPPUtil;
import com.brilavel.smartplugcronus.view.DeviceDetailActivity;
import com.brilavel.smartplugcronus.view.TimerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

/**
 * Adapter over maps keyed by strings such as "id", "timerid" and "open_realtime"; it is also the
 * Handler.Callback for its own handler.
 */
public class TimerAdapt extends ArrayAdapter<HashMap<String, Object>> implements SwitchButton.OnChangedListener, Handler.Callback {
    private Handler handler;
    /**
     * Id of the row toggled most recently; handleMessage uses it as the slot in
     * DeviceDetailActivity.timeList.
     */
    private int index;
    private TimerActivity context;

    Drawable tempImage;
    private ListView listView;
    private AsyncImageLoader asyncImageLoader;
    private List<HashMap<String, Object>> datelist;

    private String mac;
    private String pwd;
    private boolean isDirect;
    /**
     * Command built on the latest toggle; on the XMPP route it is rebuilt with the phone's MAC
     * before handleMessage stores it.
     */
    private String cmd;
    private Map commonMap;
    private String backMsg;
    private SuperProgressDialog myDialog;
    public static boolean isSwitchClick = false;
    /**
     * Indexed by row id; the constructor replaces it with the caller's array, so every instance
     * shares one array.
     */
    private static boolean isOpen[] = new boolean[10];
    private String userip;
    /**
     * Chat and listener from the previous XMPP send, kept so the old listener can be detached
     * before a new chat is made.
     */
    private Chat timerChat;
    private MessageListener timerListener;

    /**
     * Provides a view for an AdapterView (ListView, GridView, etc.)
     *
     * @param context The current context.
     */
    @SuppressWarnings("unchecked")
    public TimerAdapt(TimerActivity context, ArrayList<HashMap<String, Object>> ml1Ls, ListView listView, boolean[] isOpen, String mac, String pwd, boolean isDirect, String userip) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, ml1Ls);
        this.listView = listView;
        datelist = ml1Ls;
        asyncImageLoader = new AsyncImageLoader();
        this.context = context;
        // Stores the caller's array reference, so toggles write straight into the caller's array.
        TimerAdapt.isOpen = isOpen;
        // The handler uses the looper of the thread that builds the adapter, so replies from
        // worker threads reach handleMessage on that thread.
        handler = new Handler(this);
        this.mac = mac;
        this.pwd = pwd;
        this.isDirect = isDirect;
        this.userip = userip;
    }

    @SuppressWarnings("deprecation")
    public void setImgWithUrl(ImageView iv, String url) {
        // Tagging with the URL lets the callback find the view again; if the row was recycled for
        // another URL, findViewWithTag fails and the old image is not applied.
        iv.setTag(url);
        asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                if (imageViewByTag != null) {
                    imageViewByTag.setImageDrawable(imageDrawable);
                }
            }
        });
    }

    /**
     * Instantiate a new View and TextView for the row.
     */
    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        final Activity activity = (Activity) getContext();

        View rowView = convertView;
        TimerCache timercache;
        // New rows get a TimerCache stored as the tag; recycled rows reuse it, so views are looked
        // up only once per row.
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.timerlistitem, null);
            timercache = new TimerCache(rowView);
            rowView.setTag(timercache);
        } else {
            timercache = (TimerCache) rowView.getTag();
        }
        Map<String, Object> commonMap = getItem(position);
        this.commonMap = commonMap;
        TextView onTime = timercache.getOnTime();
        final TextView close_realtime = timercache.getClose_realtime();
        final TextView open_realtime = timercache.getOpen_realtime();
        final TextView offTime = timercache.getOffTime();
        timercache.getOpenText();
        timercache.getCloseText();
        TextView repart_data = timercache.getRepeat_date();
        final TextView timerid = timercache.getTimerid();
        final TextView openen = timercache.getOpenen();
        final TextView closeen = timercache.getCloseen();
        timercache.getTimer_img();
        final SwitchButton state = timercache.getTimeset_en();

        // "" + value turns a missing id into "null", and parseInt then throws
        // NumberFormatException.
        final Integer idint = Integer.parseInt("" + commonMap.get("id"));
        // Id 0 gets its own background; after that, even ids are light and odd ids are dark, e.g.
        // id 4 → 4 % 2 = 0 → light, id 3 → dark.
        if (idint == 0) {
            rowView.setBackgroundResource(R.drawable.timer_bg_first);
        } else if (idint % 2 != 1) {
            rowView.setBackgroundResource(R.drawable.timer_bg_light);
        } else {
            rowView.setBackgroundResource(R.drawable.timer_bg_dark);
        }

        close_realtime.setText(TimerUtil.getTime("" + commonMap.get("close_realtime")));
        open_realtime.setText(TimerUtil.getTime("" + commonMap.get("open_realtime")));
        onTime.setText(TimerUtil.getTime("" + commonMap.get("OnTime")));
        offTime.setText(TimerUtil.getTime("" + commonMap.get("offTime")));
        timerid.setText("" + commonMap.get("timerid"));
        // The enable flags go into TextViews, and the listener later reads them back from those
        // views rather than from the map.
        openen.setText("" + commonMap.get("itemInfo_opentime_en"));
        closeen.setText("" + commonMap.get("itemInfo_closetime_en"));

        repart_data.setText(TimerUtil.getRepart("" + commonMap.get("repart_data")));
        // Set on every bind, so a recycled row's switch reports the current item; the closure
        // captures idint and this row's views.
        state.setOnChangedListener(
                new SwitchButton.OnChangedListener() {

                    @Override
                    public void OnChanged(SwitchButton wiperSwitch, boolean checkState) {
                        // The static flag is only ever set to true here.
                        isSwitchClick = true;
                        index = idint;
                        // The state comes from state.getChecked(), not from the checkState
                        // argument.
                        isOpen[idint] = state.getChecked();
                        // One dialog is created lazily and reused for every toggle.
                        if (myDialog == null) {
                            myDialog = new SuperProgressDialog(context);
                        }
                        // 这段代码写在show之前
                        myDialog.setTimeOut(8000, new SuperProgressDialog.OnTimeOutListener() {

                            @Override
                            public void onTimeOut(SuperProgressDialog dialog) {
                                // 倒计时时间到时，进行的操作
                                Toast.makeText(context, context.getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                            }
                        });
                        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        myDialog.setCanceledOnTouchOutside(false);
                        myDialog.setProgressStyle(SuperProgressDialog.STYLE_SPINNER);
                        myDialog.setTitle("请稍等");
                        myDialog.setMessage("保存中...");
                        myDialog.setMax(100);
                        myDialog.setIndeterminate(true);
                        myDialog.setCancelable(false);
                        myDialog.show();
                        // Example: getCmd("a","b","2","r",true,"1","0",m) gives
                        // "wan_phone%m%pwd%alarm#2#y#a#1#b#0#r#set%timer".
                        cmd = getCmd("" + commonMap.get("open_realtime") + "",
                                "" + commonMap.get("close_realtime") + "",
                                "" + commonMap.get("timerid") + "",
                                "" + commonMap.get("repart_data") + "",
                                isOpen[idint],
                                "" + openen.getText(),
                                "" + closeen.getText(), mac);
                        // Confirm string and "%timer" suffix handed to the thread along with port
                        // 45398.
                        String temp = "wan_phone%" + mac
                                + "%" + pwd + "%" + "confirm#";
                        String last = "%timer";
                        // A result of 1 from checkMac picks the Smart1Thread route with the device
                        // MAC and the confirm string.
                        if (DataUtil.checkMac(mac) == 1) {
                            Smart1Thread st = new Smart1Thread(cmd, temp, last,
                                    handler, 45398, isDirect, context);
                            st.start();
                        } else {
                            if (NetUtil.isNetConnect()) {
                                // The activity receives the same values and the open dialog.
                                context.deleteTimer("" + commonMap.get("open_realtime") + "",
                                        "" + commonMap.get("close_realtime") + "",
                                        "" + commonMap.get("timerid") + "",
                                        "" + commonMap.get("repart_data") + "",
                                        isOpen[idint],
                                        "" + openen.getText(),
                                        "" + closeen.getText(), mac, myDialog);
                                //发送消息进行控制
                                String macaddr = NetUtil.getMacAddress(context).replaceAll(":", "-").toLowerCase();
                                // The command is rebuilt with the phone's MAC, e.g. "0A:1B" →
                                // "0a-1b"; this cmd is what handleMessage stores.
                                cmd = getCmd("" + commonMap.get("open_realtime") + "",
                                        "" + commonMap.get("close_realtime") + "",
                                        "" + commonMap.get("timerid") + "",
                                        "" + commonMap.get("repart_data") + "",
                                        isOpen[idint],
                                        "" + openen.getText(),
                                        "" + closeen.getText(), macaddr);
                                // The chat recipient is the plug's MAC used as the user part of
                                // the address.
                                String to = mac + "@" + "chat-server.example";
                                ChatManager cm = XMPPUtil.getConnection().getChatManager();
                                MessageListener d = new MessageListener() {
                                    public void processMessage(Chat chat,
                                                               Message msg) {
                                        String s = msg.getBody();
                                        if (s != null) {
                                            s = EncryptUtil.decode(s);
                                            // Only decoded bodies containing "tack" are forwarded,
                                            // as arg1 111; other replies leave the dialog open.
                                            if (s.contains("tack")) {
                                                android.os.Message message = android.os.Message
                                                        .obtain();
                                                message.arg1 = 111;
                                                message.obj = s;
                                                // Posting through handler moves dialog and list work
                                                // off the XMPP listener thread.
                                                handler.sendMessage(message);
                                            }
                                        }
                                    }

                                };
                                // Detaching the old listener stops earlier chats from also posting
                                // replies.
                                if (timerChat != null) {
                                    timerChat.removeMessageListener(timerListener);
                                }
                                Chat newC = cm.createChat(to, d);
                                timerChat = newC;
                                timerListener = d;
                                // replace changes every "set", e.g. "…%set%timer" →
                                // "…%set#relay%timer".
                                String message = EncryptUtil.encode(cmd.replace("set", "set#relay"));
                                try {
                                    newC.sendMessage(message);
                                } catch (XMPPException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // With no network connection, the relay form of the command goes
                                // through Smart1Thread with userip and empty confirm and suffix
                                // strings.
                                Smart1Thread st = new Smart1Thread(cmd.replace("set", "set#relay"), "", "",
                                        handler, 45398, isDirect, context, userip);
                                st.start();
                            }
                        }
                    }
                });

        // Rows with id 111 keep whatever checked state the switch already had; other ids must be
        // below isOpen.length.
        if (idint != 111) {
            if (isOpen[idint]) {
                state.setChecked(true);
            } else {
                state.setChecked(false);
            }
        }

        return rowView;
    }

    /**
     * Left empty; each row's own listener handles toggles.
     */
    @Override
    public void OnChanged(SwitchButton wiperSwitch, boolean checkState) {
    }

    /**
     * Builds the "alarm#id#y|n#open#en1#close#en2#repeat#" body, wrapped as "wan_phone%mac%pwd%" +
     * body + "set%timer".
     */
    private String getCmd(String open, String close, String timerid, String repeat_data, boolean switchstate, String en1, String en2, String mac) {
        String temp = "alarm#" + timerid + "#" + (switchstate ? "y" : "n")
                + "#" + open + "#" + en1 + "#" + close + "#" + en2 + "#" + repeat_data
                + "#";
        return "wan_phone%" + mac + "%"
                + pwd + "%" + temp + "set%timer";
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        // Code 111 means a reply arrived: the dialog closes and cmd is saved under index. Code 112
        // closes the dialog and shows the timeout toast.
        switch (msg.arg1) {
            case 111:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                DeviceDetailActivity.timeList[index] = cmd;
                break;
            case 112:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                Toast.makeText(context, context.getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
        // Returning false lets Handler run its own handleMessage as well.
        return false;
    }
}
