/*
 * Holds a tree of TreeItem nodes under one root and produces the page markup for it. getScript
 * supplies a stylesheet link and the client JavaScript, and getRootHTML supplies the node tables
 * by delegating to root.getHTML with the configured image path and line flag. The script and the
 * tables depend on each other through icon file names, the loading message, the onclick handler
 * names and the DOM layout, so a change on one side needs a matching change on the other. Path and
 * line settings are read only while rendering, so set them before requesting HTML.
 */
package com.bralalio.common.util.treeview;

import java.util.ArrayList;
import java.util.List;

public class TreeViewManager {
  /**
   * Prefixed directly to file names such as treeview.css, vertical.gif and minus.gif, so it must
   * end with '/'.
   */
  public String strTreeStylePath = "/common/images/treeview/treeview_default/";    // 树资源所在的路经
  protected boolean bVerticalLine = true;           // 垂直线是否显示

  protected TreeItem root = null;
  protected List childList = new ArrayList();

  /** 构造函数 **/
  public TreeViewManager() {
    // All of this root's strings are null, so its own row is never written and top-level items
    // form the first visible level. Forcing it to display its children keeps that level visible.
    root = new TreeItem(null);
    root.setDisplayChildren(true);
  }

  /**
   * With a text root, the root's own row is rendered above its children.
   */
  public TreeViewManager(String strRoot) {
    root = new TreeItem(strRoot);
    root.setDisplayChildren(true);
  }

  public TreeViewManager(TreeItem root) {
    this.root = root;
    // A null root throws NullPointerException here.
    root.setDisplayChildren(true);
  }

  /**
   * 设置树的资源所在的路径
   * @param  strPath  String  文件所在路径
   * @Return
   */
  public void setTreeStylePath(String strPath) {
    strTreeStylePath = strPath;
  }
  /**
   * 取得树的资源所在的路径
   * @param
   * @Return  String  文件所在路径
   */
  public String getTreeStylePath() {
    return strTreeStylePath;
  }


  /**
   * 设置树是否显示竖线
   * @param  bLine  boolean  是否显示竖线
   * @Return
   */
  public void setVerticalLine(boolean bLine) {
    bVerticalLine = bLine;
  }
  /**
   * 取得树是否显示竖线
   * @param
   * @Return  boolean 是否显示竖线
   */
  public boolean getVerticalLine() {
    return bVerticalLine;
  }

  /**
   * 取得根项目
   * @param
   * @Return  TreeItem 根项目
   */
  public TreeItem getRoot() {
    return root;
  }

  /**
   * 添加项目（顶级） 注：根项目是不显示的
   * @param  item  TreeItem  普通节点
   * @Return
   */
  public void addItem(TreeItem item) {
    // Top-level items are children of root, and an item added twice is rendered twice.
    root.addChild(item);
  }

