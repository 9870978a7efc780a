/*
 * Keeps the app's editable settings in one private SharedPreferences file: eight service address
 * slots, the navigation configuration JSON, common medicine name, usage and dosage lists for three
 * groups, the last update check time and three string flags. Each getter returns the stored value,
 * or a built-in default when the key was never written. Each setter writes one key with apply, so
 * the next getter sees the new value at once while the disk write happens in the background.
 * Nothing is cached in fields; each call looks up the preference file through the given Context.
 */
package com.dorlevel.jkka.startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorlevel.jkka.util.DateTimeUtils;

public class AppConfigCache {
    /**
     * All keys below share this one file, so clearing it returns every getter to its default.
     */
    private static final String PREFERENCE_FILE = "app_config_cache";
    //接口地址默认值
    private static final String URL1 = "https://sso.health-portal.example:8077/httpapi/services.ashx";
    private static final String URL2 = "https://sso.health-portal.example:8077/httpapi/services.ashx";
    private static final String URL3 = "";
    private static final String URL4 = "";
    private static final String URL5 = "";
    /**
     * URL6, URL7 and URL8 are also copied into ListItem. URL2 to URL5 are not, and ListItem
     * carries its own literal values for wsurl2 to wsurl5.
     */
    private static final String URL6 = "http://203.0.113.30:8078/aliyun/httpapi/services.ashx";
    private static final String URL7 = "";
    private static final String URL8 = "";
    //手机显示的导航条及常用药默认配置
    private static final String ListItem = "{\"version\":\"15\",\"items\":" +
        "[{\"id\":\"1\",\"title\":\"暂存数据上传查询\",\"fun_version\":\"0625\",\"descript\":\"查询暂存本地数据上传至3.0的情况，无档、重档、无专项卡需完成建档建卡操作后重新匹配。\",\"picid\":\"1\",\"url\":\"1\"}," +
        "{\"id\":\"2\",\"title\":\"健康档案在线查询\",\"fun_version\":\"0625\",\"descript\":\"实时联网查询3.0中健康档案数据，可以通过实时查询结果导航到面访操作。\",\"picid\":\"2\",\"url\":\"2\"}]," +
        "\"wsurl1\":\"" + URL1 +"\"," +
        "\"wsurl2\":\"https://services.public-health.example/httpapi/services.ashx\"," +
        "\"wsurl3\":\"http://203.0.113.10:8011/Sys_Gwcx/index.aspx\"," +
        "\"wsurl4\":\"http://203.0.113.20:8113/hngwapp/UpdateHESConfigN.json\"," +
        "\"wsurl5\":\"http://203.0.113.20:8113/hngwapp/AppConfig.json\"," +
        "\"wsurl6\":\"" + URL6 + "\"," +
        "\"wsurl7\":\"" + URL7 + "\"," +
        "\"wsurl8\":\"" + URL8 + "\"," +
        "\"m_g_name\":\"尼群地平片,卡托普利片,复方降压胶囊,依那普利,吲达帕胺片,苯磺酸氨氯地平片,寿比山,复方丹参片,珍菊降压片,硝苯地平缓释片\"," +
        "\"m_g_usage\":\"1,2,3\"," +
        "\"m_g_dosage\":\"2.5mg,5mg,10mg,12.5mg,25mg,20mg,1粒,2粒,3粒\"," +
        "\"m_t_name\":\"二甲双胍片,格列齐特缓释片,消渴丸,阿卡波糖片,格列美脲片,格列吡嗪,达美康,拜糖平,诺和灵,糖适平\"," +
        "\"m_t_usage\":\"1,2,3\"," +
        "\"m_t_dosage\":\"80mg,500mg,50mg,10mg,40mg,1粒,2粒,3粒\"," +
        "\"m_y_name\":\"人胰岛素,牛胰岛素,胰岛素类似物,门冬胰岛素,猪胰岛素,长效胰岛素,甘精胰岛素\"," +
        "\"m_y_usage\":\"早晚口服,早晚注射\"," +
        "\"m_y_dosage\":\"10u,12u,14u,16u,18u,20u,动态调整\"}";
    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    //接口地址
    public static String getWs_url1(Context context) {
        // Returns URL1 until setWs_url1 stores a value; a stored empty string is returned as it is
        // and is not replaced by the default.
        return getPreference(context).getString("ws_url1", URL1);
    }
    public static void setWs_url1(Context context, String value) {
        // apply returns before the value reaches disk, but the in-memory preferences already hold
        // it.
        getPreference(context).edit().putString("ws_url1", value).apply();
    }

