/*
 * Records where an XML configuration entity comes from and parses it into a JDomXMLUtil on demand.
 * The source can be a classpath-relative file, a plain file path, a URL, a Reader or an
 * InputStream. Each setter stores the source in entityPath and tags its kind in pathType.
 * loadEntity switches on that tag to call the matching JDomXMLUtil constructor and keeps the
 * result in xml. A setter must run before loadEntity; reLoadEntity parses again from the same
 * source, and releaseEntity drops only the parsed document.
 */
package cn.com.do1.common.config;

import cn.com.do1.common.common.ConstConfig;
import cn.com.do1.common.config.exception.EntityNotExstException;
import cn.com.do1.common.util.FileUtil;
import cn.com.do1.common.util.xml.JDomXMLUtil;

import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

public class XMLEntityParam extends BaseEntityParam implements EntityParam, ConfigEntity
{

	public XMLEntityParam()
	{
		super(EntityType.xml);
	}

	/**
	 * Holds a String, URL, Reader or InputStream, depending on the last setter called;
	 * getEntityPath calls toString on it, so it throws NullPointerException before any setter
	 * runs.
	 */
	private Object entityPath;

	PathType pathType;

	public String getEntityPath()
	{
		return this.entityPath.toString();
	}

	/**
	 * 设置classPath目录下的配置实体的位置
	 * 
	 * @param _entityPath
	 */
	public void setClassPathEntityFile(String _entityPath)
	{
		pathType = PathType.FILE;
		// Joins the classpath root and the relative path, then replaces every doubled separator
		// with a single one, covering a root that already ends in a separator.
		String realPath = ConstConfig.fileRoot + FileUtil.separator + _entityPath;
		this.entityPath = realPath.replace(FileUtil.separator + FileUtil.separator, FileUtil.separator);

	}

	public void setEntityFile(String _entityPath)
	{
		pathType = PathType.FILE;
		this.entityPath = _entityPath;
	}

	public void setEntityURL(URL _entityPath)
	{
		pathType = PathType.URL;
		this.entityPath = _entityPath;
	}

	public void setEntityReader(Reader _entityPath)
	{
		pathType = PathType.READER;
		this.entityPath = _entityPath;
	}

	public void setEntityStream(InputStream _entityPath)
	{
		pathType = PathType.STREAM;
		this.entityPath = _entityPath;
	}

	/**
	 * 加载实体对象
	 * 
	 * @throws EntityNotExstException
	 */
	public void loadEntity() throws EntityNotExstException
	{
		// A missing source and any parse failure both surface as the same EntityNotExstException,
		// and the underlying cause is not attached.
		if(entityPath == null) throw new EntityNotExstException("");
		try
		{
			// Each setter assigns pathType together with entityPath, so the cast in each branch
			// matches the stored object's type.
			switch(pathType)
			{
			case FILE:
				xml = new JDomXMLUtil(String.valueOf(entityPath));
				break;
			case READER:
				xml = new JDomXMLUtil((Reader) entityPath);
				break;
			case STREAM:
				xml = new JDomXMLUtil((InputStream) entityPath);
				break;
			case URL:
				xml = new JDomXMLUtil((URL) entityPath);
				break;
			default:
				break;
			}

		}
		catch(Exception _e)
		{
			throw new EntityNotExstException("");

		}

	}

	enum PathType
	{
		FILE, URL, READER, STREAM
	}

	/**
	 * Parsed document; it is null until loadEntity succeeds, and again after releaseEntity or at
	 * the start of reLoadEntity.
	 */
	JDomXMLUtil xml;

	/**
	 * 重新加载实体对象
	 * 
	 * @throws EntityNotExstException
	 */
	public void reLoadEntity() throws EntityNotExstException
	{
		// Because xml is cleared first and loadEntity assigns only on success, a failed reload
		// leaves xml null rather than the previous document.
		xml = null;
		this.loadEntity();
	}

	/**
	 * 释放实体对象，使该对象可以被GC回收
	 */
	public void releaseEntity()
	{
		// entityPath and pathType are kept, so a later loadEntity can parse the same source again.
		this.xml = null;

	}

}