  /**
   * 取得树的客户端脚本的HTML代码
   * @param
   * @Return  String  客户端脚本的HTML代码
   */
  public String getScript() {
    StringBuffer stHTML = new StringBuffer(10000);

    stHTML.append("<!--   TreeView component  written by jqp 2002-12   -->\r\n");
    stHTML.append(new StringBuffer("<LINK href=\"").append(strTreeStylePath).append("treeview.css\" rel=stylesheet>\r\n").toString());
    stHTML.append("\r\n");
    stHTML.append("<SCRIPT language=JavaScript>\r\n");
    stHTML.append("<!--\r\n");
    stHTML.append("var treeview_ob_tb, treeview_ob_url, treeview_selected_node_id;\r\n");
    // treeview_ob_wk toggles a node. It reads the last eight characters of the icon's src to tell
    // which of the four plus/minus icons is showing, flips the display of the neighbouring child
    // table and swaps the icon. On expanding with a non-empty url, it downloads only while the
    // child table still holds the loading message, so each node is fetched once.
    stHTML.append("function treeview_ob_wk(os, url) {\r\n");
    stHTML.append("	var ot = os.parentNode.nextSibling.firstChild.nextSibling;\r\n");
    stHTML.append("	var lensrc = (os.src.length - 8);\r\n");
    stHTML.append("	var s = os.src.substr(lensrc, 8);\r\n");
    stHTML.append("	if (s == \"inus.gif\") {\r\n");
    stHTML.append("		ot.style.display = \"none\";\r\n");
    stHTML.append(new StringBuffer("		os.src = \"").append(strTreeStylePath).append("plusik.gif\";\r\n").toString());
    stHTML.append("	}\r\n");
    stHTML.append("	if (s == \"usik.gif\") {\r\n");
    stHTML.append("		ot.style.display = \"block\";\r\n");
    stHTML.append(new StringBuffer("		os.src = \"").append(strTreeStylePath).append("minus.gif\";\r\n").toString());
    stHTML.append("		if (url != \"\") {\r\n");
    stHTML.append("			var s = os.parentNode.nextSibling.firstChild.nextSibling.innerText;\r\n");
    stHTML.append("			if (s != \"正读取数据，请稍候 ...\") {\r\n");
    stHTML.append("				return;\r\n");
    stHTML.append("			}\r\n");
    stHTML.append("			treeview_ob_url = url;\r\n");
    stHTML.append("			treeview_ob_tb = os;\r\n");
    stHTML.append("            oDownload.startDownload(treeview_ob_url, treeview_ob_tm);\r\n");
    stHTML.append("			//window.setTimeout(\"treeview_ob_tm()\", 100);\r\n");
    stHTML.append("		}\r\n");
    stHTML.append("	}\r\n");
    stHTML.append("	if (s == \"ik_l.gif\") {\r\n");
    stHTML.append("		ot.style.display = \"block\";\r\n");
    stHTML.append(new StringBuffer("		os.src = \"").append(strTreeStylePath).append("minus_l.gif\";\r\n").toString());
    stHTML.append("		if (url != \"\") {\r\n");
    stHTML.append("			var s = os.parentNode.nextSibling.firstChild.nextSibling.innerText;\r\n");
    stHTML.append("			if (s != \"正读取数据，请稍候 ...\") {\r\n");
    stHTML.append("				return;\r\n");
    stHTML.append("			}\r\n");
    stHTML.append("			treeview_ob_url = url;\r\n");
    stHTML.append("			treeview_ob_tb = os;\r\n");
    stHTML.append("            oDownload.startDownload(treeview_ob_url, treeview_ob_tm);\r\n");
    stHTML.append("			//window.setTimeout(\"treeview_ob_tm()\", 100);\r\n");
    stHTML.append("		}\r\n");
    stHTML.append("	}\r\n");
    stHTML.append("	if (s == \"us_l.gif\") {\r\n");
    stHTML.append("		ot.style.display = \"none\";\r\n");
    stHTML.append(new StringBuffer("		os.src = \"").append(strTreeStylePath).append("plusik_l.gif\";\r\n").toString());
    stHTML.append("	}\r\n");
    stHTML.append("}\r\n");
    stHTML.append("\r\n");
    // The download callback replaces the whole child table with the received markup, using the
    // icon saved in treeview_ob_tb. Because the URL and icon are globals, only one download is
    // tracked at a time.
    stHTML.append("function treeview_ob_tm(s) {\r\n");

    stHTML.append("	//var xmlhttp = new ActiveXObject(\"Microsoft.XMLHTTP\");\r\n");
    stHTML.append("	//xmlhttp.open(\"GET\", treeview_ob_url, false);\r\n");
    stHTML.append("	//xmlhttp.send(\"\");\r\n");
    stHTML.append("	//treeview_ob_tb.parentNode.nextSibling.firstChild.nextSibling.outerHTML = xmlhttp.responseText;\r\n");
    stHTML.append("	treeview_ob_tb.parentNode.nextSibling.firstChild.nextSibling.outerHTML = s;\r\n");
    stHTML.append("}\r\n");
    stHTML.append("\r\n");
    // Highlights the clicked text cell in the same colour getHTML uses for selected nodes,
    // restores the previous cell's background saved in bg, and records the cell's id in
    // treeview_selected_node_id.
    stHTML.append("function treeview_ob_ft(os) {\r\n");
    stHTML.append("	if (typeof op != \"undefined\") {\r\n");
    stHTML.append("		op.style.backgroundColor = bg;\r\n");
    stHTML.append("		op.style.border = \"none\";\r\n");
    stHTML.append("    }\r\n");
    stHTML.append("	bg = os.style.backgroundColor;\r\n");
    stHTML.append("	os.style.backgroundColor = \"#ccddee\";\r\n");
    stHTML.append("	os.style.border = \"0px solid #666666\";\r\n");
    stHTML.append("	treeview_selected_node_id = os.id;\r\n");
    stHTML.append("	op = os;\r\n");
    stHTML.append("}\r\n");
    stHTML.append("\r\n");
    // A double-click selects the cell and then calls _edit only when the cell's value is not
    // empty.
    stHTML.append("function treeview_ob_modify(os) {\r\n");
    stHTML.append("	treeview_ob_ft(os);\r\n");
    stHTML.append("	if(os == null || os.value == '')\r\n");
    stHTML.append("	{\r\n");
    stHTML.append("		return;\r\n");
    stHTML.append("	}\r\n");
    stHTML.append("	_edit();\r\n");
    stHTML.append("}\r\n");
    stHTML.append("\r\n");
    // Walks six parents up from an element to the row's first cell and clicks the image there if
    // it is an expand/collapse icon; if that element is not an image, it retries from e's parent.
    stHTML.append("function treeview_ob_os(e){\r\n");
    stHTML.append("	var os = e.parentNode.parentNode.parentNode.parentNode.parentNode.parentNode.firstChild.firstChild;\r\n");
    stHTML.append("	if (os != null) {\r\n");
    stHTML.append("	if ((typeof os != \"undefined\") && (os.tagName == \"IMG\")) {\r\n");
    stHTML.append("		var lensrc = (os.src.length - 8);\r\n");
    stHTML.append("		var s = os.src.substr(lensrc, 8);\r\n");
    stHTML.append("		if ((s == \"inus.gif\") || (s == \"usik.gif\") || (s == \"us_l.gif\") || (s == \"ik_l.gif\")) {\r\n");
    stHTML.append("			e.parentNode.parentNode.parentNode.parentNode.parentNode.parentNode.firstChild.firstChild.click();\r\n");
    stHTML.append("		}\r\n");
    stHTML.append("	}\r\n");
    stHTML.append("	else {\r\n");
    stHTML.append("		treeview_ob_os(e.parentNode);\r\n");
    stHTML.append("	}\r\n");
    stHTML.append("}}\r\n");
    stHTML.append("\r\n");
    stHTML.append("//-->\r\n");
    stHTML.append("</SCRIPT>\r\n");
    return stHTML.toString();
  }

