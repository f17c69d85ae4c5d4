/*
 * Defines the note record that ActionApplier reads and edits. In that code the parent id is -1
 * when no parent is known and -4 for the bin, and the position holds the id of the preceding note,
 * with 0 meaning the top.
 */
package au.com.ds.oakleaf.model;

import java.util.Date;
import java.util.List;

public interface Note {

    Integer getNoteId();

    String getName();

    int getParentId();

    int getPosition();

    String getTextShort();

    String getBreadCrumbs();

    String getTitle();

    Date getUpdateDate();

    Date getDeleteDate();

    Date getCreateDate();

    String getTextFull();

    List<ExtraItem> getExtras();

    boolean isSecure();

    int getChildrenCount();

    boolean isSystem();

    String getSource();

    String getSearchSnippet();

    void setSecure(boolean secure);

    void setParentId(int parentId);

    void setSource(String source);

    void setDeleteDate(Date date);

    void setTitle(String title);

    void setExtras(List<ExtraItem> extras);

    void setUpdateDate(Date date);

    void setId(Integer id);

    void setPosition(int position);

    void setChildrenCount(int count);

    void setTextFull(String textFull);

}
