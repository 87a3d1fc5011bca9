/*
 * Persists doorbell sound entries (DoorbellSoundModel) per device mac through FinalDb with a new
 * handle per call. Entries are saved, updated, listed with the newest id first, fetched by mac and
 * sound id, or deleted one at a time or all at once for a mac.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.DoorbellSoundModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class DoorbellSoundDao {

    /**
     * Doubles single quotes so values remain inside their quoted SQL literal.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }


    /**
     * 新增一条门铃铃声信息
     *
     * @param context
     * @param soundModel
     */
    public static void saveDoorbellSound(Context context, DoorbellSoundModel soundModel) {

        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.save(soundModel);
    }


    /**
     * 更新门铃铃声
     *
     * @param context
     * @param soundModel
     */
    public static void updateDoorbellSound(Context context, DoorbellSoundModel soundModel) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.update(soundModel);
    }


    public static List<DoorbellSoundModel> findDoorbellSoundByMac(Context context, String mac) {
        FinalDb finalDb = FinalDb.create(context, false);
        // The ordering is appended inside the where text, so rows come back with the highest id
        // first.
        return finalDb.findAllByWhere(DoorbellSoundModel.class, "mac='" + escape(mac) + "'order by id desc");
    }

    public static DoorbellSoundModel findDoorbellSoundByMacAndSoundId(Context context, String mac, String soundId) {
        FinalDb finalDb = FinalDb.create(context, false);
        // The sound id is compared as quoted text together with the mac. Only the first match is
        // returned, and null when none matches.
        List<DoorbellSoundModel> list = finalDb.findAllByWhere(DoorbellSoundModel.class, "mac = '" + escape(mac) + "' and id='" + escape(soundId) + "'");
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    public static void deleteDoorbellSound(Context context, DoorbellSoundModel soundModel) {

        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.delete(soundModel);
    }

    public static void deleteDoorbellSoundByMac(Context context, String mac) {

        FinalDb finalDb = FinalDb.create(context, false);
        // Removes every sound row for the mac at once.
        finalDb.deleteByWhere(DoorbellSoundModel.class, "mac = '" + escape(mac) + "'");
    }

}
