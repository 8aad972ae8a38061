/*
 * Immutable pairing of a sort column name with an ascending or descending direction; both values
 * are fixed at construction and can only be read afterwards.
 */
package cn.com.do1.common.dac;

 public class Order {
	 /**
     * 排序字段(数据库)名
     */
    private String propertiesName;
    
    /**
     * 排序方式(升序还是降序)
     */
    private Sort sort;

    /**
     * 排序方式
     * 
     * @param propertiesName
     * @param sort
     * @throws IllegalArgumentException
     */
    public Order(String propertiesName,Sort sort) throws java.lang.IllegalArgumentException {
    	// Null for either argument is rejected here, so neither getter ever returns null.
    	if(propertiesName==null || sort==null)
    		throw new IllegalArgumentException("参数不能为NULL");
    	this.propertiesName=propertiesName;
    	this.sort=sort;
    }

    public String getPropertiesName() {
		return propertiesName;
	}

	public Sort getSort() {
		return sort;
	}


    /**
     * 排序模式
     */
    public enum Sort {
        ASC, DESC;
    }
}
