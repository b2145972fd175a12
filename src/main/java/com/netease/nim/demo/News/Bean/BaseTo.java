/*
 * Common request header, paired with per-call params in HttpTo: version strings, platform, device
 * identity and network type, filled from an Activity by the second constructor. token, uid,
 * latitude and longitude are left null by both constructors, so the caller must set them.
 */
package com.netease.nim.demo.News.Bean;

import android.app.Activity;
import android.os.Build;

import com.netease.nim.demo.News.Utils.IntenetUtil;
import com.netease.nim.demo.News.Utils.ToolsUtils;

import java.io.Serializable;

public class BaseTo implements Serializable {
    public String token; // AccessToken
    public String ver; // 服务接口版本号
    public String clientVer; // 客户端版本号
    public String apn; // 网络类型
    public String uid;
    public String latitude; // 纬度
    public String longitude; // 经度
    public String platform; // 平台
    public String platformVer; // 平台版本号
    public String deviceId; // 设备编号
    public String brand; // 设备品牌
    public String deviceType; // 设备型号

    /**
     * Leaves every field null.
     */
    public BaseTo() {
    }

    public BaseTo(Activity activity) {
        ver = "1.0";
        clientVer = "1.0.9";
        platform = "Android";
        platformVer = "" + Build.VERSION.RELEASE;
        deviceId = ToolsUtils.getDeviceId(activity);
        brand = Build.BRAND;
        deviceType = Build.MODEL;
        String apn = "";
        // Maps the network state code to a label: 0 gives no_jj, 1 wifi, 2 to 4 the generation
        // names, and 5 a label with a trailing space; any other code leaves apn as the empty
        // string.
        int StateAPN = IntenetUtil.getNetworkState(activity);
        switch (StateAPN) {
            case 0:
                apn = "no_jj";
                break;
            case 1:
                apn = "wifi";
                break;
            case 2:
                apn = "2G";
                break;
            case 3:
                apn = "3G";
                break;
            case 4:
                apn = "4G";
                break;
            case 5:
                apn = "MOBILE ";
                break;
        }
        this.apn = apn;
    }

    @Override
    public String toString() {
        return "BaseTo{" +
                "token='" + token + '\'' +
                ", ver='" + ver + '\'' +
                ", clientVer='" + clientVer + '\'' +
                ", apn='" + apn + '\'' +
                ", uid='" + uid + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", platform='" + platform + '\'' +
                ", platformVer='" + platformVer + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", brand='" + brand + '\'' +
                ", deviceType='" + deviceType + '\'' +
                '}';
    }
}
