/*
 * Contract for components that read and write string values and expose BaseComponent attributes.
 */
package cn.com.do1.dqdp.android.component;

public interface IDqdpComponent {
	
	public String getValue();
	
	public String[] getValues();
	
	public void setValue(String value);

	public void addValue(String value);
	
	public BaseComponent getDqdpAttrs();

}
