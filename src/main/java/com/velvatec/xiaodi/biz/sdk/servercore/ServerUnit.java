/*
 * Turns account, lock, fingerprint, alarm, smart-key, help, advert and payment operations into
 * HTTP posts, reading each endpoint from ServerUrls at the moment the method is called. Most
 * public methods check their arguments first. A failed check goes straight to the
 * OnServerUnitListener with a message and Log.ERROR or Log.WARN, and no network call is made;
 * otherwise the values are packed into a key/value map by buildStringData and handed to request.
 * request picks the encrypted or plain NoHttpUtil post, attaches the stored token through
 * buildHeader, and wraps the listener so that the login, register and direct password-update
 * responses first pass through getToken, which saves their token to shared preferences. That saved
 * token is the one piece of state shared between calls, and it is read fresh for each request.
 * Image fetches, file uploads and downloads skip request and call NoHttpUtil directly.
 */
package com.velvatec.xiaodi.biz.sdk.servercore;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.base.util.Base64Util;
import com.base.util.RegexUtil;
import com.base.util.SharedPreferencesUtil;
import com.base.util.log.LogUtil;
import com.base.util.net.NoHttpUtil;
import com.elrovia.core.BLEUtil;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUnit implements IServerUnit {

    /**
     * Lazily created single instance handed out by getInstance; nothing else in this class assigns
     * it.
     */
    private static ServerUnit serverUnit;

    private static final String tag = ServerUnit.class.getSimpleName();

    /**
     * Sent as appVersion by login, register, updateUserPasswordDirectly and getCode. The field is
     * public and non-final, so a caller can change what those requests send. Methods that take
     * their own appVersion parameter (updateUserPushInfo, uploadBugRecord, loadAppVersion,
     * checkDexVersion) use that parameter instead, because it shadows this field.
     */
    public static String appVersion = "3.4.6";

    /**
     * Returns the shared instance typed as the IServerUnit interface and creates it on first use.
     * The first null test skips the lock once the instance exists.
     */
    public static IServerUnit getInstance() {
        if (serverUnit == null) {
            synchronized (ServerUnit.class) {
                // Testing again inside the class lock stops a thread that waited at the lock from
                // creating a second instance after another thread has already created one.
                if (serverUnit == null) {
                    serverUnit = new ServerUnit();
                }
            }
        }
        return serverUnit;
    }

    /**
     * Pairs keys[i] with values[i] in a new HashMap, e.g. {"account","msgType"} with {"123","1"}
     * gives account=123 and msgType=1. It returns null rather than an empty map when either array
     * is null or the lengths differ (3 keys with 2 values, say), and request then receives that
     * null as its data map. A repeated key keeps the later value, and null values are stored as
     * null.
     */
    public static Map<String, String> buildStringData(String[] keys, String[] values) {
        Map<String, String> map = null;
        if (null != keys && null != values && keys.length == values.length) {
            map = new HashMap<String, String>();
            for (int i = 0; i < keys.length; i++) {
                map.put(keys[i], values[i]);
            }
        }
        return map;
    }

    /**
     * Same pairing rules as buildStringData, with Object values. Null or mismatched arrays again
     * give null instead of a map.
     */
    public static Map<String, Object> buildObjectData(String[] keys, Object[] values) {
        Map<String, Object> map = null;
        if (null != keys && null != values && keys.length == values.length) {
            map = new HashMap<String, Object>();
            for (int i = 0; i < keys.length; i++) {
                map.put(keys[i], values[i]);
            }
        }
        return map;
    }

    /**
     * Callback contract shared by nearly every method here. success receives the list produced by
     * NoHttpUtil.CommonResponseListener plus the server message. failure receives a message and an
     * int code: for checks made in this class the code is Log.ERROR (6) or Log.WARN (5); for
     * network results it is whatever NoHttpUtil reports.
     */
    public interface OnServerUnitListener {
        void success(List list, String message);

        void failure(String errorMsg, int error);
    }

    /**
     * Bridges a NoHttpUtil response to the caller's listener. clazz goes to CommonResponseListener
     * for parsing, and url and clazz are also kept so that getToken can decide by url whether this
     * response holds a token and, by clazz, how to read it.
     */
    private NoHttpUtil.CommonResponseListener buildCommonResponseListener(final String url, final Class clazz, final OnServerUnitListener listener) {
        return new NoHttpUtil.CommonResponseListener(clazz) {
            @Override
            public void requestSuccess(List list, String message) {
                // getToken runs before the caller's success callback, so the token has already
                // been handed to SharedPreferencesUtil when that callback runs, for example if it
                // starts the next request at once.
                getToken(url, list, clazz);     //获取token令牌，后续请求需要带这个令牌
                listener.success(list, message);
            }

            @Override
            public void requestFailed(String errorMsg, int error) {
                listener.failure(errorMsg, error);
            }
        };
    }

    /**
     * Acts only when url equals one of three URLs: login, register or direct password update.
     * Every other response is ignored here. equals compares against the strings ServerUrls holds
     * when the response arrives, so if enableOnlineServer changes those URLs between sending and
     * receiving, the token is not saved.
     */
    private void getToken(String url, List list, Class clazz) {
        try {
            //登录，注册用户，直接修改密码
            if (ServerUrls.getInstance().loginUrl.equals(url) || ServerUrls.getInstance().registerUrl.equals(url) || ServerUrls.getInstance().updatePasswordDirectlyUrl.equals(url)) {
                String token = null;
                // With a result class, the token is read by reflection from a field named token on
                // the first list element. getDeclaredField finds only fields declared on that
                // exact class, not inherited ones, and a null field value makes toString throw.
                if (null != clazz) {
                    Field field = clazz.getDeclaredField("token");
                    field.setAccessible(true);
                    token = field.get(list.get(0)).toString();
                } else {
                    try {
                        // Without a class, the first element is treated as JSON text. It is parsed
                        // as an array first and the token comes from the first object, e.g.
                        // [{"token":"t1"},{"token":"t2"}] yields t1.
                        JSONArray jsonArray = new JSONArray((String) list.get(0));
                        // 返回json数组时只取第一组json数据
                        token = jsonArray.getJSONObject(0).getString("token");
                    } catch (JSONException e) {
                        // Text that is not an array is parsed a second time as a single object,
                        // e.g. {"token":"t1"} yields t1; if that also fails, the exception goes to
                        // the outer catch.
                        e.printStackTrace();
                        JSONObject jsonObject = new JSONObject((String) list.get(0));
                        token = jsonObject.getString("token");
                    }
                }
                // Stored under the preference key token, which buildHeader reads back on every
                // later request.
                SharedPreferencesUtil.putString(XiaodiSdkLibInit.application, "token", token);
                LogUtil.i(tag, "NoHttpUtil.token saved");
            }
        } catch (Exception e) {
            // An empty list, a missing field or key, a null value or unparsable JSON all end here.
            // The exception is only logged, the previously stored token stays in place, and the
            // caller's success callback still runs afterwards.
            LogUtil.e(tag, "getToken:" + e.getMessage());
        }
    }

    /**
     * Shared sender for most public methods and doAjax. isEncrypt chooses
     * asyncPostStringEncryptRequest or asyncPostStringNoEncryptRequest; among the fixed methods
     * only logout, searchHelpInfo, uploadHelpInfo and propertyFeeAlipay pass true. Header and
     * response listener are built fresh for each call, so a token saved by an earlier response is
     * picked up here.
     */
    private void request(boolean isEncrypt, String url, Map<String, String> dataMap, Class clazz, OnServerUnitListener listener) {
        if (isEncrypt) {
            NoHttpUtil.getInstance(XiaodiSdkLibInit.application).asyncPostStringEncryptRequest(url,
                    buildHeader(),
                    dataMap,
                    buildCommonResponseListener(url, clazz, listener));
        } else {
            NoHttpUtil.getInstance(XiaodiSdkLibInit.application).asyncPostStringNoEncryptRequest(url,
                    buildHeader(),
                    dataMap,
                    buildCommonResponseListener(url, clazz, listener));
        }
    }

    /**
     * Reads the token with an empty-string default and adds a token header only when it is
     * non-empty. Before any token has been stored, the header map is empty rather than carrying a
     * blank value.
     */
    private Map<String, String> buildHeader(){
        Map<String, String> headerMap = new HashMap<>();
        String token = SharedPreferencesUtil.getString(XiaodiSdkLibInit.application, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headerMap.put("token", token);
        }
        return headerMap;
    }

    /**
     * Calls resetUrls on the ServerUrls instance. Every method reads its URL from
     * ServerUrls.getInstance() at call time, so the reset affects requests started afterwards, and
     * also the URL comparison getToken makes for responses that arrive later.
     */
    @Override
    public void enableOnlineServer() {
        ServerUrls.getInstance().resetUrls();
    }

    private void requestImage(String url, final OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                NoHttpUtil.getInstance(XiaodiSdkLibInit.application).sendImageRequest(url, new NoHttpUtil.CommonResponseListener() {
                    @Override
                    public void requestSuccess(List list, String message) {
                        onServerUnitListener.success(list, message);
                    }

                    @Override
                    public void requestFailed(String errorMsg, int error) {
                        onServerUnitListener.failure(errorMsg, error);
                    }
                });
            } else {
                onServerUnitListener.failure("图片url验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Checks in this order: listener, URL scheme, non-empty form key, non-null file. The first
     * failure is reported with Log.ERROR. dataMap is passed through unchecked and may be null.
     * Like requestImage, it calls NoHttpUtil directly, so no buildHeader map is passed and
     * getToken does not run.
     */
    private void uploadFile(String url, Map<String, String> dataMap, String key,
                            File file, final OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                if (!TextUtils.isEmpty(key)) {
                    if (null != file) {
                        NoHttpUtil.getInstance(XiaodiSdkLibInit.application).uploadFile(url, dataMap, key, file, new NoHttpUtil.CommonResponseListener() {
                            @Override
                            public void requestSuccess(List list, String message) {
                                onServerUnitListener.success(list, message);
                            }

                            @Override
                            public void requestFailed(String errorMsg, int error) {
                                onServerUnitListener.failure(errorMsg, error);
                            }
                        });
                    } else {
                        onServerUnitListener.failure("文件校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("文件键验证失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("url验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }

    }

    /**
     * The account passes if it is exactly 11 characters; its content is not checked. The password
     * needs at least 6 characters. The account is tested first, so when both are bad only the
     * phone failure is reported. On success getToken stores the token, which means clazz, if
     * given, must declare a token field; with a null clazz the response text must be JSON
     * containing token.
     */
    @Override
    public void login(String account, String password, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (!TextUtils.isEmpty(password) && password.length() >= 6) {
                    request(false, ServerUrls.getInstance().loginUrl, buildStringData(new String[]{"account", "password", "appVersion", "oemId"}, new String[]{account, password, appVersion, XiaodiSdkLibInit.oemId}), clazz, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("密码校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Same 11-character account rule and the same four fields as login, but the password goes
     * through RegexUtil.regexChars with bounds 8 and 20 instead of login's plain length of at
     * least 6. registerUrl is one of the three URLs getToken handles, so a successful registration
     * also replaces the stored token.
     */
    @Override
    public void register(String account, String password, Class clazz, final OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (!TextUtils.isEmpty(password) && RegexUtil.regexChars(password, 8, 20)) {
                    request(false, ServerUrls.getInstance().registerUrl, buildStringData(new String[]{"account", "password", "appVersion", "oemId"}, new String[]{account, password, appVersion, XiaodiSdkLibInit.oemId}), clazz, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("密码验证失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Encodes the bitmap to Base64 on the calling thread before the request is queued, so a large
     * bitmap costs time here. The file name comes from the current millisecond clock, e.g. a clock
     * value of 1234 gives 1234.jpg. A bad account is checked before the bitmap.
     */
    @Override
    public void updateUserPhoto(String account, Bitmap photo, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (null != photo) {
                    request(false, ServerUrls.getInstance().uploadPhotoUrl, buildStringData(new String[]{"account", "fileName", "imageData"}, new String[]{account, System.currentTimeMillis() + ".jpg", Base64Util.bitmapToBase64(photo)}), clazz, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("图像数据校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码不合法", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Same checks and same four fields as register, posted to updatePasswordDirectlyUrl. No old
     * password or verification code is part of this request. A successful response also has its
     * token saved by getToken.
     */
    @Override
    public void updateUserPasswordDirectly(String account, String password, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (!TextUtils.isEmpty(password) && RegexUtil.regexChars(password, 8, 20)) {
                    request(false, ServerUrls.getInstance().updatePasswordDirectlyUrl, buildStringData(new String[]{"account", "password", "appVersion", "oemId"}, new String[]{account, password, appVersion, XiaodiSdkLibInit.oemId}), clazz, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("登录密码不合法", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码不合法", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * msgType must be exactly 1 or 2; the failure text lists 1 for a registration code and 2 for a
     * forgotten-password code. For single digits, equalsIgnoreCase behaves like equals. No result
     * class is passed, and the request carries appVersion and oemId like login.
     */
    @Override
    public void getCode(String account, String msgType,  OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (!TextUtils.isEmpty(msgType) && ("1".equalsIgnoreCase(msgType) || "2".equalsIgnoreCase(msgType))) {
                    request(false, ServerUrls.getInstance().insertMessageNumUrl, buildStringData(new String[]{"account", "msgType", "appVersion", "oemId"}, new String[]{account, msgType, appVersion, XiaodiSdkLibInit.oemId}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("验证码类型校验失败， 1 注册时获取验证码 2 忘记密码时获取验证码", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Checks account (11 characters), then code (exactly 4 characters, so 0123 passes and 12345
     * fails), then msgType (1 or 2). Unlike getCode, it sends no appVersion or oemId.
     */
    @Override
    public void checkCode(String account, String shortNum, String msgType, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (!TextUtils.isEmpty(shortNum) && shortNum.length() == 4) {
                    if (!TextUtils.isEmpty(msgType) && ("1".equalsIgnoreCase(msgType) || "2".equalsIgnoreCase(msgType))) {
                        request(false, ServerUrls.getInstance().validShortNumUrl, buildStringData(new String[]{"account", "shortNum", "msgType"}, new String[]{account, shortNum, msgType}), null, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("验证码类型校验失败， 1 注册时获取验证码 2 忘记密码时获取验证码", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("验证码验证失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * The account is sent without any check. The old password goes out under the key password and
     * the new one under newPassword. Only the new password goes through regexChars(8, 20); the old
     * one only has to be non-empty.
     */
    @Override
    public void updateLoginPassword(String account, String oldPassword, String password, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(oldPassword)) {
                if (!TextUtils.isEmpty(password) && RegexUtil.regexChars(password, 8, 20)) {
                    request(false, ServerUrls.getInstance().modifyPasswordUrl, buildStringData(new String[]{"account", "password", "newPassword"}, new String[]{account, oldPassword, password}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("新密码不合法", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("原密码不合法", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * An empty name or id is allowed and sent as empty text, while a null one fails. A non-empty
     * name must be at most 16 characters and equal to the result of RegexUtil.regexSpecialChar for
     * it. A non-empty id must pass RegexUtil.regexIDCard. address and account are sent unchecked,
     * with name under nickName and id under cardnum.
     */
    @Override
    public void registerUserInfo(String account, String name, String address, String id, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (null != name && (name.length() == 0 || (name.length() <= 16 && name.equals(RegexUtil.regexSpecialChar(name))))) {
                if (null != id && (id.length() == 0 || RegexUtil.regexIDCard(id))) {
                    request(false, ServerUrls.getInstance().updateUserFullInfoUrl, buildStringData(new String[]{"account", "nickName", "cardnum", "address"}, new String[]{account, name, id, address}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("身份证号码不合法", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("昵称必须是小于16位的中英文数字", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Updates one profile field whose key comes from the caller. For example, infoKey address with
     * value X sends account plus address=X to the same URL registerUserInfo uses. Nothing is
     * validated, and a null infoKey becomes the null key of the HashMap.
     */
    @Override
    public void updateUserBasicInfo(String userName, String infoKey, String infoValue, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            request(false, ServerUrls.getInstance().updateUserFullInfoUrl, buildStringData(new String[]{"account", infoKey}, new String[]{userName, infoValue}), null, onServerUnitListener);
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only the account can block this request. Each empty device field is logged and still sent.
     * Values map onto keys by position: account to phone, serial to phoneSnnum, androidVersion to
     * phoneName, model to phoneType, sdkVersionNum to systemVersion and appVersionName to
     * phoneSoftversion.
     */
    @Override
    public void uploadPhoneInfo(String account, String serial, String androidVersion, String model, String sdkVersionNum, String appVersionName, final OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (TextUtils.isEmpty(serial))
                    LogUtil.e(tag, "serial is empty");
                if (TextUtils.isEmpty(androidVersion))
                    LogUtil.e(tag, "brand is empty");
                if (TextUtils.isEmpty(model))
                    LogUtil.e(tag, "model is empty");
                if (TextUtils.isEmpty(sdkVersionNum))
                    LogUtil.e(tag, "sdkVersionNum is empty");
                if (TextUtils.isEmpty(appVersionName))
                    LogUtil.e(tag, "appVersionName is empty");
                request(false, ServerUrls.getInstance().addLockUserPhoneInfoUrl, buildStringData(new String[]{"phone", "phoneSnnum", "phoneName", "phoneType", "systemVersion", "phoneSoftversion"}, new String[]{account, serial, androidVersion, model, sdkVersionNum, appVersionName}), null, onServerUnitListener);
            } else {
                onServerUnitListener.failure("手机号码校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Checks account, then phoneType (android or ios in any letter case), then userTokenId, then
     * appVersion. The five values are packed into one content field joined by |, e.g. 12345678901,
     * android, i1, t1 and 2.0 give 12345678901|android|i1|t1|2.0. imei is not checked, and a null
     * imei is joined as the text null by Java string concatenation. The appVersion parameter
     * shadows the static field.
     */
    @Override
    public void updateUserPushInfo(String account, String phoneType, String imei, String userTokenId, String appVersion, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (!TextUtils.isEmpty(phoneType) && ("android".equalsIgnoreCase(phoneType) || "ios".equalsIgnoreCase(phoneType))) {
                    if (!TextUtils.isEmpty(userTokenId)) {
                        if (!TextUtils.isEmpty(appVersion)) {
                            request(false, ServerUrls.getInstance().updatePushInfoUrl, buildStringData(new String[]{"content"}, new String[]{account + "|" + phoneType + "|" + imei + "|" + userTokenId + "|" + appVersion}), null, onServerUnitListener);
                        } else {
                            onServerUnitListener.failure("手机序列号校验失败", Log.ERROR);
                        }
                    } else {
                        onServerUnitListener.failure("通道ID校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("客户端类型校验失败, 客户端类型 android ios", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * One of the encrypted requests; only the 11-character account is sent. Nothing in this method
     * clears the saved token, so buildHeader keeps attaching it to later requests. logoutAccount
     * targets the same URL without encryption and without the account check.
     */
    @Override
    public void logout(String account, final OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                request(true, ServerUrls.getInstance().logoutUrl, buildStringData(new String[]{"account"}, new String[]{account}), null, onServerUnitListener);
            } else {
                onServerUnitListener.failure("手机号码校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Checks lock address, then invitee account, then the caller's own account, then type 1 or 2
     * (one-time or time-limited user, per the failure text). The invitee friendUserName is sent
     * under account and the caller's account under item1. name and time go out unchecked as
     * userName and timeRange.
     */
    @Override
    public void shareTempKey(String address, String friendUserName, String account, String name, String type, String time, final OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(friendUserName) && friendUserName.length() == 11) {
                    if (!TextUtils.isEmpty(account) && account.length() == 11) {
                        if (!TextUtils.isEmpty(type) && ("1".equalsIgnoreCase(type) || "2".equalsIgnoreCase(type))) {
                            request(false, ServerUrls.getInstance().insertTempUserUrl, buildStringData(new String[]{"lockMac", "account", "item1", "userName", "userType", "timeRange"}, new String[]{address, friendUserName, account, name, type, time}), null, onServerUnitListener);
                        } else {
                            onServerUnitListener.failure("临时用户类型校验失败,可接收的类型： 1 一次性用户 2 时效用户", Log.ERROR);
                        }
                    } else {
                        onServerUnitListener.failure("管理员账号校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("被添加者账号校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Sends account and lock address together as one content value, account|address, rather than
     * as separate fields.
     */
    @Override
    public void checkUserTempKeyState(String address, String account, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(account) && account.length() == 11) {
                    request(false, ServerUrls.getInstance().queryLockTempUserListUrl, buildStringData(new String[]{"content"}, new String[]{account + "|" + address}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("当前用户手机号码校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Same checks and same account|address content string as checkUserTempKeyState, posted to
     * updateLockTempUserItemUrl instead. A change to that content format would need to be made in
     * both methods.
     */
    @Override
    public void disableUserTempKey(String address, String account, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(account) && account.length() == 11) {
                    request(false, ServerUrls.getInstance().updateLockTempUserItemUrl, buildStringData(new String[]{"content"}, new String[]{account + "|" + address}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("当前用户手机号码校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only the address format is checked. The result class is passed through for parsing.
     */
    @Override
    public void queryTimesetTempUser(String address, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                request(false, ServerUrls.getInstance().timesetTempUserUrl, buildStringData(new String[]{"lockMac"}, new String[]{address}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Checks the account before the address, the reverse of the temp-key calls above, and sends
     * them as separate account and lockMac fields.
     */
    @Override
    public void disableTempUser(String account, String address, final OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (BLEUtil.checkAddress(address)) {
                    request(false, ServerUrls.getInstance().disableTempUserUrl, buildStringData(new String[]{"account", "lockMac"}, new String[]{account, address}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("账号校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Unvalidated variant of updateUserPhoto. The caller supplies the Base64 text and the file
     * name, which go to the same uploadPhotoUrl under the same three keys.
     */
    @Override
    public void uploadUserPhoto(String account, String imageData, String fileName, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            request(false, ServerUrls.getInstance().uploadPhotoUrl, buildStringData(new String[]{"account", "imageData", "fileName"}, new String[]{account, imageData, fileName}), clazz, onServerUnitListener);
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Posts to the same logoutUrl as logout, but unencrypted and with no account check; a null or
     * short phone is sent as it is.
     */
    @Override
    public void logoutAccount(String phone, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            request(false, ServerUrls.getInstance().logoutUrl, buildStringData(new String[]{"account"}, new String[]{phone}), null, onServerUnitListener);
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * The account goes out under the key content. defaultHelpItemUrl also serves searchHelpInfo
     * and getHelpFeedbackQuestion, which use different keys.
     */
    @Override
    public void loadDefaultHelpInfo(String account, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                request(false, ServerUrls.getInstance().defaultHelpItemUrl, buildStringData(new String[]{"content"}, new String[]{account}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("手机号码校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Encrypted. Keyword and account are joined into the single question field as
     * question|account, e.g. door and 12345678901 give door|12345678901.
     */
    @Override
    public void searchHelpInfo(String account, String question, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (!TextUtils.isEmpty(question)) {
                    request(true, ServerUrls.getInstance().defaultHelpItemUrl, buildStringData(new String[]{"question"}, new String[]{question + "|" + account}), clazz, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("搜索关键字校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Encrypted. Account, title and body block the request when invalid, while an empty nickName
     * is only logged and still sent. commitFeedbackQuestion posts the same four keys to the same
     * URL unencrypted and without checks.
     */
    @Override
    public void uploadHelpInfo(String userName, String nickName, String question, String description, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
                if (TextUtils.isEmpty(nickName))
                    LogUtil.e("nickName is empty");
                if (!TextUtils.isEmpty(question)) {
                    if (!TextUtils.isEmpty(description)) {
                        request(true, ServerUrls.getInstance().insertQuestionUrl, buildStringData(new String[]{"useraccount", "userNickname", "appHelpTitle", "appQuestionContent"}, new String[]{userName, nickName, question, description}), null, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("内容校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("标题校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Page numbers become strings by concatenation, e.g. currentPage 2 and pageSize 20 send
     * pageNo=2 and pageSize=20. There is no range check, so zero or negative values are sent
     * unchanged. No account check either.
     */
    @Override
    public void getHelpFeedbackQuestion(String userName, int currentPage, int pageSize, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            request(false, ServerUrls.getInstance().defaultHelpItemUrl, buildStringData(new String[]{"useraccount", "pageSize", "pageNo"}, new String[]{userName, pageSize + "", currentPage + ""}), clazz, onServerUnitListener);
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Unencrypted, unchecked counterpart of uploadHelpInfo; apart from the listener null test,
     * every value, null included, is sent as given.
     */
    @Override
    public void commitFeedbackQuestion(String userName, String userNickName, String question, String description, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            request(false, ServerUrls.getInstance().insertQuestionUrl, buildStringData(new String[]{"useraccount", "userNickname", "appHelpTitle", "appQuestionContent"}, new String[]{userName, userNickName, question, description}), null, onServerUnitListener);
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only the address format is checked. The key here is lowercase lockmac, while other lock
     * calls use lockMac or lockseq, so each key has to match its endpoint.
     */
    @Override
    public void checkDeviceState(String lockMac, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(lockMac)) {
                request(false, ServerUrls.getInstance().checkLockExistUrl, buildStringData(new String[]{"lockmac"}, new String[]{lockMac}), null, onServerUnitListener);
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * No listener null test and no validation. Thirteen values map by position onto thirteen keys;
     * for instance password goes to metertype, password2 to channelpwd, pwdopen to managepwd and
     * keyType to lockSeid. Adding an entry to one array but not the other makes buildStringData
     * return null, and the request then carries no data.
     */
    @Override
    public void registerDevice(String lockMac, String locktype, String sequence, String deviceName, String password, String password2, String userName, String phoneName, String longitude, String latitude, String pwdopen, String keyType, String keyTime, Class clazz, OnServerUnitListener onServerUnitListener) {
        request(false, ServerUrls.getInstance().registerLockUrl, buildStringData(new String[]{"lockmac", "lockType", "sequnces", "lockname", "metertype", "channelpwd", "account", "accountName", "lockLongitude", "lockLatitude", "managepwd", "lockSeid", "lockTime"}, new String[]{lockMac, locktype, sequence, deviceName, password, password2, userName, phoneName, longitude, latitude, pwdopen, keyType, keyTime}), clazz, onServerUnitListener);
    }

    /**
     * The 11-character account is the only field, posted to standardPageItemUrl.
     */
    @Override
    public void loadDeviceList(String account, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                request(false, ServerUrls.getInstance().standardPageItemUrl, buildStringData(new String[]{"account"}, new String[]{account}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Same check and the same single account field as loadDeviceList, posted to groupHomePageUrl
     * instead.
     */
    @Override
    public void loadMainDeviceList(String userName, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
                request(false, ServerUrls.getInstance().groupHomePageUrl, buildStringData(new String[]{"account"}, new String[]{userName}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Checks account, address, device name, channel password, number and type in that order. An
     * empty nickName is only logged, and time is not checked. number is sent as metertype and type
     * as softwareVersion.
     */
    @Override
    public void syncLockInfo(String userName, String nickName, String address, String deviceName, String password, String number, String type, String latitude, String longitude, String time, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
                if (TextUtils.isEmpty(nickName))
                    LogUtil.e(tag, "昵称不能为空");
                if (BLEUtil.checkAddress(address)) {
                    if (!TextUtils.isEmpty(deviceName)) {
                        if (!TextUtils.isEmpty(password)) {
                            if (!TextUtils.isEmpty(number)) {
                                if (!TextUtils.isEmpty(type)) {
                                    // A null or empty coordinate becomes an empty string, so the
                                    // field is sent as "" rather than null. A non-empty value
                                    // passes through unchanged.
                                    latitude = TextUtils.isEmpty(latitude) ? "" : latitude;
                                    longitude = TextUtils.isEmpty(longitude) ? "" : longitude;
                                    request(false, ServerUrls.getInstance().offlineLockSyncUrl, buildStringData(new String[]{"account", "accountName", "lockmac", "lockname", "channelpwd", "metertype", "softwareVersion", "lockLatitude", "lockLongitude", "time"}, new String[]{userName, nickName, address, deviceName, password, number, type, latitude, longitude, time}), clazz, onServerUnitListener);
                                } else {
                                    onServerUnitListener.failure("设备固件版本校验失败", Log.ERROR);
                                }
                            } else {
                                onServerUnitListener.failure("设备固件类型校验失败", Log.ERROR);
                            }
                        } else {
                            onServerUnitListener.failure("信道密码校验失败", Log.ERROR);
                        }
                    } else {
                        onServerUnitListener.failure("设备名称校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only the address format is checked; it is sent as lockmac to cleanLockInfoUrl.
     */
    @Override
    public void logoutDevice(String lockMac, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(lockMac)) {
                request(false, ServerUrls.getInstance().cleanLockInfoUrl, buildStringData(new String[]{"lockmac"}, new String[]{lockMac}), null, onServerUnitListener);
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Address format first, then a non-empty new name; the name has no length limit here.
     */
    @Override
    public void updateDeviceName(String lockMac, String newDeviceName, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(lockMac)) {
                if (!TextUtils.isEmpty(newDeviceName)) {
                    request(false, ServerUrls.getInstance().resetLockNameUrl, buildStringData(new String[]{"lockmac", "lockname"}, new String[]{lockMac, newDeviceName}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("设备名称校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * The network name is required and may be 1 to 33 characters, so a 34-character name fails.
     */
    @Override
    public void updateDeviceWifiConfig(String lockMac, String wifiName, String wifiPwd, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(lockMac)) {
                if (!TextUtils.isEmpty(wifiName) && wifiName.length() <= 33) {
                    // The password may be null or empty and is sent as such. It is rejected only
                    // when longer than 65 characters: 65 passes, 66 fails.
                    if ((!TextUtils.isEmpty(wifiPwd) && wifiPwd.length() > 65)) {
                        onServerUnitListener.failure("wifi密码校验失败", Log.ERROR);
                    } else {
                        request(false, ServerUrls.getInstance().updateLockWifiUrl, buildStringData(new String[]{"lockmac", "lockWifissid", "lockWifipwd"}, new String[]{lockMac, wifiName, wifiPwd}), null, onServerUnitListener);
                    }
                } else {
                    onServerUnitListener.failure("wifi名称校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Checks the account before the address, and sends the lock address under lockseq.
     */
    @Override
    public void deleteLockUserItem(String account, String address, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (BLEUtil.checkAddress(address)) {
                    request(false, ServerUrls.getInstance().lockUserDeleteUrl, buildStringData(new String[]{"account", "lockseq"}, new String[]{account, address}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * The address is appended to lockMsgByMacUrl and the data map is null. The address check is
     * therefore the only guard on what ends up in the URL, and getToken never matches this URL.
     */
    @Override
    public void loadDeviceDetailInfo(String address, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                request(false, ServerUrls.getInstance().lockMsgByMacUrl + address, null, clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Page and row count each have to be zero or more, so page 0 with 0 rows is accepted and page
     * -1 fails. They are sent as page and rows. getLoveHistory and getAlarmHistory repeat exactly
     * these checks for their own URLs.
     */
    @Override
    public void getOpenDoorHistory(String address, int nowPage, int currentNumber, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (nowPage >= 0) {
                    if (currentNumber >= 0) {
                        request(false, ServerUrls.getInstance().openDoorRecordListUrl, buildStringData(new String[]{"lockMac", "page", "rows"}, new String[]{address, String.valueOf(nowPage), String.valueOf(currentNumber)}), clazz, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("每页显示行数错误", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("当前页数错误", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Same address, page and row checks as getOpenDoorHistory, posted to familyDoorRecordListUrl.
     */
    @Override
    public void getLoveHistory(String address, int nowPage, int currentNumber, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (nowPage >= 0) {
                    if (currentNumber >= 0) {
                        request(false, ServerUrls.getInstance().familyDoorRecordListUrl, buildStringData(new String[]{"lockMac", "page", "rows"}, new String[]{address, String.valueOf(nowPage), String.valueOf(currentNumber)}), clazz, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("每页显示行数错误", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("当前页数错误", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Same address, page and row checks as getOpenDoorHistory, posted to lockAlarmListUrl.
     */
    @Override
    public void getAlarmHistory(String address, int nowPage, int currentNumber, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (nowPage >= 0) {
                    if (currentNumber >= 0) {
                        request(false, ServerUrls.getInstance().lockAlarmListUrl, buildStringData(new String[]{"lockMac", "page", "rows"}, new String[]{address, String.valueOf(nowPage), String.valueOf(currentNumber)}), clazz, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("每页显示行数错误", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("当前页数错误", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only the address format is checked; the address goes out as lockseq.
     */
    @Override
    public void loadUserListOnDevice(String address, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                request(false, ServerUrls.getInstance().lockAccountListUrl, buildStringData(new String[]{"lockseq"}, new String[]{address}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Address, then the 11-character account of the user being shared with, sent as lockseq and
     * authUser.
     */
    @Override
    public void shareTempPwd(String address, String userName, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
                    request(false, ServerUrls.getInstance().distributeAuthUrl, buildStringData(new String[]{"lockseq", "authUser"}, new String[]{address, userName}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("被分享的手机号码校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * msgCodeList is sent as one string; only its emptiness is checked here. The account goes out
     * as authAccount.
     */
    @Override
    public void uploadTempSecretPwd(String account, String address, String msgCodeList, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (BLEUtil.checkAddress(address)) {
                    if (!TextUtils.isEmpty(msgCodeList)) {
                        request(false, ServerUrls.getInstance().insertTempLockPwdUrl, buildStringData(new String[]{"authAccount", "lockseq", "msgCodeList"}, new String[]{account, address, msgCodeList}), null, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("临时密码列表校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only the address format is checked; the result class is passed through for parsing.
     */
    @Override
    public void loadLoveRelationListOnDevice(String address, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                request(false, ServerUrls.getInstance().loveAccountRelationUrl, buildStringData(new String[]{"lockMac"}, new String[]{address}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Checks address, sender account, then receiver account. Both accounts must be 11 characters.
     */
    @Override
    public void existLoveRelation(String mac, String senderAccount, String receiverAccount, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(mac)) {
                if (!TextUtils.isEmpty(senderAccount) && senderAccount.length() == 11) {
                    if (!TextUtils.isEmpty(receiverAccount) && receiverAccount.length() == 11) {
                        request(false, ServerUrls.getInstance().existLoveRelationUrl, buildStringData(new String[]{"lockMac", "senderAccount", "receiverAccount"}, new String[]{mac, senderAccount, receiverAccount}), null, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("接收者账号校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("发送者账号校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * The finger ID must split on - into exactly three groups, and each group must split on single
     * spaces into exactly four tokens. For example 01 02 03 04-05 06 07 08-09 0A 0B 0C passes,
     * while 01 02 03-05 06 07 08-09 0A 0B 0C fails. String.split drops trailing empty strings, so
     * an ID ending in - still counts as three groups. type is not checked.
     */
    @Override
    public void loadFingerDetail(String mac, String lockFingerId, String type, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(mac)) {
                if (!TextUtils.isEmpty(lockFingerId) && lockFingerId.split("-").length == 3 && lockFingerId.split("-")[0].split(" ").length == 4 && lockFingerId.split("-")[1].split(" ").length == 4 && lockFingerId.split("-")[2].split(" ").length == 4) {
                    request(false, ServerUrls.getInstance().lockFingerDetailUrl, buildStringData(new String[]{"lockMac", "fingerLockId", "fingerType"}, new String[]{mac, lockFingerId, type}), clazz, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("指纹ID校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * userName is optional. When it is null or empty only lockMac is sent; otherwise it must be 11
     * characters and is added as fingerAccount.
     */
    @Override
    public void loadFingerList(String lockMac, String userName, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(lockMac)) {
                Map<String, String> dataMap = null;
                if (TextUtils.isEmpty(userName)) {
                    dataMap = buildStringData(new String[]{"lockMac"}, new String[]{lockMac});
                } else {
                    if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
                        dataMap = buildStringData(new String[]{"lockMac", "fingerAccount"}, new String[]{lockMac, userName});
                    } else {
                        onServerUnitListener.failure("手机号码校验失败", Log.ERROR);
                        // Returning here keeps the request below from going out with the
                        // still-null dataMap after the failure has been reported.
                        return;
                    }
                }
                request(false, ServerUrls.getInstance().lockFingerListUrl, dataMap, clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Reports a bad address with Log.WARN rather than the Log.ERROR used by most methods.
     */
    @Override
    public void getUserFingerList(String deviceID, OnServerUnitListener listener) {
        if (null != listener) {
            if (BLEUtil.checkAddress(deviceID)) {
                request(false, ServerUrls.getInstance().userFingerListUrl, buildStringData(new String[]{"lockMac"}, new String[]{deviceID}), null, listener);
            } else {
                listener.failure("设备mac地址校验失败", Log.WARN);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * No listener null test and no checks. By position, listFingerStr is sent under account and
     * listLocalFingerStr under syncFingers.
     */
    @Override
    public void syncLockFingers(String deviceID, String listFingerStr, String listLocalFingerStr, OnServerUnitListener listener) {
        request(false, ServerUrls.getInstance().syncLockFingersUrl, buildStringData(new String[]{"lockMac", "account", "syncFingers"}, new String[]{deviceID, listFingerStr, listLocalFingerStr}), null, listener);
    }

    /**
     * No checks; the listener is passed through even when null.
     */
    @Override
    public void lockAlarmBaseInfo(String mac, OnServerUnitListener listener) {
        request(false, ServerUrls.getInstance().lockAlarmBaseInfoUrl, buildStringData(new String[]{"lockMac"}, new String[]{mac}), null, listener);
    }

    /**
     * Address, then a non-empty alarm password, sent as alarmPwd.
     */
    @Override
    public void updateLockAlarmPassword(String mac, String AlarmPwd, OnServerUnitListener listener) {
        if (null != listener) {
            if (BLEUtil.checkAddress(mac)) {
                if (!TextUtils.isEmpty(AlarmPwd)) {
                    request(false, ServerUrls.getInstance().updateAlarmPasswordUrl, buildStringData(new String[]{"lockMac", "alarmPwd"}, new String[]{mac, AlarmPwd}), null, listener);
                } else {
                    listener.failure("新报警密码校验失败", Log.ERROR);
                }
            } else {
                listener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * state must be 0 or 1 and is sent as pwdAlarmState.
     */
    @Override
    public void updateLockAlarmPasswordState(String mac, String state, OnServerUnitListener listener) {
        if (null != listener) {
            if (BLEUtil.checkAddress(mac)) {
                if (!TextUtils.isEmpty(state) && ("0".equalsIgnoreCase(state) || "1".equalsIgnoreCase(state))) {
                    request(false, ServerUrls.getInstance().updateAlarmPasswordStateUrl, buildStringData(new String[]{"lockMac", "pwdAlarmState"}, new String[]{mac, state}), null, listener);
                } else {
                    listener.failure("报警密码状态校验失败", Log.ERROR);
                }
            } else {
                listener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * No checks. The device ID goes out as lockMac, and clazz is used for parsing.
     */
    @Override
    public void getPwdAlarmList(String deviceID, Class clazz, OnServerUnitListener listener) {
        request(false, ServerUrls.getInstance().pwdAlarmListUrl, buildStringData(new String[]{"lockMac"}, new String[]{deviceID}), clazz, listener);
    }

    /**
     * Same shape as getPwdAlarmList, posted to pwdAlarmUserListUrl.
     */
    @Override
    public void getPwdAlarmUserList(String deviceID, Class clazz, OnServerUnitListener listener) {
        request(false, ServerUrls.getInstance().pwdAlarmUserListUrl, buildStringData(new String[]{"lockMac"}, new String[]{deviceID}), clazz, listener);
    }

    /**
     * Values map onto keys by position: alarmUserID to account, alarmUserNickName to accountName,
     * account to alarmAccount, nickName to alarmName. Nothing is checked.
     */
    @Override
    public void insertPasswdAlarmAccountRelationItem(String deviceID, String alarmUserID, String alarmUserNickName, String account, String nickName, OnServerUnitListener listener) {
        request(false, ServerUrls.getInstance().insertPwdAlarmRelationUrl, buildStringData(new String[]{"lockMac", "account", "accountName", "alarmAccount", "alarmName"}, new String[]{deviceID, alarmUserID, alarmUserNickName, account, nickName}), null, listener);
    }

    /**
     * Deletes by relation ID. delPwdAlarmRelationByLockMacAndAlarmAccount hits the same URL with
     * lockMac and alarmAccount instead.
     */
    @Override
    public void delPwdAlarmRelationByRelationID(String relationID, OnServerUnitListener listener) {
        request(false, ServerUrls.getInstance().delPwdAlarmRelationUrl, buildStringData(new String[]{"relationId"}, new String[]{relationID}), null, listener);
    }

    /**
     * Same URL as delPwdAlarmRelationByRelationID; which relation is removed depends only on the
     * keys sent.
     */
    @Override
    public void delPwdAlarmRelationByLockMacAndAlarmAccount(String deviceID, String account, OnServerUnitListener listener) {
        request(false, ServerUrls.getInstance().delPwdAlarmRelationUrl, buildStringData(new String[]{"lockMac", "alarmAccount"}, new String[]{deviceID, account}), null, listener);
    }

    /**
     * No checks; the device ID goes out as lockMac.
     */
    @Override
    public void getFingerAlarmUserList(String deviceID, Class clazz, OnServerUnitListener listener) {
        request(false, ServerUrls.getInstance().fingerAlarmUserListUrl, buildStringData(new String[]{"lockMac"}, new String[]{deviceID}), clazz, listener);
    }

    /**
     * Eight values map by position onto eight keys, e.g. fingerID to lockFingerId. Nothing is
     * checked, including the finger ID format that loadFingerDetail enforces.
     */
    @Override
    public void insertFingerAlarmAccountRelationItem(String deviceID, String account, String accountName, String fingerID, String fingerName, String alarmAccount, String alarmName, String fingerType, OnServerUnitListener listener) {
        request(false, ServerUrls.getInstance().insertFingerAlarmRelationUrl, buildStringData(new String[]{"lockMac", "account", "accountName", "lockFingerId", "fingerName", "alarmAccount", "alarmName", "fingerType"},
                new String[]{deviceID, account, accountName, fingerID, fingerName, alarmAccount, alarmName, fingerType}), null, listener);
    }

    /**
     * Deletes by relation ID; the method below uses the same URL with a lock, finger and
     * alarm-account key set.
     */
    @Override
    public void delFingerAlarmRelationByRelationId(String relationID, OnServerUnitListener listener) {
        request(false, ServerUrls.getInstance().delFingerAlarmRelationUrl, buildStringData(new String[]{"relationId"}, new String[]{relationID}), null, listener);
    }

    /**
     * Same URL as delFingerAlarmRelationByRelationId, with the relation identified by lockMac,
     * lockFingerId and alarmAccount.
     */
    @Override
    public void delFingerAlarmRelationByLockMacAndLockFingerIdAndAlarmAccount(String deviceID, String fingerID, String account, OnServerUnitListener listener) {
        request(false, ServerUrls.getInstance().delFingerAlarmRelationUrl, buildStringData(new String[]{"lockMac", "lockFingerId", "alarmAccount"}, new String[]{deviceID, fingerID, account}), null, listener);
    }

    /**
     * After the address, three accounts must be 11 characters each, checked in this order: the
     * caller, the sender, the receiver. The three nicknames and the date are only logged when
     * empty and are sent anyway, as accountName, senderName, receiverName and loveTimeset.
     */
    @Override
    public void insertLoveRelation(String lockMac, String account, String mobileNickname, String sendLoveAccount, String sendLoveNickname, String acceptLoveAccount, String acceptLoveNickname, String date, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(lockMac)) {
                if (!TextUtils.isEmpty(account) && account.length() == 11) {
                    if (TextUtils.isEmpty(mobileNickname))
                        LogUtil.e(tag, "mobileNickname is empty");
                    if (!TextUtils.isEmpty(sendLoveAccount) && sendLoveAccount.length() == 11) {
                        if (TextUtils.isEmpty(sendLoveNickname))
                            LogUtil.e(tag, "loveMobileNickname is empty");
                        if (!TextUtils.isEmpty(acceptLoveAccount) && acceptLoveAccount.length() == 11) {
                            if (TextUtils.isEmpty(acceptLoveNickname))
                                LogUtil.e(tag, "ploveMobileNickname is empty");
                            if (TextUtils.isEmpty(date))
                                LogUtil.e(tag, "timeset is empty");
                            request(false, ServerUrls.getInstance().insertLoveRelationUrl, buildStringData(new String[]{"lockMac", "account", "accountName", "senderAccount", "senderName", "receiverAccount", "receiverName", "loveTimeset"}, new String[]{lockMac, account, mobileNickname, sendLoveAccount, sendLoveNickname, acceptLoveAccount, acceptLoveNickname, date}), null, onServerUnitListener);
                        } else {
                            onServerUnitListener.failure("接收亲情的用户手机号码校验失败", Log.ERROR);
                        }
                    } else {
                        onServerUnitListener.failure("发起亲情的用户手机号码校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("用户手机号码校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Address, then sender, then receiver; both accounts must be 11 characters.
     */
    @Override
    public void listLoveUserChoose(String lockMac, String sendLoveAccount, String acceptLoveAccount, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(lockMac)) {
                if (!TextUtils.isEmpty(sendLoveAccount) && sendLoveAccount.length() == 11) {
                    if (!TextUtils.isEmpty(acceptLoveAccount) && acceptLoveAccount.length() == 11) {
                        request(false, ServerUrls.getInstance().listLoveUserUrl, buildStringData(new String[]{"lockMac", "senderAccount", "receiverAccount"}, new String[]{lockMac, sendLoveAccount, acceptLoveAccount}), null, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("接收亲情的用户手机号码校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("发起亲情的用户手机号码校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only the relation ID is required; loveTime is sent unchecked, even null.
     */
    @Override
    public void updateLoveTimeSet(String loveId, String loveTime, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(loveId)) {
                request(false, ServerUrls.getInstance().updateLoveTimeSetUrl, buildStringData(new String[]{"relationId", "loveTimeset"}, new String[]{loveId, loveTime}), null, onServerUnitListener);
            } else {
                onServerUnitListener.failure("亲情关联id校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only a non-empty relation ID is required, sent as relationId.
     */
    @Override
    public void deleteLoveRelation(String loveId, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(loveId)) {
                request(false, ServerUrls.getInstance().delLoveRelationUrl, buildStringData(new String[]{"relationId"}, new String[]{loveId}), null, onServerUnitListener);
            } else {
                onServerUnitListener.failure("亲情关联ID校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * type must be 0 to 3; the failure text maps these to no unlocking, fingerprint, Bluetooth,
     * and both. It is sent as openType next to lockseq and account.
     */
    @Override
    public void updateUserOpenType(String address, String userName, String type, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
                    if (!TextUtils.isEmpty(type) && ("0".equalsIgnoreCase(type) || "1".equalsIgnoreCase(type) || "2".equalsIgnoreCase(type) || "3".equalsIgnoreCase(type))) {
                        request(false, ServerUrls.getInstance().updateUserLockOpenTypeUrl, buildStringData(new String[]{"lockseq", "openType", "account"}, new String[]{address, type, userName}), null, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("开锁方式校验失败,开锁方式 0 无法开锁 1 指纹 2 蓝牙 3 指纹+蓝牙", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("用户手机号码校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Address, account, then a non-empty time, sent as timeset; the format of time is not checked.
     */
    @Override
    public void updateUserOpenTimeSet(String address, String account, String time, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(account) && account.length() == 11) {
                    if (!TextUtils.isEmpty(time)) {
                        request(false, ServerUrls.getInstance().updateUserTimeSetUrl, buildStringData(new String[]{"account", "lockseq", "timeset"}, new String[]{account, address, time}), null, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("用户时效校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("用户手机号码校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * namePhone is sent as the requesting account and phone as the finger owner under
     * fingerAccount. The finger ID must follow the same three-groups-of-four format as in
     * loadFingerDetail. An empty fingerName is only logged.
     */
    @Override
    public void updateFingerInfo(String address, String namePhone, String phone, String fingerName, String fingerID, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(namePhone) && namePhone.length() == 11) {
                    if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                        if (TextUtils.isEmpty(fingerName))
                            LogUtil.e(tag, "fingerName is empty");
                        if (!TextUtils.isEmpty(fingerID) && fingerID.split("-").length == 3 && fingerID.split("-")[0].split(" ").length == 4 && fingerID.split("-")[1].split(" ").length == 4 && fingerID.split("-")[2].split(" ").length == 4) {
                            request(false, ServerUrls.getInstance().saveFingerInfoUrl, buildStringData(new String[]{"account", "lockMac", "fingerLockId", "fingerAccount", "fingerName"}, new String[]{namePhone, address, fingerID, phone, fingerName}), clazz, onServerUnitListener);
                        } else {
                            onServerUnitListener.failure("指纹ID校验失败", Log.ERROR);
                        }
                    } else {
                        onServerUnitListener.failure("当前用户手机号码校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("用户手机号码校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only the finger ID is required. userType is sent unchecked and an empty new name is logged
     * and still sent.
     */
    @Override
    public void updateFingerName(String fingerID, String userType, String newFingerName, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(fingerID)) {
                if (TextUtils.isEmpty(newFingerName))
                    LogUtil.e(tag, "fingerNewName is empty");
                request(false, ServerUrls.getInstance().updateFingerNameUrl, buildStringData(new String[]{"userFingerId", "fingerType", "fingerName"}, new String[]{fingerID, userType, newFingerName}), null, onServerUnitListener);
            } else {
                onServerUnitListener.failure("指纹ID校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only userType 2 passes. Any other value, including null, is rejected with Log.WARN before
     * the account is examined. This shares updateFingerNameUrl with updateFingerName but sends
     * fingerAccount in place of fingerName.
     */
    @Override
    public void allocateFinger(String fingerID, String userType, String account, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(fingerID)) {
                if (!"2".equalsIgnoreCase(userType)) {
                    onServerUnitListener.failure("只有野指纹才能分配用户啊，请检查你的指纹类型", Log.WARN);
                } else if (!TextUtils.isEmpty(account) && account.length() == 11) {
                    request(false, ServerUrls.getInstance().updateFingerNameUrl, buildStringData(new String[]{"userFingerId", "fingerType", "fingerAccount"}, new String[]{fingerID, userType, account}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("归属用户账号校验失败", Log.WARN);
                }
            } else {
                onServerUnitListener.failure("指纹ID校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only the finger ID is required; type goes out unchecked as fingerType.
     */
    @Override
    public void deleteFinger(String fingerID, String type, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(fingerID)) {
                request(false, ServerUrls.getInstance().delFingerInfoUrl, buildStringData(new String[]{"userFingerId", "fingerType"}, new String[]{fingerID, type}), null, onServerUnitListener);
            } else {
                onServerUnitListener.failure("指纹ID校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * futureUser is sent as manageaccount and currentUser as account. Both must be 11 characters;
     * an empty currentName is only logged.
     */
    @Override
    public void updateUserInfo(String address, String futureUser, String currentUser, String currentName, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(futureUser) && futureUser.length() == 11) {
                    if (!TextUtils.isEmpty(currentUser) && currentUser.length() == 11) {
                        if (TextUtils.isEmpty(currentName))
                            LogUtil.e(tag, "currentMobileNickname is empty");
                        request(false, ServerUrls.getInstance().saveUserLockRelationUrl, buildStringData(new String[]{"lockseq", "account", "nickname", "manageaccount"}, new String[]{address, currentUser, currentName, futureUser}), clazz, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("当前用户手机号码校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("用户手机号码校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Sends the same two keys as deleteLockUserItem, but to lockUserRelationDeleteUrl and with the
     * address checked first.
     */
    @Override
    public void deleteUser(String address, String userName, final OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
                    request(false, ServerUrls.getInstance().lockUserRelationDeleteUrl, buildStringData(new String[]{"account", "lockseq"}, new String[]{userName, address}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("用户手机号码校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Address, then a non-empty version string, sent as softwareVersion.
     */
    @Override
    public void updateDeviceFirewareVersion(String address, String version, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(version)) {
                    request(false, ServerUrls.getInstance().updateLockSoftVersionUrl, buildStringData(new String[]{"lockmac", "softwareVersion"}, new String[]{address, version}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("固件版本号校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only the address format is checked; clazz parses the returned version information.
     */
    @Override
    public void loadNewestFirewareVersionInfo(String address, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                request(false, ServerUrls.getInstance().lockTwoVersionUrl, buildStringData(new String[]{"lockMac"}, new String[]{address}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Address, then a non-empty keypad password, sent as lockPassword.
     */
    @Override
    public void updateLockPwd(String address, String password, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(password)) {
                    request(false, ServerUrls.getInstance().updateLockPasswordUrl, buildStringData(new String[]{"lockmac", "lockPassword"}, new String[]{address, password}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("按键开锁密码校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * state must be 0 (off) or 1 (on) and is sent as state.
     */
    @Override
    public void updateDeviceButtonsOpenPasswordState(String address, String state, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(state) && ("0".equalsIgnoreCase(state) || "1".equalsIgnoreCase(state))) {
                    request(false, ServerUrls.getInstance().updateLockPasswordStateUrl, buildStringData(new String[]{"lockmac", "state"}, new String[]{address, state}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("按键开锁密码状态校验失败, 按键开锁密码状态 0 关闭 1 开启", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * state must be 0 or 1, as in the method above, but it is sent under the key routerid.
     */
    @Override
    public void updateDeviceOpenLogUploadState(String address, String state, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(state) && ("0".equalsIgnoreCase(state) || "1".equalsIgnoreCase(state))) {
                    request(false, ServerUrls.getInstance().updateLockOpenRecordTypeUrl, buildStringData(new String[]{"lockmac", "routerid"}, new String[]{address, state}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("设备开锁日志上传功能状态校验失败, 设备开锁日志上传功能状态 0 关闭 1 开启", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Address, then the 11-character account, sent as lockMac and account.
     */
    @Override
    public void uploadDeviceOpenRecord(String address, String userName, final OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
                    request(false, ServerUrls.getInstance().insertDoorRecordUrl, buildStringData(new String[]{"lockMac", "account"}, new String[]{address, userName}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("当前用户手机号码校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * state must be 0 or 1 and goes to updateLockWifiStateUrl with the lowercase lockmac key.
     */
    @Override
    public void updateDeviceWifiState(String address, String state, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(address)) {
                if (!TextUtils.isEmpty(state) && ("0".equalsIgnoreCase(state) || "1".equalsIgnoreCase(state))) {
                    request(false, ServerUrls.getInstance().updateLockWifiStateUrl, buildStringData(new String[]{"lockmac", "state"}, new String[]{address, state}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("wifi开关状态校验失败, wifi开关状态 0 关闭 1 开启", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * userCode must be 11 characters and recCode non-empty. Both go unencrypted to
     * alipayParamStringUrl; propertyFeeAlipay sends the same two keys encrypted to a different
     * URL.
     */
    @Override
    public void createAliPayOrder(String userCode, String recCode, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(userCode) && userCode.length() == 11) {
                if (!TextUtils.isEmpty(recCode)) {
                    request(false, ServerUrls.getInstance().alipayParamStringUrl, buildStringData(new String[]{"userCode", "recCode"}, new String[]{userCode, recCode}), clazz, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("物业公司编号校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("用户手机号码校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only checks that macStr is non-empty, not BLEUtil.checkAddress, so identifiers in any format
     * are sent.
     */
    @Override
    public void remoteOpenDooorWithHainan(String macStr, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(macStr)) {
                request(false, ServerUrls.getInstance().openDoorByRemoteUrl, buildStringData(new String[]{"macStr"}, new String[]{macStr}), null, onServerUnitListener);
            } else {
                onServerUnitListener.failure("设备UUID校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only the mac address can block the request. The other six values are logged when empty and
     * sent anyway under the dev_ keys.
     */
    @Override
    public void addDoorGuardDevice(String type, String userType, String deviceName, String address, String mac, String longitude, String latitude, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (TextUtils.isEmpty(type))
                LogUtil.e(tag, "devType is empty");
            if (TextUtils.isEmpty(userType))
                LogUtil.e(tag, "devUserType is empty");
            if (TextUtils.isEmpty(deviceName))
                LogUtil.e(tag, "devName is empty");
            if (TextUtils.isEmpty(address))
                LogUtil.e(tag, "devAddress is empty");
            if (BLEUtil.checkAddress(mac)) {
                if (TextUtils.isEmpty(longitude))
                    LogUtil.e(tag, "devLongitude is empty");
                if (TextUtils.isEmpty(latitude))
                    LogUtil.e(tag, "devLatitude is empty");
                request(false, ServerUrls.getInstance().addReDeviceUrl, buildStringData(new String[]{"dev_type", "dev_usetype", "dev_name", "dev_address", "dev_mac", "dev_longitude", "dev_latitude"}, new String[]{type, userType, deviceName, address, mac, longitude, latitude}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Sends a fixed CommunityList field with a constant label value. getGCCommunityList sends the
     * same request without the listener null test.
     */
    @Override
    public void loadGreenTownCommunityList(Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            request(false, ServerUrls.getInstance().communityListUrl, buildStringData(new String[]{"CommunityList"}, new String[]{"获取小区列表"}), clazz, onServerUnitListener);
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Same checks as addDoorGuardDevice. The values go to addGreenTownDeviceUrl under the
     * gd-prefixed keys instead.
     */
    @Override
    public void addGreenTownDoorGuardDevice(String type, String userType, String deviceName, String address, String mac, String longitude, String latitude, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (TextUtils.isEmpty(type))
                LogUtil.e(tag, "devType is empty");
            if (TextUtils.isEmpty(userType))
                LogUtil.e(tag, "devUserType is empty");
            if (TextUtils.isEmpty(deviceName))
                LogUtil.e(tag, "devName is empty");
            if (TextUtils.isEmpty(address))
                LogUtil.e(tag, "devAddress is empty");
            if (BLEUtil.checkAddress(mac)) {
                if (TextUtils.isEmpty(longitude))
                    LogUtil.e(tag, "devLongitude is empty");
                if (TextUtils.isEmpty(latitude))
                    LogUtil.e(tag, "devLatitude is empty");
                request(false, ServerUrls.getInstance().addGreenTownDeviceUrl, buildStringData(new String[]{"gdDevicetype", "gdDeviceusetype", "gdDevicename", "gdDeviceaddress", "gdlockmac", "gdlongitude", "gdlatitude"}, new String[]{type, userType, deviceName, address, mac, longitude, latitude}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only the mac format is checked. It is sent as dev_mac to deleteGreenTownDeviceUrl.
     */
    @Override
    public void deleteGreenTownDoorGuardDevice(String mac, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(mac)) {
                request(false, ServerUrls.getInstance().deleteGreenTownDeviceUrl, buildStringData(new String[]{"dev_mac"}, new String[]{mac}), null, onServerUnitListener);
            } else {
                onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * The caller's map goes unchanged to addGreenTownDeviceUrl, so its keys have to match the ones
     * addGreenTownDoorGuardDevice builds.
     */
    @Override
    public void addGreenCityTownDevice(Map<String, String> dataMap, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            request(false, ServerUrls.getInstance().addGreenTownDeviceUrl, dataMap, null, onServerUnitListener);
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * The caller's map goes unchanged to addReDeviceUrl, the endpoint addDoorGuardDevice uses with
     * the dev_ keys.
     */
    @Override
    public void addGreenCityDevice(Map<String, String> dataMap, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            request(false, ServerUrls.getInstance().addReDeviceUrl, dataMap, null, onServerUnitListener);
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Same request as loadGreenTownCommunityList, with no listener null test.
     */
    @Override
    public void getGCCommunityList(Class clazz, OnServerUnitListener onServerUnitListener) {
        request(false, ServerUrls.getInstance().communityListUrl, buildStringData(new String[]{"CommunityList"}, new String[]{"获取小区列表"}), clazz, onServerUnitListener);
    }

    /**
     * Nothing blocks the request. The account is not checked, and the five other fields are only
     * logged when empty. The appVersion parameter shadows the static field.
     */
    @Override
    public void uploadBugRecord(String account, String phoneName, String phoneType, String appVersion, String content, String time, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (TextUtils.isEmpty(phoneName))
                LogUtil.e(tag, "phonename is empty");
            if (TextUtils.isEmpty(phoneType))
                LogUtil.e(tag, "phonetype is empty");
            if (TextUtils.isEmpty(appVersion))
                LogUtil.e(tag, "appsoftversion is empty");
            if (TextUtils.isEmpty(content))
                LogUtil.e(tag, "bugcontent is empty");
            if (TextUtils.isEmpty(time))
                LogUtil.e(tag, "bugtime is empty");
            request(false, ServerUrls.getInstance().insertBugRecordUrl, buildStringData(new String[]{"phone", "phonename", "phonetype", "appsoftversion", "bugcontent", "bugtime"}, new String[]{account, phoneName, phoneType, appVersion, content, time}), null, onServerUnitListener);
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Sends the caller's appVersion argument, which shadows the static field, so the version
     * checked can differ from the one login sends.
     */
    @Override
    public void loadAppVersion(String appVersion, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(appVersion)) {
                request(false, ServerUrls.getInstance().appVersionUrl, buildStringData(new String[]{"appVersion"}, new String[]{appVersion}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("app版本信息校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Both versions must be non-empty; dexVersion is sent under the key puddingVersion.
     */
    @Override
    public void checkDexVersion(String appVersion, String dexVersion, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(appVersion)) {
                if (!TextUtils.isEmpty(dexVersion)) {
                    request(false, ServerUrls.getInstance().androidPuddingUrl, buildStringData(new String[]{"appVersion", "puddingVersion"}, new String[]{appVersion, dexVersion}), clazz, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("pudding版本信息校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("app版本信息校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Same behaviour as loadImageFromNetwork; both go straight to requestImage.
     */
    @Override
    public void loadImage(String url, OnServerUnitListener onServerUnitListener) {
        requestImage(url, onServerUnitListener);
    }

    /**
     * The fileName form value is the file's own name. The file goes to uploadDebugResourceUrl
     * under the key compressFile through uploadFile's checks.
     */
    @Override
    public void uploadLog(File file, OnServerUnitListener onServerUnitListener) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("fileName", file.getName());
        uploadFile(ServerUrls.getInstance().uploadDebugResourceUrl, dataMap, "compressFile", file, onServerUnitListener);
    }

    @Override
    public void uploadOperatorLog(OnServerUnitListener onServerUnitListener) {
        // The path is a plain concatenation of the two LogUtil constants, so the directory
        // constant must end with a separator for the name to land inside it. Whether the file
        // exists is not checked here.
        File logFile = new File(LogUtil.LOG_FILEPATH_RELEASE + LogUtil.LOG_FILENAME_);
        uploadLog(logFile, onServerUnitListener);
    }

    /**
     * keyPath becomes the save directory and filterPath the file name in requestFile.
     */
    @Override
    public void download(String url, String keyPath, String filterPath, NoHttpUtil.DownloadResponseListener onServerUnitListener) {
        requestFile(url, keyPath, filterPath, onServerUnitListener);
    }

    /**
     * Checks listener, URL scheme, then directory and file name. Failures use code 6, the same
     * value as Log.ERROR, through the download listener's onFailure.
     */
    private void requestFile(String url, String savePath, String fileName, final NoHttpUtil.DownloadResponseListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                if (!TextUtils.isEmpty(savePath) && !TextUtils.isEmpty(fileName)) {
                    NoHttpUtil.getInstance(XiaodiSdkLibInit.application).download(url, savePath, fileName, onServerUnitListener);
                } else {
                    onServerUnitListener.onFailure("文件在本地的存储路径或文件名验证失败", 6);
                }
            } else {
                onServerUnitListener.onFailure("url验证失败", 6);
            }
        } else {
            LogUtil.e(tag, "NoHttpUtil.DownloadResponseListener == null");
        }
    }

    /**
     * Same behaviour as loadImage.
     */
    @Override
    public void loadImageFromNetwork(String url, OnServerUnitListener onServerUnitListener) {
        requestImage(url, onServerUnitListener);
    }

    /**
     * Only the address format is checked; the address goes out as lockMac and clazz parses the key
     * list.
     */
    @Override
    public void queryLockSmartkey(String lockMac, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(lockMac)) {
                request(false, ServerUrls.getInstance().queryLockSmartkeyUrl, buildStringData(new String[]{"lockMac"}, new String[]{lockMac}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("设备mad地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only a non-empty key code is required. queryDeviceOwnSmartkey sends the identical request.
     */
    @Override
    public void querySmartkeyRelation(String smartkeyCode, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(smartkeyCode)) {
                request(false, ServerUrls.getInstance().querySmartkeyRelationUrl, buildStringData(new String[]{"keyCode"}, new String[]{smartkeyCode}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("智能钥匙名称校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Checks address, key code, then key password, and sends them as keyCode, keyPass and lockMac.
     */
    @Override
    public void addLockSmartkey(String deviceID, String smartkeyCode, String smartkeyPassword, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(deviceID)) {
                if (!TextUtils.isEmpty(smartkeyCode)) {
                    if (!TextUtils.isEmpty(smartkeyPassword)) {
                        request(false, ServerUrls.getInstance().addLockSmartkeyUrl, buildStringData(new String[]{"keyCode", "keyPass", "lockMac"}, new String[]{smartkeyCode, smartkeyPassword, deviceID}), clazz, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("智能钥匙秘钥校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("智能钥匙名称校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mad地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Same checks and keys as addLockSmartkey, posted to delLockSmartkeyUrl without a result
     * class.
     */
    @Override
    public void delLockSmartkey(String deviceID, String smartkeyCode, String smartkeyPassword, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(deviceID)) {
                if (!TextUtils.isEmpty(smartkeyCode)) {
                    if (!TextUtils.isEmpty(smartkeyPassword)) {
                        request(false, ServerUrls.getInstance().delLockSmartkeyUrl, buildStringData(new String[]{"keyCode", "keyPass", "lockMac"}, new String[]{smartkeyCode, smartkeyPassword, deviceID}), null, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("智能钥匙秘钥校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("智能钥匙名称校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mad地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * smartkeyName is the required key code (sent as keyCode), while smartkeyDiyName is the
     * display name (sent as keyName), which is only logged when empty.
     */
    @Override
    public void updateSmartKeyName(String deviceID, String smartkeyPassword, String smartkeyDiyName, String smartkeyName, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(deviceID)) {
                if (!TextUtils.isEmpty(smartkeyName)) {
                    if (TextUtils.isEmpty(smartkeyDiyName))
                        LogUtil.e(tag, "smartkeyDiyName is empty");
                    if (!TextUtils.isEmpty(smartkeyPassword)) {
                        request(false, ServerUrls.getInstance().updateSmartKeyNameUrl, buildStringData(new String[]{"lockMac", "keyPass", "keyName", "keyCode"}, new String[]{deviceID, smartkeyPassword, smartkeyDiyName, smartkeyName}), null, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("智能钥匙秘钥校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("智能钥匙名称校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mad地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Identical request to querySmartkeyRelation.
     */
    @Override
    public void queryDeviceOwnSmartkey(String smartkeyCode, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(smartkeyCode)) {
                request(false, ServerUrls.getInstance().querySmartkeyRelationUrl, buildStringData(new String[]{"keyCode"}, new String[]{smartkeyCode}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("智能钥匙名称校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Requires address, code and password, then state 0 (disabled) or 1 (enabled).
     */
    @Override
    public void updateSmartkeyState(String deviceID, String smartkeyCode, String smartkeyPassword, String currentState, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(deviceID)) {
                if (!TextUtils.isEmpty(smartkeyCode)) {
                    if (!TextUtils.isEmpty(smartkeyPassword)) {
                        if (!TextUtils.isEmpty(currentState) && ("0".equalsIgnoreCase(currentState) || "1".equalsIgnoreCase(currentState))) {
                            request(false, ServerUrls.getInstance().updateSmartkeyStateUrl, buildStringData(new String[]{"keyCode", "keyPass", "lockMac", "state"}, new String[]{smartkeyCode, smartkeyPassword, deviceID, currentState}), null, onServerUnitListener);
                        } else {
                            onServerUnitListener.failure("智能钥匙启用禁用状态校验失败 智能钥匙启用禁用状态 0 禁用 1 启用", Log.ERROR);
                        }
                    } else {
                        onServerUnitListener.failure("智能钥匙秘钥校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("智能钥匙名称校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("设备mad地址校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * No checks. The password is sent as keyPass and the code as keyCode.
     */
    @Override
    public void resetSmartkey(String smartkeyPassword, String smartkeyCode, OnServerUnitListener onServerUnitListener) {
        request(false, ServerUrls.getInstance().resetSmartkeyUrl, buildStringData(new String[]{"keyPass", "keyCode"}, new String[]{smartkeyPassword, smartkeyCode}), null, onServerUnitListener);
    }

    /**
     * No checks. The device ID is sent as lockMac.
     */
    @Override
    public void cleanLockSmartkey(String deviceID, OnServerUnitListener onServerUnitListener) {
        request(false, ServerUrls.getInstance().cleanLockSmartkeyUrl, buildStringData(new String[]{"lockMac"}, new String[]{deviceID}), null, onServerUnitListener);
    }

    /**
     * Checks account, address, then a non-empty password, which is sent as openpwd.
     */
    @Override
    public void updatePhoneOpenPwd(String account, String deviceID, String pwd, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (BLEUtil.checkAddress(deviceID)) {
                    if (!TextUtils.isEmpty(pwd)) {
                        request(false, ServerUrls.getInstance().upUserOpenPwdUrl, buildStringData(new String[]{"account", "lockmac", "openpwd"}, new String[]{account, deviceID, pwd}), null, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("手机开锁密码校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * The account is checked before the address; music is validated as a number after both.
     */
    @Override
    public void updatePhoneOpenMusic(String deviceID, String account, String music, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (BLEUtil.checkAddress(deviceID)) {
                    try {
                        // Accepts 1 to 7 (the failure text calls 7 custom). The original string is
                        // sent, so 03 passes as 3 and goes out as 03, while 8 fails.
                        // Integer.parseInt rejects text such as abc, a null or a string with
                        // spaces by throwing NumberFormatException, which the catch turns into a
                        // failure.
                        int musicIndex = Integer.parseInt(music);
                        if (musicIndex < 1 || musicIndex > 7) {
                            onServerUnitListener.failure("用户开锁提示音索引校验失败, 开锁提示音索引 目前支持1-6,7表示自定义声音", Log.ERROR);
                        } else {
                            request(false, ServerUrls.getInstance().upUserMusicUrl, buildStringData(new String[]{"lockmac", "account", "music"}, new String[]{deviceID, account, music}), null, onServerUnitListener);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        onServerUnitListener.failure("用户开锁提示音索引校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * style must be 0 to 4; the failure text maps these to no phone, password, shake, gesture and
     * tap unlocking.
     */
    @Override
    public void updatePhoneOpenType(String account, String deviceID, String style, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (BLEUtil.checkAddress(deviceID)) {
                    if (!TextUtils.isEmpty(style) && ("0".equalsIgnoreCase(style) || "1".equalsIgnoreCase(style) || "2".equalsIgnoreCase(style) || "3".equalsIgnoreCase(style) || "4".equalsIgnoreCase(style))) {
                        request(false, ServerUrls.getInstance().upUserOpenTypeUrl, buildStringData(new String[]{"account", "lockmac", "opentype"}, new String[]{account, deviceID, style}), null, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("手机开锁方式校验失败, 手机开锁方式  0 不用手机 1 密码开锁 2 摇一摇开锁 3 手势开锁 4 点一点开锁", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Same checks and same keys as updateGesturePwd, but it goes to checkHandOpenPwdUrl to verify
     * rather than to store.
     */
    @Override
    public void checkGesturePwd(String account, String deviceID, String pwd, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (BLEUtil.checkAddress(deviceID)) {
                    if (!TextUtils.isEmpty(pwd)) {
                        request(false, ServerUrls.getInstance().checkHandOpenPwdUrl, buildStringData(new String[]{"account", "lockmac", "openpwd"}, new String[]{account, deviceID, pwd}), null, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("手势密码校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Same checks and keys as checkGesturePwd, posted to upUserHandOpenPwdUrl.
     */
    @Override
    public void updateGesturePwd(String account, String deviceID, String pwd, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                if (BLEUtil.checkAddress(deviceID)) {
                    if (!TextUtils.isEmpty(pwd)) {
                        request(false, ServerUrls.getInstance().upUserHandOpenPwdUrl, buildStringData(new String[]{"account", "lockmac", "openpwd"}, new String[]{account, deviceID, pwd}), null, onServerUnitListener);
                    } else {
                        onServerUnitListener.failure("手势密码校验失败", Log.ERROR);
                    }
                } else {
                    onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Checks the account before the address. The account is sent under the key useraccout as
     * written.
     */
    @Override
    public void checkSeniorPermission(String deviceID, String userName, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
                if (BLEUtil.checkAddress(deviceID)) {
                    request(false, ServerUrls.getInstance().advancedSettingFlagUrl, buildStringData(new String[]{"lockseq", "useraccout"}, new String[]{deviceID, userName}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("设备mac地址校验失败", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * The boolean becomes 1 or 0 under item1, e.g. true sends item1=1. Both check failures use
     * Log.WARN.
     */
    @Override
    public void updateUserAdvancedSetting(String deviceID, String account, boolean state, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (BLEUtil.checkAddress(deviceID)) {
                if (!TextUtils.isEmpty(account) && account.length() == 11) {
                    request(false, ServerUrls.getInstance().updateUserAdvancedSettingUrl, buildStringData(new String[]{"lockseq", "account", "item1"}, new String[]{deviceID, account, state ? "1" : "0"}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("用户账号校验失败", Log.WARN);
                }
            } else {
                onServerUnitListener.failure("mac地址校验失败", Log.WARN);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * The 11-character account is the only field.
     */
    @Override
    public void getNewNotices(String account, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                request(false, ServerUrls.getInstance().reNoticeListUrl, buildStringData(new String[]{"account"}, new String[]{account}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("用户手机号码校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * The account goes out under userCode.
     */
    @Override
    public void loadUserPropertyOwingFeeInfo(String userName, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
                request(false, ServerUrls.getInstance().queryUserBriefFeeUrl, buildStringData(new String[]{"userCode"}, new String[]{userName}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("用户手机号码校验失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Encrypted. Both values only have to be non-empty; the account has no 11-character rule here,
     * unlike createAliPayOrder.
     */
    @Override
    public void propertyFeeAlipay(String userName, String wyCode, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(userName)) {
                if (!TextUtils.isEmpty(wyCode)) {
                    request(true, ServerUrls.getInstance().alipayParamUrl, buildStringData(new String[]{"userCode", "recCode"}, new String[]{userName, wyCode}), null, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("物业编号不能为空", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("用户账号不能为空", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * No account check; a null account is sent as a null value.
     */
    @Override
    public void loadAdvertiseList(String account, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            request(false, ServerUrls.getInstance().lockAdsUrl, buildStringData(new String[]{"account"}, new String[]{account}), clazz, onServerUnitListener);
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Same unchecked shape as loadAdvertiseList, posted to popupAdsUrl.
     */
    @Override
    public void loadActivityAdvertise(String account, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            request(false, ServerUrls.getInstance().popupAdsUrl, buildStringData(new String[]{"account"}, new String[]{account}), clazz, onServerUnitListener);
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Only the account is checked; the lock address is sent without BLEUtil.checkAddress.
     */
    @Override
    public void checkTmpLock(String address, String userAccount, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(userAccount) && userAccount.length() == 11) {
                request(false, ServerUrls.getInstance().opendoorFlagUrl, buildStringData(new String[]{"account", "lockMac"}, new String[]{userAccount, address}), null, onServerUnitListener);
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * Same checks and keys as checkTmpLock, posted to opendoorTempUserUrl.
     */
    @Override
    public void openTmpLock(String address, String userAccount, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(userAccount) && userAccount.length() == 11) {
                request(false, ServerUrls.getInstance().opendoorTempUserUrl, buildStringData(new String[]{"account", "lockMac"}, new String[]{userAccount, address}), null, onServerUnitListener);
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * The 11-character account is the only field.
     */
    @Override
    public void loadMenuList(String account, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                request(false, ServerUrls.getInstance().baseAppMenuListUrl, buildStringData(new String[]{"account"}, new String[]{account}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("手机号码验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * The 11-character account is the only field, posted to standardDeviceUrl.
     */
    @Override
    public void getUserDevice(String userName, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
                request(false, ServerUrls.getInstance().standardDeviceUrl, buildStringData(new String[]{"account"}, new String[]{userName}), clazz, onServerUnitListener);
            } else {
                onServerUnitListener.failure("账号验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * state must be the int 0 or 1 and is sent as text under State. addr goes out as Lockseq and
     * address as Lockmac; neither is format-checked.
     */
    @Override
    public void updateUserDeviceState(String userName, int state, String addr, String address, String type, Class clazz, OnServerUnitListener onServerUnitListener) {
        if (null != onServerUnitListener) {
            if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
                if (state == 0 || state == 1) {
                    request(false, ServerUrls.getInstance().updateDeviceStateUrl, buildStringData(new String[]{"account", "State", "Lockseq", "Lockmac", "type"}, new String[]{userName, state + "", addr, address, type}), clazz, onServerUnitListener);
                } else {
                    onServerUnitListener.failure("提供的设备状态不正确", Log.ERROR);
                }
            } else {
                onServerUnitListener.failure("账号验证失败", Log.ERROR);
            }
        } else {
            LogUtil.e(tag, "onServerUnitListener == null");
        }
    }

    /**
     * No checks; the address is sent as lockmac.
     */
    @Override
    public void queryDeviceSekey(String address, OnServerUnitListener onServerUnitListener) {
        request(false, ServerUrls.getInstance().queryDeviceSekeyUrl, buildStringData(new String[]{"lockmac"}, new String[]{address}), null, onServerUnitListener);
    }

    /**
     * No checks. Values map by position onto nickname, account and lockseq.
     */
    @Override
    public void updateUserLockNickName(String nickname, String account, String address, OnServerUnitListener onServerUnitListener) {
        request(false, ServerUrls.getInstance().updateUserLockNickNameUrl, buildStringData(new String[]{"nickname", "account", "lockseq"}, new String[]{nickname, account, address}), null, onServerUnitListener);
    }

    /**
     * Sends any URL and map through request unchanged. If url equals one of the three URLs
     * getToken matches, the response is still inspected for a token.
     */
    @Override
    public void doAjax(boolean isEncrypt, String url, Map<String, String> dataMap, Class<?> clazz, OnServerUnitListener onServerUnitListener) {
        request(isEncrypt, url, dataMap, clazz, onServerUnitListener);
    }

}
