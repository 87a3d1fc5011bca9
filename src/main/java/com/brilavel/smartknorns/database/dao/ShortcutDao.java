/*
 * Stores, finds and removes shortcut rows in the norvoro_shortcut table through the afinal FinalDb
 * library, as static helpers that take a Context. A row is matched by deviceMac, shortcutType,
 * pluginType, pluginMac and relatedid; relatedid holds a device, remote or light-group id,
 * depending on the type. Several deletes first read the matching rows and clear their label data
 * through DataUtil, using a key built from those five fields, and then delete with the same
 * condition. New rows take their orderNo from getShortcutCount and are stored through
 * saveShortcut, which replaces an earlier row of the same deviceMac and shortcutType when a
 * pluginType is set; Fox node rows use a plain insert instead. String values such as MACs and
 * types are quoted with sqlLiteral, while numeric ids and the where and id-list arguments of a few
 * methods go into the SQL as given.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * Has no fields: methods that reach the database create their own FinalDb from the Context, so
 * calls share state only through the stored rows.
 */
public class ShortcutDao {

    /**
     * Quotes a value as an SQL string literal: DatabaseUtils.sqlEscapeString wraps it in single
     * quotes and doubles any quote inside, so a'b becomes 'a''b'. String.valueOf turns a null
     * argument into the text null, so a null value is compared with the literal 'null' and not
     * with SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    //获取快捷方式
    public static ShortCutModel getShortcutModelById(Context context, int id) {
        FinalDb fd = FinalDb.create(context, false);
        return fd.findById(id, ShortCutModel.class);
    }

    public static void deleteShortcutByWhere(Context context, String where) {
        FinalDb fd = FinalDb.create(context, false);
        // The rows are read before the delete so each one's label entry can be cleared first; the
        // same where text then drives the delete, so both steps cover the same rows.
        List<ShortCutModel> shortCutModels = fd.findAllByWhere(ShortCutModel.class, where);
        if (shortCutModels != null && shortCutModels.size() > 0) {
            for (ShortCutModel shortCutModel : shortCutModels) {
                // The label key joins deviceMac, shortcutType, pluginType, pluginMac and relatedid
                // with " #" and ends in a space; for MAC AA, type device, null plugin fields and
                // relatedid 5 it reads "AA #device #null #null #5 ", since Java writes a null
                // field as null.
                String labelStr = shortCutModel.getDeviceMac() + " #" + shortCutModel.getShortcutType() + " #" + shortCutModel.getPluginType() + " #" + shortCutModel.getPluginMac() + " #" + shortCutModel.getRelatedid() + " ";
                DataUtil.deleteShortCutLabelData(context, labelStr);
            }
        }
        fd.deleteByWhere(ShortCutModel.class, where);
    }

    //根据远程id获取对应的快捷方式的信息
    public static ShortCutModel getShortCutModelByControlId(Context context, int controlId) {
        FinalDb fd = FinalDb.create(context, false);
        // The pattern '%ontrol' matches any shortcutType ending in ontrol, and relatedid holds the
        // remote id; when several rows match, only the first one returned is used.
        List<ShortCutModel> list = fd.findAllByWhere(ShortCutModel.class, "shortcutType like '%ontrol' and relatedid=" + controlId);
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    //获取所有的快捷方式
    public static List<ShortCutModel> getAllShortcut(Context context) {
        FinalDb fd = FinalDb.create(context, false);
        // The second argument is the ORDER BY, so rows come back in ascending orderNo, the order
        // that getShortcutCount extends when new rows are added.
        return fd.findAll(ShortCutModel.class, "orderNo asc");
    }

    //删除错误快捷方式
    public static void deleteErrShortcut(Context context) {
        FinalDb fd = FinalDb.create(context, false);
        // Removes three kinds of row in one statement: rows with no title; plugin rows, with
        // pluginType set, not empty and not other, whose deviceMac has no row with an empty or
        // NULL pluginType, that is plugins whose device row is gone; and rows whose icon equals
        // the fixed value written in the query.
        fd.deleteByWhere(ShortCutModel.class, "title is null or (pluginType is not null and pluginType !='' and pluginType!='other' and deviceMac not in (select deviceMac from norvoro_shortcut where pluginType='' or pluginType is null)) or icon=2131232048");
    }

    //获得下一个快捷方式的排序号
    public static int getShortcutCount(Context context) {
        FinalDb fd = FinalDb.create(context, false);
        // The result is the next free sort number rather than a count: the highest orderNo plus
        // one, so a top value of 7 gives 8.
        DbModel dm = fd.findDbModelBySQL("select  orderNo from norvoro_shortcut order by orderNo desc limit 1");
        if (dm != null) {
            return dm.getInt("orderNo") + 1;
        }
        // An empty table returns no row, so the first shortcut gets orderNo 1.
        return 1;
    }

    //获得当前主页总快捷方式数量
    public static int getShortcutSumCount(Context context) {
        FinalDb fd = FinalDb.create(context, false);
        // Remote rows, any shortcutType containing RemoteControl, count only while isOn holds
        // something other than off, so hiding them through hideRemoteControl lowers the total;
        // under SQL rules a NULL isOn also fails the != test.
        DbModel dm = fd.findDbModelBySQL("select COUNT(*) as c from norvoro_shortcut where shortcutType not like '%RemoteControl%' or isOn != 'off' ");
        if (dm != null) {
            return dm.getInt("c");
        }
        // Reached only when the query returns no row.
        return 0;
    }

    //查询快捷方式中不存在的设备
    public static List<DeviceModel> getNoShortcutDevice(Context context) {
        FinalDb fd = FinalDb.create(context, false);
        // Device ids are checked against the relatedid column of every shortcut row, whatever its
        // shortcutType, so a device id equal to some remote or group id also counts as present.
        return fd.findAllByWhere(DeviceModel.class, "id not in (select relatedid from norvoro_shortcut)");
    }

    //从数据库联表查询不存在快捷方式的设备的信息
    public static List<DbModel> getShortcutWithDevice(Context context) {
        FinalDb fd = FinalDb.create(context, false);
        // The left join keeps every device and attaches rows whose relatedid equals its id; b.id
        // is null then keeps only devices with no such row, so all b_ columns come back empty, and
        // devices with version 10 are left out.
        return fd.findDbModelListBySQL("SELECT a.id as a_id,a.isonline as a_isonline,a.port as a_port,a.time as a_time,a.isdirect as a_isdirect,a.flag as a_flag,a.status as a_status,a.name as a_name,a.mac as a_mac,a.password as a_password,a.shortcutexists as a_shortcutexists,a.version as a_version,a.ip as a_ip " +
                ",b.id as b_id,b.isonline as b_isonlie,b.icon as b_icon,b.title as b_title,b.orderNo as b_orderNo,b.shortcutType as b_shortcutType,b.relatedid as b_relatedid " +
                "FROM norvoro_device a left join norvoro_shortcut b on a.id = b.relatedid where b.id is null and a.version!=10");
    }

    public static DbModel getShortcutWithDeviceByMac(Context context, String mac) {
        FinalDb fd = FinalDb.create(context, false);
        // Same join as getShortcutWithDevice, narrowed to one device MAC.
        List<DbModel> list = fd.findDbModelListBySQL("SELECT a.id as a_id,a.isonline as a_isonline,a.port as a_port,a.time as a_time,a.isdirect as a_isdirect,a.flag as a_flag,a.status as a_status,a.name as a_name,a.mac as a_mac,a.password as a_password,a.shortcutexists as a_shortcutexists,a.version as a_version,a.ip as a_ip " +
                ",b.id as b_id,b.isonline as b_isonlie,b.icon as b_icon,b.title as b_title,b.orderNo as b_orderNo,b.shortcutType as b_shortcutType,b.relatedid as b_relatedid " +
                "FROM norvoro_device a left join norvoro_shortcut b on a.id = b.relatedid where b.id is null and a.version!=10 and a.mac = " + sqlLiteral(mac));
        // Returns null when the device already has a matching row, has version 10 or is not
        // stored.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    //根据设备的mac地址，与快捷方式的类型查询快捷方式实体类,删除多余的重复记录,没有则返回null
    public static ShortCutModel getShortcutModelByMacAndPluginType(Context context, ShortCutModel shortCutModel) {
        FinalDb fd = FinalDb.create(context, false);
        String deviceMac = shortCutModel.getDeviceMac();
        // The value named pluginType is read from shortcutType, so duplicates are found by
        // deviceMac plus shortcutType, not by the model's pluginType.
        String pluginType = shortCutModel.getShortcutType();
        List<ShortCutModel> list = fd.findAllByWhere(ShortCutModel.class, "deviceMac = " + sqlLiteral(deviceMac) + " and shortcutType = " + sqlLiteral(pluginType));
        // Keeps the first row the query returns and deletes each later one by id; three matches,
        // for example, leave only list.get(0), which is returned.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i != 0) {
                    fd.deleteById(ShortCutModel.class, list.get(i).getId());
                }
            }
            return list.get(0);
        } else {
            return null;
        }
    }

    //根据设备的mac地址，与快捷方式的类型查询快捷方式实体类,删除多余的重复记录,没有则返回null
    public static ShortCutModel getShortcutModelByMacAndPluginType(Context context, String deviceMac, String pluginType) {
        FinalDb fd = FinalDb.create(context, false);
        // Same duplicate trimming as the overload that takes a model, with the MAC and type passed
        // in directly.
        List<ShortCutModel> list = fd.findAllByWhere(ShortCutModel.class, "deviceMac = " + sqlLiteral(deviceMac) + " and shortcutType = " + sqlLiteral(pluginType));
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i != 0) {
                    fd.deleteById(ShortCutModel.class, list.get(i).getId());
                }
            }
            return list.get(0);
        } else {
            return null;
        }
    }

    //保存快捷方式实体类
    public static void saveShortcut(Context context, ShortCutModel shortCutModel) {
        FinalDb fd = FinalDb.create(context, false);
        // Only models with a non-empty pluginType are de-duplicated: the lookup trims rows of the
        // same deviceMac and shortcutType down to one, and that survivor is deleted so the new row
        // replaces it. Models without a pluginType are inserted even when an equal row exists.
        if (shortCutModel.getPluginType() != null && !shortCutModel.getPluginType().equals("")) {
            ShortCutModel shortCutModel1 = getShortcutModelByMacAndPluginType(context, shortCutModel);
            if (shortCutModel1 != null) {
                fd.deleteById(ShortCutModel.class, shortCutModel1.getId());
            }
        }
        // Inserting only after the lookup and delete keeps the new row out of the duplicate
        // search.
        fd.save(shortCutModel);
    }

    public static void saveShortcutForFox(Context context, ShortCutModel shortCutModel) {
        FinalDb fd = FinalDb.create(context, false);
        // Inserts the model as given, without the duplicate handling of saveShortcut.
        fd.save(shortCutModel);
    }

    //根据espmac地址，与快捷方式类型获取快捷方式
    public static ShortCutModel getShortcutByMacAndPluginType(Context context, String deviceMac, String pluginType) {
        FinalDb fb = FinalDb.create(context, false);
        // Matches on pluginType, whereas getShortcutByMacAndShortCutType below matches on
        // shortcutType; both return the first row or null.
        List<ShortCutModel> list = fb.findAllByWhere(ShortCutModel.class, "deviceMac = " + sqlLiteral(deviceMac) + " and pluginType = " + sqlLiteral(pluginType));
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    //根据espmac地址，与快捷方式类型获取快捷方式
    public static ShortCutModel getShortcutByMacAndShortCutType(Context context, String deviceMac, String shortCutType) {
        FinalDb fb = FinalDb.create(context, false);
        List<ShortCutModel> list = fb.findAllByWhere(ShortCutModel.class, "deviceMac = " + sqlLiteral(deviceMac) + " and shortcutType = " + sqlLiteral(shortCutType));
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    //根据espmac地址，与快捷方式类型获取快捷方式
    public static ShortCutModel getShortcutByMac(Context context, String deviceMac) {
        FinalDb fb = FinalDb.create(context, false);
        // Only the device-type row for the MAC; getShortcutAllByMac also accepts kcamera.
        List<ShortCutModel> list = fb.findAllByWhere(ShortCutModel.class, "deviceMac = " + sqlLiteral(deviceMac) + " and shortcutType='device'");
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    //根据espmac地址，与快捷方式类型获取快捷方式
    public static ShortCutModel getShortcutAllByMac(Context context, String deviceMac) {
        FinalDb fb = FinalDb.create(context, false);
        // First row of type device or kcamera for the MAC, or null; deleteShortcutByDevicemac uses
        // it to find the label to clear.
        List<ShortCutModel> list = fb.findAllByWhere(ShortCutModel.class, "deviceMac = " + sqlLiteral(deviceMac) + " and (shortcutType='device' or shortcutType='kcamera')");
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    //根据espmac地址，与快捷方式类型获取快捷方式
    public static ShortCutModel getCameraShortcutByMac(Context context, String deviceMac) {
        FinalDb fb = FinalDb.create(context, false);
        List<ShortCutModel> list = fb.findAllByWhere(ShortCutModel.class, "deviceMac = " + sqlLiteral(deviceMac) + " and shortcutType='kcamera'");
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }


    //根据快捷方式id删除快捷方式记录
    public static void deleteShortcut(Context context, int shortcutid) {
        FinalDb fd = FinalDb.create(context, false);
        // The row is loaded first because its MAC and type drive the later steps and are gone once
        // it is deleted.
        ShortCutModel model = fd.findById(shortcutid, ShortCutModel.class);
        if (model != null) {
            String deviceMac = model.getDeviceMac();
            fd.deleteById(ShortCutModel.class, shortcutid);
            //删除某一个设备下面所有插件
            deleteShortcutByDevicemac(context, deviceMac);
            // deleteShortcutByDevicemac has to run before the device record is removed here,
            // because it looks the device up by MAC and returns without doing anything once that
            // record is gone; for device and kcamera rows the device record itself is then deleted
            // through DeviceDao.
            if (model.getShortcutType().equals("device") || "kcamera".equals(model.getShortcutType())) {
                DeviceModel dModel = DeviceDao.getDeviceByMac(context, model.getDeviceMac());
                if (dModel != null) {
                    DeviceDao.deleteDeviceByMac(context, model.getDeviceMac());
                }
            }
        }

    }

    //根据快捷方式id删除快捷方式记录
    public static void deleteShortcutByID(Context context, int shortcutid) {
        FinalDb fd = FinalDb.create(context, false);
        // Removes just this row by id; label data and device records are left as they are.
        fd.deleteById(ShortCutModel.class, shortcutid);
    }

    //根据设备ID删除快捷方式记录
    public static void deleteShortcutByDeviceId(Context context, int deviceId) {
        // Resolves the device id to its MAC; an unknown id does nothing.
        DeviceModel dModel = DeviceDao.getDeviceById(context, deviceId);
        if (dModel != null) {
            deleteShortcutByDevicemac(context, dModel.getMac());
        }
    }

    //根据设备mac地址删除快捷方式记录
    public static void deleteShortcutByDevicemac(Context context, String devicemac) {
        // The device record is required: without it nothing is deleted, even rows that still carry
        // this MAC.
        DeviceModel dModel = DeviceDao.getDeviceByMac(context, devicemac);
        if (dModel == null) {
            return;
        }
        FinalDb fd = FinalDb.create(context, false);
        //删除快捷方式标签数据
        ShortCutModel shortCutModel = getShortcutAllByMac(context, dModel.getMac());
        if (shortCutModel != null) {
            String labelStr = shortCutModel.getDeviceMac() + " #" + shortCutModel.getShortcutType() + " #" + shortCutModel.getPluginType() + " #" + shortCutModel.getPluginMac() + " #" + shortCutModel.getRelatedid() + " ";
            DataUtil.deleteShortCutLabelData(context, labelStr);
        }
        int delId = dModel.getId();
        // The delete matches type device and the device's id as relatedid, so kcamera and plugin
        // rows of the same device stay.
        fd.deleteByWhere(ShortCutModel.class, "shortcutType='device' and relatedid=" + delId);
    }

    //获取设备列表
    public static List<ShortCutModel> getDeviceAll(Context context) {
        FinalDb fd = FinalDb.create(context, false);
        return fd.findAllByWhere(ShortCutModel.class, "shortcutType='device'");
    }

    public static List<ShortCutModel> getDeviceAllWhereFriend(Context context) {
        FinalDb fd = FinalDb.create(context, false);
        return fd.findAllByWhere(ShortCutModel.class, "shortcutType='device' or shortcutType='kcamera'");
    }

    public static List<ShortCutModel> getUploadDeviceAll(Context context) {
        FinalDb fd = FinalDb.create(context, false);
        // The ORDER BY is carried in the where text, so these device rows come back sorted by
        // orderNo.
        return fd.findAllByWhere(ShortCutModel.class, "shortcutType='device'  ORDER BY orderNo asc");
    }

    //获取煤气管插件列表
    public static List<ShortCutModel> getYgPlugins(Context context) {
        FinalDb fd = FinalDb.create(context, false);
        return fd.findAllByWhere(ShortCutModel.class, "shortcutType='yg_module'");
    }

    public static ShortCutModel getShortcutModelByPluginMac(Context context, String pluginMac) {
        FinalDb fd = FinalDb.create(context, false);
        // First row with this plugin MAC, or null.
        List<ShortCutModel> list = fd.findAllByWhere(ShortCutModel.class, "pluginMac = " + sqlLiteral(pluginMac));
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public static boolean isDeviceInShortcut(Context context, String deviceMac) {
        FinalDb fd = FinalDb.create(context, false);
        // pluginType='' matches only an empty string, so a row whose pluginType is NULL does not
        // count here, while getDeviceShortcut below accepts both.
        List<ShortCutModel> list = fd.findAllByWhere(ShortCutModel.class, "deviceMac = " + sqlLiteral(deviceMac) + " and pluginType=''");
        if (list == null || list.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public static ShortCutModel getDeviceShortcut(Context context, String deviceMac) {
        FinalDb fd = FinalDb.create(context, false);
        // Treats a NULL and an empty pluginType alike as the device's own row and returns the
        // first such row.
        List<ShortCutModel> list = fd.findAllByWhere(ShortCutModel.class, "deviceMac = " + sqlLiteral(deviceMac) + " and (pluginType is null or pluginType='')");
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public static ShortCutModel getDevicesShortcut(Context context, String deviceMac) {
        FinalDb fd = FinalDb.create(context, false);
        List<ShortCutModel> list = fd.findAllByWhere(ShortCutModel.class, "deviceMac = " + sqlLiteral(deviceMac) + " and (shortcutType='device' or  shortcutType='kcamera')");
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    //根据遥控器id删除快捷方式记录
    public static void deleteShortcutByControlId(Context context, int controlId) {
        FinalDb fd = FinalDb.create(context, false);
        // Same match as getShortCutModelByControlId; the label of every matching row is cleared
        // before the same condition deletes them.
        List<ShortCutModel> list = fd.findAllByWhere(ShortCutModel.class, "shortcutType like '%ontrol' and relatedid=" + controlId);
        if (list != null && list.size() > 0) {
            for (ShortCutModel shortCutModel : list) {
                String labelStr = shortCutModel.getDeviceMac() + " #" + shortCutModel.getShortcutType() + " #" + shortCutModel.getPluginType() + " #" + shortCutModel.getPluginMac() + " #" + shortCutModel.getRelatedid() + " ";
                DataUtil.deleteShortCutLabelData(context, labelStr);
            }
        }
        fd.deleteByWhere(ShortCutModel.class, "shortcutType like '%ontrol' and relatedid=" + controlId);
    }

    //根据插件mac删除快捷方式记录
    public static void deleteShortcutByPluginMac(Context context, String plugMac) {
        FinalDb fd = FinalDb.create(context, false);
        // Removes every row carrying this plugin MAC, whatever its device or type.
        fd.deleteByWhere(ShortCutModel.class, " pluginMac=" + sqlLiteral(plugMac));
    }

    //根据设备mac与插件类型删除快捷方式记录
    public static void deleteShortcutByMacAndPluginType(Context context, String deviceMac, String pluginType) {
        FinalDb fd = FinalDb.create(context, false);
        // A null or empty pluginType deletes nothing, so this call cannot remove all rows of a
        // device at once.
        if (pluginType != null && !"".equals(pluginType)) {
            fd.deleteByWhere(ShortCutModel.class, " pluginType=" + sqlLiteral(pluginType) + " and deviceMac = " + sqlLiteral(deviceMac));
        }
    }

    //删除某一个设备下面的某一种插件
    public static void deleteShortcutByPluginName(Context context, String deviceMac, String pluginName) {
        FinalDb fd = FinalDb.create(context, false);
        // pluginName is compared with shortcutType; each match has its label cleared before the
        // delete.
        List<ShortCutModel> list = fd.findAllByWhere(ShortCutModel.class, " deviceMac=" + sqlLiteral(deviceMac) + " and shortcutType=" + sqlLiteral(pluginName));
        if (list != null && list.size() > 0) {
            for (ShortCutModel shortCutModel : list) {
                String labelStr = shortCutModel.getDeviceMac() + " #" + shortCutModel.getShortcutType() + " #" + shortCutModel.getPluginType() + " #" + shortCutModel.getPluginMac() + " #" + shortCutModel.getRelatedid() + " ";
                DataUtil.deleteShortCutLabelData(context, labelStr);
            }
        }
        fd.deleteByWhere(ShortCutModel.class, " deviceMac=" + sqlLiteral(deviceMac) + " and shortcutType=" + sqlLiteral(pluginName));
    }

    // 删除某一个设备下面的所有插件
    public static void deleteShortCutPluginAll(Context context, String deviceMac) {
        FinalDb fd = FinalDb.create(context, false);
        // The six module types listed here are the same set that getShortList reads.
        fd.deleteByWhere(ShortCutModel.class, " deviceMac=" + sqlLiteral(deviceMac) + " and shortcutType in('rf_module','rt_module','ir_module','tp_module','vd_module','yg_module')");
    }

    //修改快捷方式
    public static void updateShortcut(Context context, ShortCutModel shortCutModel) {
        FinalDb fb = FinalDb.create(context, false);
        // Writes the model's fields back to the stored row with the same id.
        fb.update(shortCutModel);
    }


    //根据设备mac地址修改快捷方式设备状态
    public static void updateDeviceStateByMac(Context context, ShortCutModel shortCutModel) {
        FinalDb fb = FinalDb.create(context, false);
        fb.findDbModelListBySQL("select ");
    }

    public static void addShortcutByDeviceid(Context context, int deviceId) {
        // A row is created only when no device-type row points at this id, so repeated calls add
        // at most one.
        int num = ShortcutDao.getShortcutCountByDeviceid(context, deviceId);
        if (num == 0) {
            FinalDb fd = FinalDb.create(context, false);
            DeviceModel device = fd.findById(deviceId, DeviceModel.class);
            ShortCutModel sModel = new ShortCutModel();
            sModel.setRelatedid(device.getId());
            sModel.setIsOn(device.getStatus());
            sModel.setIsOnline(device.getIsOnline());
            sModel.setShortcutType("device");
            sModel.setDeviceMac(device.getMac());
            // Title and deviceTitle keep only the text before the first comma of the device name,
            // so Kitchen,2 gives Kitchen; a name with no comma is kept whole.
            sModel.setDeviceTitle(device.getName().split(",")[0]);
            sModel.setIcon(DataUtil.getIcon(device.getVersion()));
            // getShortcutCount is read before the save, so the new row sorts after every existing
            // one.
            sModel.setOrderNo(ShortcutDao.getShortcutCount(context));
            sModel.setTitle(device.getName().split(",")[0]);
            ShortcutDao.saveShortcut(context, sModel);
        }
    }

    /**
     * Group rows put the group's light MAC list in deviceMac and the group id in relatedid, and
     * are always marked online.
     */
    public static void addShortcutByKLightGroup(Context context, KLightGroupModel kLightGroup) {
        ShortCutModel sModel = new ShortCutModel();
        sModel.setRelatedid(kLightGroup.getId());
        sModel.setIsOn(kLightGroup.getStatus());
        sModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
        sModel.setShortcutType("klightgroup");
        sModel.setDeviceMac(kLightGroup.getLightmacs());
        sModel.setDeviceTitle(kLightGroup.getGroupTitle());
        sModel.setIcon(R.drawable.home_klight_group_icon);
        sModel.setOrderNo(ShortcutDao.getShortcutCount(context));
        sModel.setTitle(kLightGroup.getGroupTitle());
        ShortcutDao.saveShortcut(context, sModel);
    }

