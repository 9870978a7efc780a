/*
 * Holder for the JSON object of login request parameters; it stores the given reference and
 * neither builds nor changes it.
 */
package com.dorlevel.jkka.personCert;

import org.json.JSONObject;

/**
 * 登录请求的参数
 */
public class User {
    private JSONObject param;

    public JSONObject getParam() {
        return param;
    }

    public void setParam(JSONObject param) {
        this.param = param;
    }
}
