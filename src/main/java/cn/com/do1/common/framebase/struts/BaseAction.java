/*
 * Base Struts 2 action that typed actions extend to gather results and write JSON responses.
 * Struts hands in the request and session maps, and prepare() fills null fields with instances
 * chosen by ClassTypeUtil.getAutoReplaceBean. A handler puts values into the shared json object
 * through the addJson* methods. It then sets a result code and description with setActionResult,
 * which also pushes a log record to the static LogEvenMgr. Finally a doJsonOut variant wraps code,
 * desc and data and writes them through outString to the servlet response; the ajax* and
 * searchByPk templates run this sequence around one call to the injected common service.
 */
package cn.com.do1.common.framebase.struts;

import cn.com.do1.common.dac.Pager;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.framebase.dqdp.IBaseDBVO;
import cn.com.do1.common.framebase.dqdp.IConfigMgr;
import cn.com.do1.common.framebase.dqdp.LogEvenMgr;
import cn.com.do1.common.framebase.spring.common.service.ICommonService;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.DateUtil;
import cn.com.do1.common.util.reflation.BeanHelper;
import cn.com.do1.common.util.reflation.ClassTypeUtil;
import cn.com.do1.common.util.reflation.ClassUtil;
import cn.com.do1.common.util.string.StringUtil;
import cn.com.do1.common.util.web.IpUtil;

import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.RequestAware;
import org.apache.struts2.interceptor.SessionAware;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

