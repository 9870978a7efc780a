/*
 * Application object that holds the current visit's state as a process-wide singleton and resolves
 * the service addresses from AppConfigCache. onCreate sets the static instance and the temp photo
 * path, then clears the session. Screens fill the session through setters and read it back through
 * getters. getInstance returns null until onCreate has run. reset sets every session field to "",
 * so anything not yet set reads as "" rather than null.
 */
package com.dorlevel.jkka.crash;

import android.app.Application;
import android.os.Environment;

import com.dorlevel.jkka.startup.AppConfigCache;

/**
 * 应用全局对象：保存当前面访（人证核验）的会话信息，并提供服务地址
 */
public class GlobalVariable4Shualian extends Application {

    // 本次面访的临时照片目录
    public static String PATH_LXKJ_TEMP = "";

    /**
     * Set only in onCreate. It is static so that screens can reach the session without a Context.
     */
    private static GlobalVariable4Shualian instance;

    /**
     * photo_zm_url, photo_fm_url, photo_tx_url, minzu, chushengriqi, zhuzhi, fazhengjiguan,
     * youxiaoqixian and hadVeritySFZ have getters but no setters, so within this class only reset
     * writes them and they stay "".
     */
    private String photo_zm_url, photo_fm_url, photo_tx_url, photo_rl_url;
    private String xingming, shenfenzhenghaoma, xingbie, minzu, chushengriqi, zhuzhi, fazhengjiguan, youxiaoqixian;
    private String xiangshidu, personInfo_onserver, hadVeritySFZ, localAddress;

    public static GlobalVariable4Shualian getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Built from the external storage root on each process start; it reads "" before onCreate
        // runs.
        PATH_LXKJ_TEMP = Environment.getExternalStorageDirectory().getPath() + "/lxkj/temp";
        reset();
    }

    /**
     * 清空本次面访的会话信息，服务地址不变
     */
    public void reset() {
        photo_zm_url = photo_fm_url = photo_tx_url = photo_rl_url = "";
        xingming = shenfenzhenghaoma = xingbie = minzu = chushengriqi = zhuzhi = fazhengjiguan = youxiaoqixian = "";
        xiangshidu = personInfo_onserver = hadVeritySFZ = localAddress = "";
    }

    // 登录及查询接口地址
    public String getUrl1() {
        // Read from AppConfigCache on every call, so an address saved in SettingActivity applies
        // to the next request without a restart.
        return AppConfigCache.getWs_url1(this);
    }

    // 上传凭证接口地址
    public String getUrl6() {
        return AppConfigCache.getWs_url6(this);
    }

    public String getPhoto_zm_url() {
        return photo_zm_url;
    }

    public String getPhoto_fm_url() {
        return photo_fm_url;
    }

    public String getPhoto_tx_url() {
        return photo_tx_url;
    }

    public String getPhoto_rl_url() {
        return photo_rl_url;
    }

    public void setPhoto_rl_url(String photo_rl_url) {
        this.photo_rl_url = photo_rl_url;
    }

    public String getXingming() {
        return xingming;
    }

    public void setXingming(String xingming) {
        this.xingming = xingming;
    }

    public String getShenfenzhenghaoma() {
        return shenfenzhenghaoma;
    }

    public void setShenfenzhenghaoma(String shenfenzhenghaoma) {
        this.shenfenzhenghaoma = shenfenzhenghaoma;
    }

    public String getXingbie() {
        return xingbie;
    }

    public void setXingbie(String xingbie) {
        this.xingbie = xingbie;
    }

    public String getMinzu() {
        return minzu;
    }

    public String getChushengriqi() {
        return chushengriqi;
    }

    public String getZhuzhi() {
        return zhuzhi;
    }

    public String getFazhengjiguan() {
        return fazhengjiguan;
    }

    public String getYouxiaoqixian() {
        return youxiaoqixian;
    }

    public String getXiangshidu() {
        return xiangshidu;
    }

    public void setXiangshidu(String xiangshidu) {
        this.xiangshidu = xiangshidu;
    }

    public String getPersonInfo_onserver() {
        return personInfo_onserver;
    }

    public void setPersonInfo_onserver(String personInfo_onserver) {
        this.personInfo_onserver = personInfo_onserver;
    }

    public String getHadVeritySFZ() {
        return hadVeritySFZ;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }
}
