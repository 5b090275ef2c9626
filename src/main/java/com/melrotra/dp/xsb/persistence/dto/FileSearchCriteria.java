/*
 * Collects the filters, paging and sort order for a file query. These cover name matching by exact
 * phrase or pattern with case and reverse options, windows on modify, access and creation time,
 * size and used-size bounds, node, volume and node-name lists, selections, change-type values and
 * a type filter built from a SearchObject. SearchObject turns a category and an optional type list
 * into lists of FileType names to include or exclude as soon as it is built. Unset lists are
 * immutable empty lists, and size and sequence values start at -1, except the used-size bounds at
 * 0. duplicate copies through Object.clone, which is shallow.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.Min;

/**
 * Used to query the store for file matches. The criteria is defined by setting
 * up filters (e.g. setModifiedLaterThan, setModifiedEarlierThan, etc.).
 */
public class FileSearchCriteria implements Cloneable
{
    /**
     * Constants are lowercase; name() yields "fileSize" and "mtime", the spelling of the matching
     * FileDetailDTO fields.
     */
    public enum SortableField {
                               name, fileSize, mtime
    };

    /*
    Filter criteria can be any of the following:
    file = all files
    dir = all dirs
    qtree = all qtrees
    type1,type2,..typeN = all files of type 1 to type N
    */
    
    public static enum Category { 
                               ALL,    // file + dir + qtree
                               FILE,   // types
                               DIR,
                               QTREE
    }
    
    /**
     * Include and exclude lists are computed once in the constructor; later changes to the list
     * returned by getTypes do not update them.
     */
    public static class SearchObject {

        private Category category = Category.ALL;
        private List<String> types = Collections.emptyList();
        private List<String> includeList = Collections.emptyList(); // to be set by constructor
        private List<String> excludeList = Collections.emptyList(); // to be set by constructor

        /**
         * Uses a fresh mutable empty type list, so for FILE this yields an exclude list of DIR and
         * QTREE.
         */
        public SearchObject(Category category) {
            this.category = category;
            types = new ArrayList<String>();
            setIncludeExcludeList(this);
        }
        
        /**
         * Stores the caller's list as given; a null list is treated as empty when the include and
         * exclude lists are derived.
         */
        public SearchObject(Category category, List<String> types) {
            this.category = category;
            this.types = types;
            setIncludeExcludeList(this);
        }

        /**
         * Writes this object's fields, and both constructors pass this. Worked cases: QTREE gives
         * include [QTREE]; DIR gives include [DIR]; FILE with ["FILE", "SYMLINK"] gives include
         * [FILE, SYMLINK] and no exclude; FILE with no types gives exclude [DIR, QTREE]; ALL
         * leaves both lists empty.
         */
        private void setIncludeExcludeList(SearchObject searchObj) {
            if(searchObj != null)
            {
                String cat = searchObj.getCategory().name();
                List<String> tList = searchObj.getTypes();
                if(tList == null) tList = new ArrayList<String>();
                
                List<String> inList = new ArrayList<String>();
                List<String> exList = new ArrayList<String>();
                
                if(cat.equals(Category.QTREE.name()))
                {
                    inList.add(FileDetailDTO.FileType.QTREE.name());
                }
                else if(cat.equals(Category.DIR.name()))
                {
                    inList.add(FileDetailDTO.FileType.DIR.name());
                }
                else if(cat.equals(Category.FILE.name()))
                {
                    if(tList != null && tList.size() > 0) inList.addAll(tList);
                    else {
                        exList.add(FileDetailDTO.FileType.DIR.name());
                        exList.add(FileDetailDTO.FileType.QTREE.name());
                    }
                }
                includeList = inList;
                excludeList = exList;
            }
        }
        
        /**
         * Will return ALL, FILE, DIR or QTREE
         * @return
         */
        public Category getCategory() {
            return category;
        }

        public List<String> getTypes() {
            return types;
        }
        
        /**
         * Type names to include: QTREE or DIR for those categories, or the given types for FILE
         * @return
         */
        public List<String> getIncludeList() {
            return includeList;
        }
        
