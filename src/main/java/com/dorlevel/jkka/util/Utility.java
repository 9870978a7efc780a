/*
 * Unrelated static helpers: integer parsing, age from an 18-character id number, BMI display,
 * time- and UUID-based names, a device string, recursive delete, and the expired-version lock
 * dialog. They share no state. appIsLocked reads the cached configuration and shows a dialog;
 * countBMI writes into the TextView it is given.
 */
package com.dorlevel.jkka.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorlevel.jkka.R;
import com.dorlevel.jkka.startup.AppConfigCache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Utility {

    /**
     * 字符串转整数，为空或不是整数时返回默认值
     */
    public static int str2int(String str, int defValue) {
        try {
            // parseInt throws on null or non-numeric text, so "12" gives 12 while "12a" or null
            // gives defValue.
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * 根据18位身份证号中的出生日期（第7-14位）计算周岁，无法读取时返回0
     */
    public static int getAgeByIDcard(String idcard) {
        if (idcard == null || idcard.length() != 18) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // Non-lenient parsing rejects dates such as the 30th of February instead of rolling
            // them into March, so such a number returns 0.
            format.setLenient(false);
            Calendar birth = Calendar.getInstance();
            birth.setTime(format.parse(idcard.substring(6, 14)));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            // Month times 100 plus day compares month-day pairs, with months counted from 0: birth
            // on June 15 gives 515, and a check on June 10 gives 510, which is smaller, so the
            // year difference drops by one.
            if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                    < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }
            // A birth date in the future would give a negative age, so it is clamped to 0.
            return Math.max(age, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 体质指数 = 体重(kg) / 身高(m)的平方，保留一位小数；任一值为空或无法解析时清空
     */
    public static void countBMI(String heightCm, String weightKg, TextView view) {
        try {
            // Height arrives in centimetres: 170 and 65 give 65 / (1.7 × 1.7) = 22.49, shown as
            // "22.5".
            double height = Double.parseDouble(heightCm) / 100;
            double bmi = Double.parseDouble(weightKg) / (height * height);
            // A zero or negative height shows empty, because division by zero yields Infinity
            // rather than an exception.
            view.setText(height > 0 ? String.format(Locale.US, "%.1f", bmi) : "");
        } catch (Exception e) {
            view.setText("");
        }
    }

    public static String nameByTime() {
        // Resolution is one second, so two calls within the same second return the same name.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    public static String nameByUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 设备标识，取自系统的Build信息
     */
    public static String getDeviceID() {
        // Combines manufacturer and model with the fingerprint's hashCode in hex, so devices with
        // identical Build values get identical strings.
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Integer.toHexString(Build.FINGERPRINT.hashCode());
    }

    /**
     * 删除目录及其中的全部文件，目录不存在时什么也不做
     */
    public static void deleteDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        // listFiles returns null for a plain file or a missing path, so these skip the recursion
        // and go straight to delete. Children are removed first because delete fails on a
        // non-empty directory.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file.getPath());
            }
        }
        dir.delete();
    }

    /**
     * 版本过期锁：版本被标记为过期时提示更新并关闭当前界面
     */
    public static boolean appIsLocked(final Activity activity) {
        // Any value other than "1", including null, means not locked, and the method returns false
        // at once.
        if (!"1".equals(AppConfigCache.getAppVersionIsExpire(activity.getApplicationContext()))) {
            return false;
        }
        // The dialog cannot be cancelled, so the only way out is the button, which also finishes
        // the calling activity. The method returns true without waiting for the tap.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.alert_info)
                .setMessage("当前版本已过期，请更新到最新版本后再使用！")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
        return true;
    }
}
