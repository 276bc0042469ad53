/*
 * Represents one node of an HTML tree view and renders itself and, recursively, its whole subtree
 * as nested tables. getHTML writes the node's own row, which holds the icon and a clickable text
 * cell carrying title and value attributes. It then appends getChildHTML, which writes one row per
 * child with an expand/collapse or leaf icon and calls that child's getHTML, so one call on the
 * top node produces all the markup. The flags bDisplayChildren and bLoadChildren, together with
 * strChildURL, decide whether the children are shown, present but hidden, or replaced by a loading
 * placeholder that the client script fills from a URL.
 */
package com.bralalio.common.util.treeview;

import java.util.Vector;

public class TreeItem {
  public String   strTitle;             // 标题
  public String   strValue;             // 内容
  public String   strText;              // 文字
  /**
   * Sets the initial DISPLAY of the child table (block or none) and picks a minus rather than a
   * plus icon for this node in its parent's row.
   */
  public boolean  bDisplayChildren = false;     // 是否显示子项
  public String   strImg = "";          // 节点图标
  public boolean  bSelected = false;    // 是否选中
  public boolean  bSelectable = true;   // 是否可选
  /**
   * When false, and the node is collapsed and has children, getChildHTML writes a loading
   * placeholder instead of the children, and the parent passes strChildURL to the client click
   * handler.
   */
  public boolean  bLoadChildren = true; // 是否装载子项
  public String   strChildURL = "";     // 装载子项的地址
  public Vector   vChildren = new Vector();      // 子项

  /**
   * addChild never assigns this, so it stays null unless a caller sets it.
   */
  public TreeItem parent = null;

  /**
   * 构造函数
   * @param  strValue  String  内容
   * @param  strText   String  文字
   * @param  strTitle  String  标题
   * @Return
   */
  public TreeItem(String strValue, String strText, String strTitle) {
    this.strTitle = strTitle;
    this.strValue = strValue;
    this.strText  = strText;
  }

  /**
   * 构造函数 Title ＝ Value  !!!
   * @param  strValue  String  内容，标题
   * @param  strText   String  文字
   * @Return
   */
  public TreeItem(String strValue, String strText) {
    this(strValue, strText, strValue);
  }

  /**
   * 构造函数 Title ＝ Value ＝ Text !!!
   * @param  strValue  String  内容  文字  标题
   * @Return
   */
  public TreeItem(String strValue) {
    this(strValue, strValue, strValue);
  }

  /**
   * 构造函数 Title ＝ Value ＝ Text ＝ "" !!!
   * @param  none
   * @Return
   */
  public TreeItem() {
    this("", "", "");
  }

  /**
   * 设置节点显示的图标
   * @param  strImg  String  图标文件全名
   * @Return
   */
  public void setImage(String strImg) {
    this.strImg = strImg;
  }

  /**
   * 设置节点状态：显示/隐藏子项
   * @param  bDisplay  boolean  节点状态
   * @Return
   */
  public void setDisplayChildren(boolean bDisplay) {
    bDisplayChildren = bDisplay;
  }

  /**
   * 取得节点状态：隐藏/显示子项
   * @param  none
   * @Return  boolean
   */
  public boolean isDisplayChildren() {
    return bDisplayChildren;
  }

  /**
   * 设置节点状态：选中/未选中
   * @param  bSelected  boolean  节点状态
   * @Return
   */
  public void setSelected(boolean bSelected) {
    this.bSelected = bSelected;
  }

  /**
   * 取得节点状态：是否选中
   * @param  none
   * @Return  boolean
   */
  public boolean isSelected() {
    return bSelected;
  }

  /**
   * 设置节点是否可选
   * @param  selectable  boolean  是否可选
   * @Return
   */
  public void setSelectable(boolean selectable) {
    this.bSelectable = selectable;
  }

  /**
   * 取得节点是否可选
   * @param  none
   * @Return  boolean
   */
  public boolean isSelectable() {
    return bSelectable;
  }

  /**
   * 添加子项目
   * @param  item  TreeItem  普通节点
   * @Return
   */
  public void addChild(TreeItem item) {
    // Duplicates are stored as given, and the same node may appear under several parents. A null
    // child is accepted by Vector but makes getChildHTML throw NullPointerException at
    // item.isLoadChildren().
    vChildren.addElement(item);
  }

  /**
   * 取得子项目数
   * @param
   * @Return  int  子项目数
   */
  public int getCount() {
    return vChildren.size();
  }

  /**
   * 取得子项目
   * @param  index  int  子项目索引
   * @Return  TreeItem
   */
  public TreeItem getChild(int index) {
    // An index at or past the end gives null, but a negative index reaches Vector.get and throws
    // ArrayIndexOutOfBoundsException.
    if (index >= getCount())
      return null;

    TreeItem item = (TreeItem)vChildren.get(index);
    return item;
  }