  /**
   * 取得树根的HTML代码
   * @param
   * @Return  String  树根的HTML代码
   */
  public String getRootHTML() {
    StringBuffer stHTML = new StringBuffer(10000);

    // Rendering starts at root, so a single call produces the whole tree recursively.
    stHTML.append(root.getHTML(strTreeStylePath, bVerticalLine));

    // Write end of the TreeView
    stHTML.append("<!-- End Of TreeView-->\r\n");

    return stHTML.toString();
  }

  /**
   * 取得HTML文本内容（客户端 和 树根）
   * @param
   * @Return  String  HTML文本内容（客户端 和 树根）
   */
  public String getHTML() {
    StringBuffer stHTML = new StringBuffer(10000);

    // The script comes first so the handler functions exist before the markup that uses them;
    // getRootHTML alone suits a page that already contains the script.
    stHTML.append(getScript());

    stHTML.append(getRootHTML());

    return stHTML.toString();
  }


  public static void main(String argv[]) {
    // a1 gets five leaf children, and a2 gets the branch a2_1 plus a leaf. Every node starts
    // collapsed but loaded, so a1 shows plusik.gif and a2, the last item, shows plusik_l.gif, with
    // their children in hidden tables.
    TreeViewManager tvm = new TreeViewManager();
    TreeItem item = new TreeItem("a1");
    item.addChild(new TreeItem("a1_1"));
    item.addChild(new TreeItem("a1_2"));
    item.addChild(new TreeItem("a1_3"));
    item.addChild(new TreeItem("a1_4"));
    item.addChild(new TreeItem("a1_5"));

    TreeItem item2 = new TreeItem("a2");
    TreeItem item2_1 = new TreeItem("a2_1");
    item2_1.addChild(new TreeItem("a2_1_1"));
    item2.addChild(item2_1);
    item2.addChild(new TreeItem("a2_2"));

    tvm.addItem(item);
    tvm.addItem(item2);
    System.out.println(tvm.getHTML());
  }

}
