/*
 * Builds one report body for the SDK's server requests. The constructor reads device, app, install
 * and user values from the context and from LocalConfigManager, GameSDK, OaidProvider and the
 * other providers. Callers then fill in the fields for their request through the setters. Gson
 * writes each @Expose field under its short @SerializedName key. sign() computes the token from
 * appKey, timestamp, userId and yoolooDeviceId as they are at the moment it runs, so a later
 * setAppKey or setUserId leaves the token stale.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.umeng.commonsdk.UMConfigure;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.SdkConstants;
import com.milefen.gaming.SdkFlags;
import com.milefen.gaming.YolooEvents;
import com.milefen.gaming.oaid.OaidProvider;
import com.milefen.gaming.service.DeviceIdentifierProvider;
import com.milefen.gaming.service.LocalConfigManager;
import com.milefen.gaming.utils.AppInfoUtils;
import com.milefen.gaming.utils.DeviceEnvUtils;
import com.milefen.gaming.utils.DeviceIdUtils;
import com.milefen.gaming.utils.SignUtils;

import java.util.Map;

public class ReportPayload {

    /**
     * Set when the object is created, from GameSDK.getAppKey(). setAppKey can replace it, but only
     * before sign() if the token must match.
     */
    @Expose
    @SerializedName("ak")
    private String appKey = GameSDK.getAppKey();
    @Expose
    @SerializedName("ie")
    private Boolean isEmulator; //是否模拟器
    @Expose
    @SerializedName("av")
    private String appVersion; //客户端版本名称
    @Expose
    @SerializedName("avc")
    private Integer appVersionCode; //客户端版本编号
    @Expose
    @SerializedName("sv")
    private Integer systemVersion;
    @Expose
    @SerializedName("pkg")
    private String packageName; //包名
    @Expose
    @SerializedName("vn")
    private String versionName;
    @Expose
    @SerializedName("vc")
    private int versionCode;

    @Expose
    @SerializedName("platform")
    private String platform; //平台

    @Expose
    @SerializedName("dt")
    private String deviceType; //设备类型:平板/手机

    @Expose
    @SerializedName("imei")
    private String imei; //imei

    @Expose
    @SerializedName("aid")
    private String androidId;

    @Expose
    @SerializedName("aaid")
    private String advertisingId;

    @Expose
    @SerializedName("yldid")
    private String yoolooDeviceId;

    /**
     * Null instead of zero or negative when no valid user id is stored. Gson leaves null fields
     * out unless the serializer is built with serializeNulls.
     */
    @Expose
    @SerializedName("uid")
    private Integer userId;

    /**
     * Read once in the constructor. A payload kept and sent later still carries its creation time,
     * and sign() uses this same value.
     */
    @Expose
    @SerializedName("ts")
    private long timestamp;

    @Expose
    @SerializedName("sk")
    private String sessionKey;

    @Expose
    @SerializedName("type")
    private Integer type;

    @Expose
    @SerializedName("level")
    private String level;

    @Expose
    @SerializedName("reid")
    private Long reUserId;

    /**
     * A primitive, so it is written as 0 when setRewardId is never called, unlike the boxed fields
     * that stay null.
     */
    @Expose
    @SerializedName("ri")
    private int rewardId;

    @Expose
    @SerializedName("ii")
    private Integer installId;

    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("data")
    private Map data;

    @Expose
    @SerializedName("at")
    private long activationTime;

    @Expose
    @SerializedName("desc")
    private String description;

    @Expose
    @SerializedName("score")
    private int score;

    /**
     * The constructor always overwrites this starting value with the UMConfigure result.
     */
    @Expose
    @SerializedName("umid")
    private String umId="";

    @Expose
    @SerializedName("channel")
    private String channel;

    @Expose
    @SerializedName("uak")
    private String umAppKey;

    @Expose
    @SerializedName("pid")
    private Integer popularizeId; //推广id

    @Expose
    @SerializedName("iv")
    private String installVersion; //安装版本

    @Expose
    @SerializedName("ic")
    private String installChannel; //安装渠道

    /**
     * Stays null unless the stored parent id is positive.
     */
    @Expose
    @SerializedName("puid")
    private Long parentUserId;

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("debug")
    private boolean debug = false;

    @Expose
    @SerializedName("bi")
    private String buildInfo;

    @Expose
    @SerializedName("oaid")
    private String oaid;

    @Expose
    @SerializedName("ua")
    private String userAgent;

    /**
     * Set to true in every constructor run, so each constructed payload reports it as true.
     */
    @Expose
    @SerializedName("is")
    private boolean initialized;

    @Expose
    @SerializedName("cpUserId")
    private String cpUserId;

    @Expose
    @SerializedName("amount")
    private Integer amount;
    @Expose
    @SerializedName("ip")
    private String ip;

    /**
     * Holds "sampling,ab_group,group_id" from the AB test map, or null when that map is empty.
     */
    @Expose
    @SerializedName("ug")
    private String userGroup;

    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("gaid")
    private String googleAdvertisingId;
    @Expose
    @SerializedName("afid")
    private String appsFlyerId;

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("placekey")
    private String placeKey;
    @Expose
    @SerializedName("au")
    private String authorization;

    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("mhtOrderNo")
    private String merchantOrderNo;

    @Expose
    @SerializedName("pt")
    private int payType;

    @Expose
    @SerializedName("rk")
    private String rankKey;
    @Expose
    @SerializedName("rankType")
    private int rankType;
    @Expose
    @SerializedName("pct")
    private String percent;

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    /**
     * Each construction queries every provider again. Building many payloads repeats all these
     * lookups, including the user agent when it is enabled.
     */
    public ReportPayload(Context context) {

        this.isEmulator = DeviceEnvUtils.isEmulator(context);
        this.appVersion = AppInfoUtils.getVersionName(context);
        this.appVersionCode = AppInfoUtils.getVersionCode(context);

        // A fixed constant, the same on every device. It is not read from the context or from
        // Build like the neighbouring fields.
        this.systemVersion = 126;

        this.packageName = AppInfoUtils.getPackageName(context);
        // These read the same two values as appVersion and appVersionCode, so the av/vn and avc/vc
        // key pairs always carry equal values.
        this.versionName = AppInfoUtils.getVersionName(context);
        this.versionCode = AppInfoUtils.getVersionCode(context);
        this.platform = "android";
        // The server receives the exact strings "table" for tablets and "phone" otherwise.
        this.deviceType = DeviceIdUtils.isTablet(context) ? "table" : "phone";
        this.imei = DeviceIdUtils.getImei(context);

        this.androidId = DeviceIdUtils.getAndroidId(context);
        this.advertisingId = DeviceIdUtils.getAdvertisingId(context);

        this.yoolooDeviceId = DeviceIdentifierProvider.getInstance().getDeviceId(context);

        Integer userId = LocalConfigManager.getInstance().getReUserID();
        // For example, a stored 0 or -5 becomes null, while 42 stays 42. A missing value (null)
        // also stays null.
        this.userId = userId == null || userId <= 0 ? null : userId;

        this.timestamp = System.currentTimeMillis();

        this.activationTime = LocalConfigManager.getInstance().getActivationTime();
        this.umId = UMConfigure.getUMIDString(context);
        this.channel = GameSDK.getChannel();
        this.umAppKey = LocalConfigManager.getInstance().getUmAppkey();

        this.popularizeId = LocalConfigManager.getInstance().getPopularizeId();
        this.installVersion = LocalConfigManager.getInstance().getInstallVersion();
        this.installChannel = LocalConfigManager.getInstance().getInstallChannel();
        // The getter is called twice. Only a positive value is copied, so 0 or a negative value
        // leaves the field null.
        if (LocalConfigManager.getInstance().getParentUserId() > 0) {
            this.parentUserId = LocalConfigManager.getInstance().getParentUserId();
        }
        // True when both isdebugApk and isDebugable hold, or when isLoggable holds on its own.
        this.debug = (GameSDK.isdebugApk() && GameSDK.isDebugable()) || GameSDK.isLoggable();
        this.buildInfo = "Build/" + Build.ID;
        this.oaid = OaidProvider.getOaid(context);

        // Uses GameSDK's main context, not the constructor argument. When the flag disables it,
        // userAgent stays null.
        if (!SdkFlags.isUserAgentDisabled()) {
            this.userAgent = DeviceIdUtils.getUserAgent(GameSDK.getMainContext());
        }

        this.initialized = true;

        // cpUserId stays null when no CP user id is stored.
        if (LocalConfigManager.getInstance().getCpUserId() != null) {
            this.cpUserId = LocalConfigManager.getInstance().getCpUserId();
        }
        // sampling and group_id must be stored as Double, or the casts below throw
        // ClassCastException. For example, {sampling: 30.0, ab_group: "B", group_id: 2.0} gives
        // "30,B,2". With ab_group missing, the result is "30,,2".
        if (!LocalConfigManager.getAbTest().isEmpty()) {

            Map abtest = LocalConfigManager.getAbTest();
            String sampling = "";
            String ab_group = "";
            String group_id = "";
            if (abtest.containsKey("sampling")) {
                // intValue truncates, so 30.7 is written as "30".
                sampling = sampling + ((Double) abtest.get("sampling")).intValue();
            }
            if (abtest.containsKey("ab_group")) {
                ab_group = ab_group + abtest.get("ab_group");
            }
            if (abtest.containsKey("group_id")) {
                group_id = group_id + ((Double) abtest.get("group_id")).intValue();
            }
            this.userGroup = sampling + "," + ab_group + "," + group_id;


        }
        this.googleAdvertisingId = LocalConfigManager.getInstance().getGaid();

        // appsFlyerId stays null when YolooEvents has no id yet.
        if (YolooEvents.getAfDeviceId() != null){
            this.appsFlyerId = YolooEvents.getAfDeviceId();
        }
    }


    /**
     * %s formats a null userId as the text "null". For example, appKey "k", ts 1000, a null uid
     * and device id "d" are signed as "k1000nulld". The key comes from SdkConstants.SIGN_KEY
     * turned into a String, and the result goes into token.
     */
    public void sign() {
        // ${ak}${ts}${uid}${fingerprint}
        final String assembleToSign = String.format("%s%s%s%s", appKey, timestamp, userId, yoolooDeviceId);

        this.token = SignUtils.sign(assembleToSign, new String(SdkConstants.SIGN_KEY));
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setData(Map data) {
        this.data = data;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setInstallId(Integer installId) {
        this.installId = installId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLevel() {
        return level;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public Integer getUserId() {
        return userId;
    }


    public void setReUserId(Long reUserId) {
        this.reUserId = reUserId;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The argument is stored in the "code" key.
     */
    public void setCode(String cpOrderNo) {
        this.code = cpOrderNo;
    }

    public void setPlaceKey(String placeKey) {
        this.placeKey = placeKey;
    }

    public void setRankKey(String rankKey) {
        this.rankKey = rankKey;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setMultiple(Integer isMultiple) {
        this.multiple = isMultiple;
    }
    @SerializedName("multiple")
    public Integer multiple;
}