    /**
     * Same as addShortcutByKLightGroup but with type kbulbgroup and its own icon;
     * getKBulbGroupShortcutByGroupid and getShortcutByKBulbGroupMac find these rows.
     */
    public static void addShortcutByBulbGroup(Context context, KLightGroupModel kLightGroup) {
        ShortCutModel sModel = new ShortCutModel();
        sModel.setRelatedid(kLightGroup.getId());
        sModel.setIsOn(kLightGroup.getStatus());
        sModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
        sModel.setShortcutType("kbulbgroup");
        sModel.setDeviceMac(kLightGroup.getLightmacs());
        sModel.setDeviceTitle(kLightGroup.getGroupTitle());
        sModel.setIcon(R.drawable.home_kbulb_group_icon);
        sModel.setOrderNo(ShortcutDao.getShortcutCount(context));
        sModel.setTitle(kLightGroup.getGroupTitle());
        ShortcutDao.saveShortcut(context, sModel);
    }

    public static void addShortcutByDeviceMac(Context context, String deviceMac) {
        // An unknown MAC is ignored; unlike addShortcutByDeviceid, the full device name becomes
        // the title and deviceTitle is not set.
        DeviceModel device = DeviceDao.getDeviceByMac(context, deviceMac);
        if (device == null) {
            return;
        }
        int num = ShortcutDao.getShortcutCountByDeviceid(context, device.getId());
        if (num == 0) {
            ShortCutModel sModel = new ShortCutModel();
            sModel.setRelatedid(device.getId());
            sModel.setIsOn(device.getStatus());
            sModel.setIsOnline(device.getIsOnline());
            sModel.setShortcutType("device");
            sModel.setDeviceMac(deviceMac);
            sModel.setIcon(DataUtil.getIcon(device.getVersion()));
            sModel.setOrderNo(ShortcutDao.getShortcutCount(context));
            sModel.setTitle(device.getName());
            ShortcutDao.saveShortcut(context, sModel);
        }
    }