        /**
         * Type names to exclude: DIR and QTREE for FILE without explicit types
         * @return
         */
        public List<String> getExcludeList() {
            return excludeList;
        }

        @Override
        public String toString() {
            return category.name() + "." + types.toString();
        }
        
        /**
         * Equality and hash both come from toString, e.g. "FILE.[FILE, SYMLINK]", so objects match
         * when the category and the types, in the same order, match; ["A", "B"] and ["B", "A"]
         * differ. The derived lists follow from these two, so they need no comparison.
         */
        @Override
        public boolean equals(Object o) {
            if(o == null) return false;
            if(o instanceof SearchObject) {
                return this.toString().equals(o.toString());
            }
            else return false;
        }
        
        @Override
        public int hashCode() {
            return this.toString().hashCode();
        }
        
    }

    /**
     * Rows per chunk when setChunkSize is not called.
     */
    private static final int DEFAULT_CHUNK_SIZE = 200;

    private boolean sensitive;
    private String exactPhrase;
    private String pattern;
    private boolean reverse = false;
    private String parentPath;

    // Filter Specific Fields
    private Date modifiedLaterTime;
    private Date modifiedEarlierTime;
    private Date accessLaterTime;
    private Date accessEarlierTime;
    private Date creationEarlierTime;
    private Date creationLaterTime;

    /**
     * Checked only when a Bean Validation validator inspects this object; setChunkSize itself
     * stores any int, zero or negative included.
     */
    @Min(1)
    private int chunkSize = DEFAULT_CHUNK_SIZE;

    /**
     * List fields start as immutable empty lists; setters replace them with the caller's list as
     * given, without copying.
     */
    private List<String> nodeNameList = Collections.emptyList();
    
    private List<Long> nodeList = Collections.emptyList();
    private List<Long> volList = Collections.emptyList();
    
    private List<Selection> selectionList = Collections.emptyList();
    
    /**
     * Size bounds start at -1, and the used-size bounds below start at 0.
     */
    private long fileGreaterSize = -1;
    private long fileSmallerSize = -1;
    
    private long usedFileGreaterSize = 0;
    private long usedFileSmallerSize = 0;
    
    /**
     * Both start at -1 and are only stored and returned here.
     */
    private long maxSeqNo = -1;
    private long resultCount = -1;
    private String filterFileType = null;
    private SearchObject filterSearchObject = null;
    private String changeType = null;
    private String excludeChangeType = null;
    
    private List<SortCriteria> sortCriteriaList = Collections.emptyList();
    
    private String id;

    public FileSearchCriteria() {
    }

    public String getFilterFileType()
    {
        return filterFileType;
    }

    public void setFilterFileType(String filterFileType)
    {
        this.filterFileType = filterFileType;
    }

    public long getMaxSeqNo()
    {
        return maxSeqNo;
    }

    public void setMaxSeqNo(long maxSeqNo)
    {
        this.maxSeqNo = maxSeqNo;
    }

    public long getResultCount()
    {
        return resultCount;
    }

    public void setResultCount(long resultCount)
    {
        this.resultCount = resultCount;
    }

    public void setCaseSensitive(boolean cs) {
        sensitive = cs;
    }

    public boolean isCaseSensitive() {
        return sensitive;
    }

    /**
     * Setting an exact phrase clears any pattern and resets reverse to false, so the two match
     * modes exclude each other, and setReverse must come after whichever of them is set last.
     */
    public void setExactPhrase(String phrase) {
        exactPhrase = phrase;
        reverse = false;
        pattern = null;
    }

    public String getExactPhrase() {
        return exactPhrase;
    }

    /**
     * Mirror of setExactPhrase: clears the exact phrase and resets reverse.
     */
    public void setMatchesPattern(String pattern) {
        this.pattern = pattern;
        reverse = false;
        exactPhrase = null;
    }

