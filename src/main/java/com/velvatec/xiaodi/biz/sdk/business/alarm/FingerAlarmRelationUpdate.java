/*
 * Links a fingerprint on a lock to an alarm account in a chain of asynchronous steps. walk opens
 * the business response with the request parameters. The fingerprint's record is then fetched from
 * the server. Next the lock gets a BLE command that sets the fingerprint's attribute with a
 * default all-day schedule. Last, the relation is inserted on the server. If that insert fails,
 * the lock attribute is rewritten from the fetched record and the server's error is reported;
 * selectedFingerInfo is the state shared between the fetch and both BLE steps.
 */
package com.velvatec.xiaodi.biz.sdk.business.alarm;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.business.BusinessUtil;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加指纹报警关联
 */
public class FingerAlarmRelationUpdate {

    private final static String tag = FingerAlarmRelationUpdate.class.getSimpleName();
    /**
     * Constructor arguments kept for the whole chain; fingerType goes to the detail query and the
     * server insert, while the BLE branch choice reads fingerType from the fetched record instead.
     */
    private String macAddress, loginUserMobile, loginUserNickName, fingerlockid, fingerlockname, lvPassiverelationaccount, lvPassiverelationaccountname, fingerType;
    /**
     * Stays null until the detail fetch returns a single record; both BLE methods dereference it,
     * so they may only run after loadFingerDetail has stored it.
     */
    private JSONObject selectedFingerInfo = null;

    private BusinessResponse businessResponse;

    public FingerAlarmRelationUpdate(String macAddress,
                                     String fingerlockid, String fingerlockname, String fingerType,
                                     String loginUserMobile, String loginUserNickName,
                                     String lvPassiverelationaccount,
                                     String lvPassiverelationaccountname, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.fingerlockid = fingerlockid;
        this.fingerlockname = fingerlockname;
        this.fingerType = fingerType;
        this.loginUserMobile = loginUserMobile;
        this.loginUserNickName = loginUserNickName;
        this.lvPassiverelationaccount = lvPassiverelationaccount;
        this.lvPassiverelationaccountname = lvPassiverelationaccountname;
        this.businessResponse = businessResponse;
    }

    /**
     * Starts the chain; the result arrives later through businessResponse.finish, not as a return
     * value.
     */
    public void walk() {

        if (businessResponse == null)
            throw new IllegalArgumentException("businessResponse ==  null");

        // When start returns false the chain stops here and this method sends no finish of its
        // own.
        if (!businessResponse.start(tag,
                ServerUnit.buildObjectData(
                        new String[]{"macAddress", "loginUserMobile", "fingerlockid", "fingerlockname", "lvPassiverelationaccount", "lvPassiverelationaccountname"},
                        new Object[]{macAddress, loginUserMobile, fingerlockid, fingerlockname, lvPassiverelationaccount, lvPassiverelationaccountname})))
            return;

        loadFingerDetail(macAddress, fingerType, fingerlockid);
    }

