/*
 * Base for response parsers that drains an InputStream into a UTF-8 string, a byte array or a file
 * while reporting progress to an optional listener. Each reader calls the listener once before
 * reading and again after every chunk, passing the same two-element long array of bytes read so
 * far and the caller's expected length. Subclasses supply parse and use these helpers; InputStore
 * writes to the file given to setParserFile, so that must be set first.
 */
package com.draderex.openability.net.parser;

import com.draderex.openability.net.datatype.Rsp;
import com.draderex.openability.net.exception.ParserException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;

public abstract class AbstractParser<T extends Rsp> implements Parser<T> {
	
	private ParserListener mParserListener = null;
	private File mParserFile = null;
	
	public String InputString(InputStream input, long length) throws IOException {
		// E.g. with length 2500 and full 1024-byte reads the listener sees {0,2500}, {1024,2500},
		// {2048,2500}, {2500,2500}; length is only reported, never used to stop reading.
		long[] params = { 0, length };
    	if (mParserListener != null) {
    		mParserListener.parserListener(params);
		}
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = input.read(buffer)) > 0) {
            baos.write(buffer, 0, len);
            params[0] = params[0] + len;
            if (mParserListener != null) {
            	mParserListener.parserListener(params);
    		}
        }
        // Decoding once after all chunks keeps multi-byte UTF-8 characters that straddle a
        // 1024-byte boundary intact.
        String string = new String(baos.toByteArray(), HTTP.UTF_8);
        baos.close();
        return string;
	}
	
	public byte[] InputByteArray(InputStream input, long length) throws IOException {
		long[] params = { 0, length };
		if (mParserListener != null) {
			mParserListener.parserListener(params);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
        int len;
        while ((len = input.read(buffer)) > 0) {
        	baos.write(buffer, 0, len);
        	params[0] = params[0] + len;
            if (mParserListener != null) {
            	mParserListener.parserListener(params);
    		}
        }
        byte[] data = baos.toByteArray();
        baos.close();
		return data;
	}
	
	public void InputStore(InputStream input, long length) throws IOException {
		// Any existing file is truncated; a null mParserFile makes this constructor throw before
		// the listener is called.
		FileOutputStream fos = new FileOutputStream(mParserFile);
		long[] params = { 0, length };
		if (mParserListener != null) {
			mParserListener.parserListener(params);
		}
		byte[] buffer = new byte[1024];
        int len;
        while ((len = input.read(buffer)) > 0) {
        	fos.write(buffer, 0, len);
        	params[0] = params[0] + len;
            if (mParserListener != null) {
            	mParserListener.parserListener(params);
    		}
        }
        fos.close();
	}
	
	public void setParserListener(ParserListener l) {
		mParserListener = l;
	}
	
	public void setParserFile(File f) {
		mParserFile = f;
	}
	
	@Override
	public abstract T parse(HttpResponse response) throws ParserException;
	
}
