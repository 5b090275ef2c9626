/*
 * Groups CatalogAssociation objects by type, and within a type by primary key, so re-adding a key
 * replaces the earlier object. getSortedObjectsInRange pages through the groups in the order of
 * objectSortOrder. It skips whole types that lie before the start position and copies name-sorted
 * slices through copyRangeOfData until the requested count is reached. Types missing from
 * objectSortOrder are never returned.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider;

import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SortCatalogAssociation {

    /**
     * Maps type to a map from primary key to association.
     */
    private HashMap<String, HashMap<String, CatalogAssociation>> objectMap = new HashMap<String, HashMap<String, CatalogAssociation>>();

    private List<String> objectSortOrder;

    public SortCatalogAssociation(List<String> objectSortOrder) {
        this.objectSortOrder = objectSortOrder;
    }

    // works like a set - if an object is already added - existing object
    // will be replaced
    public void addCatalogObjects(CatalogAssociation[] assocObjects) {
        if (assocObjects != null) {
            for (CatalogAssociation assoc : assocObjects) {
                if (!objectMap.containsKey(assoc.getType())) {
                    HashMap<String, CatalogAssociation> hashSet = new HashMap<String, CatalogAssociation>();
                    hashSet.put(assoc.getPrimaryKey(), assoc);
                    objectMap.put(assoc.getType(), hashSet);
                } else {
                    objectMap.get(assoc.getType()).put(assoc.getPrimaryKey(), assoc);
                }
            }
        }
    }

    public HashMap<String, HashMap<String, CatalogAssociation>> getCatalogObjectList() {
        // Returns the live map, so caller changes show up in later paging.
        return this.objectMap;
    }



    // copies only -- don't modify the contents of the map
    private int copyRangeOfData(List<CatalogAssociation> outputList, int startPos, int recordCnt,
            HashMap<String, CatalogAssociation> data) {

        int dataCopied = 0;
        if (data == null) {
            return dataCopied;
        }

        CatalogAssociation[] tempArray = new CatalogAssociation[0];
        // The values are copied into a fresh array, so sorting leaves the map untouched and the
        // sort runs again on every call.
        CatalogAssociation[] dataArray = data.values().toArray(tempArray);

        Arrays.sort(dataArray, AssociationNameComparator);

        // end is less than or equal to the length of the dataArray
        int end = (dataArray.length - startPos) > recordCnt ? recordCnt : (dataArray.length - startPos);
        for (int i = 0, l = startPos; i < end; l++, i++) {
            outputList.add(dataArray[l]);
            dataCopied++;
        }

        return dataCopied;
    }


    /**
     * Orders by name with case ignored; a null name on the first argument throws
     * NullPointerException.
     */
    private static Comparator<CatalogAssociation>AssociationNameComparator = new Comparator<CatalogAssociation>() {
        public int compare(CatalogAssociation o1, CatalogAssociation o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    };


    /**
     * Example: with order [A, B], A holding 3 items and B holding 5, and startPos 2 with
     * totalObjects 4, end is 6. A copies A[2] and currentPos becomes 3. B then copies end minus 3,
     * that is B[0..2], so currentPos reaches 6 and the method returns 4 items.
     */
    public List<CatalogAssociation> getSortedObjectsInRange(Long startPos, Long totalObjects) {

        List<CatalogAssociation> result = new ArrayList<CatalogAssociation>();

        Long currentPos = 0l;
        Long start = startPos;
        Long end = start + totalObjects;

        if (objectSortOrder != null) {
            for (String sortkey : objectSortOrder) {
                if (objectMap.containsKey(sortkey)) {
                    int objectCnt = objectMap.get(sortkey).size();
                    int rangeStart = 0;
                    int objCnt = 0;
                    if (currentPos + objectCnt > start) {
                        if (currentPos < start) {
                            // The window starts inside this type, so copying begins at the offset
                            // into it and currentPos jumps to start.
                            rangeStart = (int) (start - currentPos);
                            currentPos = start;
                            objCnt = totalObjects.intValue();
                        } else {
                            objCnt = (int) (end - currentPos);
                        }
                        currentPos = currentPos + copyRangeOfData(result, rangeStart, objCnt, objectMap.get(sortkey));
                        if (currentPos == end) {
                            return result;
                        }
                    } else {
                        // The whole type lies before the window, so it is only counted.
                        currentPos += objectCnt;
                    }

                }
            }
        }
        return result;
    }




}
