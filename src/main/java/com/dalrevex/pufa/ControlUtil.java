/*
 * Treats the subdirectories of a folder as dotted numeric version names, such as 1.2.10.
 * compareVersion orders two names segment by segment. isLatestVersion uses it to confirm that a
 * given version exists and that nothing higher does. getLatestVersionPath uses it to pick the
 * highest version and return a file inside that directory.
 */
package com.dalrevex.pufa;

import java.io.File;

import org.apache.log4j.Logger;

public class ControlUtil {
    Logger logger = Logger.getLogger(ControlUtil.class);

    /** 
     * 判断目录中是否存在指定版本且没有更高版本
     */  
    public boolean isLatestVersion(String directorySave,String version){
        boolean isExistAndLatest=false;
        File directory = new File(directorySave);//创建File对象
        File[] list = directory.listFiles();//得到file列表
        // listFiles returns null when the path is not a readable directory, so the result stays
        // false.
        if (list != null){
            for (File f : list) {
                if (f.isDirectory()) {
                    String fname = f.getName();
                    try {
                        // Lower versions are skipped, an equal one sets true, and a higher one
                        // forces false and stops the scan whatever came before, e.g. with 1.0, 1.2
                        // and 1.10 present, version 1.2 gives false.
                        int fn = compareVersion(fname, version);
                        if(fn<=0)
                            if(fn==0)
                                isExistAndLatest=true;
                            else
                                continue;
                        else{
                            isExistAndLatest = false;
                            break;
                        }
                    }catch (Exception e){
                        // A directory name with a non-numeric segment, such as "tmp", fails
                        // parseInt; it is logged and ignored.
                        logger.error("错误的目录名称",e);
                    }
                }
            }
        }
        return isExistAndLatest;
    }

    /** 
     * 比较版本号
     */  
    private int compareVersion(String ver1, String ver2) {
        // The dot is escaped because split takes a regex, and segments are compared as ints, so
        // 1.10 is above 1.9; with an equal shared prefix the longer name wins, e.g. 1.2.0 is above
        // 1.2.
        String[] verA1 = ver1.split("\\.");
        String[] verA2 = ver2.split("\\.");
        int i = 0, j = 0;
        for (; i < verA1.length && j < verA2.length; i++, j++) {
            if (Integer.parseInt(verA1[i]) < Integer.parseInt(verA2[j])) {
                return -1;
            } else if (Integer.parseInt(verA1[i]) > Integer.parseInt(verA2[j])) {
                return 1;
            }
        }
        return (verA1.length == verA2.length ? 0 : (verA1.length > verA2.length ? 1 : -1));
    }

    /**
     * 获取最新版本目录下的文件路径
     */
    public String getLatestVersionPath(String directorySave){
        File directory = new File(directorySave);//创建File对象
        File[] list = directory.listFiles();//得到file列表
        // The "0" seed means any directory above version 0 replaces it; only a strictly greater
        // name replaces the current pick, so on ties the first one listed is kept.
        String index = "0";
        File lastVersion = null;
        if (list != null){
            for (File f : list) {
                if (f.isDirectory()) {
                    String fname = f.getName();
                    try {
                        int fn = compareVersion(fname, index);
                        if(fn>0){
                            index = fname;
                            lastVersion = f;
                        }
                    }catch (Exception e){
                        logger.error("错误的目录名称",e);
                    }
                }
            }

            if(lastVersion==null)
                return null;

            // The first regular file in listing order is returned, and File.listFiles promises no
            // order; a directory with no regular file falls through to the final null.
            list = lastVersion.listFiles();
            if (list != null){
                for (File f : list) {
                    if (f.isFile()) {
                        return f.getPath();
                    }
                }
            }else {
                return null;
            }

        }

        return null;
    }


}
