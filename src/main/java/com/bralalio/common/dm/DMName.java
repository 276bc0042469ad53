/*
 * Maps code table names to code file base names, read from the classpath resource dm/DMName.txt.
 * The static initializer loads the file once, and getDMFileName calls readNameFile again before
 * each lookup, so a newer file is picked up. The map and lLastModified are shared state, updated
 * under the class lock.
 */
package com.bralalio.common.dm;

import com.bralalio.common.logging.Log;
import com.bralalio.common.logging.LogFactory;
import com.bralalio.common.util.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;

class DMName {
	protected static Log log = LogFactory.getLog(Constants.COMMON_CONFIGKEY, DMName.class);
	
	/**
	 * Keys are upper-cased table names; values are base names that DM prefixes with dm/code/ and
	 * suffixes with .xml or .txt.
	 */
	public static HashMap mapDMName = new HashMap();
	/**
	 * Modification time from the last complete read, 0 before any.
	 */
	public static long lLastModified = 0;
	
	static {
		//读取代码表文件对应名称
		readNameFile();
	}
	
	public static synchronized String getDMFileName(String strDM) {
		readNameFile();
		
		// The lookup ignores case because keys are stored upper-cased; an unknown name gives null.
		String strDMFile = (String)mapDMName.get(strDM.toUpperCase());
		return strDMFile;
	}
	
	public static synchronized void readNameFile() {
		try {
			String strNameFile = "dm/DMName.txt";
			//先判断是否有该文件
			URL url = DMName.class.getResource(strNameFile);
			// Tried in order: relative to this class's package, from the context class loader,
			// then from this class's own loader at the classpath root.
			if( url == null )
			    url  = Thread.currentThread().getContextClassLoader().getResource(strNameFile);
			
			if( url == null )
			    url =DMName.class.getClassLoader().getResource(strNameFile);

			String strFullName = url.toURI().getSchemeSpecificPart();
			
			File file = new File(strFullName);
			long last = file.lastModified();
			// A file inside a jar has no time (0), so it is read while the map is empty.
			if (last <= lLastModified && !mapDMName.isEmpty()) {
				//文件没有被修改
				return;
			}
			
			InputStream in = url.openStream();
			if (in == null) {
				log.error("代码表名称映射文件DMName.txt不存在！");
				System.out.println("代码表名称映射文件DMName.txt不存在！");
				return;
			}
			
			// Clearing before refilling means names removed from the file disappear from the map.
			mapDMName.clear();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "GBK"));
			String str = reader.readLine();
			while(str != null)
			{
				str = str.trim();
				if (str.startsWith("#") || str.startsWith("//")) {
					str = reader.readLine();
					continue;
				}
				
				// Each line is split on "=": the first token is the table name, the second the
				// file name, and text after another "=" is ignored. The first mapping for a name
				// wins; later duplicates are logged and skipped.
				StringTokenizer st = new StringTokenizer(str, "=");
				if (st.countTokens() >= 2) {
					String strTableName = st.nextToken().trim().toUpperCase();
					String strFileName = st.nextToken().trim();
					
					if (mapDMName.get(strTableName) != null)  {
						log.warn("代码表"+strTableName+"已经存在，请检查！");
						str = reader.readLine();
						continue;
					}
					mapDMName.put(strTableName, strFileName);			
				}	
				
				str = reader.readLine();
			}
			
			reader.close();
			// The time is kept only once the whole file is read, so a failed read is tried again.
			lLastModified = last;
		} catch(Exception e) {
			System.out.println("代码表名称映射文件DMName.txt读取错误！");
			e.printStackTrace();
		}
	}
}
