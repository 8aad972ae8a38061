/*
 * Carries the ProcesserUnit name dictDesc on a bean property processor whose before and after
 * hooks both do nothing.
 */
package cn.com.do1.common.util.reflation.BeanProcesser;

import cn.com.do1.common.annotation.reger.ProcesserUnit;
import cn.com.do1.common.util.reflation.IBeanPropertieProcesser;

@ProcesserUnit(name="dictDesc")
public class DictDescProcesser implements IBeanPropertieProcesser
{

	@Override
	public void beforPropertieSet()
	{
	}

	@Override
	public void afterPropertieSet()
	{
	}

}
