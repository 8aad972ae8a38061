package com.do1.minaim.server.compression;

/**
 * 数据压缩过滤器(注册成功且服务器要求压缩时加入过滤器链，名称"compress")，即MINA的zlib压缩过滤器
 */
public class CompressionFilter extends org.apache.mina.filter.compression.CompressionFilter {

	public CompressionFilter() {
		super();
	}
}
