/*
 * Picks an archive extractor by file suffix and runs it. On first use, load reads the class names
 * configured under compressors.compressor, instantiates each, and maps every suffix it reports to
 * that instance. Every public method calls load first, so the map and the comma-joined suffix
 * string are filled once and then shared by all callers. extract either takes the suffix from the
 * file name or uses one the caller gives, lowercases it, and hands the source and target to the
 * matching Compressor.
 */
package com.bralalio.common.compress;

import com.bralalio.common.CommonConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompressorFactory {

	/**
	 * Loads the compressors first, like the other methods here.
	 */
	public static String getSupportedTypesStr(){
        load();
        return supportedTypesStr;
    }

    /**
     * 返回解压器所支持的压缩类型列表
     *
     * @return
     */
    public static String[] getSupportedTypes() {
        load();
        // Keys come back in HashMap order, not in configuration order.
        return (String[]) compressorMap.keySet().toArray(new String[compressorMap.size()]);
    }

    /**
     * 判断解压器是否支持指定压缩类型
     *
     * @param type
     * @return
     */
    public static boolean isSupportType(String type) {
        load();
        // Only the argument is lowercased; a null type throws NullPointerException.
        return compressorMap.containsKey(type.toLowerCase());
    }

    /**
     * 自动获得压缩包的类型,并将压缩包解压到指定路径
     *
     * @param src  要解压的文件(通常是压缩包)
     * @param dest 解压到指定路径
     * @throws IOException
     */
    public static void extract(File src, File dest) throws IOException {
        // The type runs from the first dot whose rest a compressor supports, else from the last
        // dot: "lib-1.0.zip" gives ".zip", and a name without a dot gives an empty type.
        extract(getExtention(src), src, dest);
    }

    /**
     * 如果不能自动获得压缩包的类型,通常是以zip类型作为压缩包存储的文件查不到文件名,这时需要自己指定类型
     *
     * @param type
     * @param src
     * @param dest
     * @throws IOException
     */
    public static void extract(String type, File src, File dest) throws IOException {
        if (type == null)
            throw new IllegalArgumentException("Arguments 'type' can not be null!");
        if (src == null)
            throw new IllegalArgumentException("Arguments 'src' can not be null!");
        if (dest == null)
            throw new IllegalArgumentException("Arguments 'dest' can not be null!");
        if (!src.exists() || !src.isFile())
            throw new IllegalArgumentException(new StringBuffer("File '").append(src.getAbsolutePath())
                    .append("' does not exist!").toString());
        // The target directory is created, with any missing parents, before the extractor runs.
        if (!dest.exists() || !dest.isDirectory()) dest.mkdirs();
        load();
        // Keys include the leading dot, so a type must be passed as ".zip", not "zip"; ".ZIP"
        // matches after lowercasing.
        Compressor compressor = (Compressor) compressorMap.get(type.toLowerCase());
        if (compressor != null)
            compressor.extract(src, dest);
        else
            throw new IOException(new StringBuffer("File type '").append(type)
                    .append("' is not suported and can not be extract.").toString());
    }

    /**
     * Tries each dot from the left and stops at the first whose suffix is supported, or at the
     * last dot without testing it: "a.tar.gz" with no ".tar.gz" support returns ".gz" whether or
     * not that is supported.
     */
    private static String getExtention(File file) {
        String fileName = file.getName();
        int idx = fileName.indexOf('.');
        while (idx != -1 && fileName.indexOf('.', idx + 1) != -1 && !isSupportType(fileName.substring(idx)))
            idx = fileName.indexOf('.', idx + 1);
        if (idx != -1) return fileName.substring(idx);
        return "";
    }

    private static void load() {
        if (initialized) return;
        String[] compressorNames = CommonConfig.getValues("compressors.compressor");
        // Configured names are appended to compressorClasses, which the loop below then walks in
        // that order.
        for (int i = 0; i < compressorNames.length; i++) compressorClasses.add(compressorNames[i]);
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < compressorClasses.size(); i++) {
            try {
                // A class that fails to load or construct is reported and skipped, and one that is
                // not a Compressor is ignored, so the remaining classes still register.
                Object instance = Class.forName((String) compressorClasses.get(i)).newInstance();
                if (instance instanceof Compressor) {
                    Compressor compressor = (Compressor) instance;
                    String[] types = compressor.getSuportedTypes();
                    for (int j = 0; j < types.length; j++) {
                        // A suffix reported again by a later class replaces the earlier compressor
                        // in the map but is added to the string only once: classes for .zip,.jar
                        // then .rar,.zip give ".zip,.jar,.rar", with .zip going to the second
                        // class.
                        if (!compressorMap.containsKey(types[j])) {
                            if (buf.length() > 0)
                                buf.append(",").append(types[j]);
                            else
                                buf.append(types[j]);
                        }
                        compressorMap.put(types[j], compressor);
                    }
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

        supportedTypesStr = buf.toString();

        initialized = true;
    }

    private static boolean initialized = false;
    private static Map compressorMap = new HashMap();
    private static String supportedTypesStr = "";
    private static List compressorClasses = new ArrayList();
}
