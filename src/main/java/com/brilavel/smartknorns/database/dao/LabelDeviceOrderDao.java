/*
 * Static helpers over LabelDeviceOrderModel rows in norvoro_label_device_order. Each row records a
 * device's position (device_order) under a label keyed by its label_saveTime string, and the
 * device is identified by label_mac. Each call opens a fresh FinalDb and holds no state.
 * getLabelDeviceOrderCount gives a label's next free position before a row is saved, and
 * findAllByDevideLabelId returns that label's rows sorted by position.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brilavel.smartknorns.database.model.LabelDeviceOrderModel;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * 标签-设备 排列顺序 DAO
 */
public class LabelDeviceOrderDao {

    //新增标签-设备Model列
    public static void saveLabelDeviceOrder(Context context,LabelDeviceOrderModel model){
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.save(model);
    }

    //更新
    public static void updateLabelDeviceOrder(Context context,LabelDeviceOrderModel model){
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.update(model);
    }

    //根据label_saveTime,查找Model
    public static List<LabelDeviceOrderModel> findAllByDevideLabelId(Context context,String label_saveTime){
        FinalDb finalDb = FinalDb.create(context, false);
        // The ORDER BY is appended after the where condition, so rows come back sorted ascending
        // by device_order. For example, orders 3, 1, 2 are returned as 1, 2, 3.
        return finalDb.findAllByWhere(LabelDeviceOrderModel.class, "label_saveTime="+DatabaseUtils.sqlEscapeString(label_saveTime)+" ORDER BY device_order asc");
    }

    //-------------------------------------------- 删除
    //根据ID删除
    public static void deleteLabelDeviceOrderById(Context context,int id){
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.deleteById(LabelDeviceOrderModel.class, id);
    }

    //根据label服务器生成的时间
    public static void deleteLabelOrderByLabelTime(Context context,String labelTime){
        FinalDb finalDb = FinalDb.create(context, false);
        // Deletes every order row belonging to the label.
        finalDb.deleteByWhere(LabelDeviceOrderModel.class, "label_saveTime="+DatabaseUtils.sqlEscapeString(labelTime));
    }

    //根据设备mac地址删除
    public static void deleteLabelDeviceByLabelMac(Context context,String mac) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Deletes every row with this label_mac, under whichever label it sits.
        finalDb.deleteByWhere(LabelDeviceOrderModel.class, "label_mac=" + DatabaseUtils.sqlEscapeString(mac));
    }

    //-------------------------------------------- 获取
    //获取该label下下一个设备序号
    public static int getLabelDeviceOrderCount(Context context,String labelSaveTime){
        FinalDb finalDb = FinalDb.create(context, false);
        //声明SQL语句
        String sql ="select device_order from norvoro_label_device_order where label_saveTime= " + DatabaseUtils.sqlEscapeString(labelSaveTime) + " order by device_order desc limit 1";
        //dbModel格式
        DbModel dbModel = finalDb.findDbModelBySQL(sql);
        // The query reads only the highest device_order. With orders 1, 2 and 5 it reads 5 and
        // returns 6. A null result is handled as a label with no rows, and numbering starts at 1.
        if (dbModel!=null){
            //当前的最大device_oder + 1
            return dbModel.getInt("device_order") +1;
        }
        return 1;
    }

    public static LabelDeviceOrderModel getLabelDeviceOrderByLabelMac(Context context,String labelMac){
        FinalDb finalDb = FinalDb.create(context, false);
        LabelDeviceOrderModel labelDeviceOrderModel;
        List<LabelDeviceOrderModel> models = finalDb.findAllByWhere(LabelDeviceOrderModel.class, "label_mac=" + DatabaseUtils.sqlEscapeString(labelMac));
        // Only the first row matching label_mac is returned, and null if there is none.
        if (models!=null&&models.size()>0){
             labelDeviceOrderModel = models.get(0);
        }else {
            labelDeviceOrderModel=null;
        }
        return labelDeviceOrderModel;
    }
}
