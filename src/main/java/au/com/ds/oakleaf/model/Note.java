package au.com.ds.oakleaf.model;

import java.util.Date;
import java.util.List;

/**
 * ActionApplier stores the previous note's id in position, with 0 for the top. It uses parent -1
 * for no parent and -4 for the bin.
 */
public interface Note {

    Integer getNoteId();

    String getName();

    int getParentId();

    int getPosition();

    String getLink();

    String getTitle();

    String getContent();

    Date getCreateDate();

    Date getUpdateDate();

    Date getCompleteDate();

    String getDescription();

    List<ExtraItem> getExtras();

    boolean isManual();

    int getRank();

    boolean isArchived();

    String getTag();

    String getColor();

    void setManual(boolean value);

    void setParentId(int parentId);

    void setTitle(String title);

    void setCompleteDate(Date date);

    void setDescription(String description);

    void setExtras(List<ExtraItem> extras);

    void setUpdateDate(Date date);

    void setId(Integer id);

    void setPosition(int position);

    void setRank(int value);

    void setNotes(String notes);

}
