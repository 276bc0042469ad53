/*
 * Translates code values into display names, using code tables loaded from classpath resources
 * under dm/code. Each table comes from an XML file or, if none exists, a plain text file. Every
 * lookup goes through getDMMap or getDMXML. These ask DMName for the file name and call
 * readDMFromFile, which rereads a table whenever its resource's modification time advances. Parsed
 * tables are cached in three static maps keyed by file name, shared by all callers and guarded by
 * the class lock on the synchronized entry points. Built on this are single and separator-split
 * conversions, sub-tree lookups inside XML tables, HTML option builders and reverse lookups by a
 * fragment of the name.
 */
package com.bralalio.common.dm;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DM {
	//Hash 表，存放代码表中的信息
	protected static HashMap mapDMMap = new HashMap();
	//Hash 表，存放代码表的XML结构
	protected static HashMap mapDMXML = new HashMap();
	//Hash 表，记录代码表的最后修改时间
	protected static HashMap mapModified = new HashMap();

	/**
	 * 把可能拼在一起的代码值也分拆后转换成名称（以","隔开的）
	 * @param strDMName
	 * @param strDM
	 * @return
	 */
	public static String convertSepDM(String strDMName, String strDM){
		return convertSepDM(strDMName, strDM, ",");
	}
	
	/**
	 * Splits strDM on any character of strSep, converts each token and joins the non-empty names
	 * with strSep, dropping tokens that have no name. Example with ",": "1,9,2" where 1 maps to A,
	 * 2 to B and 9 is unknown gives "A,B".
	 */
	public static String convertSepDM(String strDMName, String strDM, String strSep) {
		StringTokenizer st = new StringTokenizer(strDM, strSep);
		String strMC = "";
		while(st.hasMoreTokens()) {
			String str = st.nextToken();
			String str1 = convertDM(strDMName, str);
			if(str1.length()!=0) {
				strMC = strMC+str1+strSep;
			}
		}
		// Cuts the one separator character appended after the last name; an empty result stays
		// empty.
		if(strMC.length()!=0)
			strMC = strMC.substring(0, strMC.length() - 1);
		return strMC;
	}
	
	/**
	 * 把代码值转换成名称,默认返回""
	 * @param strDMName
	 * @param strDM
	 * @return
	 */
	public static String convertDM(String strDMName, String strDM){
		return convertDM(strDMName, strDM, "");
	}
	
	/**
	 * @param strDMName
	 * @param strDM
	 * @param strDefault
	 * @return
	 */
	public static String convertDM(String strDMName, String strDM, String strDefault) {
		// Trimming lets a padded code such as " 1 " match keys from text tables, which are trimmed
		// when read.
		strDMName = strDMName==null ? null : strDMName.trim();
		strDM = strDM==null ? null : strDM.trim();
		
		//TSBJ代码表要特殊处理
		if(strDMName.toUpperCase().equals("TSBJ"))
			return convertTSBJ(strDM, strDefault);
		
		//从代码表HashMap中取出指定strDMName代码表到TreeMap
		
		TreeMap map = getDMMap(strDMName);
		// A null map means the name has no file or the file could not be loaded; the caller's
		// default is returned, as for an unknown code.
		if(map==null)
			return strDefault;
		
		//映射代码表输出对应的代码名称
		String str = (String)map.get(strDM);
		if(str==null)
			return strDefault;

		return str;
	}
	
	/**
	 * @param strDM
	 * @param strDefault
	 * @return
	 */
	public static String convertTSBJ(String strDM, String strDefault) {
		// A TSBJ value must be exactly seven characters. It is cut into slices of 2, 1, 1 and 3
		// characters, each slice is looked up in its own table, and the four names are
		// concatenated; "ABCDEFG" is looked up as "AB", "C", "D" and "EFG". Passing null as the
		// default reveals a missing slice, and any miss makes the whole result strDefault.
		if(strDM.length()!=7)
			return strDefault;
		
		String strBW = strDM.substring(0, 2);
		String strFW = strDM.substring(2, 3);
		String strSL = strDM.substring(3, 4);
		String strBJ = strDM.substring(4, 7);
		
		strBW = DM.convertDM("TSBJBW", strBW, null);
		if(strBW==null)
			return strDefault;
		strFW = DM.convertDM("TSBJFW", strFW, null);
		if(strFW==null)
			return strDefault;
		strSL = DM.convertDM("TSBJSL", strSL, null);
		if(strSL==null)
			return strDefault;
		strBJ = DM.convertDM("TSBJBJ", strBJ, null);
		if(strBJ==null)
			return strDefault;
		
		return strBW+strFW+strSL+strBJ;
	}
	
	/**
	 * 把可能拼在一起的代码值也分拆后转换成名称（以","隔开的）
	 * @param strDMName
	 * @param strDM
	 * @param strSub
	 * @return
	 */
	public static String convertSepDMSub(String strDMName, String strDM, String strSub){
		return convertSepDMSub(strDMName, strDM, ",", strSub);
	}
	
	/**
	 * Same splitting and joining as convertSepDM, but each token is looked up in the sub-tree
	 * strSub through convertDMSub.
	 */
	public static String convertSepDMSub(String strDMName, String strDM, String strSep, String strSub) {
		StringTokenizer st = new StringTokenizer(strDM, strSep);
		String strMC = "";
		while(st.hasMoreTokens()) {
			String str = st.nextToken();
			String str1 = convertDMSub(strDMName, str, strSub);
			if(str1.length()!=0) {
				strMC = strMC+str1+strSep;
			}
		}
		if(strMC.length()!=0)
			strMC = strMC.substring(0, strMC.length() - 1);
		return strMC;
	}
	
	/**
	 * @param strDMName
	 * @param strDM
	 * @param strSub
	 * @return
	 */
	public static String convertDMSub(String strDMName, String strDM, String strSub) {
		return convertDMSub(strDMName, strDM, strSub, "");
	}

	/**
	 * 
	 * @param strDM
	 * @param strDefault
	 * @return
	 */
	public static String convertDMSub(String strDMName, String strDM, String strSub, String strDefault) {
		// Unlike convertDM, nothing is trimmed and TSBJ gets no special handling. The sub-tree
		// comes from the cached XML document, so tables read from text always give strDefault
		// here.
		TreeMap map = getSubMap(strDMName, strSub);
		if(map==null)
			return strDefault;
		
		//映射代码表输出对应的代码名称
		String str = (String)map.get(strDM);
		if(str==null)
			return strDefault;

		return str;

	}
	
	/**
	 * 根据指定的代码表名称，返回该代码表的映射Map，键为代码值，值为代码名称
	 * @param strDMName
	 * @return
	 */
	public static synchronized TreeMap getDMMap(String strDMName) {		
		//从代码表名称到代码表文件名称的映射关系
		String strFile = DMName.getDMFileName(strDMName);
		//按照代码文件名称，读取代码表信息
		boolean loaded = DM.readDMFromFile(strFile);
		// readDMFromFile returns true both after a fresh read and when the cached table is still
		// current, so the map is taken from the cache either way.
		if (loaded) {
			TreeMap map = (TreeMap)mapDMMap.get(strFile);
			return map;
		} else {
			System.out.println("读取代码："+strDMName+"失败!");
			return null;
		}
	}
	
	/**
	 * 根据指定的代码表名称，返回该代码表的XML文档
	 * @param strDMName
	 * @return
	 */
	public static synchronized Document getDMXML(String strDMName) {
		//根据代码表名称，得到该代码表相应的代码表文件名称 
		String strFile = DMName.getDMFileName(strDMName);
		//根据代码表文件名称，读入该代码表
		boolean loaded = DM.readDMFromFile(strFile);
		if (loaded) {
			Document doc = (Document)mapDMXML.get(strFile);
			return doc;
		} else {
			return null;
		}
	}
	
	/**
	 * 
	 * @param strFile
	 * @return
	 */
	protected static synchronized boolean readDMFromFile(String strFile)
	{//读取txt及xml代码表
		try
		{			
			InputStream in = null;
			String strTxt = "dm/code/" + strFile + ".txt";
			String strXml = "dm/code/" + strFile + ".xml";
			 
			//先判断是否有XML文件，如果有，用XML的，如果没有，再用TXT的 
			URL url = DM.class.getResource(strXml);
			if( url == null )
			    url  = Thread.currentThread().getContextClassLoader().getResource(strXml);
			
			boolean loaded = false;
			if( url != null ){
				// The scheme-specific part is used as a file path only to read the modification
				// time.
				String strFullName = url.toURI().getSchemeSpecificPart();
				
				File file = new File(strFullName);
				long last = file.lastModified();
				Long oldlast = (Long)mapModified.get(strFile);
				if (oldlast == null)
					oldlast = new Long(0);

				// A table is reread only when its file is newer than the time stored for it. On
				// the first read the stored time is 0. A file inside a jar has no time (0), so it is
				// read while its table is not loaded, as is one that failed to load.
				if (last <= oldlast.longValue() && mapDMMap.get(strFile) != null) {
					//文件没有发生变化
					return true;
				} else {
					//文件发生改变了，重新读入代码
					mapModified.put(strFile, new Long(last));
					in = url.openStream();
					// The new time is stored before parsing. If a reread fails after an earlier
					// success, the old table stays cached and is served until the file changes
					// again.
					loaded = readXMLFile(in, strFile);
					
					return loaded;
				}
			}
			
			// Reached only when no XML resource exists; the text table goes through the same time
			// check and shares the entries keyed by strFile.
			url = DM.class.getResource(strTxt);
			if( url == null )
			    url  = Thread.currentThread().getContextClassLoader().getResource(strTxt);
			
			if( url != null ){
				String strFullName = url.toURI().getSchemeSpecificPart();
				
				File file = new File(strFullName);
				long last = file.lastModified();
				Long oldlast = (Long)mapModified.get(strFile);
				if (oldlast == null)
					oldlast = new Long(0);

				if (last <= oldlast.longValue() && mapDMMap.get(strFile) != null) {
					//文件没有发生变化
					return true;
				} else {
					//文件发生改变了，重新读入代码
					mapModified.put(strFile, new Long(last));
					in = url.openStream();
					loaded = readTXTFile(in, strFile);
					
					return loaded;
				}
			}


			//没有找到代码文件
			System.out.println("未找到代码文件："+strFile);
			// False makes getDMMap print a failure and return null.
			return false;
		}
		catch(Exception e)
		{
			System.out.println(strFile+"代码表错误！");
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 
	 * @param strFile
	 * @return
	 */
	protected static boolean readTXTFile(InputStream in, String strFile)
	{//读取TXT代码表
		TreeMap map = null;
		map = new TreeMap();
			
		try
		{
			// Text tables are decoded as GBK. Each non-comment line is split on spaces: the first
			// token is the code, the second the name, and further tokens are ignored, so a name
			// cannot contain a space. Lines with fewer than two tokens, blank ones included, are
			// skipped, and a repeated code keeps its last name.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "GBK"));
			String strLine = reader.readLine();
			while(strLine != null)
			{
				strLine = strLine.trim();
				if (strLine.startsWith("#") || strLine.startsWith("//"))
				{
					strLine = reader.readLine();
					continue;
				}
				
				StringTokenizer st = new StringTokenizer(strLine, " ");
				if (st.countTokens() >= 2) {
					String strDM = st.nextToken();
					String strMC = st.nextToken();
					map.put(strDM.trim(), strMC.trim());
				}
				
				strLine = reader.readLine();
			}
			
			//将新的配置文件放入缓存
			mapDMMap.put(strFile, map);
			reader.close();
			return true;
		}
		catch(Exception e)
		{
			System.out.println(strFile+"代码表错误！");
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 
	 * @param strFile
	 * @return
	 */
	protected static boolean readXMLFile(InputStream in, String strFile)
	{//读取XML代码表
		Document doc = null;
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// setFeature throws when the parser lacks a feature, which lands in the catch and
			// reports the table as failed.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The cached Document is what getSubElement later searches for sub-trees.
			doc = builder.parse(in);
			doc.normalize();
			
			//将新的配置文件放入缓存
			mapDMXML.put(strFile, doc);
			
			//得到代码表的Map，放入缓存
			TreeMap map = readMapFromXML(doc.getDocumentElement()); 
			// The map holds every selectable Code anywhere under the root, including nested ones.
			mapDMMap.put(strFile, map);
			
			in.close();
			return true;
		}
		catch(Exception e)
		{
			System.out.println(strFile+"代码表错误！");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 从XML结构的代码表中，读取Map
	 * @param element
	 * @return
	 */
	protected static TreeMap readMapFromXML(Element element)
	{//读取XML文件中的代码
		TreeMap map = null;
		
		try {
			map = new TreeMap();
		
			// getElementsByTagName returns all descendant Code elements in document order, so
			// codes inside sub-trees are flattened into one map, and a later duplicate value
			// overwrites an earlier one.
			NodeList nodes = element.getElementsByTagName("Code");
			for (int i=0;i<nodes.getLength();i++) {
				Node code = nodes.item(i);
				NamedNodeMap attr = code.getAttributes();
				// A Code without a value or text attribute is skipped.
				if (attr.getNamedItem("value") == null || attr.getNamedItem("text") == null)
					continue;
				String value = attr.getNamedItem("value").getNodeValue();
				String text = attr.getNamedItem("text").getNodeValue();
				Node nSelectable = attr.getNamedItem("selectable");
				// A missing selectable attribute, or TRUE in any letter case, includes the code;
				// any other value leaves it out.
				if (nSelectable == null || nSelectable.getNodeValue().toUpperCase().equals("TRUE") ) {
					map.put(value, text);
				}
			}
		}
		catch(Exception e)
		{
			System.out.println("代码表错误！");
			e.printStackTrace();
			return null;
		}
		return map;
	}
	
	/**
	 * 得到指定代码表的子树笛Map
	 * @param strDMName		代码表的名称
	 * @param strSubTree	子树的名称
	 */
	public static synchronized TreeMap getSubMap(String strDMName, String strSubTree) {
		TreeMap map = null;
		
		// The sub-tree map is rebuilt from the DOM on every call and is not cached.
		Element element = getSubElement(strDMName, strSubTree);
		if (element != null) {
			//从子树节点读取Map
			map = readMapFromXML(element) ;
		}
		
		return map;
	}
	
	/**
	 * 得到指定代码表的子树笛XML节点
	 * @param strDMName		代码表的名称
	 * @param strSubTree	子树的名称
	 */
	protected static Element getSubElement(String strDMName, String strSubTree) {
		
		//得到指定代码名称的XML
		Document doc = getDMXML(strDMName);
		if (doc == null) {
			return null;
		}
		
		try
		{
			//查找指定的子树节点
			NodeList lists = doc.getElementsByTagName("Code");
			Node nodeSub = null;
			Node nodeNext = null;

			// Takes the first Code in document order whose value equals strSubTree exactly, with
			// no trimming and case-sensitive. Its descendant Codes, not the node itself, form the
			// sub-tree.
			for (int i=0; i<lists.getLength();i++) {
				Node code = lists.item(i);
				NamedNodeMap attr = code.getAttributes();
				if (attr.getNamedItem("value") == null)
					continue;
				String value = attr.getNamedItem("value").getNodeValue();

				if (value.equals(strSubTree)) {
					nodeSub = code;
					break;
				}
			}
			
			if (nodeSub == null) {
				return null;
			}
			
			//从子树节点读取Map
			Element elemSub = null;
			// getElementsByTagName yields only Element nodes, so this branch is always taken.
			if(nodeSub instanceof Element) {
				elemSub = (Element)nodeSub;
			}
			
			return elemSub;
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception, which has been printed.
		return null;
	}

	
	/**
	 * 根据指定的代码表名称，输出该代码表的映射的相应于某一Select的Option
	 * @param strDMName
	 * @return
	 */
	public static String getSelectOption(String strDMName, String selected, boolean bShowAll) {
		//是否显示【全部】
		if(bShowAll)
			return getSelectOption(strDMName, selected, 1);
		else
			return getSelectOption(strDMName, selected, 0);
	}
	
	/**
	 * 根据指定的代码表名称，输出该代码表的映射的相应于某一Select的Option
	 * @param strDMName
	 * @param nShowOption:0空
	 * @				1全部
	 * @				2【 】
	 * @return
	 */
	public static String getSelectOption(String strDMName, String selected, int nShowOption) {
		//从代码表HashMap中取出指定strDMName代码表到TreeMap
		
		TreeMap map = getDMMap(strDMName);
		// The literal "no" replaces the options when the table cannot be loaded, so callers must
		// check for it.
		if(map==null)
			return "no";
				
		Iterator it = map.entrySet().iterator();
		StringBuffer sb = new StringBuffer();
		
		// 1 prepends an entry with value -1 and 2 an entry with an empty value, each marked
		// selected when selected equals that value; 0 or any other number prepends nothing.
		switch(nShowOption) {
		case 1:
			if("-1".equals(selected))
				sb.append("<option value='-1' selected>【-全部-】</option>");
			else
				sb.append("<option value='-1'>【-全部-】</option>");
			break;
		case 2:
			if("".equals(selected))
				sb.append("<option value='' selected></option>");
			else
				sb.append("<option value=''></option>");
			break;
		}

		// Options follow the TreeMap's ascending string order of codes, so "10" comes before "2".
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String strDM = (String)entry.getKey();
			String strMC = (String)entry.getValue();

			if (strDM.equals(selected)) {
				sb.append("<option value='"+strDM+"' selected>"+strMC+"</option>");
			} else {
				sb.append("<option value='"+strDM+"'>"+strMC+"</option>");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * 根据指定的代码表名称，输出该代码表子树的映射的相应于某一Select的Option
	 * @param strDMName
	 * @param nShowOption:0空
	 * @				1全部
	 * @				2【 】
	 * @return
	 */
	public static String getSelectOptionSub(String strDMName, String selected, int nShowOption, String strSub) {
		//从代码表HashMap中取出指定strDMName,子树strSub代码表到TreeMap
		TreeMap map = getSubMap(strDMName, strSub);
		// "no" also comes back for tables read from text and for a sub-tree that is not found.
		if(map==null)
			return "no";
		
		//代码表子树映射
		Iterator it = map.entrySet().iterator();
		StringBuffer sb = new StringBuffer();
		
		switch(nShowOption) {
		case 1:
			if("-1".equals(selected))
				sb.append("<option value='-1' selected>【-全部-】</option>");
			else
				sb.append("<option value='-1'>【-全部-】</option>");
			break;
		case 2:
			if("".equals(selected))
				sb.append("<option value='' selected></option>");
			else
				sb.append("<option value=''></option>");
			break;
		}

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String strDM = (String)entry.getKey();
			String strMC = (String)entry.getValue();

			if (strDM.equals(selected)) {
				sb.append("<option value='"+strDM+"' selected>"+strMC+"</option>");
			} else {
				sb.append("<option value='"+strDM+"'>"+strMC+"</option>");
			}
		}
		
		return sb.toString();
	}


	/**
	 * 根据代码表名称，和名称中要包括的字符，返回有代码值的List
	 * @param strDMName
	 * @param strValue
	 * @return
	 */
	public static List getDMByValue(String strDMName, String strValue) {
		//从代码表HashMap中取出指定strDMName代码表到TreeMap
		TreeMap map = getDMMap(strDMName);
		// An empty list, not null, is returned when the table cannot be loaded.
		ArrayList values=new ArrayList();
		if(map==null)
			return values;

		//代码表映射
		Iterator it = map.entrySet().iterator();
		
		//查找strDM的映射
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			// Plain substring match on the name; an empty strValue matches every name, and codes
			// come out in ascending order.
			if (value.indexOf(strValue)!=-1) {
				values.add(key);
			}
		}
		return values;
	}


	/**
	 * 根据代码表名称，和名称中要包括的字符，返回用于SQL语句的字符串
	 * @param strDMName
	 * @param strValue
	 * @return
	 */
	public static String getInSql(String strDMName, String strValue) {
		// Matching codes are quoted and joined with ", ", giving for codes 01 and 03 the string
		// '01', '03'; no match gives an empty string.
		List list=DM.getDMByValue(strDMName,strValue);
		String strResult="";
		for(int i=0;i<list.size();i++){
			String str=(String)list.get(i);
			if(!strResult.equals("")) strResult+= ", ";
			strResult+="'"+str+"'";
		}
		return strResult;
	}
	
	/**
	 * 输出系统中内存的使用情况，用于诊断用
	 *
	 */
	public static void printMem() {
		// Figures are in bytes, as Runtime reports them at the moment of the call.
		Runtime run = Runtime.getRuntime();
		long total = run.totalMemory();   //虚拟机可以使用的总内存
		long free = run.freeMemory();     //虚拟机中空闲的内存
		long used = total-free;		      //虚拟机中已经使用的内存
		System.out.println("total : "+total+" free :"+free+" used: "+used);
	}
	
	//测试用
	public static void main(String[] args) {
		System.out.println(DM.convertDM("XB", "1"));
	}
	
}