    public static void deletePluginByDeviceMac(Context context, String deviceMac) {
        FinalDb fd = FinalDb.create(context, false);
        // pluginType!='' drops rows whose pluginType is empty or NULL, and in LIKE the _ stands
        // for any one character, so 'shortCut_%' excludes every type that starts with shortCut
        // followed by at least one character.
        List<ShortCutModel> list = fd.findAllByWhere(ShortCutModel.class, "deviceMac = " + sqlLiteral(deviceMac) + " and pluginType!='' and pluginType not like 'shortCut_%'");
        if (list != null && list.size() > 0) {
            for (ShortCutModel shortCutModel : list) {
                // Labels are cleared row by row before the delete, which repeats the same
                // condition.
                String labelStr = shortCutModel.getDeviceMac() + " #" + shortCutModel.getShortcutType() + " #" + shortCutModel.getPluginType() + " #" + shortCutModel.getPluginMac() + " #" + shortCutModel.getRelatedid() + " ";
                DataUtil.deleteShortCutLabelData(context, labelStr);
            }
        }
        fd.deleteByWhere(ShortCutModel.class, "deviceMac = " + sqlLiteral(deviceMac) + " and pluginType!='' and pluginType not like 'shortCut_%'");
    }

    public static void updateShortcutByDeviceMac(Context context, String mac, String isOn, int isOnline) {
        // Does nothing for a MAC with no device record.
        DeviceModel device = DeviceDao.getDeviceByMac(context, mac);
        if (device != null) {
            // When no device-type row exists one is created; otherwise the stored row gets the
            // passed isOn and isOnline.
            if (ShortcutDao.getShortcutCountByDeviceid(context, device.getId()) == 0) {
                ShortCutModel sModel = new ShortCutModel();
                sModel.setRelatedid(device.getId());
                // A new row gets isOn closed when the passed isOnline is 0 and the device's stored
                // status otherwise, while its isOnline is taken from the device record.
                if (isOnline == 0) {
                    sModel.setIsOn("closed");
                } else {
                    sModel.setIsOn(device.getStatus());
                }
                sModel.setDeviceMac(mac);
                sModel.setIsOnline(device.getIsOnline());
                sModel.setShortcutType("device");
                sModel.setIcon(DataUtil.getIcon(device.getVersion()));
                sModel.setOrderNo(ShortcutDao.getShortcutCount(context));
                sModel.setTitle(device.getName());
                ShortcutDao.saveShortcut(context, sModel);
            } else {
                // getShortcutByDeviceid also matches kcamera rows, and whichever row comes first
                // is the one updated.
                ShortCutModel sModel = ShortcutDao.getShortcutByDeviceid(context, device.getId());
                sModel.setIsOn(isOn);
                sModel.setIsOnline(isOnline);
                ShortcutDao.updateShortcut(context, sModel);
            }
        }

    }

