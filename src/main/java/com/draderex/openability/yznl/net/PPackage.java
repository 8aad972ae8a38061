/*
 * Holds the result of a package query: the rettype, retcode and retmsg header fields and a list of
 * VPackage entries, each carrying five raw text values. PPackageParser fills the header from
 * msgheader and the list from msgbody/packagelist.
 */
package com.draderex.openability.yznl.net;

import com.draderex.openability.net.datatype.Rsp;

import java.util.List;

/**
 * 套餐
 */

public class PPackage extends Rsp {

    /**
     * Starts at 1, like retcode, and keeps it when the header has no matching element.
     */
    private int rettype = 1;
    private int retcode = 1;
    private String retmsg;
    /**
     * Null if no packagelist was read, and empty if packagelist had no package children. Accessed
     * through getVPackages and setVPackages.
     */
    private List<VPackage> vPackages;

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

    public List<VPackage> getVPackages() {
        return vPackages;
    }

    public void setVPackages(List<VPackage> vPackages) {
        this.vPackages = vPackages;
    }

    /**
     * Every field, including type, holds unconverted element text, so leftflow must be read
     * together with unit. A missing element leaves its field null.
     */
    public static class VPackage {
        private String type;
        /**
         * 现行套餐
         */
        private String currname;
        /**
         * 下月套餐
         */
        private String nextname;
        /**
         * 剩余额度
         */
        private String leftflow;
        /**
         * 单位
         */
        private String unit;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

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

        public String getLeftflow() {
            return leftflow;
        }

        public void setLeftflow(String leftflow) {
            this.leftflow = leftflow;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
