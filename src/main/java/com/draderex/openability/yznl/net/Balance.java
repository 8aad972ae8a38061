/*
 * Holds the parsed result of a balance query as a Rsp subtype: the header fields rettype, retcode
 * and retmsg, plus one nested DataBean carrying the figures. BalanceParser creates it, fills the
 * header from msgheader, and attaches a DataBean built from msgbody/databean. Nothing here parses
 * or checks the values.
 */
package com.draderex.openability.yznl.net;

import com.draderex.openability.net.datatype.Rsp;

/**
 * 余额
 */

public class Balance extends Rsp {

    /**
     * Starts at 1 and keeps that value when the response header has no rettype element, because
     * the parser only overwrites it when that tag is present.
     */
    private int rettype = 1;
    /**
     * Also defaults to 1, so a retcode that was never sent looks the same as one sent as 1.
     */
    private int retcode = 1;
    private String retmsg;
    /**
     * Stays null when msgbody has no databean element. If several are present, each is set in turn
     * and the last one is kept.
     */
    private DataBean dataBean;

    public int getRettype() {
        return rettype;
    }

    public void setRettype(int rettype) {
        this.rettype = rettype;
    }

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public void setRetmsg(String retmsg) {
        this.retmsg = retmsg;
    }

    public DataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(DataBean dataBean) {
        this.dataBean = dataBean;
    }

    /**
     * Every field holds the element's raw text, with no numeric or date conversion. A field whose
     * element is absent stays null.
     */
    public static class DataBean {
        /**
         * 总余额
         */
        private String totalbalnce;
        /**
         * 套餐内余额
         */
        private String monthbalnce;
        /**
         * 实时通话余额
         */
        private String monthrealtime;
        /**
         * 可用余额
         */
        private String availbalance;
        /**
         * 账户余额
         */
        private String balance;
        /**
         * 赠送余额
         */
        private String giftamount;
        /**
         * 下次出账日期
         */
        private String cleardate;

        public String getTotalbalnce() {
            return totalbalnce;
        }

        public void setTotalbalnce(String totalbalnce) {
            this.totalbalnce = totalbalnce;
        }

        public String getMonthbalnce() {
            return monthbalnce;
        }

        public void setMonthbalnce(String monthbalnce) {
            this.monthbalnce = monthbalnce;
        }

        public String getMonthrealtime() {
            return monthrealtime;
        }

        public void setMonthrealtime(String monthrealtime) {
            this.monthrealtime = monthrealtime;
        }

        public String getAvailbalance() {
            return availbalance;
        }

        public void setAvailbalance(String availbalance) {
            this.availbalance = availbalance;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getGiftamount() {
            return giftamount;
        }

        public void setGiftamount(String giftamount) {
            this.giftamount = giftamount;
        }

        public String getCleardate() {
            return cleardate;
        }

        public void setCleardate(String cleardate) {
            this.cleardate = cleardate;
        }
    }
}
