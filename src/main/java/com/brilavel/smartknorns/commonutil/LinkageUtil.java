/*
 * Turns stored scene and linkage records into the percent- and hash-delimited command strings sent
 * to devices, and back into display text, picker dialogs and free trigger slots. Scene actions
 * flow through getActionCmd: it emits immediate commands until the first timer entry, then hands
 * each later entry to getDelayCmd, which adds a delay time and a random id; both use
 * sendRemoteControl, getSoundId and healthpotData for special device types. The instance fields
 * hour and minute are reset by getActionCmd, summed from timer entries and read by getDelayCmd for
 * the type 71 checks, so getDelayCmd depends on being called from inside getActionCmd. Linkage
 * conditions live in LinkageDetailModel slots plus a mac string that holds marker-delimited
 * segments such as :tempMAC:temp. setLinkageDetailModel writes them, getTrignum and getMac read
 * them back, getDeleteConditions turns them into unset commands, getTrigNum picks the next free
 * slot and getLinkageInfo renders a summary.
 */
package com.brilavel.smartknorns.commonutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DoorbellSoundDao;
import com.brilavel.smartknorns.database.dao.HealthpotDao;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DoorbellNodeModel;
import com.brilavel.smartknorns.database.model.DoorbellSoundModel;
import com.brilavel.smartknorns.database.model.HealthpotModel;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.database.model.RemoteControlCodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneRecordModel;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * Mixes static helpers with instance methods. getActionCmd, getDelayCmd and healthpotData share
 * the hour and minute fields, so their instance carries state between calls; getDeleteConditions
 * creates its own instance to reach getTrignum and getMac.
 */
public class LinkageUtil {
    /**
     * Returns the text before the first "°C", so "25°C" gives "25"; a string without the unit
     * comes back whole, and a null argument throws because split is called on it directly.
     */
    public static String getTempStr(String temp) {
        return temp.split("°C")[0];
    }

    /**
     * Builds a 7-character id by drawing each character from the 62-entry table of letters and
     * digits; the result is not checked for uniqueness against anything stored.
     */
    public static String getRandom() {
        String[] beforeShuffle = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        String newStr = "";
        for (int i = 0; i < 7; i++) {
            // Math.random() * 61 lies in [0, 61), and Math.round maps it to an integer from 0 to
            // 61, so every index stays inside the 62-element table.
            newStr = newStr + beforeShuffle[((int) Math.round(Math.random() * 61))];
        }
        return newStr;
    }

    /**
     * Extracts the leading field of a '#'-separated command, e.g. "L12#on#x" gives "L12";
     * setLinkageModel stores this as the linkage number.
     */
    public static String getLinkageNum(String cmd) {
        return cmd.split("#")[0];
    }

    /**
     * Shows a themed single-choice dialog for the given labels with the first item preselected.
     * Item taps go to choiceOnClickListener and the OK button goes to onClickListener, so the
     * caller must track the chosen index itself from the choice callbacks.
     */
    public static void getBuilder(Context context, String title, String[] pdata, DialogInterface.OnClickListener onClickListener, ChoiceOnClickListener choiceOnClickListener) {
        List<String> data = new ArrayList();
        // Null labels are dropped before display, so a dialog index can differ from the index in
        // pdata once a null entry has been skipped; e.g. {"a", null, "b"} shows "b" at index 1.
        for (int i = 0; i < pdata.length; i++) {
            if (pdata[i] != null) {
                data.add(pdata[i]);
            }
        }
        String[] datas = data.toArray(new String[data.size()]);

        // ContextThemeWrapper applies the NiceAlertDialog style to the dialog without changing the
        // caller's own context theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.NiceAlertDialog));
        builder.setTitle(title);
        // The 0 preselects the first row; with an empty list nothing is selected and the dialog
        // only shows its title and buttons.
        builder.setSingleChoiceItems(datas, 0, choiceOnClickListener);

        // Cancel only dismisses the dialog, so no callback tells the caller that the choice was
        // abandoned.
        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(context.getResources().getString(R.string.ok), onClickListener);
        builder.create().show();
    }


