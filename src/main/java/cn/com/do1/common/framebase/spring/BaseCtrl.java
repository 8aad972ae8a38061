/*
 * Keeps a result code, description and URL for a controller, plus one shared JSONObject that
 * callers fill through addJsonObj, addJsonArray and addJsonPager, then turns them into a JSON
 * string. The doJsonOut overloads that take an object or an array, and doEasyuiJsonOut, write code
 * and desc into that shared object itself. The no-argument doJsonOut instead nests the shared
 * object under "data" in a new wrapper. No method shown clears the shared object, so keys added
 * earlier stay in every later output.
 */
package cn.com.do1.common.framebase.spring;

import cn.com.do1.common.dac.Pager;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.util.AssertUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class BaseCtrl {
    private String $resultCode;
    private String $resultDesc;
    private String $resultURL;
    /**
     * Shared buffer that the add methods fill and the output methods print; its entries remain
     * across calls on the same instance.
     */
    JSONObject json = new JSONObject();

    public void setActionResult(String _resultCode, String _resultDesc) {
        this.$resultCode = _resultCode;
        this.$resultDesc = _resultDesc;
    }


    public void setActionResult(String _resultCode, String _resultDesc, String _resultURL) {
        this.$resultCode = _resultCode;
        this.$resultDesc = _resultDesc;
        this.$resultURL = _resultURL;
    }


    /**
     * Sets only the URL, so code and desc keep any values set before.
     */
    public void setActionResult(String _resultURL) {
        this.$resultURL = _resultURL;
    }

    /**
     * The result goes into the shared object, so keys added earlier print next to code, desc and
     * data.
     */
    public String doJsonOut(JSONObject obj) {
        json.put("code", this.$resultCode);
        json.put("desc", this.$resultDesc);
        json.put("data", obj);
        return json.toString();
    }

    /**
     * The output is {"code","desc","data"}, and every key added through the add methods appears
     * inside "data", not at the top level.
     */
    public String doJsonOut() {
        JSONObject outJson = new JSONObject();
        outJson.put("code", this.$resultCode);
        outJson.put("desc", this.$resultDesc);
        outJson.put("data", json);
        return outJson.toString();
    }

    public String doJsonOut(JSONArray array) {
        json.put("code", this.$resultCode);
        json.put("desc", this.$resultDesc);
        json.put("data", array);
        return json.toString();
    }

    /**
     * Prints the pager's total row count under "total" and the current page's rows under "rows".
     */
    public String doEasyuiJsonOut(Pager pager) {
        json.put("code", this.$resultCode);
        json.put("desc", this.$resultDesc);
        json.put("total", pager.getTotalRows());
        json.put("rows", pager.getPageData());
        return json.toString();
    }

    /**
     * Copies the exception's error code and message; the URL is not changed.
     */
    public void setActionResult(BaseException exception) {
        setActionResult(exception.getErrCode(), exception.getErrMsg());
    }

    public void addJsonObj(String key, Object obj) {
        this.json.put(key, obj);
    }

    public void addJsonArray(String key, List list) {
        this.json.put(key, list);
    }


    /**
     * 参数校验
     */
    public boolean checkParm(Object... parm) throws BaseException {
        // Throws on the first argument that AssertUtil.isEmpty reports as empty, so later
        // arguments go unchecked; with no arguments it returns true.
        for (Object obj : parm) {
            boolean ckResult = AssertUtil.isEmpty(obj);
            if (ckResult) {
                throw new BaseException("900000001", "参数传入错误");
            }
        }
        return true;
    }

    /**
     * A null pager adds nothing; otherwise the page counts go under fixed keys and the page rows
     * go under collName.
     */
    public void addJsonPager(String collName, Pager pager) {
        if (pager != null) {
            json.put("maxPage", pager.getTotalPages());
            json.put("currPage", pager.getCurrentPage());
            json.put("totalRows", pager.getTotalRows());
            json.put(collName, pager.getPageData());
        }
    }

}