    private void loadFingerDetail(String macAddress, final String finerType, final String fingerlockid) {

        ServerUnit.getInstance().loadFingerDetail(macAddress, fingerlockid, finerType, null, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List params, String source) {

                try {
                    // The first result parameter is JSON array text that must hold exactly one
                    // record: "[{...}]" passes, while "[]" or two records end with the validation
                    // failure message.
                    JSONArray jsonArray = new JSONArray((String) params.get(0));

                    if (jsonArray.length() != 1) {
                        FingerAlarmRelationUpdate.this.businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_data_for_get_finger_detail_validate_failure), Log.ERROR);
                        return;
                    }

                    // Kept for updateFingerAttribute and for the rollback in
                    // resumeFingerAlarmRelationUpdate.
                    selectedFingerInfo = jsonArray.getJSONObject(0);

                    updateFingerAttribute(fingerlockid);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Bad array text or a non-object element ends the chain with the analysis
                    // failure message.
                    FingerAlarmRelationUpdate.this.businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_data_for_get_finger_detail_analysis_failure), Log.ERROR);
                }
            }

            @Override
            public void failure(String msg, int code) {
                // The server's message and code are passed straight through, with the code in the
                // log level slot.
                FingerAlarmRelationUpdate.this.businessResponse.finish(tag, false, null, msg, code);
            }
        });
    }

    /**
     * The lock is written before the server record is added, so the server insert happens only
     * after the lock has accepted the attribute.
     */
    private void updateFingerAttribute(String fingerlockid) {

        try {
            // Default schedule: the whole day on every weekday, with the date range fixed in the
            // string.
            String currentUserTimeRange = "00:00:00-23:59:00#1-2-3-4-5-6-7#2016 01 01-2099 12 31";
            byte[] currentUserTimeRangeBytes = BusinessUtil.parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek(currentUserTimeRange);

            LogUtil.i(tag, "增加指纹报警关联，时效默认全天" + "\nfingerlockid=" + fingerlockid + "\ncurrentUserTimeRange=" + currentUserTimeRange + "\ncurrentUserTimeRangeBytes=" + ByteUtil.bytesToHexString(currentUserTimeRangeBytes));

            // A record fingerType of "2" selects sendQuadPayloadCommand, which takes the two
            // one-byte values as arrays; any other value uses sendMultiFieldCommand with plain
            // bytes. In both branches dashes in fingerlockid become spaces before the radix-16
            // parse, so "0A-1B" is parsed as "0A 1B".
            if ("2".equalsIgnoreCase(selectedFingerInfo.getString("fingerType"))) {
                XiaodiBLECommands.sendQuadPayloadCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(fingerlockid.replace("-", " "), 16), new byte[]{(byte) 15}, new byte[]{(byte) 0}, currentUserTimeRangeBytes, new OnXIAODIBLEListener() {
                    @Override
                    public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                        // The lock accepted the attribute, so the relation can now be stored on
                        // the server.
                        FingerAlarmRelationUpdate.this.addAlarmAccountRelationOnServer();
                    }

                    @Override
                    public void onFailure(String errorMsg, int logLevel) {
                        // A BLE failure ends the chain without touching the server.
                        FingerAlarmRelationUpdate.this.businessResponse.finish(tag, false, null, errorMsg, logLevel);
                    }
                });
            } else {
                XiaodiBLECommands.sendMultiFieldCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(fingerlockid.replace("-", " "), 16), (byte) 15, (byte) 0, currentUserTimeRangeBytes, new OnXIAODIBLEListener() {
                    @Override
                    public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                        FingerAlarmRelationUpdate.this.addAlarmAccountRelationOnServer();
                    }

                    @Override
                    public void onFailure(String errorMsg, int logLevel) {
                        FingerAlarmRelationUpdate.this.businessResponse.finish(tag, false, null, errorMsg, logLevel);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing fingerType key in the record ends the chain before any BLE command is
            // sent.
            FingerAlarmRelationUpdate.this.businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_data_for_get_finger_detail_analysis_failure), Log.ERROR);
        }
    }

    /**
     * Reached only from a successful lock write; the insert uses the constructor's fingerType, not
     * the fetched record's.
     */
    private void addAlarmAccountRelationOnServer() {


        ServerUnit.getInstance().insertFingerAlarmAccountRelationItem(macAddress, loginUserMobile, loginUserNickName, fingerlockid, fingerlockname, lvPassiverelationaccount, lvPassiverelationaccountname, fingerType, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List params, String source) {
                // The only success outcome: the server's params and source text go to the caller.
                FingerAlarmRelationUpdate.this.businessResponse.finish(tag, true, params, source, Log.INFO);
            }

            @Override
            public void failure(String msg, int code) {
                // A server rejection triggers the lock rollback; the original message and code are
                // kept for the final report.
                FingerAlarmRelationUpdate.this.resumeFingerAlarmRelationUpdate(msg, code);
            }
        });
    }

    /**
     * Restores the lock attribute from the fetched record. item3 "1" wins over item2 "1", giving
     * 15 and 0. item2 "1" alone gives 0xf0 and 0xf0, and neither gives 0 and 0; for example, item3
     * "0" with item2 "1" sends 0xf0, 0xf0. The caller always gets status false with the server's
     * error, whatever the lock answers.
     */
    private void resumeFingerAlarmRelationUpdate(final String errorMsg, final int logLevel) {

        try {

            // getString throws when the key is absent, which lands in the catch below and still
            // reports the server error.
            String item5 = selectedFingerInfo.getString("item5");

            int item2 = 0, item3 = 0;

            if ("1".equalsIgnoreCase(selectedFingerInfo.getString("item3"))) {
                item2 = 15;
                item3 = 0;
            } else if ("1".equalsIgnoreCase(selectedFingerInfo.getString("item2"))) {
                item2 = 0xf0;
                item3 = 0xf0;
            }

            // The record's own schedule text in item5 is reused when it is non-empty; otherwise
            // the default all-day range is used.
            String currentUserTimeRange = TextUtils.isEmpty(item5) ? "00:00:00-23:59:00#1-2-3-4-5-6-7#2016 01 01-2099 12 31" : item5;
            byte[] currentUserTimeRangeBytes = BusinessUtil.parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek(currentUserTimeRange);


            if ("2".equalsIgnoreCase(selectedFingerInfo.getString("fingerType"))) {
                // onSuccess and onFailure are left empty; the overridden finish runs the
                // listener's own finish first, then reports the lock's info with the saved server
                // error and level.
                XiaodiBLECommands.sendQuadPayloadCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(fingerlockid.replace("-", " "), 16), new byte[]{(byte) item2}, new byte[]{(byte) item3}, currentUserTimeRangeBytes, new OnXIAODIBLEListener() {
                    @Override
                    public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                    }

                    @Override
                    public void onFailure(String s, int i) {
                    }

                    @Override
                    public void finish(boolean status, Object info, String successMsg, int successLogLevel) {
                        super.finish(status, info, successMsg, successLogLevel);
                        FingerAlarmRelationUpdate.this.businessResponse.finish(tag, false, info, errorMsg, logLevel);
                    }
                });
            } else {
                XiaodiBLECommands.sendMultiFieldCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(fingerlockid.replace("-", " "), 16), (byte) item2, (byte) item3, currentUserTimeRangeBytes, new OnXIAODIBLEListener() {
                    @Override
                    public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                    }

                    @Override
                    public void onFailure(String s, int i) {
                    }

                    @Override
                    public void finish(boolean status, Object info, String successMsg, int successLogLevel) {
                        super.finish(status, info, successMsg, successLogLevel);
                        FingerAlarmRelationUpdate.this.businessResponse.finish(tag, false, info, errorMsg, logLevel);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the rollback, JSON or parsing, still ends with the server's
            // original error.
            FingerAlarmRelationUpdate.this.businessResponse.finish(tag, false, null, errorMsg, logLevel);
        }
    }
}
