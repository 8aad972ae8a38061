package cn.com.do1.dqdp.android.common;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.do1.dqdp.android.component.IDqdpComponent;

import java.util.HashMap;
import java.util.Map;

public class ClassTypeUtil {
	/**
	 * 枚举为各种控件的类型
	 */
	public enum ClassType {
		IDqdpComponent,TextView ,EditText ,ImageView ,RadioButton,
		RadioGroup,CheckBox ,Spinner
	}
	
	static Map<String, ClassType[]> typeMap = new HashMap<String, ClassType[]>(100);

	public static ClassType[] getTypes(Object object) {
		String cls = object.getClass().getName();
		if (!typeMap.containsKey(cls)) {
			putType(object.getClass());
		}
		
		return typeMap.get(cls);
	}
	private static void putType(Class tempClass) {
		if (tempClass instanceof Object) {
			
		}else{
			String cls = tempClass.getName();
			ClassType[] oldType = typeMap.get(cls);
			ClassType currType = getType(tempClass);
			
			ClassType[] newType = new ClassType[oldType.length + 1];
			System.arraycopy(oldType, 0, newType, 0, oldType.length);
			newType[oldType.length] = currType;
			
			putType(tempClass.getSuperclass());
		}
		
	}
	/**
	 * 得到对应的控件的类型
	 */
	public static ClassType getType(Object obj) {
		
		if(obj instanceof IDqdpComponent) {
			return ClassType.IDqdpComponent;
		} else 
		if(obj instanceof RadioButton) {
			return ClassType.RadioButton;
		} else		
		if(obj instanceof CheckBox) {
			return ClassType.CheckBox;
		} else 
		if(obj instanceof EditText) {
			return ClassType.EditText;
		} else 
		if(obj instanceof TextView) {
			return ClassType.TextView;
		} else
		if(obj instanceof ImageView) {
			return ClassType.ImageView;
		} else
		if(obj instanceof RadioGroup) {
			return ClassType.RadioGroup;
		} else
		if(obj instanceof Spinner) {
			return ClassType.Spinner;
		} else{
			return null;
		}
	}
	
}
