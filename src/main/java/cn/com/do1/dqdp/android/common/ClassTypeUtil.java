/*
 * Maps an object to the widget kinds listed in ClassType that its class matches. getTypes resolves
 * the whole class chain once through putType, which recurses up to the root and appends each
 * class's own kind after those of its ancestors, then caches the result by class name; getType
 * instead returns only the single most specific kind.
 */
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
	
	/**
	 * Cache from class name to its kinds, ordered from the most distant ancestor down to the class
	 * itself; an entry may be an empty array.
	 */
	static Map<String, ClassType[]> typeMap = new HashMap<String, ClassType[]>(100);

	public static ClassType[] getTypes(Object object) {
		String cls = object.getClass().getName();
		if (!typeMap.containsKey(cls)) {
			putType(object.getClass());
		}
		
		return typeMap.get(cls);
	}
	private static void putType(Class tempClass) {
		// Object itself is never stored, so a class whose superclass is Object starts from an
		// empty array.
		if (tempClass == null || tempClass == Object.class) {
			
		}else{
			String cls = tempClass.getName();
			Class superClass = tempClass.getSuperclass();
			if (superClass != null && !typeMap.containsKey(superClass.getName())) {
				putType(superClass);
			}
			ClassType[] oldType = superClass == null ? null : typeMap.get(superClass.getName());
			if (oldType == null) {
				oldType = new ClassType[0];
			}
			ClassType currType = getClassType(tempClass);
			if (currType == null) {
				typeMap.put(cls, oldType);
				return;
			}
			
			// Appends the class's own kind after the inherited ones, so CheckBox, which descends
			// from TextView, gets [TextView, CheckBox].
			ClassType[] newType = new ClassType[oldType.length + 1];
			System.arraycopy(oldType, 0, newType, 0, oldType.length);
			newType[oldType.length] = currType;
			typeMap.put(cls, newType);
		}
		
	}
	private static ClassType getClassType(Class tempClass) {
		Class[] classes = {IDqdpComponent.class, TextView.class, EditText.class, ImageView.class,
				RadioButton.class, RadioGroup.class, CheckBox.class, Spinner.class};
		ClassType[] types = ClassType.values();
		// Starts at 1 because index 0 is the IDqdpComponent interface, handled below; the array
		// follows ClassType.values() order, so types[i] is the kind of classes[i].
		for (int i = 1; i < classes.length; i++) {
			if (classes[i] == tempClass) {
				return types[i];
			}
		}
		Class superClass = tempClass.getSuperclass();
		// Only the first class in a chain to implement IDqdpComponent gets that kind, so it
		// appears once even though subclasses inherit the interface.
		if (IDqdpComponent.class.isAssignableFrom(tempClass)
				&& (superClass == null || !IDqdpComponent.class.isAssignableFrom(superClass))) {
			return ClassType.IDqdpComponent;
		}
		return null;
	}
	/**
	 * 得到对应的控件的类型
	 */
	public static ClassType getType(Object obj) {
		
		// RadioButton, CheckBox and EditText are TextView subclasses, so they are tested before
		// TextView, and IDqdpComponent wins over every widget kind.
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