  /**
   * 设置是否及时装载子项
   * @param  bLoad  boolean  是否及时装载子项
   * @Return
   */
  public void setLoadChildren(boolean bLoad) {
    bLoadChildren = bLoad;
  }

  /**
   * 取得是否及时装载子项
   * @param
   * @Return  boolean
   */
  public boolean isLoadChildren() {
    return bLoadChildren;
  }

  /**
   * 设置子项加载地址
   * @param  strURL String  子项加载地址
   * @Return
   */
  public void setURL(String strURL) {
    strChildURL = strURL;
  }

  /**
   * 取得子项加载地址
   * @param
   * @Return  String  子项加载地址
   */
  public String getURL() {
    return strChildURL;
  }

  /**
   * 取得节点内容的HTML代码
   * @param  strPath  String  树资源所一路经
   * @param  bLine  boolean  是否显示竖线
   * @Return  String  节点内容的HTML代码
   */
  public String getHTML(String strPath, boolean bLine) {
    StringBuffer stHTML = new StringBuffer(1000);

    // A null strText, as on the TreeItem(null) root in TreeViewManager, skips the node's own
    // table, so only its children are written.
    if (strText != null) {
      // 求文字的长度
      int nlength = getRealLength(strText);
      // The width allows 12 pixels per counted character plus 10; for "a1" that is 2*12+10 = 34.
      nlength = nlength * 12 + 10;

      stHTML.append(new StringBuffer("<TABLE width=")
                      .append(nlength)
                      .append(" cellSpacing=0 cellPadding=0 border=0>\r\n").toString());
      stHTML.append("  <TR>\r\n");
      stHTML.append(new StringBuffer("    <TD vAlign=top width=5>").append(strImg).append("</TD>\r\n").toString());
      stHTML.append("    <TD class=treeview_ob_td");
      // Non-selectable nodes get no click handlers, so the client script can neither highlight nor
      // edit them.
      if (bSelectable)
        stHTML.append(" onclick=treeview_ob_ft(this) ondblclick=treeview_ob_modify(this)");
      // Title and value are escaped because they sit inside single-quoted attributes. strText goes
      // out as raw HTML, which is why getRealLength discounts its tags. The selected background
      // matches the colour treeview_ob_ft sets on click.
      stHTML.append(new StringBuffer(
        "  title='").append(escapeAttribute(strTitle)).append("' value='").append(escapeAttribute(strValue)).append("' ")
        .append(bSelected?"style=\"background-Color:#ccddee;\"" : "").append(">")
        .append(strText).append("</TD>\r\n").toString());
      stHTML.append("  </TR>\r\n");
      stHTML.append("</TABLE>\r\n");
    }

    // Children follow the node's table in the same cell, and the client script relies on this
    // layout to reach the child table from the icon.
    stHTML.append(getChildHTML(strPath, bLine));

    return stHTML.toString();
  }