    //根据设备id查询快捷方式中该设备的数量
    public static int getShortcutCountByDeviceid(Context context, int deviceId) {
        FinalDb fb = FinalDb.create(context, false);
        List<ShortCutModel> shortcutList = fb.findAllByWhere(ShortCutModel.class, "relatedid=" + deviceId + " and shortcutType = 'device'");
        // Only device-type rows are counted; the add and update methods treat 0 as no row yet.
        return shortcutList.size();
    }

    //根据设备id获取快捷方式
    public static ShortCutModel getShortcutByDeviceid(Context context, int deviceId) {
        FinalDb fb = FinalDb.create(context, false);
        // First device or kcamera row with this relatedid, or null.
        List<ShortCutModel> list = fb.findAllByWhere(ShortCutModel.class, "relatedid=" + deviceId + " and (shortcutType = 'device' or shortcutType = 'kcamera' )");
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    //根据设备id获取快捷方式
    public static ShortCutModel getCameraShortcutByDeviceid(Context context, int deviceId) {
        FinalDb fb = FinalDb.create(context, false);
        List<ShortCutModel> list = fb.findAllByWhere(ShortCutModel.class, "relatedid=" + deviceId + " and shortcutType = 'kcamera'");
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public static ShortCutModel getCameraShortcutByDeviceMac(Context context, String deviceMac) {
        FinalDb fb = FinalDb.create(context, false);
        List<ShortCutModel> list = fb.findAllByWhere(ShortCutModel.class, "deviceMac=" + sqlLiteral(deviceMac) + " and shortcutType = 'kcamera'");
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public static List<ShortCutModel> getCameraShortcut(Context context) {
        FinalDb fb = FinalDb.create(context, false);
        return fb.findAllByWhere(ShortCutModel.class, " shortcutType = 'kcamera'");
    }

    //根据分组id获取快捷方式
    public static ShortCutModel getShortcutByGroupid(Context context, int groupId) {
        FinalDb fb = FinalDb.create(context, false);
        // For group rows relatedid holds the light-group id, and the type tells klightgroup from
        // kbulbgroup.
        List<ShortCutModel> list = fb.findAllByWhere(ShortCutModel.class, "relatedid=" + groupId + " and shortcutType = 'klightgroup'");
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public static ShortCutModel getKBulbGroupShortcutByGroupid(Context context, int groupId) {
        FinalDb fb = FinalDb.create(context, false);
        List<ShortCutModel> list = fb.findAllByWhere(ShortCutModel.class, "relatedid=" + groupId + " and shortcutType = 'kbulbgroup'");
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public static ShortCutModel getShortcutByKlightGroupMac(Context context, String mac) {
        FinalDb fb = FinalDb.create(context, false);
        // deviceMac here holds the group's light MAC list as stored by addShortcutByKLightGroup,
        // so the argument must equal that whole text.
        List<ShortCutModel> list = fb.findAllByWhere(ShortCutModel.class, "deviceMac=" + sqlLiteral(mac) + " and shortcutType = 'klightgroup'");
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public static ShortCutModel getShortcutByKBulbGroupMac(Context context, String mac) {
        FinalDb fb = FinalDb.create(context, false);
        List<ShortCutModel> list = fb.findAllByWhere(ShortCutModel.class, "deviceMac=" + sqlLiteral(mac) + " and shortcutType = 'kbulbgroup'");
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }



    public static List<ShortCutModel> getShortDeviceList(Context context) {
        FinalDb fb = FinalDb.create(context, false);
        return fb.findAllByWhere(ShortCutModel.class, "shortcutType = 'device'");
    }

    public static List<ShortCutModel> getShortDeviceList(Context context, int isOnline) {
        FinalDb fb = FinalDb.create(context, false);
        // Keeps device rows with isOnline=1, sorted by orderNo.
        return fb.findAllByWhere(ShortCutModel.class, "shortcutType = 'device' and isOnline=1 ORDER BY orderNo asc");
    }

    public static List<ShortCutModel> getShortDeviceList(Context context, int isOnline, String version) {
        FinalDb fb = FinalDb.create(context, false);
        // Compares the version argument with pluginType and keeps online rows of any shortcutType.
        return fb.findAllByWhere(ShortCutModel.class, "pluginType = " + sqlLiteral(version) + " and isOnline=1");
    }

    //查询所有遥控器列表
    public static List<ShortCutModel> getShortRemoteControlList(Context context) {
        FinalDb fb = FinalDb.create(context, false);
        // Any shortcutType containing RemoteControl counts as a remote row, the same test the show
        // and hide methods use.
        return fb.findAllByWhere(ShortCutModel.class, "shortcutType like '%RemoteControl%'");
    }

    //获得设备下已有插件快捷方式的类型列表
    public static List<String> getShortList(Context context, String devicemac) {
        FinalDb fb = FinalDb.create(context, false);
        List<String> pluginList = new ArrayList<String>();
        // One type string is added per matching row, so a type held by two rows appears twice;
        // with no matches the list is empty, never null.
        List<ShortCutModel> list = fb.findAllByWhere(ShortCutModel.class, "shortcutType in('rf_module','rt_module','ir_module','tp_module','vd_module','yg_module') and deviceMac=" + sqlLiteral(devicemac));
        if (list == null) {
            return pluginList;
        }
        for (ShortCutModel shortCutModel : list) {
            pluginList.add(shortCutModel.getShortcutType());
        }
        return pluginList;
    }

    //获得pickit和设备名
    public static List<ShortCutModel> getDevicetitleByDevicemac(Context context, String devicemac) {
        FinalDb fb = FinalDb.create(context, false);
        return fb.findAllByWhere(ShortCutModel.class, "deviceMac=" + sqlLiteral(devicemac));
    }

    //获得遥控器列表
    public static List<ShortCutModel> getRemoteListByDevicemac(Context context, String devicemac) {
        FinalDb fb = FinalDb.create(context);
        // Collects the ids of remotes bound to this MAC, then reads the remote rows whose
        // relatedid is one of them.
        List<RemoteControlModel> remoteControlModelList = fb.findAllByWhere(RemoteControlModel.class, "mac=" + sqlLiteral(devicemac));
        String idStr = "";
        if (remoteControlModelList != null && remoteControlModelList.size() > 0) {
            for (RemoteControlModel remoteControlModel : remoteControlModelList) {
                idStr += remoteControlModel.getId() + ",";
            }
            // Joins the ids with commas and drops the trailing one, so ids 3 and 8 give 3,8; with
            // no remotes the id list stays empty.
            idStr = idStr.substring(0, idStr.length() - 1);
        }
        List<ShortCutModel> list = fb.findAllByWhere(ShortCutModel.class, "shortcutType like '%RemoteControl%' and relatedid in(" + idStr + ")");

        return list;
    }

    //显示遥控器头list
    public static void showRemoteControl(Context context, String relatedids) {
        // relatedids is expected to end with one separator, which is cut off before use, so 3,8,
        // becomes 3,8; an empty string returns at once, and the ids go into the IN list as given.
        if (relatedids.equals("")) {
            return;
        }
        relatedids = relatedids.substring(0, relatedids.length() - 1);
        FinalDb fd = FinalDb.create(context);
        fd.checkTableExist(ShortCutModel.class);
        // Setting isOn to on brings these remotes back into the total of getShortcutSumCount.
        fd.exeSql("update norvoro_shortcut set isOn='on' where shortcutType like '%RemoteControl%' and relatedid in(" + relatedids + ")");
    }

    //隐藏遥控器头list
    public static void hideRemoteControl(Context context, String relatedids) {
        if (relatedids.equals("")) {
            return;
        }
        // Same trimming of the trailing separator as showRemoteControl.
        relatedids = relatedids.substring(0, relatedids.length() - 1);
        FinalDb fd = FinalDb.create(context);
        fd.checkTableExist(ShortCutModel.class);
        // isOn off takes these remotes out of the total of getShortcutSumCount.
        fd.exeSql("update norvoro_shortcut set isOn='off' where shortcutType like '%RemoteControl%' and relatedid in(" + relatedids + ")");
    }

    //隐藏当前所有遥控器头
    public static void hideRemoteControlAll(Context context) {
        FinalDb fd = FinalDb.create(context);
        fd.checkTableExist(ShortCutModel.class);
        // Hides every remote row at once, whatever device it belongs to.
        fd.exeSql("update norvoro_shortcut set isOn='off' where shortcutType like '%RemoteControl%'");
    }

    public static void addIkairShortcut(Context context, String devicemac, String ssid) {
        ShortCutModel shortCut = new ShortCutModel();
        // This row has no related record, so relatedid is 0, and the SSID becomes the title.
        shortCut.setRelatedid(0);
        shortCut.setIsOn("on");
        shortCut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
        shortCut.setShortcutType("ikair");
        shortCut.setDeviceMac(devicemac);
        shortCut.setIcon(R.drawable.home_ikair_icon);
        shortCut.setOrderNo(getShortcutCount(context));
        shortCut.setTitle(ssid);
        saveShortcut(context, shortCut);
    }

    //根据deviceMac，shortcutType，relatedid获取快捷方式
    public static ShortCutModel getShortCutModel(Context context, String deviceMac, String shortCutType, String pluginType, String pluginMac, int relateid) {
        FinalDb fd = FinalDb.create(context);
        // An empty deviceMac and the text null are both mapped to null, which sqlLiteral writes as
        // 'null', so they match rows whose deviceMac holds the text null; a NULL column never
        // matches.
        if ("".equals(deviceMac) || "null".equals(deviceMac)) {
            deviceMac = null;
        }
        // Every field must match; pluginType and pluginMac also pass through sqlLiteral, so a null
        // there is compared with the text null too.
        List<ShortCutModel> shortCutModelList = fd.findAllByWhere(ShortCutModel.class, "deviceMac=" + sqlLiteral(deviceMac) + " and shortcutType=" + sqlLiteral(shortCutType) + " and pluginType=" + sqlLiteral(pluginType) + " and pluginMac=" + sqlLiteral(pluginMac) + " and relatedid=" + relateid);
        if (shortCutModelList == null || shortCutModelList.size() == 0) {
            return null;
        } else {
            return shortCutModelList.get(0);
        }
    }


    public static void saveShortcutForFox(Context context, DeviceNodeModel deviceNodeModel, int drawableId, String pluginType, String plugType) {
        // The device record found by the node's MAC supplies deviceTitle and relatedid for the
        // node row.
        DeviceModel device = DeviceDao.getDeviceByMac(context, deviceNodeModel.getMac());
        ShortCutModel shortCutModel = new ShortCutModel();
        shortCutModel.setDeviceMac(deviceNodeModel.getMac());
        shortCutModel.setIcon(drawableId);
        shortCutModel.setIsOn(deviceNodeModel.getState());
        // Only the state text offline marks the row offline; any other state, null included, marks
        // it online, and the same state is also stored as isOn.
        if ("offline".equals(deviceNodeModel.getState())) {
            shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
        } else {
            shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
        }
        shortCutModel.setOrderNo(getShortcutCount(context));
        // pluginMac holds the node's long address, which tells apart nodes under the same device.
        shortCutModel.setPluginMac(deviceNodeModel.getNodeLongAdress());
        shortCutModel.setPluginType(pluginType);
        shortCutModel.setShortcutType(plugType);
        shortCutModel.setDeviceTitle(device.getName());
        shortCutModel.setTitle(deviceNodeModel.getNodeName());
        shortCutModel.setRelatedid(device.getId());
        // Stored with the plain insert, so two calls for the same node give two rows.
        saveShortcutForFox(context, shortCutModel);
    }

    public static void saveShortcutForFoxNodes(Context context, DeviceNodeModel deviceNodeModel, String nodeType) {
        // Maps a node type to an icon, a pluginType prefix and a shortcutType, so tp_zigbee gives
        // fox_tp_ and fox_tp_module; a node type not listed here saves nothing.
        if ("rt_zigbee".equals(nodeType)) {
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_human_icon, "fox_rt_", "fox_rt_module");
        } else if ("mc_zigbee".equals(nodeType)) {
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_menci, "fox_mc_", "fox_mc_module");
        } else if ("tp_zigbee".equals(nodeType)) {
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_env_icon, "fox_tp_", "fox_tp_module");
        } else if ("minik_zigbee".equals(nodeType)) {
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_plug_generation3_icon, "fox_minik_", "fox_minik_module");
        } else if ("smartlock_zigbee".equals(nodeType)) {
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_smart_lock, "fox_smartlock_", "fox_smartlock_module");
        } else if ("wallswitch1_zigbee".equals(nodeType)) {
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_wallswitch1_zigbee, "fox_wallswitch1_", "fox_wallswitch1_module");
        } else if ("wallswitch2_zigbee".equals(nodeType)) {
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_wallswitch2_zigbee, "fox_wallswitch2_", "fox_wallswitch2_module");
        } else if ("wallswitch3_zigbee".equals(nodeType)) {
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_wallswitch3_zigbee, "fox_wallswitch3_", "fox_wallswitch3_module");
        } else if ("curtain_zigbee".equals(nodeType)) {
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_curtain_zigbee, "fox_curtain_", "fox_curtain_module");
        } else if ("sceneswitch_zigbee".equals(nodeType)) {
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_scene_switch, "fox_sceneswitch_", "fox_sceneswitch_module");
        } else if ("socket10a_zigbee".equals(nodeType)) {
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_socket10a_zigbee, "fox_socket10a_", "fox_socket10a_module");
        } else if ("socket16a_zigbee".equals(nodeType)) {
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_socket16a_zigbee, "fox_socket16a_", "fox_socket16a_module");
        } else if ("singlefire1_zigbee".equals(nodeType)) {
            // The singlefire types reuse the wall-switch icons but keep their own type strings.
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_wallswitch1_zigbee, "fox_singlefire1_", "fox_singlefire1_module");
        } else if ("singlefire2_zigbee".equals(nodeType)) {
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_wallswitch2_zigbee, "fox_singlefire2_", "fox_singlefire2_module");
        } else if ("singlefire3_zigbee".equals(nodeType)) {
            saveShortcutForFox(context, deviceNodeModel, R.drawable.home_wallswitch3_zigbee, "fox_singlefire3_", "fox_singlefire3_module");
        }
    }

    public static void updateRemoteControlShortCutStatus(Context context, String mac, String categoryName, int isOnline) {
        // For each remote of this MAC and category, its row, when one exists, takes the new
        // isOnline; null entries in the list are skipped.
        List<RemoteControlModel> list = RemoteControlDao.getListByMacAndFlag(context, mac, categoryName);
        for (RemoteControlModel model : list) {
            if (model != null) {
                ShortCutModel shortCutModel = ShortcutDao.getShortCutModelByControlId(context, model.getId());
                if (shortCutModel != null) {
                    shortCutModel.setIsOnline(isOnline);
                    ShortcutDao.updateShortcut(context, shortCutModel);
                }
            }
        }
    }

    public static void updateAllShortcutByMac(Context context, String mac, String state, int isOnline) {
    }

    public static List<ShortCutModel> getShortcutByWhere(Context context, String where) {
        FinalDb fd = FinalDb.create(context, false);
        // where goes into the query unchanged, so callers must quote their own values.
        return fd.findAllByWhere(ShortCutModel.class, where);
    }

    public static ShortCutModel getshortCutModelByMacAndTypeAndPiugMac(Context context, String mac, String type, String plugMac) {
        FinalDb fd = FinalDb.create(context);
        // First row matching device MAC, type and plugin MAC, or null.
        List<ShortCutModel> shortCutModels = fd.findAllByWhere(ShortCutModel.class, "deviceMac=" + sqlLiteral(mac) + " and shortcutType=" + sqlLiteral(type) + " and pluginMac=" + sqlLiteral(plugMac));
        if (shortCutModels != null && shortCutModels.size() > 0) {
            return shortCutModels.get(0);
        }
        return null;
    }

    //根据设备mac与遥控器id获取遥控器快捷方式
    public static ShortCutModel getShortCutModelByMacAndShortCutTypeAndRelateid(Context context, String mac, int relatedId) {
        FinalDb fd = FinalDb.create(context);
        // Finds a remote row, any type containing RemoteControl, by device MAC and remote id.
        List<ShortCutModel> shortCutModels = fd.findAllByWhere(ShortCutModel.class, "deviceMac=" + sqlLiteral(mac) + " and shortcutType like '%RemoteControl%' and relatedid=" + relatedId);
        if (shortCutModels != null && shortCutModels.size() > 0) {
            return shortCutModels.get(0);
        }
        return null;
    }

    public static List<ShortCutModel> getShortcutForLinkage(Context context) {
        // Starts from stored online rows with pluginType tp_; a null result becomes an empty list
        // so node entries can be appended.
        List<ShortCutModel> shortCutModels = getShortcutByWhere(context, "pluginType ='tp_' and isOnline=1");
        shortCutModels = shortCutModels == null ? new ArrayList<ShortCutModel>() : shortCutModels;
        List<ShortCutModel> allShortcutModels = getAllShortcut(context);
        for (ShortCutModel model : allShortcutModels) {
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, model.getDeviceMac());
            // For each device row whose device has version 9, every tp_zigbee node of that device
            // is added as an unsaved ShortCutModel with no id, taking deviceMac and pluginMac from
            // the node and using the node name for both titles; each shortcut row costs one device
            // lookup.
            if (deviceModel != null && deviceModel.getVersion() == 9 && "device".equals(model.getShortcutType())) {
                List<DeviceNodeModel> nodeList = DeviceNodeDao.findDeviceNodesByMacAndNodeType(context, deviceModel.getMac(), "tp_zigbee");
                if (nodeList != null) {
                    for (int i = 0; i < nodeList.size(); i++) {
                        ShortCutModel shortCutModel = new ShortCutModel();
                        shortCutModel.setDeviceMac(nodeList.get(i).getMac());
                        shortCutModel.setDeviceTitle(nodeList.get(i).getNodeName());
                        shortCutModel.setTitle(nodeList.get(i).getNodeName());
                        shortCutModel.setPluginMac(nodeList.get(i).getNodeLongAdress());
                        shortCutModels.add(shortCutModel);
                    }
                }
            }
        }
        return shortCutModels;
    }

    public static List<ShortCutModel> getShortcutForLinkage_rt(Context context) {
        // Same as getShortcutForLinkage, using pluginType rt_ and rt_zigbee nodes.
        List<ShortCutModel> shortCutModels = getShortcutByWhere(context, "pluginType ='rt_' and isOnline=1");
        shortCutModels = shortCutModels == null ? new ArrayList<ShortCutModel>() : shortCutModels;
        List<ShortCutModel> allShortcutModels = getAllShortcut(context);
        for (ShortCutModel model : allShortcutModels) {
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, model.getDeviceMac());
            if (deviceModel != null && deviceModel.getVersion() == 9 && "device".equals(model.getShortcutType())) {
                List<DeviceNodeModel> nodeList = DeviceNodeDao.findDeviceNodesByMacAndNodeType(context, deviceModel.getMac(), "rt_zigbee");
                if (nodeList != null) {
                    for (int i = 0; i < nodeList.size(); i++) {
                        ShortCutModel shortCutModel = new ShortCutModel();
                        shortCutModel.setDeviceMac(nodeList.get(i).getMac());
                        shortCutModel.setDeviceTitle(nodeList.get(i).getNodeName());
                        shortCutModel.setTitle(nodeList.get(i).getNodeName());
                        shortCutModel.setPluginMac(nodeList.get(i).getNodeLongAdress());
                        shortCutModels.add(shortCutModel);
                    }
                }
            }
        }
        return shortCutModels;
    }

    public static List<ShortCutModel> getShortcutForLinkage_gas(Context context) {
        // Stored online rows with pluginType yg_ only, with no node entries added.
        return getShortcutByWhere(context, "pluginType ='yg_' and isOnline=1");
    }

    public static List<ShortCutModel> getShortcutForLinkage_doorlock(Context context) {
        // Returns null when no online device row exists, but an empty list when rows exist and
        // none passes the filter below, so callers must handle both results.
        List<ShortCutModel> shortCutModels = getShortcutByWhere(context, "shortcutType ='device' and isOnline=1");
        if (shortCutModels == null || shortCutModels.size() <= 0) {
            return null;
        }
        List<ShortCutModel> scModels = new ArrayList<>();
        for (ShortCutModel shortCutModel : shortCutModels) {
            if (shortCutModel != null) {
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, shortCutModel.getDeviceMac());
                // Keeps rows whose device has version 72 and whose isAuth is exactly y.
                if (deviceModel != null && deviceModel.getVersion() == 72 && "y".equals(deviceModel.getIsAuth())) {
                    scModels.add(shortCutModel);
                }
            }
        }

        return scModels;
    }

}