    public static String getWs_url2(Context context) {
        return getPreference(context).getString("ws_url2", URL2);
    }
    public static void setWs_url2(Context context, String value) {
        getPreference(context).edit().putString("ws_url2", value).apply();
    }

    public static String getWs_url3(Context context) {
        return getPreference(context).getString("ws_url3", URL3);
    }
    public static void setWs_url3(Context context, String value) {
        getPreference(context).edit().putString("ws_url3", value).apply();
    }
    public static String getWs_url4(Context context) {
        return getPreference(context).getString("ws_url4", URL4);
    }
    public static void setWs_url4(Context context, String value) {
        getPreference(context).edit().putString("ws_url4", value).apply();
    }
    public static String getWs_url5(Context context) {
        return getPreference(context).getString("ws_url5", URL5);
    }
    public static void setWs_url5(Context context, String value) {
        getPreference(context).edit().putString("ws_url5", value).apply();
    }
    public static String getWs_url6(Context context) {
        return getPreference(context).getString("ws_url6", URL6);
    }
    public static void setWs_url6(Context context, String value) {
        getPreference(context).edit().putString("ws_url6", value).apply();
    }
    public static String getWs_url7(Context context) {
        return getPreference(context).getString("ws_url7", URL7);
    }
    public static void setWs_url7(Context context, String value) {
        getPreference(context).edit().putString("ws_url7", value).apply();
    }
    public static String getWs_url8(Context context) {
        return getPreference(context).getString("ws_url8", URL8);
    }
    public static void setWs_url8(Context context, String value) {
        getPreference(context).edit().putString("ws_url8", value).apply();
    }

    /**
     * 获取导航配置项
     */
    public static String getNav_item(Context context){
        // Returns the stored text without parsing or checking it, so whatever setNav_item stored
        // reaches readers unchanged.
        return getPreference(context).getString("items",ListItem);
    }
    public static void setNav_item(Context context, String value) {
        getPreference(context).edit().putString("items", value).apply();
    }

    //常用药设置
    public static String medical_gxy_names(Context context){
        // Each medicine list is one comma-separated string; this default holds ten names. The
        // defaults repeat the matching lists inside ListItem but live under separate keys, so
        // editing one does not change the other.
        return getPreference(context).getString("medical_gxy_names","尼群地平片,卡托普利片,复方降压胶囊,依那普利,吲达帕胺片," +
                "苯磺酸氨氯地平片,寿比山,复方丹参片,珍菊降压片,硝苯地平缓释片");
    }
    public static void setMedical_gxy_names(Context context, String value){
        getPreference(context).edit().putString("medical_gxy_names",value).apply();
    }

    public static String medical_tnb_names(Context context){
        return getPreference(context).getString("medical_tnb_names","二甲双胍片,格列齐特缓释片,消渴丸,阿卡波糖片,格列美脲片," +
                "格列吡嗪,达美康,拜糖平,诺和灵,糖适平");
    }
    public static void setMedical_tnb_names(Context context, String value){
        getPreference(context).edit().putString("medical_tnb_names",value).apply();
    }

    public static String medical_yds_names(Context context){
        return getPreference(context).getString("medical_yds_names","人胰岛素,牛胰岛素,胰岛素类似物,门冬胰岛素,猪胰岛素,长效胰岛素,甘精胰岛素");
    }
    public static void setMedical_yds_names(Context context, String value){
        getPreference(context).edit().putString("medical_yds_names",value).apply();
    }

