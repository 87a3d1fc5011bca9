/*
 * Backs a scene editor's list of steps, where each entry is a map read by key ("type", "mac",
 * "title", "virtual", "controlId", "status"). getView builds one row per entry. It picks the icon
 * from the type code and the label from the device database. It shows online status from either
 * the entry itself or a linked remote control's shortcut record. The row whose position equals
 * currentIndex also slides in an operation panel. That panel's buttons start the device picker for
 * add or replace, hand the entry back to SceneDetailNewActivity for editing, or remove it. Those
 * clicks reset currentIndex to -1 and refresh, so the panel closes.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartknorns.activity.AddSceneDeviceListActivity;
import com.brilavel.smartknorns.activity.SceneDetailNewActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;

import java.util.List;
import java.util.Map;

public class AddSceneAboveListNewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The caller's list itself is stored, so deleteItemId removes entries from the same list the
     * caller holds.
     */
    private List<Map<String, Object>> map;
    private TextView countTextView;
    /**
     * Position of the row whose operation panel is open; -1 means no row shows the panel.
     */
    private int currentIndex = -1;
    /**
     * Horizontal start offset, in pixels, of the panel's slide-in; the panel moves from this x to
     * 0.
     */
    private int mLength = 0;

    private Handler handler;

    public AddSceneAboveListNewAdapter(Context context,
                                       List<Map<String, Object>> map, Handler handler) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.map = map;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return map.size();
    }

    public void setCountTextView(TextView countTextView) {
        this.countTextView = countTextView;
    }

    public void setCurrentIndex(int current) {
        this.currentIndex = current;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public void setMLength(int len) {
        this.mLength = len;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * currentIndex is cleared before removal, so no panel is shown at a shifted position after the
     * rows below move up by one.
     */
    public void deleteItemId(int position) {
        currentIndex = -1;
        this.map.remove(position);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every entry must hold an Integer under "type"; a missing value fails the unboxing cast.
        int type = (int) map.get(position).get("type");
        View view = mInflater.inflate(R.layout.add_scene_abovelist_item_new,
                null);
        // Type 1 entries use the delay row layout instead of the device row layout.
        if (type == 1) {
            view = mInflater.inflate(R.layout.add_scene_abovelist_delayitem,
                    null);
        }
        view.findViewById(R.id.imageLayout);
        final View operationLayout = view.findViewById(R.id.operationLayout);

        final TextView textView = (TextView) view.findViewById(R.id.abovetitle);
        ImageView imageView = (ImageView) view.findViewById(R.id.deviceImage);
        ImageView virtualImage = (ImageView) view
                .findViewById(R.id.virtualImage);
        TextView virtualText = (TextView) view.findViewById(R.id.virtualText);


        //根据mac从数据库查出DeviceModel
        String mac = (String) map.get(position).get("mac");
        // The device lookup supplies the display name for doorbell and camera rows; if it returns
        // null, a fixed string resource is used instead.
        DeviceModel dm = DeviceDao.getDeviceByMac(context, mac);
        // For doorbell types 61 and 62 the title is split on "#" and the third piece is shown. For
        // example, "a#b#c" splits into three parts and shows "c". Titles with two or fewer parts
        // fall through to the plain-title branch.
        if ((type == 61 || type == 62) && map.get(position).get("title").toString().split("#").length > 2) {
            if (dm != null && dm.getName() != null) {
                // Four backspace characters separate the device name from the title text.
                textView.setText(dm.getName() + "\b\b\b\b" + map.get(position).get("title").toString().split("#")[2]);
            } else {
                textView.setText(context.getResources().getString(R.string.doorbell_name) + "\b\b\b\b" + map.get(position).get("title").toString().split("#")[2]);
            }
        } else if (type == 63) {
            if (dm != null && dm.getName() != null) {
                textView.setText(dm.getName() + "\b\b\b\b" + map.get(position).get("title").toString());
            } else {
                textView.setText(context.getResources().getString(R.string.kcamera) + "\b\b\b\b" + map.get(position).get("title").toString());
            }
        } else {
            textView.setText(map.get(position).get("title").toString());
        }
        // Icon choice follows only the type code; see getImage.
        imageView.setImageResource(getImage(type));
        Object isVirtual = map.get(position).get("virtual");

        // Delay rows hide both the device icon and the virtual marker, but keep their layout
        // space.
        if (type == 1) {
            imageView.setVisibility(View.INVISIBLE);
            virtualImage.setVisibility(View.INVISIBLE);
        }
        // Only non-virtual entries get a status label; for virtual ones, virtualText keeps
        // whatever the layout defines.
        if (isVirtual == null) {
            virtualImage.setVisibility(View.INVISIBLE);
            if (virtualText != null) {
                // Concatenating with "" turns a missing controlId into the text "null", which is
                // why that string is tested alongside the empty string.
                String cId = map.get(position).get("controlId") + "";
                // Without a control id, status comes straight from the entry's "status" text:
                // "online" is shown green, "offline" gray, and anything else red with the
                // no_auto_921 string.
                if (cId == null || "".equals(cId) || "null".equals(cId)) {
                    if ("online".equals(map.get(position).get("status"))) {
                        virtualText
                                .setText(context.getResources().getString(R.string.online));

                        virtualText.setTextColor(Color.GREEN);
                    } else if ("offline".equals(map.get(position).get("status"))) {
                        virtualText
                                .setText(context.getResources().getString(R.string.offline));
                        virtualText.setTextColor(Color.GRAY);
                    } else {
                        virtualText.setText(context.getResources().getString(R.string.no_auto_921));
                        virtualText.setTextColor(Color.RED);
                    }
                } else {
                    // With a control id, the value must be numeric text, or parseInt throws.
                    // Status then comes from the shortcut record of the matching remote control,
                    // compared with CommonMap's online and offline codes. If no remote control is
                    // found, the label is left unchanged.
                    RemoteControlModel rcModel = RemoteControlDao.getControlById(
                            context, Integer.parseInt(cId));
                    if (rcModel != null) {
                        ShortCutModel scModel = ShortcutDao
                                .getShortCutModelByControlId(context, rcModel.getId());

                        if (scModel != null && scModel.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE) {
                            virtualText
                                    .setText(context.getResources().getString(R.string.online));

                            virtualText.setTextColor(Color.GREEN);
                        } else if (scModel != null && scModel.getIsOnline() == CommonMap.DEVICEISONLINE_OFFLINE) {
                            virtualText
                                    .setText(context.getResources().getString(R.string.offline));

                            virtualText.setTextColor(Color.GRAY);
                        } else {
                            virtualText.setText(context.getResources().getString(R.string.no_auto_921));
                            virtualText.setTextColor(Color.RED);
                        }

                    }
                }


            }
        }

        // Only the selected row gets the animated panel and its click handlers; other rows leave
        // operationLayout as the layout defines it.
        if (position == currentIndex) {
            AnimationSet animationset = new AnimationSet(true);
            // setFillAfter keeps the panel at its end position after the 300 ms animation, instead
            // of snapping back to mLength.
            animationset.setFillAfter(true);
            animationset.setDuration(300);
            TranslateAnimation scaleAnimation = new TranslateAnimation(mLength,
                    0f, 0f, 0f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 0.5f);
            animationset.addAnimation(scaleAnimation);
            operationLayout.setVisibility(View.VISIBLE);
            // The position is captured here so the delete handler removes this row even if
            // currentIndex changes before the click.
            final int index = position;

            animationset.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the slide ends, the animation is cleared, the panel stays visible, and
                    // its background drawable's alpha is set to 220 out of 255.
                    operationLayout.clearAnimation();
                    operationLayout.setVisibility(View.VISIBLE);
                    Drawable drawable = operationLayout.getBackground();
                    drawable.setAlpha(220);
                    operationLayout.setBackgroundDrawable(drawable);

                }
            });
            operationLayout.startAnimation(animationset);
            View addImage = view.findViewById(R.id.addImage);
            View editImage = view.findViewById(R.id.editImage);
            View deleteImage = view.findViewById(R.id.deleteImage);
            View replaceImage = view.findViewById(R.id.replaceImage);
            // Replace opens the device picker for result with request code 1. Types 4 through 12
            // ask for the remote-control list and all other types ask for the device list.
            replaceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter must be created with a SceneDetailNewActivity as its context, or
                    // this cast throws when a button is tapped.
                    SceneDetailNewActivity activity = (SceneDetailNewActivity) context;
                    Intent intent = new Intent(activity, AddSceneDeviceListActivity.class);
                    intent.putExtra("operationType", "replace");
                    if (type >= 4 && type <= 12) {
                        intent.putExtra("lType", "remotecontrol");

                    } else {
                        intent.putExtra("lType", "device");
                    }
                    activity.startActivityForResult(intent, 1);
                    currentIndex = -1;
                    AddSceneAboveListNewAdapter.this.notifyDataSetChanged();
                }
            });
            // Add opens the same picker with an empty list type.
            addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SceneDetailNewActivity activity = (SceneDetailNewActivity) context;
                    Intent intent = new Intent(activity, AddSceneDeviceListActivity.class);
                    intent.putExtra("operationType", "add");
                    intent.putExtra("lType", "");
                    activity.startActivityForResult(intent, 1);
                    currentIndex = -1;
                    AddSceneAboveListNewAdapter.this.notifyDataSetChanged();
                }
            });
            // For non-virtual entries, edit passes the selected entry and its index to the
            // activity through operationType, operationIndex and clickList. Virtual entries
            // instead post message 991 to the handler given at construction.
            editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isVirtual == null) {
                        SceneDetailNewActivity activity = (SceneDetailNewActivity) context;
                        activity.operationType = "edit";
                        // currentIndex is read before it is reset below, so the activity receives
                        // the row that was open.
                        activity.operationIndex = currentIndex;
                        Map<String, Object> m = map.get(currentIndex);
                        activity.clickList(m);
                        currentIndex = -1;
                        AddSceneAboveListNewAdapter.this.notifyDataSetChanged();
                    } else {
                        handler.sendEmptyMessage(991);
                    }

                }
            });
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteItemId(index);
                }
            });
        }
        // After any row is built, the "addSceneFlag" preference under "initInfo" is set to "yes";
        // it is written only when not already "yes".
        String protectFlag = LocalInfoUtil.getValueFromSP(context, "initInfo", "addSceneFlag");
        if (!protectFlag.equals("yes")) {
            LocalInfoUtil.saveValue(context, "initInfo", "addSceneFlag", "yes");
        }
        return view;
    }

    /**
     * Setting inJustDecodeBounds makes BitmapFactory read only the image header. The call
     * therefore allocates no pixels and returns the pixel width of the type-1 scene icon.
     */
    public int getSize1() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.addscene_type1, options);
        return options.outWidth;
    }

    /**
     * Maps a type code to its icon resource. Codes 1–21 and 60–63 and 71 have icons; 61 and 62
     * share the doorbell icon. Any other code, such as 40, keeps the type-1 default.
     */
    private int getImage(int type) {
        int r = R.drawable.addscene_type1;
        switch (type) {
            case 1:
                r = R.drawable.addscene_type1;
                break;
            case 2:
                r = R.drawable.addscene_type2;
                break;
            case 3:
                r = R.drawable.addscene_type3;
                break;
            case 4:
                r = R.drawable.addscene_type4;
                break;
            case 5:
                r = R.drawable.addscene_type5;
                break;
            case 6:
                r = R.drawable.addscene_type6;
                break;
            case 7:
                r = R.drawable.addscene_type7;
                break;
            case 8:
                r = R.drawable.addscene_type8;
                break;
            case 9:
                r = R.drawable.addscene_type9;
                break;
            case 10:
                r = R.drawable.addscene_type10;
                break;
            case 11:
                r = R.drawable.addscene_type11;
                break;
            case 12:
                r = R.drawable.addscene_type12;
                break;
            case 13:
                r = R.drawable.addscene_type13;
                break;
            case 14:
                r = R.drawable.addscene_type14;
                break;
            case 15:
                r = R.drawable.addscene_mini_pro_ico;
                break;
            case 16:
                r = R.drawable.addscene_type16;
                break;
            case 17:
                r = R.drawable.addscene_type17;
                break;
            case 18:
                r = R.drawable.add_scene_fox;
                break;
            case 19:
                r = R.drawable.addscene_mul;
                break;
            case 20:
                r = R.drawable.add_scene_mic_muldevice;
                break;
            case 21:
                r = R.drawable.addscene_povos;
                break;
            case 60:
                r = R.drawable.home_klight1;
                break;
            case 61:
                r = R.drawable.add_doorbell;
                break;
            case 62:
                r = R.drawable.add_doorbell;
                break;
            case 63:
                r = R.drawable.add_kcamera;
                break;
            case 71:
                r = R.drawable.add_bottle;
                break;
            default:
                break;
        }
        return r;
    }
}