    public String getMatchesPattern() {
        return pattern;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public boolean getReverse() {
        return reverse;
    }
    
    public void setCreationEarlierThan(Date time) {
        creationEarlierTime = time;
    }

    public Date getCreationEarlierThan() {
        return creationEarlierTime;
    }

    public void setCreationLaterThan(Date time) {
        creationLaterTime = time;
    }

    public Date getCreationLaterThan() {
        return creationLaterTime;
    }

    public void setModifiedEarlierThan(Date time) {
        modifiedEarlierTime = time;
    }

    public Date getModifiedEarlierThan() {
        return modifiedEarlierTime;
    }

    public void setModifiedLaterThan(Date time) {
        modifiedLaterTime = time;
    }

    public Date getModifiedLaterThan() {
        return modifiedLaterTime;
    }

    public void setAccessEarlierThan(Date time) {
        accessEarlierTime = time;
    }

    public Date getAccessEarlierThan() {
        return accessEarlierTime;
    }

    public void setAccessLaterThan(Date time) {
        accessLaterTime = time;
    }

    public Date getAccessLaterThan() {
        return accessLaterTime;
    }

    public void setChunkSize(int size) {
        chunkSize = size;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setNodes(List<Long> nodes)
    {
        nodeList = nodes;
    }
    
    public List<Long> getNodes()
    {
        return nodeList;
    }
    
    public void setVolumes(List<Long> volumes)
    {
        volList = volumes;
    }
    
    public List<Long> getVolumes()
    {
        return volList;
    }
    
    public void setFileSizeGreaterThan(long size)
    {
        fileGreaterSize = size;
    }
    
    public long getFileSizeGreaterThan()
    {
        return fileGreaterSize;
    }
    
    public void setFileSizeSmallerThan(long size)
    {
        fileSmallerSize = size;
    }
    
    public long getFileSizeSmallerThan()
    {
        return fileSmallerSize;
    }
    
    public void setUsedFileSizeGreaterThan(long size)
    {
        usedFileGreaterSize = size;
    }
    
    public long getUsedFileSizeGreaterThan()
    {
        return usedFileGreaterSize;
    }
    
    public void setUsedFileSizeSmallerThan(long size)
    {
        usedFileSmallerSize = size;
    }
    
    public long getUsedFileSizeSmallerThan()
    {
        return usedFileSmallerSize;
    }
    
    public void setSortCriteria(List<SortCriteria> sortCriteria)
    {
        sortCriteriaList = sortCriteria;
    }
    
    public List<SortCriteria> getSortCriteria()
    {
        return sortCriteriaList;
    }
    
    public void setNodeNames(List<String> nodes)
    {
        nodeNameList = nodes;
    }

    public List<String> getNodeNames()
    {
        return nodeNameList;
    }
    
    public List<Selection> getSelectionList()
    {
        return selectionList;
    }

    public void setSelectionList(List<Selection> SelectionList)
    {
        this.selectionList = SelectionList;
    }
    
    /**
     * Object.clone copies fields one by one, so the copy shares lists, Dates and the SearchObject
     * with this instance. Replacing a list through a setter on one copy leaves the other alone,
     * but changing the contents of a shared list affects both.
     */
    public FileSearchCriteria duplicate() throws CloneNotSupportedException {
        return (FileSearchCriteria)this.clone();
    }
    
    public String getParentPath() {
        return parentPath;
    }
    
    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }
    
    public void setUUID(String id)
    {
        this.id = id;
    }
    
    public String getUUID()
    {
        return id;
    }

    /**
     * Stored as a plain string with no check against the FileDetailDTO.ChangeType names, unlike
     * FileDetailDTO.setChangeType; the exclude value is held separately in excludeChangeType.
     */
    public void setFilterChangeType(String type)
    {
        this.changeType = type;
    }

    public String getFilterChangeType()
    {
        return this.changeType;
    }

    public String getExcludeChangeType()
    {
        return excludeChangeType;
    }

    public void setExcludeChangeType(String excludeChangeType)
    {
        this.excludeChangeType = excludeChangeType;
    }
    
    public SearchObject getFilterSearchObject() {
        return this.filterSearchObject;
    }
    
    /**
     * Stores the SearchObject reference; its include and exclude lists were fixed when it was
     * built.
     */
    public void setFilterSearchObject(SearchObject searchObject) {
        this.filterSearchObject = searchObject;
    }
    
}