    public static String medical_gxy_usage(Context context){
        return getPreference(context).getString("medical_gxy_usage","1,2,3");
    }
    public static void setMedical_gxy_usage(Context context, String value){
        getPreference(context).edit().putString("medical_gxy_usage",value).apply();
    }

    public static String medical_tnb_usage(Context context){
        return getPreference(context).getString("medical_tnb_usage","1,2,3");
    }
    public static void setMedical_tnb_usage(Context context, String value){
        getPreference(context).edit().putString("medical_tnb_usage",value).apply();
    }

    public static String medical_yds_usage(Context context){
        // This default lists five usage entries, while the m_y_usage entry in ListItem has two;
        // the two values are kept independently.
        return getPreference(context).getString("medical_yds_usage","口服一次,注射一次,早晚口服,早晚注射,餐前注射");
    }
    public static void setMedical_yds_usage(Context context, String value){
        getPreference(context).edit().putString("medical_yds_usage",value).apply();
    }

    public static String medical_gxy_dosage(Context context){
        return getPreference(context).getString("medical_gxy_dosage","2.5mg,5mg,10mg,12.5mg," +
            "25mg,20mg,1粒,2粒,3粒");
    }
    public static void setMedical_gxy_dosage(Context context, String value){
        getPreference(context).edit().putString("medical_gxy_dosage",value).apply();
    }
    public static String medical_tnb_dosage(Context context){
        return getPreference(context).getString("medical_tnb_dosage","80mg,500mg,50mg,10mg,40mg,1粒,2粒,3粒");
    }

    public static void setMedical_tnb_dosage(Context context, String value){
        getPreference(context).edit().putString("medical_tnb_dosage",value).apply();
    }
    public static String medical_yds_dosage(Context context){
        return getPreference(context).getString("medical_yds_dosage","10u,12u,14u,16u,18u,20u,动态调整");
    }
    public static void setMedical_yds_dosage(Context context, String value){
        getPreference(context).edit().putString("medical_yds_dosage",value).apply();
    }

    /**
     * 上次检查应用更新的时间，为空时记录当前时间
     */
    public static String getApp_update_checktime(Context context){
        // The default uses the same yyyyMMdd HH:mm:ss pattern the setter writes, so stored values
        // and the default share one format.
        return getPreference(context).getString("App_update_time","20000101 00:00:00");
    }
    public static void setApp_update_checktime(Context context, String value){
        // TextUtils.isEmpty is true for both null and "", so either one stores the current time in
        // that pattern instead.
        if (TextUtils.isEmpty(value)){
            getPreference(context).edit().putString("App_update_time",
                    DateTimeUtils.getCurrentDate("yyyyMMdd HH:mm:ss")).apply();
        }else{
            getPreference(context).edit().putString("App_update_time",value).apply();
        }
    }

    /**
     * 本地数据库状态标记
     */
    public static String getSqlite_Is_Full(Context context){
        // The flag is stored as a string and reads "0" until a caller sets it.
        return getPreference(context).getString("Sqlite_Is_Full","0");
    }
    public static void setSqlite_Is_Full(Context context, String value){
        getPreference(context).edit().putString("Sqlite_Is_Full", value).apply();
    }

    /**
     * 软件版本号检查配置
     */
    public static String getAppVersionIsExpire(Context context){
        // Also a string flag, reading "0" until set.
        return getPreference(context).getString("AppVersionIsExpire","0");
    }
    public static void setAppVersionIsExpire(Context context, String value){
        getPreference(context).edit().putString("AppVersionIsExpire", value).apply();
    }

    public static String getConfig_version(Context context){
        // The version is kept as text with "0" until first set, so it compares as a string unless
        // a caller parses it.
        return getPreference(context).getString("Config_file_version","0");
    }
    public static void setConfig_version(Context context, String value){
        getPreference(context).edit().putString("Config_file_version", value).apply();
    }
}