    /**
     * Same dialog as the String[] variant, but the labels are the names of the doorbell nodes;
     * null nodes are skipped, which again shifts indexes relative to the input list.
     */
    public static void getBuilder(Context context, String title, List<DoorbellNodeModel> data, DialogInterface.OnClickListener onClickListener, ChoiceOnClickListener choiceOnClickListener) {
        List<String> names = new ArrayList();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) != null) {
                // getName() is added as-is, so a node with a null name still produces a row, with
                // whatever text the dialog shows for a null item.
                names.add(data.get(i).getName());
            }
        }

        String[] datas = names.toArray(new String[names.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.NiceAlertDialog));
        builder.setTitle(title);
        builder.setSingleChoiceItems(datas, 0, choiceOnClickListener);

        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(context.getResources().getString(R.string.ok), onClickListener);
        builder.create().show();
    }


    /**
     * Variant of the String[] dialog that preselects row check instead of row 0; check refers to
     * the filtered list, after null labels have been removed.
     */
    public static void getBuilder(Context context, String title, String[] pdata, DialogInterface.OnClickListener onClickListener, ChoiceOnClickListener choiceOnClickListener, int check) {
        List<String> data = new ArrayList();
        for (int i = 0; i < pdata.length; i++) {
            if (pdata[i] != null) {
                data.add(pdata[i]);
            }
        }
        String[] datas = data.toArray(new String[data.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.NiceAlertDialog));
        builder.setTitle(title);
        // A check of -1 is the AlertDialog convention for no preselected row; the method passes
        // any value through unchanged.
        builder.setSingleChoiceItems(datas, check, choiceOnClickListener);

        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(context.getResources().getString(R.string.ok), onClickListener);
        builder.create().show();
    }

    /**
     * Overwrites five fields of the given model and returns the same instance, so callers can
     * chain it or reuse one model across several calls, as getDeleteConditions does.
     */
    public static LinkageTempModel setLinkageTemp(LinkageTempModel linkageTempModel, String trigNum, String val1, String val2, String repart, String isSet) {
        linkageTempModel.setTrignum(trigNum);
        linkageTempModel.setVal1(val1);
        linkageTempModel.setVal2(val2);
        linkageTempModel.setIsset(isSet);
        linkageTempModel.setRepart(repart);
        return linkageTempModel;
    }

    /**
     * Joins the device mac, its password and the model's trigger fields with '#' in a fixed order:
     * mac#pwd#trignum#val1#val2#repart#isset. Example: mac "M", pwd "P", trignum "0", vals "none",
     * repart "none", isset "unset" gives "M#P#0#none#none#none#unset".
     */
    public String getLinkageChange(LinkageTempModel linkageTempModel, String mac, String pwd) {
        String datas = "";
        datas = mac + "#" + pwd + "#" + linkageTempModel.getTrignum() + "#" + linkageTempModel.getVal1() + "#" + linkageTempModel.getVal2() + "#" + linkageTempModel.getRepart() + "#" + linkageTempModel.getIsset();
        return datas;
    }

    /**
     * Returns, as a string, a random integer strictly between min and max. Example: min 2000 and
     * max 2199 draw from 0..2199 until the value lies in 2001..2198.
     */
    public static String getDelayIdRandom(int min, int max) {
        int id = (int) (Math.random() * (double) (max + 1));
        // Rejection sampling: values at or outside the bounds are redrawn, so both endpoints are
        // excluded from the result.
        while (id <= min || id >= max) {
            id = (int) (Math.random() * (double) (max + 1));
        }
        return id + "";
    }

    /**
     * Builds the delayed command for entry i of the scene list, with the delay given by time in
     * seconds. It returns the command without its leading "%deviceaction%" marker, "" for timer
     * entries, or one of the sentinel strings noDevice, noAuth, shortTime, longTime or kcamera
     * that getActionCmd checks for.
     */
    private String getDelayCmd(int i, Context context, List<SceneDetailModel> sceneDetailList, FinalDb db, long time) {
        String re = "";
        SceneDetailModel sceneDeitailModel = sceneDetailList.get(i);
        int index = sceneDeitailModel.getAction();
        String sceneMac = sceneDeitailModel.getMac();
        // The password is looked up by the entry's own mac; the remote-control types further down
        // fetch a password for the remote's mac instead.
        String sceneMacPwd = DataUtil.getDevicePWD(context, sceneMac);
        int max = 0;
        int min = 0;
        // Types 65 and 406 reserve a separate id range for each action index (on/off share
        // 2000-2199, modes 2 to 5 get 2200-2399 up to 2800-2999); all other types draw from the
        // wide default range.
        if (sceneDeitailModel.getType() == 65 || sceneDeitailModel.getType() == 406) {
            if (index == 0 || index == 1) {
                max = 2199;
                min = 2000;
            } else if (index == 2) {
                max = 2399;
                min = 2200;
            } else if (index == 3) {
                max = 2599;
                min = 2400;
            } else if (index == 4) {
                max = 2799;
                min = 2600;
            } else if (index == 5) {
                max = 2999;
                min = 2800;
            } else {
                // Action values above 5 for these bulb types carry encoded attributes, and they
                // fall back to the default range 2001-9998.
                max = 9998;
                min = 2001;
            }
        } else {
            max = 9998;
            min = 2001;
        }
        // delayTime becomes "<seconds>%delay<id>". Example: time 90 with id 4321 gives
        // "90%delay4321", which the branches below wrap as "%delay90%delay4321%delay".
        String delayTime = time + "%delay" + getDelayIdRandom(min, max);

        // Timer entries produce no command of their own; getActionCmd consumes them as delay and
        // normally skips over them before calling here.
        if (sceneDeitailModel.getType() == 1) {
            return "";
        } else if (sceneDeitailModel.getType() == 2) {
            if (sceneDeitailModel.getAction() == 1) {
                re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%close%request%delay" + delayTime + "%delay";
            } else {
                re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%open%request%delay" + delayTime + "%delay";
            }
        } else if (sceneDeitailModel.getType() == 3 || sceneDeitailModel.getType() == 14 || sceneDeitailModel.getType() == 15 || sceneDeitailModel.getType() == 16 || sceneDeitailModel.getType() == 17 || sceneDeitailModel.getType() == 18 || sceneDeitailModel.getType() == 19 || sceneDeitailModel.getType() == 20 || sceneDeitailModel.getType() == 21 || sceneDeitailModel.getType() == 60 || sceneDeitailModel.getType() == 61 || sceneDeitailModel.getType() == 62 || sceneDeitailModel.getType() == 71 || sceneDeitailModel.getType() == 63 || sceneDeitailModel.getType() == 65) {
            // These device types need a registered device: a missing record returns noDevice and
            // an isAuth value of "n" returns noAuth, before any command text is built.
            DeviceModel newDeviceModel = DeviceDao.getDeviceByMac(context, sceneDeitailModel.getMac());
            if (newDeviceModel == null) {
                return "noDevice";
            } else if (newDeviceModel.getIsAuth().equals("n")) {
                return "noAuth";
            }
            // Type 16 is sent as a %uart operate command without a delay suffix; the uart
            // post-processing below adds its delay.
            if (sceneDeitailModel.getType() == 16) {
                if (sceneDeitailModel.getAction() == 1) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%operate#3034#quit#none#none%uart";
                } else {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%operate#3034#remind#none#none%uart";
                }
            } else if (sceneDeitailModel.getType() == 18) {
                if (sceneDeitailModel.getAction() == 1) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%close%foxlight%delay" + delayTime + "%delay";
                } else {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%open%foxlight%delay" + delayTime + "%delay";
                }
            } else if (sceneDeitailModel.getType() == 21) {
                if (sceneDeitailModel.getAction() == 1) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%close%humi%delay" + delayTime + "%delay";
                } else if (sceneDeitailModel.getAction() == 0) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%open%humi%delay" + delayTime + "%delay";
                }
            } else if (sceneDeitailModel.getType() == 60) {
                if (sceneDeitailModel.getAction() == 1) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%close%klight%delay" + delayTime + "%delay";
                } else if (sceneDeitailModel.getAction() == 0) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%open%klight%delay" + delayTime + "%delay";
                }
            } else if (sceneDeitailModel.getType() == 65) {
                // Actions 0 and 1 switch the bulb on and off, and 2 to 5 choose mode 1 to 4,
                // matching the id ranges chosen above.
                if (index == 0) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%open%kbulb%delay" + delayTime + "%delay";
                } else if (index == 1) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%close%kbulb%delay" + delayTime + "%delay";
                } else if (index == 2) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%set#mode#1%kbulb%delay" + delayTime + "%delay";
                } else if (index == 3) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%set#mode#2%kbulb%delay" + delayTime + "%delay";
                } else if (index == 4) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%set#mode#3%kbulb%delay" + delayTime + "%delay";
                } else if (index == 5) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%set#mode#4%kbulb%delay" + delayTime + "%delay";
                } else {
                    // The decimal digits of an action above 5 are split into the first four and
                    // the rest, e.g. action 12345678 gives "set#attr#1234#5678"; an action with
                    // fewer than four digits makes substring throw.
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%set#attr#" + (index + "").substring(0, 4) + "#" + (index + "").substring(4) + "%delay" + delayTime + "%delay";
                }
            } else if (sceneDeitailModel.getType() == 61 || sceneDeitailModel.getType() == 62) {
                // The sound id comes from the device's stored sound list, indexed by the action;
                // getSoundId explains the fallback numbering.
                String sceneMusicId = getSoundId(context, sceneDeitailModel, sceneDeitailModel.getAction());
                re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%doorbell#play#music#" + sceneMusicId + "#none%doorbell%delay" + delayTime + "%delay";
            } else if (sceneDeitailModel.getType() == 71) {
                // hour and minute are the totals that getActionCmd accumulated from earlier timer
                // entries; a zero total returns shortTime and more than 9 hours returns longTime,
                // so the caller aborts.
                if (hour == 0 && minute == 0) {
                    return "shortTime";
                }
                if (hour > 9) {
                    return "longTime";
                }
                // healthpotData receives the accumulated delay as its hour and minute bytes, and
                // the payload is framed by the fixed F1D102E0 header and the FA trailer.
                re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%F1D102E0"
                        + healthpotData(context, sceneDeitailModel, hour, minute) + "FA%trans_req";
            } else if (sceneDeitailModel.getType() == 63) {
                // Camera entries cannot be scheduled with a delay; the kcamera sentinel makes
                // getActionCmd stop and return it.
                return "kcamera";
            } else if (sceneDeitailModel.getType() == 19 || sceneDeitailModel.getType() == 20) {
                // Multi-channel relays give each channel its own id band (channel 1: 2001-2332,
                // channel 2: 2333-2665, channel 3: 2666-2998, USB ports: 3334-3665 and 3667-3998),
                // replacing the default delayTime.
                DeviceModel newBgDeviceModel = DeviceDao.getDeviceByMac(context, sceneMac);
                if (sceneDeitailModel.getAction() == 0) {
                    delayTime = time + "%delay" + getDelayIdRandom(2001, 2332);
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%open1%relay%delay" + delayTime + "%delay";
                } else if (sceneDeitailModel.getAction() == 1) {
                    delayTime = time + "%delay" + getDelayIdRandom(2001, 2332);
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%close1%relay%delay" + delayTime + "%delay";
                } else if (sceneDeitailModel.getAction() == 2) {
                    delayTime = time + "%delay" + getDelayIdRandom(2333, 2665);
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%open2%relay%delay" + delayTime + "%delay";
                } else if (sceneDeitailModel.getAction() == 3) {
                    delayTime = time + "%delay" + getDelayIdRandom(2333, 2665);
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%close2%relay%delay" + delayTime + "%delay";
                } else if (sceneDeitailModel.getAction() == 4) {
                    delayTime = time + "%delay" + getDelayIdRandom(2666, 2998);
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%open3%relay%delay" + delayTime + "%delay";
                } else if (sceneDeitailModel.getAction() == 5) {
                    delayTime = time + "%delay" + getDelayIdRandom(2666, 2998);
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%close3%relay%delay" + delayTime + "%delay";
                } else if (sceneDeitailModel.getAction() == 6) {
                    // For devices whose version is 7, actions 6 and 7 address the first USB port;
                    // other versions treat them as relay channel 4 and keep the default delayTime
                    // drawn above.
                    if (newBgDeviceModel.getVersion() == 7) {
                        delayTime = time + "%delay" + getDelayIdRandom(3334, 3665);
                        re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%open1%usb%delay" + delayTime + "%delay";
                    } else {
                        re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%open4%relay%delay" + delayTime + "%delay";
                    }
                } else if (sceneDeitailModel.getAction() == 7) {
                    if (newBgDeviceModel.getVersion() == 7) {
                        delayTime = time + "%delay" + getDelayIdRandom(3334, 3665);
                        re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%close1%usb%delay" + delayTime + "%delay";
                    } else {
                        re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%close4%relay%delay" + delayTime + "%delay";
                    }
                } else if (sceneDeitailModel.getAction() == 8) {
                    delayTime = time + "%delay" + getDelayIdRandom(3667, 3998);
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%open2%usb%delay" + delayTime + "%delay";
                } else if (sceneDeitailModel.getAction() == 9) {
                    delayTime = time + "%delay" + getDelayIdRandom(3667, 3998);
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%close2%usb%delay" + delayTime + "%delay";
                }
            } else {
                // Remaining types in this group (3, 14, 15, 17): action 0 or 1 switches the relay,
                // 2 or 3 switches the light, and other actions add nothing.
                if (sceneDeitailModel.getAction() == 1) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%close%relay%delay" + delayTime + "%delay";
                } else if (sceneDeitailModel.getAction() == 2) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%open%light%delay" + delayTime + "%delay";
                } else if (sceneDeitailModel.getAction() == 3) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%close%light%delay" + delayTime + "%delay";
                } else if (sceneDeitailModel.getAction() == 0) {
                    re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%open%relay%delay" + delayTime + "%delay";
                }
            }
        } else if (sceneDeitailModel.getType() == 406) {
            // Type 406 skips the device and authorisation lookup but otherwise builds the same
            // kbulb commands as type 65.
            if (index == 0) {
                re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%open%kbulb%delay" + delayTime + "%delay";
            } else if (index == 1) {
                re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%close%kbulb%delay" + delayTime + "%delay";
            } else if (index == 2) {
                re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%set#mode#1%kbulb%delay" + delayTime + "%delay";
            } else if (index == 3) {
                re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%set#mode#2%kbulb%delay" + delayTime + "%delay";
            } else if (index == 4) {
                re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%set#mode#3%kbulb%delay" + delayTime + "%delay";
            } else if (index == 5) {
                re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%set#mode#4%kbulb%delay" + delayTime + "%delay";
            } else {
                re += "%deviceaction%" + sceneMac + "%" + sceneMacPwd + "%set#attr#" + (index + "").substring(0, 4) + "#" + (index + "").substring(4) + "%delay" + delayTime + "%delay";
            }
        }


        // Type 6 sends a stored infrared group through the remote's own device: the mac and
        // password are the remote's, and the brand and brand type form the code reference.
        if (sceneDeitailModel.getType() == 6) {
            RemoteControlModel remoteControlModel = db.findById(sceneDeitailModel.getControlId(), RemoteControlModel.class);
            re += "%deviceaction%" + remoteControlModel.getMac() + "%" + DataUtil.getDevicePWD(context, remoteControlModel.getMac()) + "%operate#3031#emityun#" +
                    remoteControlModel.getBrand() + "&" + remoteControlModel.getBrandType() + "#" + sceneDeitailModel.getGroupString() + "%uart";
        }
        // These remote-control types delegate to sendRemoteControl, which may return several
        // commands or "", leaving a bare "%deviceaction%" marker in the latter case.
        if (sceneDeitailModel.getType() == 4 || sceneDeitailModel.getType() == 10 || sceneDeitailModel.getType() == 11 || sceneDeitailModel.getType() == 5 || sceneDeitailModel.getType() == 7 || sceneDeitailModel.getType() == 8 || sceneDeitailModel.getType() == 9 || sceneDeitailModel.getType() == 12 || sceneDeitailModel.getType() == 13) {
            String deviceaction = sendRemoteControl(context, sceneDeitailModel.getControlId(), sceneDeitailModel.getRecordIdx(), db);
            re += "%deviceaction%" + deviceaction;
        }
        // Commands ending in %uart are split apart so that each one can get its own delay suffix;
        // the split also removes the %uart markers themselves.
        String[] singleCmd = re.split("%uart");
        // Only uart-style results are rebuilt; other results already carry their delay and pass
        // through unchanged.
        if (re.contains("uart")) {
            re = "";
            for (int g = 0; g < singleCmd.length; g++) {
                // Restores the bulb id range for each piece, although for uart types min and max
                // still hold the default range from the first block.
                if (sceneDeitailModel.getType() == 65 || sceneDeitailModel.getType() == 406) {
                    if (index == 0 || index == 1) {
                        max = 2199;
                        min = 2000;
                    } else if (index == 2) {
                        max = 2399;
                        min = 2200;
                    } else if (index == 3) {
                        max = 2599;
                        min = 2400;
                    } else if (index == 4) {
                        max = 2799;
                        min = 2600;
                    } else if (index == 5) {
                        max = 2999;
                        min = 2800;
                    }
                }
                String actionLastRandomId = "" + getDelayIdRandom(min, max);
                // Piece g is scheduled g seconds after time, so consecutive uart commands do not
                // share a delay. Example: time 30 gives pieces delayed 30, 31, 32.
                String actionRandom = "%delay" + (Integer.parseInt("" + time) + g) + "%delay" + actionLastRandomId;
                // Infrared emit commands get an extra "#none" field before the %operate marker,
                // which the other uart commands do not receive.
                if (singleCmd[g].contains("emityun")) {
                    singleCmd[g] = singleCmd[g] + "#none";
                    re += singleCmd[g] + "%operate" + actionRandom + "%delay";
                } else {
                    re += singleCmd[g] + "%operate" + actionRandom + "%delay";
                }
            }

        }
        // Removes the leading "%deviceaction%" (14 characters); getActionCmd adds its own marker
        // in front of the returned text.
        re = re.substring(14);
        return re;
    }

    /**
     * Running totals of timer hours and minutes for the current getActionCmd call; getDelayCmd
     * reads them for type 71. They are instance state, so separate calls on one instance must not
     * overlap.
     */
    private int hour = 0;
    private int minute = 0;

    /**
     * Translates an ordered scene entry list into one command string. Entries before the first
     * timer produce immediate commands; a timer entry adds to the running delay and turns every
     * later entry into a delayed command through getDelayCmd. Returns "none" when nothing was
     * produced, or a sentinel string when a device check fails.
     */
    public String getActionCmd(Context context, List<SceneDetailModel> sceneDetailList, FinalDb db) {
        //%deviceaction%mac%pwd%action%delay***%delay
        String command = "";
        String sceneMac = "";
        long delayTime = 0;
        // Set to 1 at the first timer entry and never cleared, so every later entry goes through
        // the delayed branch.
        int timerFlag = 0;
        // Reset here so that totals from a previous call on the same instance do not leak into
        // this one.
        hour = 0;
        minute = 0;
        for (int i = 0; i < sceneDetailList.size(); i++) {
            SceneDetailModel sceneDeitailModel = sceneDetailList.get(i);
            sceneMac = sceneDeitailModel.getMac();
            String pwd = DataUtil.getDevicePWD(context, sceneMac);
            int action = sceneDeitailModel.getAction();
            // Timer entries always fall through to the else branch; other entries take this branch
            // only before any timer has been seen.
            if (sceneDeitailModel.getType() != 1 && timerFlag == 0) {
                if (sceneDeitailModel.getType() == 2) {
                    String actionStr;
                    if (sceneDeitailModel.getAction() == 1) {
                        actionStr = "close";
                    } else {
                        actionStr = "open";
                    }
                    // The immediate format is "%deviceaction%<mac>%<pwd>%<action>%<channel>", with
                    // no delay fields.
                    command += "%deviceaction%" + sceneMac + "%" + pwd + "%" + actionStr + "%request";
                } else if (sceneDeitailModel.getType() == 3 || sceneDeitailModel.getType() == 14 || sceneDeitailModel.getType() == 15 || sceneDeitailModel.getType() == 16 || sceneDeitailModel.getType() == 17 || sceneDeitailModel.getType() == 18 || sceneDeitailModel.getType() == 19 || sceneDeitailModel.getType() == 20 || sceneDeitailModel.getType() == 21 || sceneDeitailModel.getType() == 60 || sceneDeitailModel.getType() == 61 || sceneDeitailModel.getType() == 62 || sceneDeitailModel.getType() == 71 || sceneDeitailModel.getType() == 63 || sceneDeitailModel.getType() == 65) {
                    // Same registration and authorisation gate as in getDelayCmd: an unknown
                    // device returns noDevice and an isAuth of "n" returns noAuth, discarding any
                    // commands already built.
                    DeviceModel newDeviceModel = DeviceDao.getDeviceByMac(context, sceneDeitailModel.getMac());
                    if (newDeviceModel == null) {
                        return "noDevice";
                    } else if (newDeviceModel.getIsAuth().equals("n")) {
                        return "noAuth";
                    }
                    if (sceneDeitailModel.getType() == 16) {
                        if (sceneDeitailModel.getAction() == 1) {
                            // The immediate type 16 commands use a different argument layout from
                            // the delayed ones, which end in "#none#none".
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%operate#3034#quit%uart";
                        } else {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%operate#3034#remind#60#%uart";
                        }
                    } else if (sceneDeitailModel.getType() == 18) {
                        // Immediate type 18 commands go over the usb channel as operate#3039,
                        // unlike the foxlight form used for delayed ones.
                        if (sceneDeitailModel.getAction() == 1) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%operate#3039#close%usb";
                        } else {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%operate#3039#open%usb";
                        }
                    } else if (sceneDeitailModel.getType() == 21) {
                        if (sceneDeitailModel.getAction() == 1) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%close%humi";
                        } else if (sceneDeitailModel.getAction() == 0) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%open%humi";
                        }
                    } else if (sceneDeitailModel.getType() == 60) {
                        if (sceneDeitailModel.getAction() == 1) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%close%klight";
                        } else if (sceneDeitailModel.getAction() == 0) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%open%klight";
                        }
                    } else if (sceneDeitailModel.getType() == 65) {
                        if (action == 0) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%open%kbulb";
                        } else if (action == 1) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%close%kbulb";
                        } else if (action == 2) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%set#mode#1%kbulb";
                        } else if (action == 3) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%set#mode#2%kbulb";
                        } else if (action == 4) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%set#mode#3%kbulb";
                        } else if (action == 5) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%set#mode#4%kbulb";
                        } else {
                            // Same digit split as in getDelayCmd: action 12345678 gives
                            // "set#attr#1234#5678", here followed by the %kbulb channel.
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%set#attr#" + (action + "").substring(0, 4) + "#" + (action + "").substring(4) + "%kbulb";
                        }
                    } else if (sceneDeitailModel.getType() == 63) {
                        // The camera receives its action number directly as the command word.
                        command += "%deviceaction%" + sceneMac + "%" + pwd + "%" + sceneDeitailModel.getAction() + "%camera";
                    } else if (sceneDeitailModel.getType() == 61 || sceneDeitailModel.getType() == 62) {
                        String sceneMusicId = getSoundId(context, sceneDeitailModel, sceneDeitailModel.getAction());
                        command += "%deviceaction%" + sceneMac + "%" + pwd + "%play#music#" + sceneMusicId + "%doorbell";
                    } else if (sceneDeitailModel.getType() == 71) {
                        // Passing 0 and 0 makes healthpotData set its immediate flag bit to 1.
                        String chage = healthpotData(context, sceneDeitailModel, 0, 0);
                        command += "%deviceaction%" + sceneMac + "%" + pwd + "%F1D102E0" + chage + "FA%trans_req";
                    } else if (sceneDeitailModel.getType() == 19 || sceneDeitailModel.getType() == 20) {
                        // Same channel mapping as the delayed relay branch but without id bands; a
                        // missing device record makes getVersion throw for actions 6 and 7.
                        DeviceModel newDeviceModel2 = DeviceDao.getDeviceByMac(context, sceneMac);
                        if (sceneDeitailModel.getAction() == 0) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%open1%relay";
                        } else if (sceneDeitailModel.getAction() == 1) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%close1%relay";
                        } else if (sceneDeitailModel.getAction() == 2) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%open2%relay";
                        } else if (sceneDeitailModel.getAction() == 3) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%close2%relay";
                        } else if (sceneDeitailModel.getAction() == 4) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%open3%relay";
                        } else if (sceneDeitailModel.getAction() == 5) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%close3%relay";
                        } else if (sceneDeitailModel.getAction() == 6) {
                            if (newDeviceModel2.getVersion() == 7) {
                                command += "%deviceaction%" + sceneMac + "%" + pwd + "%open1%usb";
                            } else {
                                command += "%deviceaction%" + sceneMac + "%" + pwd + "%open4%relay";
                            }
                        } else if (sceneDeitailModel.getAction() == 7) {
                            if (newDeviceModel2.getVersion() == 7) {
                                command += "%deviceaction%" + sceneMac + "%" + pwd + "%close1%usb";
                            } else {
                                command += "%deviceaction%" + sceneMac + "%" + pwd + "%close4%relay";
                            }
                        } else if (sceneDeitailModel.getAction() == 8) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%open2%usb";
                        } else if (sceneDeitailModel.getAction() == 9) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%close2%usb";
                        }
                    } else {
                        if (sceneDeitailModel.getAction() == 1) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%close%relay";
                        } else if (sceneDeitailModel.getAction() == 2) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%open%light";
                        } else if (sceneDeitailModel.getAction() == 3) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%close%light";
                        } else if (sceneDeitailModel.getAction() == 0) {
                            command += "%deviceaction%" + sceneMac + "%" + pwd + "%open%relay";
                        }
                    }
                } else if (sceneDeitailModel.getType() == 406) {
                    if (action == 0) {
                        command += "%deviceaction%" + sceneMac + "%" + pwd + "%open%kbulb";
                    } else if (action == 1) {
                        command += "%deviceaction%" + sceneMac + "%" + pwd + "%close%kbulb";
                    } else if (action == 2) {
                        command += "%deviceaction%" + sceneMac + "%" + pwd + "%set#mode#1%kbulb";
                    } else if (action == 3) {
                        command += "%deviceaction%" + sceneMac + "%" + pwd + "%set#mode#2%kbulb";
                    } else if (action == 4) {
                        command += "%deviceaction%" + sceneMac + "%" + pwd + "%set#mode#3%kbulb";
                    } else if (action == 5) {
                        command += "%deviceaction%" + sceneMac + "%" + pwd + "%set#mode#4%kbulb";
                    } else {
                        command += "%deviceaction%" + sceneMac + "%" + pwd + "%set#attr#" + (action + "").substring(0, 4) + "#" + (action + "").substring(4) + "%kbulb";
                    }
                }
                // Sits outside the type groups, so it runs for type 6 entries regardless of the
                // branches above.
                if (sceneDeitailModel.getType() == 6) {
                    RemoteControlModel remoteControlModel = db.findById(sceneDeitailModel.getControlId(), RemoteControlModel.class);
                    command += "%deviceaction%" + remoteControlModel.getMac() + "%" + DataUtil.getDevicePWD(context, remoteControlModel.getMac()) + "%operate#3031#emityun#" +
                            remoteControlModel.getBrand() + "&" + remoteControlModel.getBrandType() + "#" + sceneDeitailModel.getGroupString() + "%uart";
                }
                // The remote-control helper strips its own first marker, so prefixing one here
                // restores the uniform "%deviceaction%" separator.
                if (sceneDeitailModel.getType() == 4 || sceneDeitailModel.getType() == 10 || sceneDeitailModel.getType() == 11 || sceneDeitailModel.getType() == 5 || sceneDeitailModel.getType() == 7 || sceneDeitailModel.getType() == 8 || sceneDeitailModel.getType() == 9 || sceneDeitailModel.getType() == 12 || sceneDeitailModel.getType() == 13) {
                    String getCmd = sendRemoteControl(context, sceneDeitailModel.getControlId(), sceneDeitailModel.getRecordIdx(), db);
                    command += "%deviceaction%" + getCmd;
                }
            } else {
                // The timer entry itself adds no command; its duration in seconds is added to
                // delayTime, so later entries are offset by the sum of all timers seen so far.
                if (sceneDeitailModel.getType() == 1) {
                    delayTime = delayTime + getTime(sceneDeitailModel.getHour(), sceneDeitailModel.getMinute(), sceneDeitailModel.getSecond());
                    // These totals feed the type 71 checks in getDelayCmd. Example: timers of
                    // 1h20m and 0h50m give hour 1 and minute 70, since minutes are not carried
                    // into hours.
                    hour = hour + sceneDeitailModel.getHour();
                    minute = minute + sceneDeitailModel.getMinute();
                    timerFlag = 1;
                    // The timer entry consumes the next entry as its action, unless that entry is
                    // another timer. If the timer is the last entry, the loop ends.
                    i++;
                    // A timer as the last entry has nothing to delay, so the loop ends without
                    // adding anything.
                    if (i >= sceneDetailList.size()) {
                        break;
                    }
                    // A timer directly followed by another timer steps back one place; the loop's
                    // own increment then lands on the second timer, which adds its duration before
                    // any action is built.
                    if (sceneDetailList.get(i).getType() == 1) {
                        i--;
                        continue;
                    }
                    // The entry after the timer is built with the updated total delay and is
                    // skipped by the next loop increment.
                    command += "%deviceaction%" + getDelayCmd(i, context, sceneDetailList, db, delayTime);
                } else {
                    // Entries after the first timer that do not follow a timer directly share the
                    // current total delay.
                    command += "%deviceaction%" + getDelayCmd(i, context, sceneDetailList, db, delayTime);
                }
                // The entry is built again to test for a sentinel; when one matches, the method
                // returns it and discards everything gathered so far.
                if ("noAuth".equals(getDelayCmd(i, context, sceneDetailList, db, delayTime))) {
                    return "noAuth";
                }
                if ("noDevice".equals(getDelayCmd(i, context, sceneDetailList, db, delayTime))) {
                    return "noDevice";
                }
                if ("shortTime".equals(getDelayCmd(i, context, sceneDetailList, db, delayTime))) {
                    return "shortTime";
                }
                if ("longTime".equals(getDelayCmd(i, context, sceneDetailList, db, delayTime))) {
                    return "longTime";
                }
                if ("kcamera".equals(getDelayCmd(i, context, sceneDetailList, db, delayTime))) {
                    return "kcamera";
                }
            }
        }
        // Strips the first "%deviceaction%" separator; when nothing was collected the string is
        // shorter than 14 characters and becomes "".
        command = command.length() >= 14 ? command.substring(14) : "";
        // "none" marks a scene that produced no device command.
        if (command == null || "".equals(command)) {
            command = "none";
        }
        // Entries that produced empty text leave consecutive markers such as
        // "%deviceaction%%deviceaction%", so repeated leading markers are stripped until real
        // command text starts.
        while (true) {
            if (command.startsWith("%deviceaction%")) {
                command = command.substring(14);
            } else {
                break;
            }
        }
        return command;
    }

    /**
     * Builds infrared send commands for the buttons recorded in a scene entry. Returns "" when the
     * remote or its device is unknown or no command could be built; otherwise the commands are
     * joined with the first "%deviceaction%" removed.
     */
    private String sendRemoteControl(Context context, int controlId, String recodeIdx, FinalDb db) {
        RemoteControlModel remoteControlModel = db.findById(controlId, RemoteControlModel.class);
        if (remoteControlModel == null) {
            return "";
        }
        DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, remoteControlModel.getMac());
        if (deviceModel == null) {
            return "";
        }
        // recodeIdx is a comma-separated list of SceneRecordModel ids, e.g. "3,7,"; empty pieces
        // are skipped, and a non-numeric piece makes parseInt throw.
        String[] strs = recodeIdx.split(",");
        String backStr = "";
        for (int i = 0; i < strs.length; i++) {
            String strr = strs[i];
            if (strr.equals("")) {
                continue;
            }
            int s = Integer.parseInt(strr);
            SceneRecordModel sceneRecordModel = db.findById(s, SceneRecordModel.class);
            // Records named "begin" and "end" are skipped as buttons, and a missing record throws
            // here.
            if (sceneRecordModel.getButtonName().equals("begin") || sceneRecordModel.getButtonName().equals("end")) {
                continue;
            }
            // Types 7, 8 and 10 send a named code built from the button's English name instead of
            // a stored code; types 8 and 10 add a second command with another prefix for the same
            // button.
            if (remoteControlModel.getType() == 7 || remoteControlModel.getType() == 8 || remoteControlModel.getType() == 10) {
                backStr += "%deviceaction%" + remoteControlModel.getMac() + "%" + DataUtil.getDevicePWD(context, remoteControlModel.getMac()) + "%operate#3031#emityun#xiaomi_tv_" + sceneRecordModel.getButtonEname() + "%uart";
                if (remoteControlModel.getType() == 8) {
                    backStr += "%deviceaction%" + remoteControlModel.getMac() + "%" + DataUtil.getDevicePWD(context, remoteControlModel.getMac()) + "%operate#3031#emityun#apple_tv_" + sceneRecordModel.getButtonEname() + "%uart";
                } else if (remoteControlModel.getType() == 10) {
                    backStr += "%deviceaction%" + remoteControlModel.getMac() + "%" + DataUtil.getDevicePWD(context, remoteControlModel.getMac()) + "%operate#3031#emityun#gehua_tv_" + sceneRecordModel.getButtonEname() + "%uart";
                }
            } else {
                // Other remotes look up the learned code by remote id and button id.
                int buttonId = sceneRecordModel.getButtonId();
                List<RemoteControlCodeModel> remoteControlCodeModels = db.findAllByWhere(RemoteControlCodeModel.class, "remoteControlId=" + controlId + " and buttonId=" + buttonId);
                // When there is no match by id, or the recorded button id is 0, the lookup is
                // repeated by button name.
                if (remoteControlCodeModels == null || remoteControlCodeModels.size() == 0 || sceneRecordModel.getButtonId() == 0) {
                    String byttonName = sceneRecordModel.getButtonName();
                    // escape quotes so the name cannot break out of the SQL literal
                    remoteControlCodeModels = db.findAllByWhere(RemoteControlCodeModel.class, "remoteControlId=" + controlId + " and buttonName='" + byttonName.replace("'", "''") + "'");
                }
                // Buttons with no stored code are skipped silently, so a scene can end up with
                // fewer commands than recorded buttons.
                if (remoteControlCodeModels == null || remoteControlCodeModels.size() == 0) {
                    continue;
                }
                // Only the first matching code is used when several rows match.
                RemoteControlCodeModel remoteControlCodeModel = remoteControlCodeModels.get(0);
                // The remote's port number becomes the operate code, e.g. port 3031 with dname
                // "tv" and code 5 gives "%operate#3031#emit#tv#5%uart".
                int port = remoteControlModel.getPort();
                backStr += "%deviceaction%" + remoteControlModel.getMac() + "%" + DataUtil.getDevicePWD(context, remoteControlModel.getMac()) + "%operate#" + port + "#emit#" +
                        remoteControlModel.getDname() + "#" + remoteControlCodeModel.getCodeNo() + "%uart";

            }
        }
        // Removes the leading 14-character marker so that callers can prepend their own.
        if (backStr != null && !"".equals(backStr)) {
            return backStr.substring(14);
        }
        return "";
    }

    /**
     * Maps a scene action index to a doorbell sound id. Returns "1" when the entry or its mac is
     * missing.
     */
    private String getSoundId(Context context, SceneDetailModel sceneDeitailModel, int action) {
        if (sceneDeitailModel == null || sceneDeitailModel.getMac() == null) {
            return "1";
        }
        List<DoorbellSoundModel> soundList = DoorbellSoundDao.findDoorbellSoundByMac(context, sceneDeitailModel.getMac());
        if (soundList != null) {
            int size = soundList.size();
            // Indexes inside the stored list return that sound's id. Beyond the list, numbering
            // restarts at 1: with 3 stored sounds, action 3 gives "1" and action 4 gives "2".
            if (size > action) {
                return soundList.get(action).getId();
            } else {
                return "" + (action - size + 1);
            }
        } else {
            // Without a list the action is used as a 0-based index, so action 0 gives "1".
            return "" + (action + 1);
        }
    }


    /**
     * Collects the trigger number of every filled slot in a detail model as a comma-separated
     * list, in the fixed order used below. Example: temp1 and timer1 set gives "0,14". Slots
     * holding null, "" or "null" count as empty.
     */
    public String getTrignum(LinkageDetailModel detailModel) {
        String trignums = "";
        trignums += isNull(detailModel.getTemp1()) ? "" : ",0";
        trignums += isNull(detailModel.getTemp2()) ? "" : ",1";
        trignums += isNull(detailModel.getTemp3()) ? "" : ",2";
        trignums += isNull(detailModel.getTemp4()) ? "" : ",3";
        trignums += isNull(detailModel.getLum1()) ? "" : ",4";
        trignums += isNull(detailModel.getLum2()) ? "" : ",5";
        trignums += isNull(detailModel.getLum3()) ? "" : ",6";
        trignums += isNull(detailModel.getHum1()) ? "" : ",7";
        trignums += isNull(detailModel.getHum2()) ? "" : ",8";
        trignums += isNull(detailModel.getBody1()) ? "" : ",9";
        trignums += isNull(detailModel.getBody2()) ? "" : ",10";
        trignums += isNull(detailModel.getBody3()) ? "" : ",11";
        trignums += isNull(detailModel.getTimer1()) ? "" : ",14";
        trignums += isNull(detailModel.getTimer2()) ? "" : ",15";
        trignums += isNull(detailModel.getTimer4()) ? "" : ",19";
        trignums += isNull(detailModel.getTimer5()) ? "" : ",20";
        trignums += isNull(detailModel.getTimer6()) ? "" : ",16";
        trignums += isNull(detailModel.getTimer7()) ? "" : ",17";
        trignums += isNull(detailModel.getMagnetometer1()) ? "" : ",24";
        trignums += isNull(detailModel.getMagnetometer2()) ? "" : ",26";
        trignums += isNull(detailModel.getMagnetometer3()) ? "" : ",28";
        trignums += isNull(detailModel.getMagnetometer4()) ? "" : ",30";
        trignums += isNull(detailModel.getMagnetometer5()) ? "" : ",32";
        trignums += isNull(detailModel.getMagnetometer6()) ? "" : ",25";
        trignums += isNull(detailModel.getMagnetometer7()) ? "" : ",27";
        trignums += isNull(detailModel.getMagnetometer8()) ? "" : ",29";
        trignums += isNull(detailModel.getMagnetometer9()) ? "" : ",31";
        trignums += isNull(detailModel.getMagnetometer10()) ? "" : ",33";
        trignums += isNull(detailModel.getDoorBell1()) ? "" : ",34";
        trignums += isNull(detailModel.getDoorBell2()) ? "" : ",35";
        trignums += isNull(detailModel.getDoorBell3()) ? "" : ",36";
        trignums += isNull(detailModel.getDeviceState1()) ? "" : ",37";
        trignums += isNull(detailModel.getDeviceState2()) ? "" : ",38";
        // Kit, PLC, gas and other triggers keep their number in the trigNum field, which is
        // appended last.
        trignums += isNull(detailModel.getTrigNum()) ? "" : "," + detailModel.getTrigNum();
        // Drops the leading comma. A model with no filled slot returns ",", which split(",") turns
        // into an empty array, so getDeleteConditions emits nothing for it.
        if (trignums != null && !trignums.equals("")) {
            trignums = trignums.substring(1);
        } else {
            trignums = ",";
        }
        return trignums;
    }

    /**
     * Returns true when the model is null or none of its has-flags is set; a flag counts as set
     * when it is neither null nor "". Any set flag returns false at once.
     */
    public static boolean isNullLinkageInfo(LinkageModel linkageModel) {
        if (linkageModel == null) {
            return true;
        }
        // The empty then-branch falls through to the next flag, and only the else branch returns.
        if (linkageModel.getHasBody() == null || "".equals(linkageModel.getHasBody())) {
        } else {
            return false;
        }
        if (linkageModel.getHasHum() == null || "".equals(linkageModel.getHasHum())) {
        } else {
            return false;
        }
        if (linkageModel.getHasLum() == null || "".equals(linkageModel.getHasLum())) {
        } else {
            return false;
        }
        if (linkageModel.getHasTemp() == null || "".equals(linkageModel.getHasTemp())) {
        } else {
            return false;
        }
        if (linkageModel.getHasTimer() == null || "".equals(linkageModel.getHasTimer())) {
        } else {
            return false;
        }
        if (linkageModel.getHasDoorbell() == null || "".equals(linkageModel.getHasDoorbell())) {
        } else {
            return false;
        }
        if (linkageModel.getHasMagnetometer() == null || "".equals(linkageModel.getHasMagnetometer())) {
        } else {
            return false;
        }
        if (linkageModel.getHasDeviceState() == null || "".equals(linkageModel.getHasDeviceState())) {
        } else {
            return false;
        }
        if (linkageModel.getHasDoorbell() == null || "".equals(linkageModel.getIsDo())) {
        } else {
            return false;
        }
        if (linkageModel.getHasPlc() == null || "".equals(linkageModel.getHasPlc())) {
        } else {
            return false;
        }
        if (linkageModel.getHasDoorbellNode() == null || "".equals(linkageModel.getHasDoorbellNode())) {
        } else {
            return false;
        }
        if (linkageModel.getHasGas() == null || "".equals(linkageModel.getHasGas())) {
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reads the device mac for the first condition group that has a filled slot. The mac field
     * holds marker-wrapped segments, and the group's marker selects which segment is returned; the
     * checks below run in fixed order and the first match wins.
     */
    public String getMac(LinkageDetailModel linkageDetailModel) {
        if (isNull(linkageDetailModel.getTemp1()) && isNull(linkageDetailModel.getTemp2()) && isNull(linkageDetailModel.getTemp3()) && isNull(linkageDetailModel.getTemp4())) {
        } else {
            // split(":temp")[1] is the text between the first and second marker. Example:
            // "x:tempAABB:temp" gives "AABB". A filled temp slot without the marker throws
            // ArrayIndexOutOfBoundsException.
            return linkageDetailModel.getMac().split(":temp")[1].split(":temp")[0];
        }

        if (isNull(linkageDetailModel.getBody1()) && isNull(linkageDetailModel.getBody2()) && isNull(linkageDetailModel.getBody3())) {
        } else {
            return linkageDetailModel.getMac().split(":body")[1].split(":body")[0];
        }
        if (isNull(linkageDetailModel.getHum1()) && isNull(linkageDetailModel.getHum2())) {
        } else {
            return linkageDetailModel.getMac().split(":hum")[1].split(":hum")[0];
        }
        if (isNull(linkageDetailModel.getLum1()) && isNull(linkageDetailModel.getLum2()) && isNull(linkageDetailModel.getLum3())) {
        } else {
            return linkageDetailModel.getMac().split(":lum")[1].split(":lum")[0];
        }
        if (isNull(linkageDetailModel.getTimer1())
                && isNull(linkageDetailModel.getTimer2())
                && isNull(linkageDetailModel.getTimer4())
                && isNull(linkageDetailModel.getTimer5())
                && isNull(linkageDetailModel.getTimer6())
                && isNull(linkageDetailModel.getTimer7())) {
        } else {
            return linkageDetailModel.getMac().split(":timer")[1].split(":timer")[0];
        }
        if (isNull(linkageDetailModel.getMagnetometer1())
                && isNull(linkageDetailModel.getMagnetometer2())
                && isNull(linkageDetailModel.getMagnetometer3())
                && isNull(linkageDetailModel.getMagnetometer4())
                && isNull(linkageDetailModel.getMagnetometer5())
                && isNull(linkageDetailModel.getMagnetometer6())
                && isNull(linkageDetailModel.getMagnetometer7())
                && isNull(linkageDetailModel.getMagnetometer8())
                && isNull(linkageDetailModel.getMagnetometer9())
                && isNull(linkageDetailModel.getMagnetometer10())) {
        } else {
            return linkageDetailModel.getMac().split(":mc")[1].split(":mc")[0];
        }
        if (isNull(linkageDetailModel.getDeviceState1()) && isNull(linkageDetailModel.getDeviceState2())) {
        } else {
            return linkageDetailModel.getMac().split(":deviceState")[1].split(":deviceState")[0];
        }
        if (isNull(linkageDetailModel.getDoorBell1()) && isNull(linkageDetailModel.getDoorBell2()) && isNull(linkageDetailModel.getDoorBell3())) {
        } else {
            return linkageDetailModel.getMac().split(":rf")[1].split(":rf")[0];
        }
        // The gas trigger has no slot of its own and is recognised only by trigNum "21".
        if ("21".equals(linkageDetailModel.getTrigNum())) {
            return linkageDetailModel.getMac().split(":gas")[1].split(":gas")[0];
        }
        String mac = "";
        if (isNull(linkageDetailModel.getTrigNum())) {
        } else {
            String trignum = linkageDetailModel.getTrigNum();
            // Triggers stored in trigNum are matched against the LinkAgeTrigNumUtil tables to
            // choose the marker; an unmatched trigNum leaves mac as "".
            if (isPlcTrigNum(trignum)) {
                mac = linkageDetailModel.getMac().split(":plc")[1].split(":plc")[0];
            } else if (isKitTempTrigNum(trignum)) {
                mac = linkageDetailModel.getMac().split(":temp")[1].split(":temp")[0];
            } else if (isKitBodyTrigNum(trignum)) {
                mac = linkageDetailModel.getMac().split(":body")[1].split(":body")[0];
            } else if (isKitMCTrigNum(trignum)) {
                mac = linkageDetailModel.getMac().split(":mc")[1].split(":mc")[0];
            } else if (isKitHumTrigNum(trignum)) {
                mac = linkageDetailModel.getMac().split(":hum")[1].split(":hum")[0];
            } else if (isPCDeviceTrigNum(trignum)) {
                mac = linkageDetailModel.getMac().split(":deviceState")[1].split(":deviceState")[0];
            } else if (isDoorbellNodeTrigNum(trignum)) {
                // Stored strings may use ":doorBell"; normalising it to ":doorbell" lets a single
                // marker split both spellings.
                String macTemp = linkageDetailModel.getMac();
                if (macTemp.contains(":doorBell")) {
                    macTemp = macTemp.replaceAll(":doorBell", ":doorbell");
                }
                mac = macTemp.split(":doorbell")[1].split(":doorbell")[0];
            } else if (isDoorLockDSMTrigNum(trignum)) {
                mac = linkageDetailModel.getMac().split(":kkSmartLock")[1].split(":kkSmartLock")[0];
            }
        }
        return mac;
    }

    /**
     * True when trigNum appears in either PLC table. trigNum must be non-null, since equals is
     * called on it.
     */
    public static boolean isPlcTrigNum(String trigNum) {
        for (int i = 0; i < LinkAgeTrigNumUtil.PLC_UP_TRIGNUM.length; i++) {
            if (trigNum.equals(LinkAgeTrigNumUtil.PLC_UP_TRIGNUM[i])) {
                return true;
            }
        }
        for (int i = 0; i < LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM.length; i++) {
            if (trigNum.equals(LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when trigNum appears in the kit open or kit close tables.
     */
    public static boolean isKitMCTrigNum(String trigNum) {
        for (int i = 0; i < LinkAgeTrigNumUtil.KIT_MC_OPEN.length; i++) {
            if (trigNum.equals(LinkAgeTrigNumUtil.KIT_MC_OPEN[i])) {
                return true;
            }
        }
        for (int i = 0; i < LinkAgeTrigNumUtil.KIT_MC_CLOSE.length; i++) {
            if (trigNum.equals(LinkAgeTrigNumUtil.KIT_MC_CLOSE[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when trigNum is in KIT_TEMP; setLinkageModel and getMac use this to treat such numbers
     * as temperature triggers.
     */
    public static boolean isKitTempTrigNum(String trigNum) {
        for (int i = 0; i < LinkAgeTrigNumUtil.KIT_TEMP.length; i++) {
            if (trigNum.equals(LinkAgeTrigNumUtil.KIT_TEMP[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when trigNum is in KIT_HUM.
     */
    public static boolean isKitHumTrigNum(String trigNum) {
        for (int i = 0; i < LinkAgeTrigNumUtil.KIT_HUM.length; i++) {
            if (trigNum.equals(LinkAgeTrigNumUtil.KIT_HUM[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when trigNum is in PC_DEVICE_TRIGNUM; these triggers are filed under device state.
     */
    public static boolean isPCDeviceTrigNum(String trigNum) {
        for (int i = 0; i < LinkAgeTrigNumUtil.PC_DEVICE_TRIGNUM.length; i++) {
            if (trigNum.equals(LinkAgeTrigNumUtil.PC_DEVICE_TRIGNUM[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when trigNum is in DOORBELL_NODE_CLICK.
     */
    public static boolean isDoorbellNodeTrigNum(String trigNum) {
        for (int i = 0; i < LinkAgeTrigNumUtil.DOORBELL_NODE_CLICK.length; i++) {
            if (trigNum.equals(LinkAgeTrigNumUtil.DOORBELL_NODE_CLICK[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when trigNum is in KIT_BODY.
     */
    public static boolean isKitBodyTrigNum(String trigNum) {
        for (int i = 0; i < LinkAgeTrigNumUtil.KIT_BODY.length; i++) {
            if (trigNum.equals(LinkAgeTrigNumUtil.KIT_BODY[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when trigNum is in DOORLOCK_DSM.
     */
    public static boolean isDoorLockDSMTrigNum(String trigNum) {
        for (int i = 0; i < LinkAgeTrigNumUtil.DOORLOCK_DSM.length; i++) {
            if (trigNum.equals(LinkAgeTrigNumUtil.DOORLOCK_DSM[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats null, "" and the literal text "null" as empty, since stored fields may hold the word
     * "null".
     */
    private boolean isNull(String a) {
        if (a == null || "".equals(a) || "null".equals(a)) {
            return true;
        }
        return false;
    }

    /**
     * Static inverse of isNull, used by the static helpers below that cannot call the instance
     * method.
     */
    private static boolean isNotNull(String a) {
        if (a != null && !"".equals(a) && !"null".equals(a)) {
            return true;
        }
        return false;
    }

    /**
     * These is…Null checks inspect only the first detail model, so a non-null list must have at
     * least one element or get(0) throws. Body counts as present when any body slot is filled or
     * trigNum is a kit body number.
     */
    public static boolean isBodyNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getBody1())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getBody2())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getBody3())) {
            return false;
        }
        if (isKitBodyNull(detailModels)) {
        } else {
            return false;
        }
        return true;
    }

    /**
     * Temperature is present when any of temp1 to temp4 is filled or trigNum is a kit temperature
     * number.
     */
    public static boolean isTempNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getTemp1())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getTemp2())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getTemp3())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getTemp4())) {
            return false;
        }
        if (isKitTempNull(detailModels)) {
        } else {
            return false;
        }
        return true;
    }

    /**
     * Humidity is present when hum1 or hum2 is filled or trigNum is a kit humidity number.
     */
    public static boolean isHumNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getHum1())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getHum2())) {
            return false;
        }
        if (isKitHumNull(detailModels)) {
        } else {
            return false;
        }
        return true;
    }

    /**
     * Light is present when lum1 or lum2 is filled; there is no kit fallback for light.
     */
    public static boolean isLumNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getLum1())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getLum2())) {
            return false;
        }
        return true;
    }

    /**
     * Gas is present only when trigNum is exactly "21".
     */
    public static boolean isGasNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if ("21".equals(detailModels.get(0).getTrigNum())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Covers all six timer slots; isTimerSectionNull and isTimerPointNull split them into range
     * timers (1, 2, 4, 5) and point timers (6, 7).
     */
    public static boolean isTimerNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getTimer1())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getTimer2())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getTimer4())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getTimer5())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getTimer6())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getTimer7())) {
            return false;
        }

        return true;
    }

    /**
     * Range timers store "start,end" in their slot and are rendered by getLinkageInfo as a time
     * span.
     */
    public static boolean isTimerSectionNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getTimer1())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getTimer2())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getTimer4())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getTimer5())) {
            return false;
        }
        return true;
    }

    /**
     * Point timers store a single time; getLinkageInfo lets them replace the whole condition text.
     */
    public static boolean isTimerPointNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getTimer6())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getTimer7())) {
            return false;
        }
        return true;
    }

    /**
     * Doorbell slots 1 to 3 correspond to trigger numbers 34 to 36.
     */
    public static boolean isDoorBellNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getDoorBell1())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getDoorBell2())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getDoorBell3())) {
            return false;
        }
        return true;
    }

    /**
     * PLC conditions have no slot and are recognised only through trigNum.
     */
    public static boolean isPlcNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getTrigNum())) {
            String trignum = detailModels.get(0).getTrigNum();
            for (int i = 0; i < LinkAgeTrigNumUtil.PLC_UP_TRIGNUM.length; i++) {
                if (trignum.equals(LinkAgeTrigNumUtil.PLC_UP_TRIGNUM[i])) {
                    return false;
                }
            }
            for (int i = 0; i < LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM.length; i++) {
                if (trignum.equals(LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Kit door sensors are recognised through trigNum in the open and close tables.
     */
    public static boolean isKitMcNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getTrigNum())) {
            String trignum = detailModels.get(0).getTrigNum();
            for (int i = 0; i < LinkAgeTrigNumUtil.KIT_MC_OPEN.length; i++) {
                if (trignum.equals(LinkAgeTrigNumUtil.KIT_MC_OPEN[i])) {
                    return false;
                }
            }
            for (int i = 0; i < LinkAgeTrigNumUtil.KIT_MC_CLOSE.length; i++) {
                if (trignum.equals(LinkAgeTrigNumUtil.KIT_MC_CLOSE[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Device-state triggers stored in trigNum are recognised through PC_DEVICE_TRIGNUM.
     */
    public static boolean isPCDeviceNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getTrigNum())) {
            String trignum = detailModels.get(0).getTrigNum();
            for (int i = 0; i < LinkAgeTrigNumUtil.PC_DEVICE_TRIGNUM.length; i++) {
                if (trignum.equals(LinkAgeTrigNumUtil.PC_DEVICE_TRIGNUM[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Door lock triggers are recognised through DOORLOCK_DSM.
     */
    public static boolean isDoorLockDSMNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getTrigNum())) {
            String trignum = detailModels.get(0).getTrigNum();
            for (int i = 0; i < LinkAgeTrigNumUtil.DOORLOCK_DSM.length; i++) {
                if (trignum.equals(LinkAgeTrigNumUtil.DOORLOCK_DSM[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Doorbell node triggers are recognised through DOORBELL_NODE_CLICK.
     */
    public static boolean isDoorbellNodeNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getTrigNum())) {
            String trignum = detailModels.get(0).getTrigNum();
            for (int i = 0; i < LinkAgeTrigNumUtil.DOORBELL_NODE_CLICK.length; i++) {
                if (trignum.equals(LinkAgeTrigNumUtil.DOORBELL_NODE_CLICK[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Used by isTempNull and getLinkageTempInfo to decide whether the val1 and val2 fields hold a
     * kit threshold.
     */
    public static boolean isKitTempNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getTrigNum())) {
            String trignum = detailModels.get(0).getTrigNum();
            for (int i = 0; i < LinkAgeTrigNumUtil.KIT_TEMP.length; i++) {
                if (trignum.equals(LinkAgeTrigNumUtil.KIT_TEMP[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Used by isHumNull and getLinkageHumInfo in the same way for humidity.
     */
    public static boolean isKitHumNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getTrigNum())) {
            String trignum = detailModels.get(0).getTrigNum();
            for (int i = 0; i < LinkAgeTrigNumUtil.KIT_HUM.length; i++) {
                if (trignum.equals(LinkAgeTrigNumUtil.KIT_HUM[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Used by isBodyNull and getLinkageBodyInfo for kit body sensors.
     */
    public static boolean isKitBodyNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getTrigNum())) {
            String trignum = detailModels.get(0).getTrigNum();
            for (int i = 0; i < LinkAgeTrigNumUtil.KIT_BODY.length; i++) {
                if (trignum.equals(LinkAgeTrigNumUtil.KIT_BODY[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The ten door sensor slots cover trigger numbers 24 to 33; kit sensors are checked last,
     * through trigNum.
     */
    public static boolean isMagnetometerNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getMagnetometer1())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getMagnetometer2())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getMagnetometer3())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getMagnetometer4())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getMagnetometer5())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getMagnetometer6())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getMagnetometer7())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getMagnetometer8())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getMagnetometer9())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getMagnetometer10())) {
            return false;
        }
        if (isKitMcNull(detailModels)) {
        } else {
            return false;
        }
        return true;
    }

    /**
     * Device state is present when either slot is filled or trigNum is a PC device number.
     */
    public static boolean isDeviceStateNull(List<LinkageDetailModel> detailModels) {
        if (detailModels == null) {
            return true;
        }
        if (isNotNull(detailModels.get(0).getDeviceState1())) {
            return false;
        }
        if (isNotNull(detailModels.get(0).getDeviceState2())) {
            return false;
        }
        if (isPCDeviceNull(detailModels)) {
        } else {
            return false;
        }
        return true;
    }

    /**
     * Converts a stored value for display or storage by type. Example: ("25", "temp") gives
     * "25°C", ("60%", "up_hum") gives "60", and any unknown type returns data unchanged. A null
     * data returns "".
     */
    public static String getData(String data, String type) {
        String re = "";
        if (data == null) {
            return re;
        }
        if ("temp".equals(type)) {
            // Empty input stays empty, so no bare unit is produced.
            if (!"".equals(data)) {
                if (data != null) {
                    re = data + "°C";
                }
            } else {
                if (data == null) {
                    data = "";
                }
                re = data;
            }
        } else if ("hum".equals(type)) {
            if (!"".equals(data)) {
                if (data != null) {
                    re = data + "%";
                }
            } else {
                if (data == null) {
                    data = "";
                }
                re = data;
            }
        } else if ("up_temp".equals(type)) {
            // The "up_" types strip the unit that the display types add, so the two directions
            // round-trip.
            if (data.contains("°C")) {
                re = data.split("°C")[0];
            } else {
                if (data == null) {
                    data = "";
                }
                re = data;
            }
        } else if ("up_hum".equals(type)) {
            if (data.contains("%")) {
                re = data.split("%")[0];
            } else {
                if (data == null) {
                    data = "";
                }
                re = data;
            }
        } else {
            if (data == null) {
                data = "";
            }
            re = data;
        }
        return re;
    }

    /**
     * Rewrites the segment of a mac string wrapped in the marker code. An empty id removes the
     * segment; otherwise the segment is replaced or appended. Example: ("X:tempAA:tempY", "BB",
     * ":temp") gives "X:tempBB:tempY", and with id "" it gives "XY".
     */
    public static String getMac(String mac, String id, String code) {
        String macs = "";
        if (mac == null || "null".equals(mac)) {
            mac = "";
        }
        // split treats code as a regular expression; the markers used here are letters and colons,
        // which match literally. Trailing empty pieces are dropped, so ":tempAA:temp" splits to
        // ["", "AA"].
        String[] datas = mac.split(code);
        if ("".equals(id)) {
            for (int i = 0; i < datas.length; i++) {
                // Keeping every piece except index 1 drops the marked segment together with both
                // markers.
                if (i != 1) {
                    macs += datas[i];
                }
            }
        } else {
            // Length 1 means the marker is absent and the new segment is appended; length 2 means
            // nothing followed the segment; length 3 keeps the tail. Four or more pieces return
            // "".
            if (datas.length == 1) {
                macs = datas[0] + code + id + code;
            } else if (datas.length == 2) {
                macs = datas[0] + code + id + code;
            } else if (datas.length == 3) {
                macs = datas[0] + code + id + code + datas[2];
            }
        }
        return macs;
    }

    /**
     * Reads the segment wrapped in code, e.g. ("X:mcAB:mcY", ":mc") gives "AB"; a string without
     * the marker comes back whole. A null mac throws.
     */
    public static String getMac(String mac, String code) {
        String macs = "";
        String[] datas = mac.split(code);
        if (datas.length == 1) {
            macs = datas[0];
        } else {
            macs = datas[1].split(code)[0];
        }
        return macs;
    }

    /**
     * Picks the first filled timer slot in the order 1, 2, 4, 5, 6, 7 and returns its value,
     * trigger number and repeat setting, or null when no timer slot is filled. The list must be
     * non-empty.
     */
    public static LinkageTempModel getLinkageTimer(List<LinkageDetailModel> detailModels) {
        LinkageTempModel tempModel = new LinkageTempModel();
        String re = "";
        if (isNotNull(detailModels.get(0).getTimer1())) {
            re = detailModels.get(0).getTimer1();
            tempModel.setTrignum("14");
        } else if (isNotNull(detailModels.get(0).getTimer2())) {
            re = detailModels.get(0).getTimer2();
            tempModel.setTrignum("15");
        } else if (isNotNull(detailModels.get(0).getTimer4())) {
            re = detailModels.get(0).getTimer4();
            tempModel.setTrignum("19");
        } else if (isNotNull(detailModels.get(0).getTimer5())) {
            re = detailModels.get(0).getTimer5();
            tempModel.setTrignum("20");
        } else if (isNotNull(detailModels.get(0).getTimer6())) {
            re = detailModels.get(0).getTimer6();
            tempModel.setTrignum("16");
        } else if (isNotNull(detailModels.get(0).getTimer7())) {
            re = detailModels.get(0).getTimer7();
            tempModel.setTrignum("17");
        }
        if ("".equals(re)) {
            return null;
        }
        tempModel.setResult(re);
        tempModel.setRepart(detailModels.get(0).getRepart());
        return tempModel;
    }

    /**
     * Returns HH:MM from the fourth '-'-separated field. Example: "1-2-3-08:30:15" gives "08:30";
     * fewer than four fields throws.
     */
    public static String getTimer(String timerStr) {
        String re = timerStr.split("-")[3].split(":")[0] + ":" + timerStr.split("-")[3].split(":")[1];
        return re;
    }

    /**
     * Slot triggers give trigger number 9, 10 or 11 with an empty result; kit body triggers take
     * val1 as the result and their own trigNum.
     */
    public static LinkageTempModel getLinkageBodyInfo(List<LinkageDetailModel> detailModels) {
        LinkageTempModel tempModel = new LinkageTempModel();
        if (detailModels != null) {
            if (isNotNull(detailModels.get(0).getBody1())) {
                tempModel.setTrignum("9");
            } else if (isNotNull(detailModels.get(0).getBody2())) {
                tempModel.setTrignum("10");
            } else if (isNotNull(detailModels.get(0).getBody3())) {
                tempModel.setTrignum("11");
            } else {
                if (!isKitBodyNull(detailModels)) {
                    tempModel.setResult(detailModels.get(0).getVal1());
                    tempModel.setTrignum(detailModels.get(0).getTrigNum());
                }
            }
        }
        return tempModel;
    }

    /**
     * Returns a model whose trigger number is "21" for a gas condition, or unset otherwise.
     */
    public static LinkageTempModel getLinkageGasInfo(List<LinkageDetailModel> detailModels) {
        LinkageTempModel tempModel = new LinkageTempModel();
        if (detailModels != null) {
            if ("21".equals(detailModels.get(0).getTrigNum())) {
                tempModel.setTrignum("21");
            }
        }
        return tempModel;
    }

    /**
     * Copies trigger numbers 1001 to 1003 only; no result text is set, so getLinkageInfo appends
     * null text for these.
     */
    public static LinkageTempModel getLinkageDoorLockInfo(List<LinkageDetailModel> detailModels) {
        LinkageTempModel tempModel = new LinkageTempModel();
        if (detailModels != null) {
            if ("1001".equals(detailModels.get(0).getTrigNum())) {
                tempModel.setTrignum("1001");
            } else if ("1002".equals(detailModels.get(0).getTrigNum())) {
                tempModel.setTrignum("1002");
            } else if ("1003".equals(detailModels.get(0).getTrigNum())) {
                tempModel.setTrignum("1003");
            }
        }
        return tempModel;
    }


    /**
     * Copies trigNum when it is filled and sets nothing else.
     */
    public static LinkageTempModel getLinkageTrigNumInfo(List<LinkageDetailModel> detailModels) {
        LinkageTempModel tempModel = new LinkageTempModel();
        if (detailModels != null) {
            if (isNotNull(detailModels.get(0).getTrigNum())) {
                tempModel.setTrignum(detailModels.get(0).getTrigNum());
            }
        }
        return tempModel;
    }

    /**
     * Builds the humidity condition text. hum2 overrides hum1 when both are filled, and kit values
     * override both: val1 "-200" means only the upper bound val2 applies (the "小于" prefix), while
     * val2 "200" means only the lower bound val1 applies (the "大于" prefix).
     */
    public static LinkageTempModel getLinkageHumInfo(List<LinkageDetailModel> detailModels) {
        LinkageTempModel tempModel = new LinkageTempModel();
        String re = "";
        if (detailModels != null) {
            if (isNotNull(detailModels.get(0).getHum1())) {
                tempModel.setTrignum("7");
                re = "大于" + detailModels.get(0).getHum1();
            }
            if (isNotNull(detailModels.get(0).getHum2())) {
                tempModel.setTrignum("8");
                re = "小于" + detailModels.get(0).getHum2();
            }
            if (isKitHumNull(detailModels)) {
            } else {
                tempModel.setTrignum(detailModels.get(0).getTrigNum());
                tempModel.setRepart(detailModels.get(0).getRepart());
                if ("-200".equals(detailModels.get(0).getVal1())) {
                    re = "小于" + detailModels.get(0).getVal2();
                } else if ("200".equals(detailModels.get(0).getVal2())) {
                    re = "大于" + detailModels.get(0).getVal1();
                }
            }
        }
        // Adds "%" only when missing, because slot values are stored with the unit. Example: kit
        // val2 "40" gives "小于40%", while hum1 "60%" stays "大于60%".
        if (re != null && !re.endsWith("%")) {
            re += "%";
        }
        tempModel.setResult(re);
        return tempModel;
    }

    /**
     * lum2 overrides lum1 when both are filled; the result is the raw level number, which
     * getLumStr turns into a label.
     */
    public static LinkageTempModel getLinkageLumInfo(List<LinkageDetailModel> detailModels) {
        LinkageTempModel tempModel = new LinkageTempModel();
        String re = "";
        if (detailModels != null) {
            if (isNotNull(detailModels.get(0).getLum1())) {
                tempModel.setTrignum("4");
                re = detailModels.get(0).getLum1();
            }
            if (isNotNull(detailModels.get(0).getLum2())) {
                tempModel.setTrignum("5");
                re = detailModels.get(0).getLum2();
            }
        }
        tempModel.setResult(re);
        return tempModel;
    }

    /**
     * Maps a 1-based light level to its label with a prefix chosen by trigger 4 or 5. Example:
     * ("4", "3") gives "大于" plus the third label. Levels outside 1 to 5 throw, and any other
     * trigger returns "".
     */
    public static String getLumStr(String trign, String data) {
        String re = "";
        String[] datas = {"一级", "两级", "三级", "四级", "五级"};
        if ("4".equals(trign)) {
            re = "大于" + datas[Integer.parseInt(data) - 1];
        } else if ("5".equals(trign)) {
            re = "小于" + datas[Integer.parseInt(data) - 1];
        }
        return re;
    }

    /**
     * Builds the temperature text in the same way as the humidity one: the "大于" slots 1 and 2 are
     * read first, the "小于" slots 3 and 4 override them, and kit values (-200 or 200 sentinels)
     * override everything.
     */
    public static LinkageTempModel getLinkageTempInfo(List<LinkageDetailModel> detailModels) {
        LinkageTempModel tempModel = new LinkageTempModel();
        String re = "";
        if (detailModels != null) {
            if (isNotNull(detailModels.get(0).getTemp1())) {
                re = "大于" + detailModels.get(0).getTemp1();
                tempModel.setTrignum("0");
            } else if (isNotNull(detailModels.get(0).getTemp2())) {
                re = "大于" + detailModels.get(0).getTemp2();
                tempModel.setTrignum("1");
            }
            if (isNotNull(detailModels.get(0).getTemp3())) {
                re = "小于" + detailModels.get(0).getTemp3();
                tempModel.setTrignum("2");
            } else if (isNotNull(detailModels.get(0).getTemp4())) {
                re = "小于" + detailModels.get(0).getTemp4();
                tempModel.setTrignum("3");
            }
            if (isKitTempNull(detailModels)) {
            } else {
                tempModel.setTrignum(detailModels.get(0).getTrigNum());
                tempModel.setRepart(detailModels.get(0).getRepart());
                if ("-200".equals(detailModels.get(0).getVal1())) {
                    re = "小于" + detailModels.get(0).getVal2();
                } else if ("200".equals(detailModels.get(0).getVal2())) {
                    re = "大于" + detailModels.get(0).getVal1();
                }
            }
        }
        // The unit is appended only when missing, since slot values are stored as "30°C" by
        // setLinkageDetailModel.
        if (re != null && !re.endsWith("°C")) {
            re += "°C";
        }
        tempModel.setResult(re);
        return tempModel;
    }

    /**
     * Later doorbell slots override earlier ones, so with several filled the highest-numbered one
     * supplies the trigger number and result.
     */
    public static LinkageTempModel getDoorBellInfo(List<LinkageDetailModel> detailModels) {
        LinkageTempModel tempModel = new LinkageTempModel();
        String re = "";
        if (detailModels != null) {
            if (isNotNull(detailModels.get(0).getDoorBell1())) {
                tempModel.setTrignum("34");
                re = detailModels.get(0).getDoorBell1();
            }
            if (isNotNull(detailModels.get(0).getDoorBell2())) {
                tempModel.setTrignum("35");
                re = detailModels.get(0).getDoorBell2();
            }
            if (isNotNull(detailModels.get(0).getDoorBell3())) {
                tempModel.setTrignum("36");
                re = detailModels.get(0).getDoorBell3();
            }
        }
        tempModel.setResult(re);
        return tempModel;
    }

    /**
     * Copies trigNum and val1 as trigger and result; getLinkageInfo also reuses it for doorbell
     * nodes.
     */
    public static LinkageTempModel getPlcInfo(List<LinkageDetailModel> detailModels) {
        LinkageTempModel tempModel = new LinkageTempModel();
        String re = "";
        if (detailModels != null) {
            if (isNotNull(detailModels.get(0).getTrigNum())) {
                tempModel.setTrignum(detailModels.get(0).getTrigNum());
                re = detailModels.get(0).getVal1();
            }
        }
        tempModel.setResult(re);
        return tempModel;
    }

    /**
     * Each filled slot overwrites the previous one, so the last filled slot in this order (ending
     * with magnetometer10, trigger 33) wins, and a kit trigNum overrides all slots.
     */
    public static LinkageTempModel getMagnetometer1Info(List<LinkageDetailModel> detailModels) {
        LinkageTempModel tempModel = new LinkageTempModel();
        String re = "";
        if (detailModels != null) {
            if (isNotNull(detailModels.get(0).getMagnetometer1())) {
                tempModel.setTrignum("24");
                re = detailModels.get(0).getMagnetometer1();
            }
            if (isNotNull(detailModels.get(0).getMagnetometer2())) {
                tempModel.setTrignum("26");
                re = detailModels.get(0).getMagnetometer2();
            }
            if (isNotNull(detailModels.get(0).getMagnetometer3())) {
                tempModel.setTrignum("28");
                re = detailModels.get(0).getMagnetometer3();
            }
            if (isNotNull(detailModels.get(0).getMagnetometer4())) {
                tempModel.setTrignum("30");
                re = detailModels.get(0).getMagnetometer4();
            }
            if (isNotNull(detailModels.get(0).getMagnetometer5())) {
                tempModel.setTrignum("32");
                re = detailModels.get(0).getMagnetometer5();
            }
            if (isNotNull(detailModels.get(0).getMagnetometer6())) {
                tempModel.setTrignum("25");
                re = detailModels.get(0).getMagnetometer6();
            }
            if (isNotNull(detailModels.get(0).getMagnetometer7())) {
                tempModel.setTrignum("27");
                re = detailModels.get(0).getMagnetometer7();
            }
            if (isNotNull(detailModels.get(0).getMagnetometer8())) {
                tempModel.setTrignum("29");
                re = detailModels.get(0).getMagnetometer8();
            }
            if (isNotNull(detailModels.get(0).getMagnetometer9())) {
                tempModel.setTrignum("31");
                re = detailModels.get(0).getMagnetometer9();
            }
            if (isNotNull(detailModels.get(0).getMagnetometer10())) {
                tempModel.setTrignum("33");
                re = detailModels.get(0).getMagnetometer10();
            }
            if (isKitMcNull(detailModels)) {
            } else {
                tempModel.setTrignum(detailModels.get(0).getTrigNum());
                re = detailModels.get(0).getVal1();
            }
        }

        tempModel.setResult(re);
        return tempModel;
    }

    /**
     * deviceState2 (38) overrides deviceState1 (37), and a PC device trigNum overrides both, with
     * val1 as the result.
     */
    public static LinkageTempModel getDeviceStateInfo(List<LinkageDetailModel> detailModels) {
        LinkageTempModel tempModel = new LinkageTempModel();
        String re = "";
        if (detailModels != null) {
            if (isNotNull(detailModels.get(0).getDeviceState1())) {
                tempModel.setTrignum("37");
                re = detailModels.get(0).getDeviceState1();
            }
            if (isNotNull(detailModels.get(0).getDeviceState2())) {
                tempModel.setTrignum("38");
                re = detailModels.get(0).getDeviceState2();
            }
            if (isPCDeviceNull(detailModels)) {
            } else {
                tempModel.setTrignum(detailModels.get(0).getTrigNum());
                re = detailModels.get(0).getVal1();
            }
        }
        tempModel.setResult(re);
        return tempModel;
    }

    /**
     * Even slot numbers 24 to 32 and kit open triggers map to the open label, odd 25 to 33 and kit
     * close triggers to the close label, and anything else to "". Labels 24 to 33 are fetched
     * through MainActivity.ma instead of a context argument.
     */
    public static String getMagnetometerStr(String trigNum) {
        if ("24".equals(trigNum) || "26".equals(trigNum) || "28".equals(trigNum)
                || "30".equals(trigNum) || "32".equals(trigNum)) {
            return MainActivity.ma.getResources().getString(R.string.door_magnet_open_1374);
        } else if ("25".equals(trigNum) || "27".equals(trigNum) || "29".equals(trigNum)
                || "31".equals(trigNum) || "33".equals(trigNum)) {
            return MainActivity.ma.getResources().getString(R.string.door_magnet_close_1375);
        }
        for (int i = 0; i < LinkAgeTrigNumUtil.KIT_MC_OPEN.length; i++) {
            if (trigNum.equals(LinkAgeTrigNumUtil.KIT_MC_OPEN[i])) {
                return MainActivity.ma.getResources().getString(R.string.door_magnet_open_1374);
            }
        }
        for (int i = 0; i < LinkAgeTrigNumUtil.KIT_MC_CLOSE.length; i++) {
            if (trigNum.equals(LinkAgeTrigNumUtil.KIT_MC_CLOSE[i])) {
                return MainActivity.ma.getResources().getString(R.string.door_magnet_close_1375);
            }
        }

        return "";
    }

    /**
     * Triggers 37 and 38 use strings from MainActivity.ma, while the PC device tables use the
     * passed context; each table maps to one of six open or close labels, and unmatched numbers
     * give "".
     */
    public static String getDeviceStateStr(Context context, String trigNum) {
        if ("37".equals(trigNum)) {
            return MainActivity.ma.getResources().getString(R.string.plug_open_1342);
        } else if ("38".equals(trigNum)) {
            return MainActivity.ma.getResources().getString(R.string.plug_close_1343);
        } else {
            for (int i = 0; i < LinkAgeTrigNumUtil.PC_DEVICE_OPEN1.length; i++) {
                if (trigNum.equals(LinkAgeTrigNumUtil.PC_DEVICE_OPEN1[i])) {
                    return context.getString(R.string.plugOpen1);
                }
            }
            for (int i = 0; i < LinkAgeTrigNumUtil.PC_DEVICE_OPEN2.length; i++) {
                if (trigNum.equals(LinkAgeTrigNumUtil.PC_DEVICE_OPEN2[i])) {
                    return context.getString(R.string.plugOpen2);
                }
            }
            for (int i = 0; i < LinkAgeTrigNumUtil.PC_DEVICE_OPEN3.length; i++) {
                if (trigNum.equals(LinkAgeTrigNumUtil.PC_DEVICE_OPEN3[i])) {
                    return context.getString(R.string.plugOpen3);
                }
            }

            for (int i = 0; i < LinkAgeTrigNumUtil.PC_DEVICE_CLOSE1.length; i++) {
                if (trigNum.equals(LinkAgeTrigNumUtil.PC_DEVICE_CLOSE1[i])) {
                    return context.getString(R.string.plugClose1);
                }
            }
            for (int i = 0; i < LinkAgeTrigNumUtil.PC_DEVICE_CLOSE2.length; i++) {
                if (trigNum.equals(LinkAgeTrigNumUtil.PC_DEVICE_CLOSE2[i])) {
                    return context.getString(R.string.plugClose2);
                }
            }
            for (int i = 0; i < LinkAgeTrigNumUtil.PC_DEVICE_CLOSE3.length; i++) {
                if (trigNum.equals(LinkAgeTrigNumUtil.PC_DEVICE_CLOSE3[i])) {
                    return context.getString(R.string.plugClose3);
                }
            }
        }
        return "";
    }

    /**
     * Finds a free trigger number of the requested kind for a device, by loading every detail
     * whose mac contains the device mac. Type 0 is a timer (point or range), 1 body, 2
     * temperature, 3 humidity, 4 light, 5 door sensor, 6 device state and 7 doorbell; ismore picks
     * the upper or lower variant. Types 10 to 13 return fixed numbers, and anything else returns
     * "none".
     */
    public static String getTrigNum(Context context, int type, boolean ispoint, boolean ismore, String mac) {
        // A substring LIKE match, so a mac contained in a longer stored mac also matches those
        // details.
        List<LinkageDetailModel> linkageDetailModels = LinkageDetailDao.getLinkageBySearch(context, "mac like '%" + mac + "%'");
        if (type == 0) {
            if (ispoint) {
                return getTimerPoint(linkageDetailModels);
            } else {
                return getTimerSection(linkageDetailModels);
            }
        } else if (type == 1) {
            return getBodyLocation(linkageDetailModels);
        } else if (type == 2) {
            if (ismore) {
                return getIsMoreTempLocation(linkageDetailModels);
            } else {
                return getIsLessTempLocation(linkageDetailModels);
            }
        } else if (type == 3) {
            if (ismore) {
                return getIsMoreHumLocation(linkageDetailModels);
            } else {
                return getIsLessHumLocation(linkageDetailModels);
            }
        } else if (type == 4) {
            if (ismore) {
                return getIsMoreLumLocation(linkageDetailModels);
            } else {
                return getIsLessLumLocation(linkageDetailModels);
            }
        } else if (type == 5) {
            if (ismore) {
                return getIsMoreMagnetometer(linkageDetailModels);
            } else {
                return getIsLessMagnetometer(linkageDetailModels);
            }
        } else if (type == 6) {
            if (ismore) {
                return getIsMoreDeviceState(linkageDetailModels);
            } else {
                return getIsLessDeviceState(linkageDetailModels);
            }
        } else if (type == 7) {
            return getDoorbell(linkageDetailModels);
        } else if (type == 10) {
            return "21";
        } else if (type == 11) {
            return "1001";
        } else if (type == 12) {
            return "1002";
        } else if (type == 13) {
            return "1003";
        }
        return "none";
    }

    /**
     * Returns 16 when no detail uses timer6, else 17 when none uses timer7, else "none". The
     * else-if records timer7 only for rows without timer6. Example: one row with timer6 gives
     * "17".
     */
    private static String getTimerPoint(List<LinkageDetailModel> linkageDetailModels) {
        int o1 = 0;
        int o2 = 0;
        String re = "none";
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {

        } else {
            return "16";
        }
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            if (isNotNull(linkageDetailModels.get(i).getTimer6())) {
                o1 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getTimer7())) {
                o2 = 1;
            }
        }
        if (o1 == 0) {
            re = "16";
        } else if (o2 == 0) {
            re = "17";
        }
        return re;
    }

    /**
     * Tries timer slots in the order 14, 15, 19, 20 and returns the first one no detail uses; an
     * empty or null list returns "14".
     */
    private static String getTimerSection(List<LinkageDetailModel> linkageDetailModels) {
        int o1 = 0;
        int o2 = 0;
        int o3 = 0;
        int o4 = 0;
        String re = "none";
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {

        } else {
            return "14";
        }
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            if (isNotNull(linkageDetailModels.get(i).getTimer1())) {
                o1 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getTimer2())) {
                o2 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getTimer4())) {
                o3 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getTimer5())) {
                o4 = 1;
            }
        }
        if (o1 == 0) {
            re = "14";
        } else if (o2 == 0) {
            re = "15";
        } else if (o3 == 0) {
            re = "19";
        } else if (o4 == 0) {
            re = "20";
        }
        return re;
    }

    /**
     * Returns the first unused body trigger of 9, 10 and 11, or "none" when all three are taken.
     */
    private static String getBodyLocation(List<LinkageDetailModel> linkageDetailModels) {
        int o1 = 0;
        int o2 = 0;
        int o3 = 0;
        String re = "none";
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {

        } else {
            return "9";
        }
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            if (isNotNull(linkageDetailModels.get(i).getBody1())) {
                o1 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getBody2())) {
                o2 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getBody3())) {
                o3 = 1;
            }
        }
        if (o1 == 0) {
            re = "9";
        } else if (o2 == 0) {
            re = "10";
        } else if (o3 == 0) {
            re = "11";
        }
        return re;
    }

    /**
     * Returns 34 unless some detail uses doorbell1, then 35 or 36 for the first free later slot,
     * and "none" when all three are used.
     */
    private static String getDoorbell(List<LinkageDetailModel> linkageDetailModels) {
        int o1 = 0;
        int o2 = 0;
        int o3 = 0;
        String re = "none";
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {

        } else {
            return "34";
        }
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            if (isNotNull(linkageDetailModels.get(i).getDoorBell1())) {
                o1 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getDoorBell2())) {
                o2 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getDoorBell3())) {
                o3 = 1;
            }
        }

        if (o1 != 0) {
            if (o2 == 0) {
                re = "35";
            } else if (o3 == 0) {
                re = "36";
            }
        } else {
            re = "34";
        }

        return re;
    }

    /**
     * Upper-bound temperature slots 0 and 1 are tried in order; an empty history gives "0".
     */
    private static String getIsMoreTempLocation(List<LinkageDetailModel> linkageDetailModels) {
        int o1 = 0;
        int o2 = 0;
        String re = "none";
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {

        } else {
            return "0";
        }
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            if (isNotNull(linkageDetailModels.get(i).getTemp1())) {
                o1 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getTemp2())) {
                o2 = 1;
            }
        }

        if (o1 == 0) {
            re = "0";
        } else if (o2 == 0) {
            re = "1";
        }
        return re;
    }

    /**
     * Lower-bound temperature slots 2 and 3 are tried in order; an empty history gives "2".
     */
    private static String getIsLessTempLocation(List<LinkageDetailModel> linkageDetailModels) {
        int o1 = 0;
        int o2 = 0;
        String re = "none";
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {

        } else {
            return "2";
        }
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            if (isNotNull(linkageDetailModels.get(i).getTemp3())) {
                o1 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getTemp4())) {
                o2 = 1;
            }
        }

        if (o1 == 0) {
            re = "2";
        } else if (o2 == 0) {
            re = "3";
        }
        return re;
    }

    /**
     * Only one upper humidity slot exists, so any detail with hum1 filled gives "none".
     */
    private static String getIsMoreHumLocation(List<LinkageDetailModel> linkageDetailModels) {
        int o1 = 0;
        String re = "none";
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {

        } else {
            return "7";
        }
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            if (isNotNull(linkageDetailModels.get(i).getHum1())) {
                o1 = 1;
            }
        }

        if (o1 == 0) {
            re = "7";
        }
        return re;
    }

    /**
     * Single lower humidity slot: "8" when unused, else "none".
     */
    private static String getIsLessHumLocation(List<LinkageDetailModel> linkageDetailModels) {
        int o1 = 0;
        String re = "none";
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {

        } else {
            return "8";
        }
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            if (isNotNull(linkageDetailModels.get(i).getHum2())) {
                o1 = 1;
            }
        }

        if (o1 == 0) {
            re = "8";
        }
        return re;
    }

    /**
     * Single upper light slot: "4" when unused, else "none".
     */
    private static String getIsMoreLumLocation(List<LinkageDetailModel> linkageDetailModels) {
        int o1 = 0;
        String re = "none";
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {

        } else {
            return "4";
        }
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            if (isNotNull(linkageDetailModels.get(i).getLum1())) {
                o1 = 1;
            }
        }

        if (o1 == 0) {
            re = "4";
        }
        return re;
    }

    /**
     * Single lower light slot: "5" when unused, else "none".
     */
    private static String getIsLessLumLocation(List<LinkageDetailModel> linkageDetailModels) {
        int o1 = 0;
        String re = "none";
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {

        } else {
            return "5";
        }
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            if (isNotNull(linkageDetailModels.get(i).getLum2())) {
                o1 = 1;
            }
        }

        if (o1 == 0) {
            re = "5";
        }
        return re;
    }

    /**
     * The open sensor slots use even numbers 24 to 32 and are tried in order, giving "none" when
     * all five are used.
     */
    private static String getIsMoreMagnetometer(List<LinkageDetailModel> linkageDetailModels) {
        int o1 = 0;
        int o2 = 0;
        int o3 = 0;
        int o4 = 0;
        int o5 = 0;
        String re = "none";
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {

        } else {
            return "24";
        }
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            if (isNotNull(linkageDetailModels.get(i).getMagnetometer1())) {
                o1 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getMagnetometer2())) {
                o2 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getMagnetometer3())) {
                o3 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getMagnetometer4())) {
                o4 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getMagnetometer5())) {
                o5 = 1;
            }
        }

        if (o1 == 0) {
            re = "24";
        } else if (o2 == 0) {
            re = "26";
        } else if (o3 == 0) {
            re = "28";
        } else if (o4 == 0) {
            re = "30";
        } else if (o5 == 0) {
            re = "32";
        }
        return re;
    }

    /**
     * The close sensor slots use odd numbers 25 to 33, in the same pattern as the open ones.
     */
    private static String getIsLessMagnetometer(List<LinkageDetailModel> linkageDetailModels) {
        int o1 = 0;
        int o2 = 0;
        int o3 = 0;
        int o4 = 0;
        int o5 = 0;
        String re = "none";
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {

        } else {
            return "25";
        }
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            if (isNotNull(linkageDetailModels.get(i).getMagnetometer6())) {
                o1 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getMagnetometer7())) {
                o2 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getMagnetometer8())) {
                o3 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getMagnetometer9())) {
                o4 = 1;
            } else if (isNotNull(linkageDetailModels.get(i).getMagnetometer10())) {
                o5 = 1;
            }
        }

        if (o1 == 0) {
            re = "25";
        } else if (o2 == 0) {
            re = "27";
        } else if (o3 == 0) {
            re = "29";
        } else if (o4 == 0) {
            re = "31";
        } else if (o5 == 0) {
            re = "33";
        }
        return re;
    }

    /**
     * Single device-on slot: "37" when unused, else "none".
     */
    private static String getIsMoreDeviceState(List<LinkageDetailModel> linkageDetailModels) {
        int o1 = 0;
        String re = "none";
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {
        } else {
            return "37";
        }
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            if (isNotNull(linkageDetailModels.get(i).getDeviceState1())) {
                o1 = 1;
            }
        }
        if (o1 == 0) {
            re = "37";
        }
        return re;
    }

    /**
     * Single device-off slot: "38" when unused, else "none".
     */
    private static String getIsLessDeviceState(List<LinkageDetailModel> linkageDetailModels) {
        int o1 = 0;
        String re = "none";
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {

        } else {
            return "38";
        }
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            if (isNotNull(linkageDetailModels.get(i).getDeviceState2())) {
                o1 = 1;
            }
        }
        if (o1 == 0) {
            re = "38";
        }
        return re;
    }

    /**
     * Builds a LinkageModel whose has-flags are "y" for each condition group present in trigNums
     * and "" otherwise. sceneId must be numeric, since it also becomes the id.
     */
    public static LinkageModel setLinkageModel(Context context, List<String> trigNums, String sceneId, String linkageStr) {
        LinkageModel linkageModel = new LinkageModel();
        linkageModel.setSceneId(sceneId + "");
        linkageModel.setId(Integer.parseInt(sceneId));
        linkageModel.setHasTemp("");
        // The timestamp uses the "yyyy-MM-dd-HH-mm:ss" layout, whose hour and minute fields are
        // separated by '-'.
        linkageModel.setAddtime(DateUtil.getNowDate("yyyy-MM-dd-HH-mm:ss"));
        linkageModel.setHasBody("");
        linkageModel.setHasHum("");
        linkageModel.setHasLum("");
        linkageModel.setHasTemp("");
        linkageModel.setHasTimer("");
        linkageModel.setHasMagnetometer("");
        linkageModel.setHasDeviceState("");
        // The linkage number is the text before the first '#' of linkageStr.
        linkageModel.setLinkageNum(LinkageUtil.getLinkageNum(linkageStr));
        linkageModel.setHasDoorbell("");
        linkageModel.setHasPlc("");
        linkageModel.setHasDoorbellNode("");
        linkageModel.setHasGas("");
        for (String trigNum : trigNums) {
            if ("0".equals(trigNum) || "1".equals(trigNum) || "2".equals(trigNum) || "3".equals(trigNum)) {
                linkageModel.setHasTemp("y");
            } else if ("4".equals(trigNum) || "5".equals(trigNum)) {
                linkageModel.setHasLum("y");
            } else if ("7".equals(trigNum) || "8".equals(trigNum)) {
                linkageModel.setHasHum("y");
            } else if ("9".equals(trigNum) || "10".equals(trigNum) || "11".equals(trigNum)) {
                linkageModel.setHasBody("y");
            } else if ("21".equals(trigNum)) {
                linkageModel.setHasGas("y");
            } else if ("24".equals(trigNum) || "26".equals(trigNum) || "28".equals(trigNum)
                    || "30".equals(trigNum) || "32".equals(trigNum) || "25".equals(trigNum)
                    || "27".equals(trigNum) || "29".equals(trigNum) || "31".equals(trigNum)
                    || "33".equals(trigNum)) {
                linkageModel.setHasMagnetometer("y");
            } else if ("34".equals(trigNum) || "35".equals(trigNum) || "36".equals(trigNum)) {
                linkageModel.setHasDoorbell("y");
            } else if ("37".equals(trigNum) || "38".equals(trigNum)) {
                linkageModel.setHasDeviceState("y");
            } else if ("82".equals(trigNum) || "83".equals(trigNum) || "84".equals(trigNum)
                    || "85".equals(trigNum) || "86".equals(trigNum) || "87".equals(trigNum)
                    || "88".equals(trigNum) || "89".equals(trigNum)) {
                linkageModel.setHasDoorbellNode("y");
            } else {
                // Numbers not named above are classified through the LinkAgeTrigNumUtil tables,
                // with the PLC tables checked first.
                if (isPlcTrigNum(trigNum)) {
                    linkageModel.setHasPlc("y");
                } else if (isKitTempTrigNum(trigNum)) {
                    linkageModel.setHasTemp("y");
                } else if (isKitHumTrigNum(trigNum)) {
                    linkageModel.setHasHum("y");
                } else if (isKitBodyTrigNum(trigNum)) {
                    linkageModel.setHasBody("y");
                } else if (isKitMCTrigNum(trigNum)) {
                    linkageModel.setHasMagnetometer("y");
                } else if (isPCDeviceTrigNum(trigNum)) {
                    linkageModel.setHasDeviceState("y");
                } else if (isDoorbellNodeTrigNum(trigNum)) {
                    linkageModel.setHasDoorbellNode("y");
                } else if (isDoorLockDSMTrigNum(trigNum)) {
                    linkageModel.setHasDoorLockDSM("y");
                }
            }
            // Timer numbers are checked separately from the chain above, so hasTimer is set even
            // after the table lookups fall through.
            if ("14".equals(trigNum) || "15".equals(trigNum) || "16".equals(trigNum)
                    || "17".equals(trigNum) || "19".equals(trigNum) || "20".equals(trigNum)) {
                linkageModel.setHasTimer("y");
            }
        }
        return linkageModel;
    }

    /**
     * Loads the detail for linkage lid, or creates one with every slot set to "", then writes
     * result into the slot for trigNum and records cmd as that condition's device mac in the
     * marker-wrapped mac string. The model is returned without being written to the database here.
     */
    public static LinkageDetailModel setLinkageDetailModel(Context context, String trigNum, String lid, String cmd, String result, String repart, String shortAddress) {
        LinkageDetailModel linkageDetailModel = null;
        // Only the first detail row for the linkage is updated when several exist.
        List<LinkageDetailModel> linkageDetailModels = LinkageDetailDao.getLinkageBySearch(context, "linkageId='" + lid + "'");
        if (linkageDetailModels != null && linkageDetailModels.size() > 0) {
            linkageDetailModel = linkageDetailModels.get(0);
        } else {
            linkageDetailModel = new LinkageDetailModel();
            // A new id is requested from LinkageDetailDao only for new models; existing rows keep
            // their id.
            linkageDetailModel.setId(LinkageDetailDao.getLinkageDetailId(context));
            linkageDetailModel.setLinkageId(lid + "");
            linkageDetailModel.setLinkageId(lid + "");
            linkageDetailModel.setBody1("");
            linkageDetailModel.setBody2("");
            linkageDetailModel.setBody3("");
            linkageDetailModel.setHum1("");
            linkageDetailModel.setHum2("");
            linkageDetailModel.setIsPoint("");
            linkageDetailModel.setLum1("");
            linkageDetailModel.setLum2("");
            linkageDetailModel.setLum3("");
            linkageDetailModel.setMac("");
            linkageDetailModel.setPwd("");
            linkageDetailModel.setTemp1("");
            linkageDetailModel.setTemp2("");
            linkageDetailModel.setTemp3("");
            linkageDetailModel.setTemp4("");
            linkageDetailModel.setTimer1("");
            linkageDetailModel.setTimer2("");
            linkageDetailModel.setTimer4("");
            linkageDetailModel.setTimer5("");
            linkageDetailModel.setTimer6("");
            linkageDetailModel.setTimer7("");
            linkageDetailModel.setRepart("");
            linkageDetailModel.setMagnetometer1("");
            linkageDetailModel.setMagnetometer2("");
            linkageDetailModel.setMagnetometer3("");
            linkageDetailModel.setMagnetometer4("");
            linkageDetailModel.setMagnetometer5("");
            linkageDetailModel.setMagnetometer6("");
            linkageDetailModel.setMagnetometer7("");
            linkageDetailModel.setMagnetometer8("");
            linkageDetailModel.setMagnetometer9("");
            linkageDetailModel.setMagnetometer10("");
            linkageDetailModel.setDoorBell1("");
            linkageDetailModel.setDoorBell2("");
            linkageDetailModel.setDoorBell3("");
            linkageDetailModel.setDeviceState1("");
            linkageDetailModel.setDeviceState2("");
            linkageDetailModel.setTrigNum("");
            linkageDetailModel.setVal1("");
            linkageDetailModel.setVal2("");
            linkageDetailModel.setShortAddress("");
        }
        // Temperature slots store the value with "°C" appended. Example: trigNum "0", result "30",
        // cmd "AABB" on a fresh model give temp1 "30°C" and mac ":tempAABB:temp".
        if ("0".equals(trigNum)) {
            linkageDetailModel.setTemp1(result + "°C");
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":temp"));
        }
        if ("1".equals(trigNum)) {
            linkageDetailModel.setTemp2(result + "°C");
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":temp"));
        }
        if ("2".equals(trigNum)) {
            linkageDetailModel.setTemp3(result + "°C");
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":temp"));
        }
        if ("3".equals(trigNum)) {
            linkageDetailModel.setTemp4(result + "°C");
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":temp"));
        }
        if ("4".equals(trigNum)) {
            linkageDetailModel.setLum1(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":lum"));
        }
        if ("5".equals(trigNum)) {
            linkageDetailModel.setLum2(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":lum"));
        }
        if ("7".equals(trigNum)) {
            linkageDetailModel.setHum1(result + "%");
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":hum"));
        }
        if ("8".equals(trigNum)) {
            linkageDetailModel.setHum2(result + "%");
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":hum"));
        }
        // Body slots only record "y"; result is not stored for them.
        if ("9".equals(trigNum)) {
            linkageDetailModel.setBody1("y");
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":body"));
        }
        if ("10".equals(trigNum)) {
            linkageDetailModel.setBody2("y");
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":body"));
        }
        if ("11".equals(trigNum)) {
            linkageDetailModel.setBody3("y");
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":body"));
        }
        // Timer triggers also store the repeat setting passed in, overwriting any earlier value on
        // the shared model.
        if ("14".equals(trigNum)) {
            linkageDetailModel.setRepart(repart);
            linkageDetailModel.setTimer1(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":timer"));
        }
        if ("15".equals(trigNum)) {
            linkageDetailModel.setRepart(repart);
            linkageDetailModel.setTimer2(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":timer"));
        }
        // Point timers 16 and 17 also set isPoint to "y".
        if ("16".equals(trigNum)) {
            linkageDetailModel.setRepart(repart);
            linkageDetailModel.setIsPoint("y");
            linkageDetailModel.setTimer6(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":timer"));
        }
        if ("17".equals(trigNum)) {
            linkageDetailModel.setRepart(repart);
            linkageDetailModel.setIsPoint("y");
            linkageDetailModel.setTimer7(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":timer"));
        }
        if ("19".equals(trigNum)) {
            linkageDetailModel.setRepart(repart);
            linkageDetailModel.setTimer4(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":timer"));
        }
        if ("20".equals(trigNum)) {
            linkageDetailModel.setRepart(repart);
            linkageDetailModel.setTimer5(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":timer"));
        }
        // Gas conditions have no slot; trigNum is stored with val1 "none".
        if ("21".equals(trigNum)) {
            linkageDetailModel.setTrigNum(trigNum);
            linkageDetailModel.setVal1("none");
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":gas"));
        }
        if ("24".equals(trigNum)) {
            linkageDetailModel.setMagnetometer1(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":mc"));
        }
        if ("26".equals(trigNum)) {
            linkageDetailModel.setMagnetometer2(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":mc"));
        }
        if ("28".equals(trigNum)) {
            linkageDetailModel.setMagnetometer3(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":mc"));
        }
        if ("30".equals(trigNum)) {
            linkageDetailModel.setMagnetometer4(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":mc"));
        }
        if ("32".equals(trigNum)) {
            linkageDetailModel.setMagnetometer5(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":mc"));
        }
        if ("25".equals(trigNum)) {
            linkageDetailModel.setMagnetometer6(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":mc"));
        }
        if ("27".equals(trigNum)) {
            linkageDetailModel.setMagnetometer7(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":mc"));
        }
        if ("29".equals(trigNum)) {
            linkageDetailModel.setMagnetometer8(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":mc"));
        }
        if ("31".equals(trigNum)) {
            linkageDetailModel.setMagnetometer9(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":mc"));
        }
        if ("33".equals(trigNum)) {
            linkageDetailModel.setMagnetometer10(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":mc"));
        }
        if ("34".equals(trigNum)) {
            linkageDetailModel.setDoorBell1(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":rf"));
        }
        if ("35".equals(trigNum)) {
            linkageDetailModel.setDoorBell2(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":rf"));
        }
        if ("36".equals(trigNum)) {
            linkageDetailModel.setDoorBell3(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":rf"));
        }
        if ("37".equals(trigNum)) {
            linkageDetailModel.setDeviceState1(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":deviceState"));
        }
        if ("38".equals(trigNum)) {
            linkageDetailModel.setDeviceState2(result);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":deviceState"));
        }
        // PLC, kit temperature and kit humidity results of the form "a,b" are split into val1 and
        // val2; any other shape is stored whole in val1.
        if (isPlcTrigNum(trigNum)) {
            linkageDetailModel.setTrigNum(trigNum);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":plc"));
            String[] datas = result.split(",");
            if (datas.length == 2) {
                linkageDetailModel.setVal1(datas[0]);
                linkageDetailModel.setVal2(datas[1]);
            } else {
                linkageDetailModel.setVal1(result);
            }
        }
        // Kit sensors also store the short address passed in.
        if (isKitTempTrigNum(trigNum)) {
            linkageDetailModel.setTrigNum(trigNum);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":temp"));
            linkageDetailModel.setShortAddress(shortAddress);
            String[] datas = result.split(",");
            if (datas.length == 2) {
                linkageDetailModel.setVal1(datas[0]);
                linkageDetailModel.setVal2(datas[1]);
            } else {
                linkageDetailModel.setVal1(result);
            }
        }
        if (isKitHumTrigNum(trigNum)) {
            linkageDetailModel.setTrigNum(trigNum);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":hum"));
            linkageDetailModel.setShortAddress(shortAddress);
            String[] datas = result.split(",");
            if (datas.length == 2) {
                linkageDetailModel.setVal1(datas[0]);
                linkageDetailModel.setVal2(datas[1]);
            } else {
                linkageDetailModel.setVal1(result);
            }
        }
        if (isKitBodyTrigNum(trigNum)) {
            linkageDetailModel.setTrigNum(trigNum);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":body"));
            linkageDetailModel.setVal1(result);
        }
        if (isKitMCTrigNum(trigNum)) {
            linkageDetailModel.setTrigNum(trigNum);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":mc"));
            linkageDetailModel.setVal1(result);
        }
        if (isPCDeviceTrigNum(trigNum)) {
            linkageDetailModel.setTrigNum(trigNum);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":deviceState"));
            linkageDetailModel.setVal1(result);
        }
        // The stored mac is normalised to the lowercase ":doorbell" marker before the segment is
        // rewritten, matching how getMac reads it.
        if (isDoorbellNodeTrigNum(trigNum)) {
            linkageDetailModel.setTrigNum(trigNum);
            String macTemp = linkageDetailModel.getMac();
            if (macTemp.contains(":doorBell")) {
                macTemp = macTemp.replaceAll(":doorBell", ":doorbell");
            }
            linkageDetailModel.setMac(LinkageUtil.getMac(macTemp, cmd, ":doorbell"));
            linkageDetailModel.setVal1(result);
        }
        // Door lock conditions store only the trigger number, with val1 "none".
        if (isDoorLockDSMTrigNum(trigNum)) {
            linkageDetailModel.setTrigNum(trigNum);
            linkageDetailModel.setMac(LinkageUtil.getMac(linkageDetailModel.getMac(), cmd, ":kkSmartLock"));
            linkageDetailModel.setVal1("none");
        }
        return linkageDetailModel;
    }

    /**
     * Builds one unset command per filled trigger across all details, each prefixed with '%'.
     * Example: "%M#P#0#none#none#none#unset%M#P#14#none#none#none#unset". Returns "" for a null or
     * empty list.
     */
    public static String getDeleteConditions(Context context, List<LinkageDetailModel> linkageDetailModels) {
        if (linkageDetailModels != null && linkageDetailModels.size() >= 1) {

        } else {
            return "";
        }
        LinkageUtil linkageUtil = new LinkageUtil();
        String os = "";
        for (int i = 0; i < linkageDetailModels.size(); i++) {
            LinkageDetailModel linkageDetailModel = linkageDetailModels.get(i);
            // getTrignum returns "," for a detail without triggers, and splitting that gives no
            // entries, so such a detail contributes nothing.
            String[] trigNums = linkageUtil.getTrignum(linkageDetailModel).split(",");
            // One model is reused for every trigger of a detail; setLinkageTemp overwrites all the
            // fields read by getLinkageChange, so nothing carries over.
            LinkageTempModel linkageTempModel = new LinkageTempModel();
            for (int j = 0; j < trigNums.length; j++) {
                // The mac is the same for every trigger of one detail, because getMac reads only
                // the model.
                String mac = linkageUtil.getMac(linkageDetailModel);
                linkageTempModel = LinkageUtil.setLinkageTemp(linkageTempModel, trigNums[j], "none", "none", "none", "unset");
                os = os + "%" + linkageUtil.getLinkageChange(linkageTempModel, mac, DataUtil.getDevicePWD(context, mac));
                if (os == null || os.equals("")) {
                    return "";
                }
            }

        }
        return os;
    }

    /**
     * Renders a linkage as a type code and a summary of device, condition and repeat text. Without
     * detail rows it returns type "0" with the "手动" label. The condition groups are checked in
     * fixed order; each later match overwrites type and device text and appends its condition.
     */
    public static LinkageTempModel getLinkageInfo(Context context, String linkageId) {
        LinkageTempModel model = new LinkageTempModel();
        List<LinkageDetailModel> linkageDetailModels = LinkageDetailDao.getLinkageBySearch(context, " linkageId='" + linkageId + "'");
        if (linkageDetailModels != null && linkageDetailModels.size() >= 1) {
        } else {
            model.setType("0");
            model.setLinkageInfo("手动");
            return model;
        }
        String info = "";
        String deviceStr = "";

        String macTemp = "";
        String repart = "";
        // A range timer has the form "start,end", and each part is formatted by getTimer. It adds
        // a time prefix but leaves the type unchanged, so a sensor condition checked afterwards
        // sets the type.
        if (!isTimerSectionNull(linkageDetailModels)) {
            LinkageTempModel timerTempModel = LinkageUtil.getLinkageTimer(linkageDetailModels);
            String timer = timerTempModel.getResult();
            macTemp = timerTempModel.getTrignum();
            String time = LinkageUtil.getTimer(timer.split(",")[0]) + "-" +
                    LinkageUtil.getTimer(timer.split(",")[1]);
            info += MainActivity.ma.getResources().getString(R.string.time_654) + time + "　";
            repart = timerTempModel.getRepart();
        }
        if (!isBodyNull(linkageDetailModels)) {
            LinkageTempModel bodyTempModel = LinkageUtil.getLinkageBodyInfo(linkageDetailModels);
            model.setType("2");
            macTemp = bodyTempModel.getTrignum();
            // A device that is no longer stored gets the "has been deleted" label instead of its
            // name.
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":body"));
            if (deviceModel != null) {
                deviceStr = MainActivity.ma.getResources().getString(R.string.human_body_sensor_1316) + deviceModel.getName() + "）";
            } else {
                deviceStr = MainActivity.ma.getResources().getString(R.string.human_body_sensor_has_been_deleted_1317);
            }
            info += MainActivity.ma.getResources().getString(R.string.sensor_open_1318);
        }
        if (!isGasNull(linkageDetailModels)) {
            LinkageTempModel gasTempModel = LinkageUtil.getLinkageGasInfo(linkageDetailModels);
            model.setType("10");
            macTemp = gasTempModel.getTrignum();
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":gas"));
            if (deviceModel != null) {
                deviceStr = MainActivity.ma.getResources().getString(R.string.gas_sensor) + deviceModel.getName() + "）";
            } else {
                deviceStr = MainActivity.ma.getResources().getString(R.string.gas_sensor_has_been_deleted);
            }
            info += MainActivity.ma.getResources().getString(R.string.sensor_open_1318);
        }
        if (!isDoorBellNull(linkageDetailModels)) {
            LinkageTempModel doorBellTempModel = LinkageUtil.getDoorBellInfo(linkageDetailModels);
            model.setType("8");
            macTemp = doorBellTempModel.getTrignum();
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":rf"));
            if (deviceModel != null) {
                deviceStr = MainActivity.ma.getResources().getString(R.string.magic_button_1319) + deviceModel.getName() + "）";
            } else {
                deviceStr = MainActivity.ma.getResources().getString(R.string.magic_button_has_been_deleted_1320);
            }
            info += MainActivity.ma.getResources().getString(R.string.magic_open_1321);
        }
        // macTemp holds the trigger number here, which getMagnetometerStr turns into the open or
        // close text.
        if (!isMagnetometerNull(linkageDetailModels)) {
            LinkageTempModel magnetometerTempModel = LinkageUtil.getMagnetometer1Info(linkageDetailModels);
            macTemp = magnetometerTempModel.getTrignum();
            String macTemp1 = LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":mc");
            model.setType("6");
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, macTemp1);
            if (deviceModel != null) {
                deviceStr = MainActivity.ma.getResources().getString(R.string.door_magnet_1322) + deviceModel.getName() + "）";
            } else {
                deviceStr = MainActivity.ma.getResources().getString(R.string.door_magnet_has_been_deleted_1323);
            }
            info += LinkageUtil.getMagnetometerStr(macTemp);
        }
        if (!isDeviceStateNull(linkageDetailModels)) {
            LinkageTempModel deviceStateTempModel = LinkageUtil.getDeviceStateInfo(linkageDetailModels);
            macTemp = deviceStateTempModel.getTrignum();
            String macTemp1 = LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":deviceState");
            model.setType("7");
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, macTemp1);
            if (deviceModel != null) {
                deviceStr = MainActivity.ma.getResources().getString(R.string.plug_1324) + deviceModel.getName() + "）";
            } else {
                deviceStr = MainActivity.ma.getResources().getString(R.string.plug_has_been_deleted_1325);
            }
            info += LinkageUtil.getDeviceStateStr(MainActivity.ma, macTemp);

        }
        if (!isHumNull(linkageDetailModels)) {
            LinkageTempModel humTempModel = LinkageUtil.getLinkageHumInfo(linkageDetailModels);
            macTemp = humTempModel.getTrignum();
            String macTemp1 = LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":hum");
            model.setType("3");
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, macTemp1);
            if (deviceModel != null) {
                deviceStr = MainActivity.ma.getResources().getString(R.string.environmental_sensor_1326) + deviceModel.getName() + ")";
            } else {
                deviceStr = MainActivity.ma.getResources().getString(R.string.environmental_sensor_has_been_deleted_1327);
            }
            info += MainActivity.ma.getResources().getString(R.string.humidity_893) + humTempModel.getResult();
        }
        if (!isLumNull(linkageDetailModels)) {
            LinkageTempModel lumTempModel = LinkageUtil.getLinkageLumInfo(linkageDetailModels);
            String trignum = lumTempModel.getTrignum();
            String macTemp1 = LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":lum");
            model.setType("5");
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, macTemp1);
            if (deviceModel != null) {
                deviceStr = MainActivity.ma.getResources().getString(R.string.environmental_sensor_1326) + deviceModel.getName() + ")";
            } else {
                deviceStr = MainActivity.ma.getResources().getString(R.string.environmental_sensor_has_been_deleted_1327);
            }
            info += MainActivity.ma.getResources().getString(R.string.light_891)
                    + LinkageUtil.getLumStr(trignum, lumTempModel.getResult());

        }
        if (!isTempNull(linkageDetailModels)) {
            LinkageTempModel tempTempModel = LinkageUtil.getLinkageTempInfo(linkageDetailModels);
            macTemp = tempTempModel.getTrignum();
            String macTemp1 = LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":temp");
            model.setType("4");
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, macTemp1);
            if (deviceModel != null) {
                deviceStr = MainActivity.ma.getResources().getString(R.string.environmental_sensor_1326) + deviceModel.getName() + ")";
            } else {
                deviceStr = MainActivity.ma.getResources().getString(R.string.environmental_sensor_has_been_deleted_1327);
            }
            info += MainActivity.ma.getResources().getString(R.string.temperature_889) + tempTempModel.getResult();
        }
        // A point timer replaces the accumulated condition text instead of appending to it and
        // sets type "1".
        if (!isTimerPointNull(linkageDetailModels)) {
            LinkageTempModel timerTempModel = LinkageUtil.getLinkageTimer(linkageDetailModels);
            model.setType("1");
            macTemp = timerTempModel.getTrignum();
            deviceStr = MainActivity.ma.getResources().getString(R.string.timerlist_title_back);
            info = MainActivity.ma.getResources().getString(R.string.time_654) + LinkageUtil.getTimer(timerTempModel.getResult());
            repart = timerTempModel.getRepart();
        }

        // PLC conditions add the access or disconnect label depending on which PLC table holds the
        // trigger number, followed by val1.
        if (!isPlcNull(linkageDetailModels)) {
            LinkageTempModel plcTempModel = LinkageUtil.getPlcInfo(linkageDetailModels);
            model.setType("9");
            macTemp = plcTempModel.getTrignum();
            String macTemp1 = LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":plc");
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, macTemp1);
            if (deviceModel != null) {
                deviceStr = MainActivity.ma.getResources().getString(R.string.homeplug_1334) + deviceModel.getName() + "）";
            } else {
                deviceStr = MainActivity.ma.getResources().getString(R.string.homeplug_has_been_deleted_1335);
            }
            for (int i = 0; i < LinkAgeTrigNumUtil.PLC_UP_TRIGNUM.length; i++) {
                if (LinkAgeTrigNumUtil.PLC_UP_TRIGNUM[i].equals(macTemp)) {
                    info += MainActivity.ma.getResources().getString(R.string.device_access_1336);
                    break;
                }
            }
            for (int i = 0; i < LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM.length; i++) {
                if (LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM[i].equals(macTemp)) {
                    info += MainActivity.ma.getResources().getString(R.string.device_disconnect_1337);
                    break;
                }
            }
            info += MainActivity.ma.getResources().getString(R.string.homeplug_903) + plcTempModel.getResult();
        }

        // Doorbell nodes reuse getPlcInfo because both store their trigger number and val1 in the
        // same fields.
        if (!isDoorbellNodeNull(linkageDetailModels)) {
            LinkageTempModel plcTempModel = LinkageUtil.getPlcInfo(linkageDetailModels);
            model.setType("10");
            macTemp = plcTempModel.getTrignum();
            String mac = linkageDetailModels.get(0).getMac();
            String macTemp1 = LinkageUtil.getMac(mac.contains(":doorBell") ? mac.replaceAll(":doorBell", ":doorbell") : mac, ":doorbell");
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, macTemp1);
            if (deviceModel != null) {
                deviceStr = MainActivity.ma.getResources().getString(R.string.doorbell_linkage_title) + deviceModel.getName();
            } else {
                deviceStr = MainActivity.ma.getResources().getString(R.string.doorbell_linkage_title_delete);
            }
            info += MainActivity.ma.getResources().getString(R.string.doorbell_linkage_action) + plcTempModel.getResult();
        }

        if (!isDoorLockDSMNull(linkageDetailModels)) {
            LinkageTempModel doorLockTempModel = LinkageUtil.getLinkageDoorLockInfo(linkageDetailModels);
            model.setType("11");
            String macTemp1 = LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":kkSmartLock");
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, macTemp1);
            if (deviceModel != null) {
                deviceStr = MainActivity.ma.getResources().getString(R.string.door_lock_condition_name) + deviceModel.getName() + "）";
            } else {
                deviceStr = MainActivity.ma.getResources().getString(R.string.door_lock_linkage_title_delete);
            }
            info += MainActivity.ma.getResources().getString(R.string.door_lock_linkage_action) + doorLockTempModel.getResult();
        }

        // repart stays "" unless a timer condition set it, and TimerUtil.getRepart supplies the
        // repeat text for the last line.
        String repartStr = TimerUtil.getRepart(repart).getShowStr();
        info = deviceStr + "\n" + info + "\n" + repartStr;
        model.setLinkageInfo(info);
        return model;

    }


    /**
     * Maps a linkage type code to its label; unknown codes fall back to the manual label.
     */
    public static String getVirtualStr(int type) {
        if (type == 0) {
            return MainActivity.ma.getResources().getString(R.string.Manual);
        } else if (type == 1) {
            return MainActivity.ma.getResources().getString(R.string.timerlist_title_back);
        } else if (type == 2) {
            return MainActivity.ma.getResources().getString(R.string.rt_module);
        } else if (type == 3) {
            return MainActivity.ma.getResources().getString(R.string.temp);
        } else if (type == 4) {
            return MainActivity.ma.getResources().getString(R.string.hum);
        } else if (type == 5) {
            return MainActivity.ma.getResources().getString(R.string.scene_control_beam);
        } else if (type == 6) {
            return MainActivity.ma.getResources().getString(R.string.magnetometer);
        } else if (type == 7) {
            return MainActivity.ma.getResources().getString(R.string.device_linkage_229);
        } else if (type == 8) {
            return MainActivity.ma.getResources().getString(R.string.magic_control);
        } else if (type == 9) {
            return MainActivity.ma.getResources().getString(R.string.homeplug_1334);
        } else if (type == 10) {
            return MainActivity.ma.getResources().getString(R.string.doorbell_name);
        } else if (type == 11) {
            return MainActivity.ma.getResources().getString(R.string.doorlock_name);
        } else {
            return MainActivity.ma.getResources().getString(R.string.Manual);
        }
    }

    /**
     * Builds the hex body of a cooker command from the stored preset for the scene action, plus
     * the delay hour and minute. Each field becomes two hex digits, followed by a flag byte and a
     * checksum byte.
     */
    public String healthpotData(Context context, SceneDetailModel sceneInfo, int hour, int minute) {
        String health1 = "";
        String removal = "1";
        int gl = 0;
        int blTimer = 0;
        int saveTime = 0;
        int saveTemp = 0;
        int timeHour = 0;
        int timeMinute = 0;
        StringBuilder binaryString = new StringBuilder();
        // Flag bit 1 is "1" only when no delay is given, i.e. the command runs immediately.
        if (hour == 0 && minute == 0) {
            health1 = "1";
        } else {
            health1 = "0";
        }
        int action = sceneInfo.getAction();
        // Action 0 takes its first flag bit from the saved removal setting; the other actions use
        // a fixed "1".
        if (action == 0) {
            HealthpotModel helthpotModel = HealthpotDao.findHealthpotByMacAndModel(context, sceneInfo.getMac(), "000001");
            if (helthpotModel == null) {
                gl = 255;
                blTimer = 255;
                // Defaults are given in minutes, so 8 * 60 is 480 minutes, which later splits into
                // 8 hours and 0 minutes.
                saveTime = 8 * 60 + 0;
                saveTemp = 60;
            } else {
                removal = helthpotModel.getSaveRemoval();
                gl = 255;
                blTimer = 255;
                saveTime = Integer.parseInt(helthpotModel.getSaveTime());
                saveTemp = Integer.parseInt(helthpotModel.getSaveTemp());
            }
            // saveTime is stored in minutes. Example: 495 gives timeHour 8 and timeMinute 15.
            timeHour = saveTime / 60;
            timeMinute = saveTime % 60;
            // The flag byte is eight bits: removal or 1, then the immediate flag, then a six-bit
            // mode number matching the preset key looked up above.
            binaryString.append(removal);
            binaryString.append(health1);
            binaryString.append("000001");
        } else if (sceneInfo.getAction() == 1) {
            HealthpotModel helthpotModel = HealthpotDao.findHealthpotByMacAndModel(context, sceneInfo.getMac(), "000010");
            if (helthpotModel == null) {
                gl = 3;
                blTimer = 10;
                saveTime = 8 * 60 + 0;
                saveTemp = 60;
            } else {
                gl = Integer.parseInt(helthpotModel.getSaveGl());
                blTimer = Integer.parseInt(helthpotModel.getSaveBlTimer());
                saveTime = Integer.parseInt(helthpotModel.getSaveTime());
                saveTemp = Integer.parseInt(helthpotModel.getSaveTemp());
            }
            timeHour = saveTime / 60;
            timeMinute = saveTime % 60;
            binaryString.append("1");
            binaryString.append(health1);
            binaryString.append("000010");
        } else if (sceneInfo.getAction() == 2) {
            HealthpotModel helthpotModel = HealthpotDao.findHealthpotByMacAndModel(context, sceneInfo.getMac(), "000011");
            if (helthpotModel == null) {
                gl = 255;
                blTimer = 40;
                saveTime = 8 * 60 + 0;
                saveTemp = 60;
            } else {
                gl = 255;
                blTimer = Integer.parseInt(helthpotModel.getSaveBlTimer());
                saveTime = Integer.parseInt(helthpotModel.getSaveTime());
                saveTemp = Integer.parseInt(helthpotModel.getSaveTemp());
            }
            timeHour = saveTime / 60;
            timeMinute = saveTime % 60;
            binaryString.append("1");
            binaryString.append(health1);
            binaryString.append("000011");
        } else if (sceneInfo.getAction() == 3) {
            HealthpotModel helthpotModel = HealthpotDao.findHealthpotByMacAndModel(context, sceneInfo.getMac(), "000100");
            if (helthpotModel == null) {
                gl = 255;
                blTimer = 40;
                saveTime = 8 * 60 + 0;
                saveTemp = 70;
            } else {
                gl = 255;
                blTimer = Integer.parseInt(helthpotModel.getSaveBlTimer());
                saveTime = Integer.parseInt(helthpotModel.getSaveTime());
                saveTemp = Integer.parseInt(helthpotModel.getSaveTemp());
            }
            timeHour = saveTime / 60;
            timeMinute = saveTime % 60;
            binaryString.append("1");
            binaryString.append(health1);
            binaryString.append("000100");
        } else if (sceneInfo.getAction() == 4) {
            HealthpotModel helthpotModel = HealthpotDao.findHealthpotByMacAndModel(context, sceneInfo.getMac(), "000101");
            if (helthpotModel == null) {
                gl = 3;
                blTimer = 40;
                saveTime = 8 * 60 + 0;
                saveTemp = 70;
            } else {
                gl = Integer.parseInt(helthpotModel.getSaveGl());
                blTimer = Integer.parseInt(helthpotModel.getSaveBlTimer());
                saveTime = Integer.parseInt(helthpotModel.getSaveTime());
                saveTemp = Integer.parseInt(helthpotModel.getSaveTemp());
            }
            timeHour = saveTime / 60;
            timeMinute = saveTime % 60;
            binaryString.append("1");
            binaryString.append(health1);
            binaryString.append("000101");
        } else if (sceneInfo.getAction() == 5) {
            HealthpotModel helthpotModel = HealthpotDao.findHealthpotByMacAndModel(context, sceneInfo.getMac(), "000110");
            if (helthpotModel == null) {
                gl = 6;
                blTimer = 5;
            } else {
                gl = Integer.parseInt(helthpotModel.getSaveGl());
                blTimer = Integer.parseInt(helthpotModel.getSaveBlTimer());
            }
            saveTemp = 255;
            timeHour = 255;
            timeMinute = 255;
            binaryString.append("1");
            binaryString.append(health1);
            binaryString.append("000110");
        } else if (sceneInfo.getAction() == 6) {
            gl = 6;
            blTimer = 5;
            saveTemp = 255;
            timeHour = 255;
            timeMinute = 255;
            binaryString.append("1");
            binaryString.append(health1);
            binaryString.append("000000");
        } else {
            gl = 1;
            blTimer = 5;
            saveTemp = 60;
            timeHour = 8;
            timeMinute = 0;
        }

        // Converting to hex text and parsing it back as base 16 yields the original value for
        // non-negative inputs, so these longs equal the int fields.
        long blTimer2 = Long.parseLong(Long.toHexString(blTimer), 16);
        long gl2 = Long.parseLong(Long.toHexString(gl), 16);
        long saveTemp2 = Long.parseLong(Long.toHexString(saveTemp), 16);
        long timeHour2 = Long.parseLong(Long.toHexString(timeHour), 16);
        long timeMinute2 = Long.parseLong(Long.toHexString(timeMinute), 16);
        long hour2 = Long.parseLong(Long.toHexString(hour), 16);
        long minute2 = Long.parseLong(Long.toHexString(minute), 16);
        // The checksum adds the four header bytes F1, D1, 02, E0 (676 in total), every field and
        // the flag byte; sendSwitch keeps its low byte. Example: action 1 without a preset and no
        // delay gives 676 + 10 + 3 + 60 + 8 + 0 + 0 + 0 + 194 = 951, which is 0x3B7, so the
        // checksum is B7.
        long check = Long.parseLong("F1", 16) + Long.parseLong("D1", 16) + Long.parseLong("02", 16)
                + Long.parseLong("E0", 16) + blTimer2 + gl2 + saveTemp2 + timeHour2 + timeMinute2 + hour2 + minute2 +
                Long.parseLong(Long.toHexString(Integer.parseInt(binaryString.toString(), 2)), 16);

        // For the example above the result is "0A033C08000000C2B7", which getActionCmd wraps as
        // "F1D102E0…FA".
        String cmd = sendSwitch(blTimer2, gl2, saveTemp2, timeHour2, timeMinute2, hour2, minute2, binaryString.toString(), check);
        return cmd;

    }

    /**
     * Concatenates the fields as zero-padded two-digit hex in the order blTimer, gl, temperature,
     * hour, minute, delay hour, delay minute, flags, then the last two hex digits of check. Values
     * above 255 would produce more than two digits.
     */
    public String sendSwitch(long blTimer2, long gl2, long saveTemp2, long timeHour2, long timeMinute2, long hour2, long minute2, String data, long check) {
        String cmd = "" + (Long.toHexString(blTimer2).length() < 2 ? "0" + Long.toHexString(blTimer2) : Long.toHexString(blTimer2)).toUpperCase()
                + (Long.toHexString(gl2).length() < 2 ? "0" + Long.toHexString(gl2) : Long.toHexString(gl2)).toUpperCase()
                + (Long.toHexString(saveTemp2).length() < 2 ? "0" + Long.toHexString(saveTemp2) : Long.toHexString(saveTemp2)).toUpperCase()
                + (Long.toHexString(timeHour2).length() < 2 ? "0" + Long.toHexString(timeHour2) : Long.toHexString(timeHour2)).toUpperCase()
                + (Long.toHexString(timeMinute2).length() < 2 ? "0" + Long.toHexString(timeMinute2) : Long.toHexString(timeMinute2)).toUpperCase()
                + (Long.toHexString(hour2).length() < 2 ? "0" + Long.toHexString(hour2) : Long.toHexString(hour2)).toUpperCase()
                + (Long.toHexString(minute2).length() < 2 ? "0" + Long.toHexString(minute2) : Long.toHexString(minute2)).toUpperCase()
                + (Long.toHexString(Integer.parseInt(data, 2)).length() < 2 ? "0" + Long.toHexString(Integer.parseInt(data, 2)) : Long.toHexString(Integer.parseInt(data, 2)).toUpperCase())
                + Long.toHexString(check).substring(Long.toHexString(check).length() - 2).toUpperCase();
        return cmd;
    }

    /**
     * Returns "" in place of null so that callers can concatenate or compare the result directly.
     */
    public static String getData(String data) {
        String re = "";
        if (data == null) {
            re = "";
        } else {
            re = data;
        }
        return re;
    }

    /**
     * Converts to seconds using int arithmetic, e.g. 1 hour 2 minutes 3 seconds gives 3723.
     */
    private long getTime(int hour, int minute, int second) {
        return hour * 60 * 60 + minute * 60 + second;
    }

    /**
     * Maps a linkage type code to its list icon; codes 10 to 12 share one icon, and unknown codes
     * use the manual icon.
     */
    public static int getVirtualImg(int type) {
        if (type == 0) {
            return R.drawable.linkage_list_manually_pressed;
        } else if (type == 1) {
            return R.drawable.linkage_list_clock_pressed;
        } else if (type == 2) {
            return R.drawable.linkage_list_body_pressed;
        } else if (type == 3) {
            return R.drawable.linkage_list_temp_pressed;
        } else if (type == 4) {
            return R.drawable.linkage_list_hum;
        } else if (type == 5) {
            return R.drawable.linkage_list_lum;
        } else if (type == 6) {
            return R.drawable.scene_linkage_list_door_pressed;
        } else if (type == 7) {
            return R.drawable.scene_linkage_list_device_pressed;
        } else if (type == 8) {
            return R.drawable.linkage_list_rf_pressed;
        } else if (type == 9) {
            return R.drawable.linkage_list_plc_pressed;
        } else if (type == 10) {
            return R.drawable.linkage_list_doorbell_pressed;
        } else if (type == 11) {
            return R.drawable.linkage_list_doorbell_pressed;
        } else if (type == 12) {
            return R.drawable.linkage_list_doorbell_pressed;
        } else {
            return R.drawable.linkage_list_manually_pressed;
        }
    }

    /**
     * Maps a type code to its settings icon; type 0 and unknown codes return 0, so callers must
     * treat 0 as having no icon.
     */
    public static int getVirtualListImg(int type) {
        if (type == 0) {
            return 0;
        } else if (type == 1) {
            return R.drawable.linkage_set_clock;
        } else if (type == 2) {
            return R.drawable.linkage_set_body;
        } else if (type == 3) {
            return R.drawable.linkage_set_temp;
        } else if (type == 4) {
            return R.drawable.linkage_set_hum;
        } else if (type == 5) {
            return R.drawable.linkage_set_lum;
        } else if (type == 6) {
            return R.drawable.linkage_set_mc;
        } else if (type == 7) {
            return R.drawable.linkage_set_device;
        } else if (type == 8) {
            return R.drawable.linkage_set_rf;
        } else if (type == 9) {
            return R.drawable.linkage_set_plc;
        } else if (type == 10) {
            return R.drawable.linkage_set_doorbell;
        } else if (type == 11) {
            return R.drawable.linkage_set_doorbell;
        } else if (type == 12) {
            return R.drawable.linkage_set_doorbell;
        } else {
            return 0;
        }
    }
}
