/*
 * Accepts only file names ending in ".amr", case-sensitively, ignoring the directory.
 */
package com.do1.minaim.activity.chat.voice;

import java.io.File;
import java.io.FilenameFilter;

class MusicFilter implements FilenameFilter {  
    public boolean accept(File dir, String name) {  
        return (name.endsWith(".amr"));
    }  
}
