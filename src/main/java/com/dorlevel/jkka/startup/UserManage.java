/*
 * Handles the signed-in user. login sends the account and password to the remote service. On
 * success it stores the returned profile and token, a password digest and a locally built
 * encrypted security token in the private jkkuserInfo preferences. getUserInfo rebuilds a UserInfo
 * from that file, hasUserInfo uses it to decide whether someone is signed in, and logout clears
 * the whole file. jumpLogin starts LoginActivity for a result so the caller can react when it
 * finishes.
 */
package com.dorlevel.jkka.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.dorlevel.jkka.LoginActivity;
import com.dorlevel.jkka.Webservice.WebService;
import com.dorlevel.jkka.personCert.User;
import com.dorlevel.jkka.util.AesUtil;
import com.dorlevel.jkka.util.Utility;

import org.json.JSONObject;

import java.security.MessageDigest;

public class UserManage {


    /*********************该部分代码为用户登录用的*************************/
    // 以下将涉及到基础用户信息存放到存储文件核转存等操作

    /**
     * 把登录成功后获取的用户信息保存起来
     */
    private static void saveUserInfo(Context context,
                                     String account, String userName,
                                     String password, String nubeNumber,
                                     String token, String userTelephone,
                                     String userIdCard, String userId,
                                     String orgCode, String userLoginTime,
                                     String securityToken){
        //创建SharedPreferences对象
        SharedPreferences preferences=context.getSharedPreferences("jkkuserInfo",Context.MODE_PRIVATE);
        //创建编辑器对象
        SharedPreferences.Editor editor=preferences.edit();
        //通过编辑器对象Editor将数据保存到SharedPreferences
        editor.putString("userAccount", account);
        // These keys must match those read by getUserInfo. PASSWORD receives whatever login
        // passes, which is the digest and not the typed password.
        editor.putString("USER_NAME", userName);
        editor.putString("PASSWORD", password);
        editor.putString("NUBENUM", nubeNumber);

        editor.putString("token", token);
        editor.putString("userTelephone", userTelephone);
        editor.putString("userIdCard", userIdCard);
        editor.putString("userId", userId);
        editor.putString("orgCode", orgCode);
        editor.putString("userLoginTime", userLoginTime);
        // The key name securityUToken differs from the parameter name, and getUserInfo reads this
        // same key. The commit that follows is synchronous, so all eleven values can be read as
        // soon as login returns.
        editor.putString("securityUToken", securityToken);
        //提交数据
        editor.commit();
    }

    /**
     * 根据登录成功后保存下来的用户信息，创建UserInfo实体返回
     */
    public static UserInfo getUserInfo(Context context) {

        // Same file that saveUserInfo writes. Missing keys read as "", so the result is never
        // null, and before any login every field is empty.
        SharedPreferences preferences = context.getSharedPreferences("jkkuserInfo", Context.MODE_PRIVATE);

        //构建UserInfo对象
        UserInfo info = new UserInfo();
        info.setUserAccount(preferences.getString("userAccount",""));
        info.setUserName(preferences.getString("USER_NAME",""));
        info.setPassword(preferences.getString("PASSWORD",""));
        info.setNubeNumber(preferences.getString("NUBENUM",""));
        info.setToken(preferences.getString("token", ""));
        info.setUserTelephone(preferences.getString("userTelephone", ""));
        info.setUserIdCard(preferences.getString("userIdCard", ""));
        info.setUserId(preferences.getString("userId", ""));
        info.setOrgCode(preferences.getString("orgCode", ""));
        info.setUserLoginTime(preferences.getString("userLoginTime",""));
        info.setSecurityUToken(preferences.getString("securityUToken",""));
        return info;
    }

    /**
     * 退出登录
     */
    public static void logout(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("jkkuserInfo", Context.MODE_PRIVATE);
        //创建编辑器对象
        SharedPreferences.Editor editor = preferences.edit();
        // clear removes every key in jkkuserInfo, so hasUserInfo returns false afterwards; commit
        // makes the removal synchronous.
        editor.clear();
        editor.commit();
    }

