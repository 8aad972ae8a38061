package cn.com.do1.common.framebase.struts;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import cn.com.do1.common.annotation.bean.AutoReplaceBean;
import cn.com.do1.common.annotation.struts.ActionRoles;
import cn.com.do1.common.annotation.struts.CatchException;
import cn.com.do1.common.annotation.struts.JSONOut;
import cn.com.do1.common.annotation.struts.SearchValueType;
import cn.com.do1.common.annotation.struts.SearchValueTypes;
import cn.com.do1.common.dac.DemoPO;
import cn.com.do1.common.util.DateUtil;

/** Test action on BaseAction, configured in the test struts.xml. */
public class DemoAction extends BaseAction<DemoPO> {
	@AutoReplaceBean
	public static class DemoForm {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	private DemoForm form;

	public DemoForm getForm() {
		return form;
	}

	@JSONOut(catchException = @CatchException(errCode = "1001", successMsg = "查询成功", faileMsg = "查询失败"))
	@SearchValueTypes({ @SearchValueType(name = "start", type = "date", format = "yyyy-MM-dd"),
			@SearchValueType(name = "amount", type = "number"), @SearchValueType(name = "keyword", format = "%%%s%%"),
			@SearchValueType(name = "plain") })
	public void list() {
		Map<String, Object> sv = getSearchValue();
		addJsonObj("start", DateUtil.format((Date) sv.get("start"), "yyyy/MM/dd"));
		addJsonObj("amount", ((BigDecimal) sv.get("amount")).toPlainString());
		addJsonObj("keyword", sv.get("keyword"));
		addJsonObj("plain", sv.get("plain"));
		addJsonObj("keys", sv.size());
		addJsonObj("form", form.getName());
	}

	@ActionRoles("ROLE_ADMIN")
	@JSONOut(catchException = @CatchException(errCode = "1002", successMsg = "删除成功", faileMsg = "删除失败"))
	public void remove() throws Exception {
		throw new Exception("记录被引用");
	}

	public String fail() throws Exception {
		throw new Exception("处理出错");
	}
}
