/*
 * Holds one extCode/extValue attribute for a person keyed by personId; the constructor leaves _id
 * at 0.
 */
package com.do1.minaim.db.model;

/**
 * 联系人属性实体类
 */
public class PersonExt {

	public PersonExt(){}
	
	public PersonExt(String personId, String extCode, String extValue) {
		super();
		this.personId = personId;
		this.extCode = extCode;
		this.extValue = extValue;
	}
	public int _id;
	public String personId;
	public String extCode;
	public String extValue;
}
