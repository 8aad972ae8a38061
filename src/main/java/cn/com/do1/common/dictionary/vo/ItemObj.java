package cn.com.do1.common.dictionary.vo;

import cn.com.do1.common.framebase.dqdp.IBaseDBVO;

/**
 *  字典项目对象类
 */
public class ItemObj implements IBaseDBVO {
	
	private String fsDictItemId;
	
    private String fsType;
    
    private String fsTypeDesc;
    
    private String fsItemCode;
    
    private String fsItemDesc;
    
    private String fsParentType;
    
    private String fsClass;
    
    private Integer fiLevel;
    
    private String fsStatus;

	/**
	 * @return FsDictItemId
	 */
	public String getFsDictItemId() {
		return fsDictItemId;
	}

	/**
	 * @param fsDictItemId 要设置的 FsDictItemId
	 */
	public void setFsDictItemId(String fsDictItemId) {
		this.fsDictItemId = fsDictItemId;
	}

	/**
     * @return Returns the fsType.
     */
    public String getFsType() {
        return fsType;
    }

    /**
     * @param fsType    The fsType to set.
     */
    public void setFsType(String fsType) {
        this.fsType = fsType;
    }

    /**
     * @return Returns the fsTypeDesc.
     */
    public String getFsTypeDesc() {
        return fsTypeDesc;
    }

    /**
     * @param fsTypeDesc The fsTypeDesc to set.
     */
    public void setFsTypeDesc(String fsTypeDesc) {
        this.fsTypeDesc = fsTypeDesc;
    }

    /**
     * @return Returns the fsItemCode.
     */
    public String getFsItemCode() {
        return fsItemCode;
    }

    /**
     * @param fsItemCode    The fsItemCode to set.
     */
    public void setFsItemCode(String fsItemCode) {
        this.fsItemCode = fsItemCode;
    }

    /**
     * @return Returns the fsItemDesc.
     */
    public String getFsItemDesc() {
        return fsItemDesc;
    }

    /**
     * @param fsItemDesc    The fsItemDesc to set.
     */
    public void setFsItemDesc(String fsItemDesc) {
        this.fsItemDesc = fsItemDesc;
    }


	/**
	 * @return Returns the fsParentType.
	 */
	public String getFsParentType() {
		return fsParentType;
	}
	/**
	 * @param fsParentType The fsParentType to set.
	 */
	public void setFsParentType(String fsParentType) {
		this.fsParentType = fsParentType;
	}
	/**
	 * @return Returns the fsClass.
	 */
	public String getFsClass() {
		return fsClass;
	}
	/**
	 * @param fsClass The fsClass to set.
	 */
	public void setFsClass(String fsClass) {
		this.fsClass = fsClass;
	}
	/**
	 * @return Returns the fiLevel.
	 */
	public Integer getFiLevel() {
		return fiLevel;
	}
	/**
	 * @param fiLevel The fiLevel to set.
	 */
	public void setFiLevel(Integer fiLevel) {
		this.fiLevel = fiLevel;
	}
	
	public void setFiLevel(String fiLevel){
		this.fiLevel = Integer.valueOf(fiLevel);
	}

	
	public String getFsStatus() {
		return fsStatus;
	}

	
	public void setFsStatus(String fsStatus) {
		this.fsStatus = fsStatus;
	}

	public String _getTableName() {
		return "dictionary";
	}

	public String _getPKColumnName() {
		return "fsDictItemId";
	}

	public String _getPKValue() {
		return fsDictItemId;
	}

	public void _setPKValue(Object value) {
		this.fsDictItemId = (String) value;		
	}

}