public class BaseAction<T extends IBaseDBVO> extends ActionSupport implements
        RequestAware,
        SessionAware, Preparable  {
	/**
	 * Static configuration shared by every action; getPageSize and the requester-IP lookup in
	 * outString read it, so setCfgMgr must run before either is used.
	 */
	private static IConfigMgr cfgMgr;
    /**
     * Static log sink; each setActionResult(code, desc) call pushes exactly one record to it.
     */
    private static LogEvenMgr logEvenMgr = LogEvenMgr.getInstance();
    /**
     * Become "code" and "desc" in every JSON envelope; both stay null until some setActionResult
     * overload runs.
     */
    private String $resultCode;
    private String $resultDesc;
    private String $resultURL;
    private Map<String, Object> $session;
    /**
     * When non-empty, replaces the result description as the logged operationDesc.
     */
    private String _logTip;
    /**
     * Injected service that the ajax templates and searchByPk delegate to.
     */
    @Resource
    private ICommonService commonService;
    private HttpServletRequest reqeustObj;
    private Map<String,Object> request;
    
    Logger baseActionLogger=Logger.getLogger(BaseAction.class);
    	
    
    
    private Map<String,Object> searchValue = new HashMap<String,Object>();
    private String commponentInfo = "";

    public long getStartTime() {
		return startTime;
	}


	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Struts RequestAware callback storing the request-scope attribute map that getReqeust
	 * returns.
	 */
	public void setRequest(Map<String, Object> _reqeust) 
	{
		this.request = _reqeust;
    }
	public Map<String, Object> getReqeust() 
	{
		return this.request;
    }

    public Map<String, Object> getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(Map<String, Object> searchValue) {
        this.searchValue = searchValue;
    }

    public String getLogTip() {
        return _logTip;
    }

    public void setLogTip(String _logTip) {
        this._logTip = _logTip;
    }
    
    public static IConfigMgr getCfgMgr()
    {
        return cfgMgr;
    }

    public static void setCfgMgr(IConfigMgr cfgMgr)
    {
        BaseAction.cfgMgr = cfgMgr;
    }
    /**
     * Reads pageSize from the systemmgr config group, passing 10 as the fallback.
     */
    public static int getPageSize(){
    	return cfgMgr.getInt("systemmgr", "pageSize", 10);
    }

    public void setSession(Map<String, Object> _session) {
        $session = _session;
    }

    public Map<String, Object> getSession() {
        return $session;
    }

    /**
     * Builds a fresh log model and adds the outcome to it. operationResult is the code;
     * operationDesc is _logTip if it is non-empty, otherwise the description. For example, code
     * "0" and desc "新增成功" with no tip log operationDesc "新增成功".
     */
    public void setActionResult(String _resultCode, String _resultDesc) {
        $resultCode = _resultCode;
        $resultDesc = _resultDesc;
        Map<String, Object> logModel = getLogModel();
        logModel.put("operationResult", _resultCode);
        logModel.put("operationDesc", !AssertUtil.isEmpty(_logTip) ? _logTip
                : _resultDesc);
        logEvenMgr.putStack(logModel);
    }

    public void setActionResult(String _resultCode, String _resultDesc,
            String _resultURL) {
        // Logging happens before the URL is stored, so the URL never appears in the log record.
        setActionResult(_resultCode, _resultDesc);
        $resultURL = _resultURL;
    }

    public String getActionResultCode() {
        return $resultCode;
    }

    public String getActionResultDesc() {
        return $resultDesc;
    }

    public static LogEvenMgr getLogEvenMgr() {
        return logEvenMgr;
    }

    /**
     * @param logEvenMgr
     *            the logEvenMgr to set
     */
    public static void setLogEvenMgr(LogEvenMgr logEvenMgr) {
        BaseAction.logEvenMgr = logEvenMgr;
    }

    /**
     * The int code becomes its decimal string, e.g. 1002 becomes "1002".
     */
    public void setActionResult(int _resultCode, String _resultDesc) {
        setActionResult(String.valueOf(_resultCode), _resultDesc);
    }

    public void setActionResult(int _resultCode, String _resultDesc,
            String _resultURL) {
        setActionResult(String.valueOf(_resultCode), _resultDesc, _resultURL);

    }

    /**
     * Changes only the URL; code and description are kept and nothing is logged.
     */
    public void setActionResult(String _resultURL) {
        $resultURL = _resultURL;

    }

    /**
     * Uses the shared json object itself as the envelope. Code and desc sit beside any keys that
     * addJson* already put there, obj goes under "data", and all of these keys stay in json
     * afterwards.
     */
    public String doJsonOut(JSONObject obj) {
        json.put("code", this.$resultCode);
        json.put("desc", this.$resultDesc);
        json.put("data", obj);
        outString(json.toString());
        return json.toString();
    }

    /**
     * Builds a fresh envelope and nests the accumulated json under "data". After
     * addJsonObj("user", u), the output is {"code":…,"desc":…,"data":{"user":…}}.
     */
    public String doJsonOut() {
        JSONObject outJson = new JSONObject();
        outJson.put("code", this.$resultCode);
        outJson.put("desc", this.$resultDesc);
        outJson.put("data", json);
        outString(outJson.toString());
        return outJson.toString();
    }
    
    /**
     * Same envelope as doJsonOut(), but written to the given response rather than the current
     * Struts response.
     */
    public String doJsonOut(HttpServletResponse response) {
        JSONObject outJson = new JSONObject();
        outJson.put("code", this.$resultCode);
        outJson.put("desc", this.$resultDesc);
        outJson.put("data", json);
        outString(outJson.toString(),response);
        return outJson.toString();
    }
    /**
     * First logs requester IP, milliseconds since startTime, URI and body; a failure while
     * building that line is only warned about, so the body is still written. It then writes the
     * text through IOUtils and returns null.
     */
    private String outString(String outJSON, HttpServletResponse response) {
        try {
            baseActionLogger.info(IpUtil.getRequesterIp(getReqeustObj(), cfgMgr)+"费时"+(System.currentTimeMillis()-startTime)+"完成对" +
                    getReqeustObj().getRequestURI()
                    +"地址的请求，返回输出内容："+outJSON);
        } catch (Exception e) {
            baseActionLogger.warn(e);
        }
        // Must precede getWriter for the UTF-8 charset to apply to the writer.
        response.setContentType("text/html; charset=UTF-8");

        PrintWriter pw = null;
        try {
            pw = response.getWriter();
            IOUtils.write(outJSON, pw);
        } catch (IOException e) {
            // write failures are ignored; the writer is still flushed below
        } finally {
            try {
				pw.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return null;
    }
    
    /**
     * Same as doJsonOut(JSONObject), with the array under "data".
     */
    public String doJsonOut(JSONArray array) {
        json.put("code", this.$resultCode);
        json.put("desc", this.$resultDesc);
        json.put("data", array);
        outString(json.toString());
        return json.toString();
    }

    /**
     * Adds total and rows from the pager beside code and desc in the shared json and writes it;
     * the pager must be non-null, and the method returns null.
     */
    public String doEasyuiJsonOut(Pager pager) {
        json.put("code", this.$resultCode);
        json.put("desc", this.$resultDesc);
        json.put("total", pager.getTotalRows());
        json.put("rows", pager.getPageData());
        outString(json.toString());
        return null;
    }
    
    /**
     * Writes to the response of the current Struts action context.
     */
    protected String outString(String str) {
        return outString(str, ServletActionContext.getResponse());
    }
    
    /**
     * operationId is the Spring Security principal's username, or "anonymous" when no
     * authentication is set; the principal is cast to UserDetails. The new Throwable holds the
     * call stack leading here, and logId is a random UUID.
     */
    public Map<String, Object> getLogModel() {
        Map<String, Object> logMap = new HashMap<String, Object>();
        Authentication user = SecurityContextHolder.getContext()
                .getAuthentication();
        logMap.put("operationId", (user == null) ? "anonymous"
                : ((UserDetails) user.getPrincipal()).getUsername());
        logMap.put("createTime",
                DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        logMap.put("logId", UUID.randomUUID().toString());
        logMap.put("stack", new Throwable());
        return logMap;
    }
    
    /**
     * Takes both code and message from the exception.
     */
    public void setActionResult(BaseException exception) {
        setActionResult(exception.getErrCode(), exception.getErrMsg());
    }
    
    /**
     * Stored in the shared json; nothing is sent until a doJsonOut variant runs.
     */
    public void addJsonObj(String key,Object obj){
    	json.put(key, obj);
    }
    
    /**
     * Copies the object into a map through BeanHelper.copyFormateObj2Map with its flag set to
     * true, then stores that map under key.
     */
    public void addJsonFormateObj(String key,Object obj) throws Exception, BaseException{
    	Map jsonMap=new HashMap();
    	BeanHelper.copyFormateObj2Map(jsonMap, obj,true);
    	addJsonObj(key, jsonMap);
    }
    public void addJsonArray(String key,List list){
    	json.put(key, list);
    }
    
    public void addJsonFormateArray(String key,List list) throws Exception, BaseException{
    	addJsonArray(key, convertListToMapList(list));
    }
    
    //将Pager中的数据转为格式化后的Map再输出
    public void addJsonFormatePager(String collName,Pager pager) throws Exception, BaseException{
    	// Replaces the pager's page data in place, so the caller's pager holds maps afterwards; a
    	// null pager adds nothing.
    	if(pager!=null)
    		pager.setPageData(convertListToMapList(pager.getPageData()));
    	addJsonPager(collName, pager);
    }
    
    /**
     * Produces one formatted map per element in iteration order; a null collection yields an empty
     * list.
     */
    private List<Map> convertListToMapList(Collection list) throws Exception, BaseException{
    	List<Map> jsonList=new ArrayList<Map>();
    	if(list!=null){
    		for (Object object : list) {
    			Map jsonMap=new HashMap();
    			BeanHelper.copyFormateObj2Map(jsonMap, object,true);
    	    	jsonList.add(jsonMap);
			}
    	}return jsonList;
    }
    
    /**
     * Adds maxPage, currPage and totalRows plus the page data under collName; a null pager adds
     * nothing.
     */
    public void addJsonPager(String collName,Pager pager){
    	if(pager!=null){
	    	json.put("maxPage",pager.getTotalPages());
	    	json.put("currPage",pager.getCurrentPage());
	    	json.put("totalRows",pager.getTotalRows());
	    	json.put(collName,pager.getPageData());
    	}
    }
    
	/**
	 * Throws BaseException 900000001 at the first argument AssertUtil.isEmpty flags; otherwise
	 * returns true, so false is never returned. No arguments returns true.
	 */
	public boolean checkParm(Object ...parm)throws BaseException{
		boolean ckResult;
		for (Object obj : parm) {
			ckResult=AssertUtil.isEmpty(obj);
			if(ckResult){
				throw new BaseException("900000001", "参数传入错误");
			}
		}return true;
	}

	/**
	 * Fetched from ServletActionContext on each call, i.e. the request bound to the current action
	 * context.
	 */
	public HttpServletRequest getReqeustObj() {
		return ServletActionContext.getRequest();
	}

	public  HttpSession getSessionObj() {
		return ServletActionContext.getRequest().getSession();
	}
	/**
	 * Per-action accumulator shared by the addJson* methods and the doJsonOut variants; no code
	 * here clears it.
	 */
	JSONObject json = new JSONObject();

	/*
	 ********* ajax 提交模板**********
	 */
	
	public void ajaxAdd(IBaseDBVO po) {
		try {
			commonService.insertPO(po, true);
			setActionResult("0", "新增成功");
		} catch (Exception e) {
			setActionResult("1002", "新增失败");
			baseActionLogger.error(e.getMessage(),e);
		} catch (BaseException e) {
			setActionResult("1002", "新增失败");
			baseActionLogger.error(e.getMessage(),e);
		}
		this.doJsonOut();
	}
	
	/**
	 * Same flow as ajaxAdd, but only Exception is caught here.
	 */
	public void ajaxUpdate(IBaseDBVO po) {
		try {
			commonService.updatePO(po, true);
			setActionResult("0", "更新成功");
		} catch (Exception e) {
			setActionResult("1002", "更新失败");
			baseActionLogger.error(e.getMessage(),e);
		}
		this.doJsonOut();
	}
	
	/**
	 * Same success and failure codes as ajaxAdd, around the service's delPO.
	 */
	public void ajaxDelete(IBaseDBVO po) {
		try {
			commonService.delPO(po);
			setActionResult("0", "删除成功");
		} catch (Exception e) {
			setActionResult("1002", "更新失败");
			baseActionLogger.error(e.getMessage(),e);
		} catch (BaseException e) {
			setActionResult("1002", "更新失败");
			baseActionLogger.error(e.getMessage(),e);
		}
		this.doJsonOut();
	}
	
	 /**
	   * 按主键批量删除指定类型的记录
	   */
	public void ajaxBatchDelete(Class<? extends IBaseDBVO> clz, String[] ids) {
		try {
			commonService.batchDel( clz,ids);
			setActionResult("0", "删除成功");
		} catch (Exception e) {
			setActionResult("1002", "更新失败");
			baseActionLogger.error(e.getMessage(),e);
		} catch (BaseException e) {
			setActionResult("1002", "更新失败");
			baseActionLogger.error(e.getMessage(),e);
		}
		this.doJsonOut();
	}
	
	
	/**
	 * A missing record is turned into an exception, so it reports "1002" like a service failure. A
	 * found record is formatted and added under a key from StringUtil.smallFirstChar of the
	 * class's simple name.
	 */
	public void searchByPk(Class<? extends IBaseDBVO> clz, String id) {
		try {
			IBaseDBVO po = commonService.searchByPk(clz, id);
			if (po == null) {
				throw new Exception("id" + id + "没有对应的数据库记录");
			}
			addJsonFormateObj(StringUtil.smallFirstChar(clz.getSimpleName()), po);
			setActionResult("0", "查询成功");
		} catch (Exception e) {
			setActionResult("1002", "查询失败");
			baseActionLogger.error(e.getMessage(),e);
		} catch (BaseException e) {
			setActionResult("1002", "查询失败");
			baseActionLogger.error(e.getMessage(),e);
		}
		this.doJsonOut();
	}
	/**
	 * Request start in epoch milliseconds, used for outString's elapsed time. It stays 0 unless
	 * setStartTime is called, in which case the logged figure is the current epoch time itself.
	 */
	private long startTime=0;
	
	/**
	 * Replaces the response that ServletActionContext hands out, so later outString calls write to
	 * it.
	 */
	public void setResponse(HttpServletResponse response) {  
         ServletActionContext.setResponse(response);  
    }

	/**
	 * Preparable hook run before the action method. For each field from ClassUtil.getFields, it
	 * looks up a class by the field's type name; if one is returned and the field is null, it
	 * stores a new instance made with the no-argument constructor.
	 */
	@Override
	public void prepare() throws Exception {
		Field[] fields=ClassUtil.getFields(this.getClass());
		for (Field field : fields) {
			Class realClass=ClassTypeUtil.getAutoReplaceBean(field.getType().getName());
			if(realClass!=null&&field.get(this)==null){
				field.setAccessible(true);
				field.set(this, realClass.newInstance());
			}
		}
		
	}
}