    /**
     * 判断是否有用户登录了
     */
    public static boolean hasUserInfo(Context context) {
        UserInfo userInfo = getUserInfo(context);
        // getUserInfo never returns null, so this reduces to both the name and the password being
        // non-empty. After a successful login the password field holds a 44-character digest, so
        // in practice the name decides.
        return userInfo != null &&
                !TextUtils.isEmpty(userInfo.getUserName())
                && !TextUtils.isEmpty(userInfo.getPassword());
    }

    /**
     * 跳转到登录界面
     */
    public static void jumpLogin(Activity activity, int requestCode, Bundle bundle) {
        Intent it=new Intent(activity,LoginActivity.class);
        // Extras are copied only when a bundle is given; the overload below passes null.
        if (bundle != null) {
            it.putExtras(bundle);
        }
        // The result comes back to this activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(it,requestCode);
    }

    public static void jumpLogin(Activity activity, int requestCode) {
        jumpLogin(activity, requestCode, null);
    }

    /**
     * Returns 1 on success and 0 when the service answers with a code other than "00000". It
     * returns 3 on any exception, including network, JSON parsing, encryption or digest failures.
     * User info is saved only on the path that returns 1.
     */
    public static int login(String userAccount,String userPassword, Context context){
        //调用接口进行登录
        try {
            JSONObject pparams = new JSONObject();
            pparams.put("userAccount", userAccount);
            pparams.put("userPassword", userPassword);
            User user = new User();
            user.setParam(pparams);
            JSONObject params = new JSONObject();
            // The request envelope uses a fixed request id and request time, with empty
            // securityToken, modularCode and verifyCode; the user's credentials travel as
            // requestParams.
            params.put("requestId", "6cfc2dfc-b633-4562-a810-86108d3d43b9");
            params.put("securityToken", "");
            params.put("modularCode", "");
            params.put("interfaceType","JC3_JK01");
            params.put("actionCode","JC3_JK01_C04");
            params.put("requestTime", "2015-01-01 01:02:03");
            params.put("requestParams", user.getParam());
            params.put("verifyCode", "");

            String result = WebService.InvokeSys(params.toString());
            JSONObject jobj = new JSONObject(result);
            if("00000".equals(jobj.optString("code"))){
                String responseContent = jobj.optString("responseContent");
                // responseContent and info are JSON text nested inside strings, so each one is
                // parsed again. A missing field reads as "", and parsing that throws, which ends
                // in the return of 3.
                JSONObject dataJobj = new JSONObject(responseContent);

                String tokenStr = dataJobj.optString("token");
                String infoStr = dataJobj.optString("info");
                JSONObject infoJobj = new JSONObject(infoStr);
                String userAccountStr = infoJobj.optString("userAccount");
                String userTelephoneStr = infoJobj.optString("userTelephone");
                String userIdCardStr = infoJobj.optString("userIdCard");
                String userIdStr = infoJobj.optString("userId");
                String userNameStr = infoJobj.optString("userName");
                String orgCodeStr = infoJobj.optString("orgCode");
                String userLoginTimeStr = infoJobj.optString("userLoginTime");

                //加密
                JSONObject params2 = new JSONObject();
                // The security token is the AES encryption, through AesUtil with a fixed key, of
                // the server's account name, the typed password and the device id.
                params2.put("userAccount", userAccountStr);
                params2.put("userPassword", userPassword);
                params2.put("userDeviceID", Utility.getDeviceID());
                String text = params2.toString();
                String key = "PLACEHOLDER_KEY_";
                String securityToken = AesUtil.encrypt(text, key);

                //只保存密码的摘要，不保存明文
                String passwordDigest = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                        .digest((userAccountStr + userPassword).getBytes("UTF-8")), Base64.NO_WRAP);
                // The digest is SHA-256 over the server's account name followed by the typed
                // password, encoded in Base64 without line breaks, so the 32 bytes become 44
                // characters. The nube number is stored empty.
                saveUserInfo(context,
                        userAccountStr,
                        userNameStr,
                        passwordDigest,
                        "",
                        tokenStr,
                        userTelephoneStr,
                        userIdCardStr,
                        userIdStr,
                        orgCodeStr,
                        userLoginTimeStr,
                        securityToken);
                return 1;
            }else{
                return 0;
            }

        }catch (Exception ex){
            return 3;
        }
    }
}
