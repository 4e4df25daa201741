/*
 * Value object for one knowledge-base hit that can be shown both as a search result and as a tree
 * item. It carries a record id, a category node and a folder flag for whoever handles the
 * selection. The icon is a fixed local drawable, with no remote icon URL. No setter is shown, so
 * the fields keep their constructor values.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.adl.ui.plugin.search.SearchResult;
import com.dalralia.android.common.adl.ui.plugin.tree.TreeItem;

public class KnowledgeBaseSearchResult implements SearchResult, TreeItem {
  private String recordId;
  private KbCategory node;
  private boolean folder;
  private String title;
  private String summary;

  public KnowledgeBaseSearchResult(String recordId, KbCategory node, boolean isFolder, String title, String summary) {
    this.recordId = recordId;
    this.node = node;
    this.folder = isFolder;
    this.title = title;
    this.summary = summary;
  }

  @Override public int getIconResId() {
    return DrawableIds.fmsearchresulticon;
  }

  @Override public String getIconUrl() {
    return null;
  }

  @Override public String getTitleText() {
    return title;
  }

  @Override public String getDescription() {
    return summary;
  }

  public String getRecordId() {
    return recordId;
  }

  public KbCategory getNode() {
    return node;
  }

  public boolean isFolder() {
    return folder;
  }

  /**
   * Every result can be selected, whether it is a folder or an article.
   */
  @Override
  public boolean isSelectable() {
    return true;
  }
}