  /**
   * 取得子项内容的HTML代码
   * @param  strPath  String  树资源所一路经
   * @param  bLine  boolean  是否显示竖线
   * @Return  String  子项内容的HTML代码
   */
  public String getChildHTML(String strPath, boolean bLine) {
    StringBuffer stHTML = new StringBuffer();
    String strVertical;
    String strVertDisp = "";

    // The vertical.gif background draws the connector line down the icon cell. strPath is prefixed
    // directly, so it must end with a separator.
    if (bLine)
      strVertical = new StringBuffer(" style=\"BACKGROUND-IMAGE: url(").append(strPath).append("vertical.gif)\" ").toString();
    else
      strVertical = "";

    if (getCount() > 0) {
      // Children are written, possibly hidden, when they are to be loaded now or are already
      // expanded; otherwise only the placeholder row is written.
      if (bLoadChildren || bDisplayChildren) {
        stHTML.append(new StringBuffer("<TABLE style=\"DISPLAY: ").append(bDisplayChildren?"block" : "none").append("\" cellSpacing=0 cellPadding=0 border=0>\r\n").toString());

        for (int i = 0; i < vChildren.size(); i++) {
          TreeItem item = getChild(i);
          strVertDisp = strVertical;
          String strImg_tmp = "";
          String strURL = "";
          // Only a child that defers loading hands its URL to the click handler; any other child
          // passes '', and the script then starts no download.
          if (!item.isLoadChildren())
            strURL = item.getURL();
          // Only a child that has children of its own gets a clickable plus/minus icon, so a
          // lazily loaded node needs at least one child to be expandable.
          if (item.getCount() > 0) {
            if (item.isDisplayChildren()) {
              // The last child uses the _l icon and drops the vertical background so the connector
              // line stops there. The client script tells the icons apart by the last eight
              // characters of their file names (inus.gif, us_l.gif, usik.gif, ik_l.gif), so the
              // names must keep those endings.
              if (i < vChildren.size() - 1) {
                // Line
                strImg_tmp = new StringBuffer("<IMG class=treeview_ob_ic onclick=\"treeview_ob_wk(this, '")
                                .append(strURL).append("')\" src=\"").append(strPath).append("minus.gif\" >").toString();
              }
              else {
                // End Line
                strImg_tmp = new StringBuffer("<IMG class=treeview_ob_ic onclick=\"treeview_ob_wk(this, '")
                                .append(strURL).append("')\" src=\"").append(strPath).append("minus_l.gif\" >").toString();
                strVertDisp = "";
              }
            }
            else { // Folder
              if (i < vChildren.size() - 1) {
                // Line
                strImg_tmp = new StringBuffer("<IMG class=treeview_ob_ic onclick=\"treeview_ob_wk(this, '")
                                .append(strURL).append("')\" src=\"").append(strPath).append("plusik.gif\" >").toString();
              }
              else {
                // End Line
                strImg_tmp = new StringBuffer("<IMG class=treeview_ob_ic onclick=\"treeview_ob_wk(this, '")
                                .append(strURL).append("')\" src=\"").append(strPath).append("plusik_l.gif\" >").toString();
                strVertDisp = "";
              }
            }
          }
          else {
            if (i < vChildren.size() - 1) {
              strImg_tmp = new StringBuffer("<IMG class=treeview_ob_ic src=\"").append(strPath).append("hr.gif\" >").toString();
            }
            else {
              strImg_tmp = new StringBuffer("<IMG class=treeview_ob_ic src=\"").append(strPath).append("hr_l.gif\" >").toString();
            }
            // Leaf rows never carry the vertical background, whatever their position.
            strVertDisp = "";
          }

          // Generate treeview
          stHTML.append("  <TR>\r\n");
          stHTML.append(new StringBuffer("    <TD class=treeview_ob_ic ")
                          .append(strVertDisp)
                          .append(" width=1> \r\n").toString());
          stHTML.append("      ").append(strImg_tmp);
          stHTML.append("</TD>\r\n");
          stHTML.append("    <TD>\r\n");
          stHTML.append(item.getHTML(strPath, bLine));
          stHTML.append("    </TD>\r\n");
          stHTML.append("  </TR>\r\n");
        }

        stHTML.append("</TABLE>\r\n");
      }
      else {
        stHTML.append(new StringBuffer("<TABLE style=\"DISPLAY: ").append(bDisplayChildren?"block" : "none").append("\" cellSpacing=0 cellPadding=0 border=0>\r\n").toString());
        stHTML.append("  <TR>\r\n");
        // The client script compares the cell's text with this exact message before downloading,
        // so both strings must stay identical.
        stHTML.append("    <TD class=treeview_ob_td >正读取数据，请稍候 ...</TD>\r\n");
        stHTML.append("  </TR>\r\n");
        stHTML.append("</TABLE>\r\n");
      }
    }
    return stHTML.toString();
  }

  /**
   * 对属性值进行HTML转义
   * @param  s  String  属性值
   * @Return  String  转义后的属性值
   */
  public static String escapeAttribute(String s) {
    // String.valueOf turns null into the text "null" instead of failing; the extra 16 characters
    // of capacity leave room for a few entities.
    String str = String.valueOf(s);
    StringBuffer sb = new StringBuffer(str.length() + 16);
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * 取得实际长度(每个HTML标签按2个字符计算)
   * @param  strText  String  文本内容
   * @Return  int  长度
   */
  protected int getRealLength(String strText) {
    int nCount = 0;
    int nNow = -1, nStart, nEnd;
    int nLength = strText.length();

    // Each character outside tags counts 1 and each complete <...> tag counts 2. For "a<b>cd", '<'
    // at 1 adds 1, '>' at 3 sets nNow to 3 and adds 2, no further '<' is found, and the tail adds
    // 6-3-1 = 2, giving 5. indexOf with a start of -1 searches from 0.
    while ((nStart = strText.indexOf('<', nNow)) != -1) {
      nCount += (nStart - nNow - 1);

      // An unclosed '<' ends the scan, and the final line counts the text after it but not the '<'
      // itself, so "ab<c" gives 3.
      if ((nEnd = strText.indexOf('>', nStart)) == -1)
        break;
      else {
        nNow = nEnd;
        nCount += 2;
      }
    }
    nCount += (nStart == -1) ? (nLength - nNow - 1) : (nLength - nStart - 1);

    return nCount;
  }
}
