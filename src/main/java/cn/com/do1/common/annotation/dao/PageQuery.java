/*
 * Method annotation, readable at runtime, that pairs a count SQL statement with a search SQL
 * statement; both must be given, having no defaults.
 */
package cn.com.do1.common.annotation.dao;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface PageQuery {

    /**
     * countSQL
     */
    String countSQL();

    /**
     * 查询的SQL语句
     */
    String searchSQL();
}
