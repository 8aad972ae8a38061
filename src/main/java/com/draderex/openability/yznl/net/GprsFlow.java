/*
 * Holds the result of a data-flow query: the rettype, retcode and retmsg header fields and a list
 * of GprsPackage entries, each with four raw text values. GprsFlowParser fills the header from
 * msgheader and the list from msgbody/gprspackagelist.
 */
package com.draderex.openability.yznl.net;

import com.draderex.openability.net.datatype.Rsp;

import java.util.List;

/**
 * 流量
 */

public class GprsFlow extends Rsp {

    /**
     * Defaults to 1, as does retcode below, and keeps that value when the response header omits
     * the element.
     */
    private int rettype = 1;
    private int retcode = 1;
    private String retmsg;
    /**
     * Null when no gprspackagelist element was read. It is empty when the list element had no
     * gprspackage children.
     */
    private List<GprsPackage> gprsPackages;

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

    public List<GprsPackage> getGprsPackages() {
        return gprsPackages;
    }

    public void setGprsPackages(List<GprsPackage> gprsPackages) {
        this.gprsPackages = gprsPackages;
    }

    /**
     * Names and flow amounts stay as raw element text with no unit or number parsing. Fields whose
     * elements are absent stay null.
     */
    public static class GprsPackage {
        /**
         * 现行套餐
         */
        private String currname;
        /**
         * 下月套餐
         */
        private String nextname;
        /**
         * 总流量
         */
        private String totalflow;
        /**
         * 剩余额度
         */
        private String leftflow;

        public String getCurrname() {
            return currname;
        }

        public void setCurrname(String currname) {
            this.currname = currname;
        }

        public String getNextname() {
            return nextname;
        }

        public void setNextname(String nextname) {
            this.nextname = nextname;
        }

        public String getTotalflow() {
            return totalflow;
        }

        public void setTotalflow(String totalflow) {
            this.totalflow = totalflow;
        }

        public String getLeftflow() {
            return leftflow;
        }

        public void setLeftflow(String leftflow) {
            this.leftflow = leftflow;
        }
    }
}
