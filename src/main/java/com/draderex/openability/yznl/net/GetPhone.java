package com.draderex.openability.yznl.net;

import com.draderex.openability.net.datatype.Rsp;

/**
 * 本机号码
 */

public class GetPhone extends Rsp {

    private int rettype = 1;
    private int retcode = 1;
    private String retmsg;
    private int status;
    /**
     * 手机号
     */
    private String phone;
    /**
     * 取号地址（返回Base64的手机号）
     */
    private String url;
    /**
     * 上行短信端口
     */
    private String port;

    public void setRettype(int rettype) {
        this.rettype = rettype;
    }

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public void setRetmsg(String retmsg) {
        this.retmsg = retmsg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
