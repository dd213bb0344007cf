/*
 * Static helpers that walk XDS document and folder DTOs to collect related documents. Folder and
 * document child lookups follow the previous-version chain, adding the current item's documents
 * first and then each older version's in turn. A child counts as a signature when its parent
 * relationship string contains "signs". A null input gives an empty list or false.
 */
package com.lanbelor.ehr.base.plugin.xdm.handler;

import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.util.ArrayList;
import java.util.List;

public class DocumentRelationResolver {

    /**
     * Duplicates are not removed, so a document listed in several versions appears once per
     * version. Example: folder A holds [d1] and its previous version B holds [d2, d3], giving [d1,
     * d2, d3].
     */
    public static List<DocumentClientDto> resolveFolderDocuments(final FolderClientDto parent){

        List<DocumentClientDto> list = new ArrayList<DocumentClientDto>();

        if(parent == null){
            return list;
        }

        // documents in current folder
        if(parent.getDocuments() != null && parent.getDocuments().size() != 0) {
            final List<DocumentClientDto> childs = parent.getDocuments();
            for (final DocumentClientDto child : childs) {
                list.add(child);
            }
        }

        // documents in previous folder
        FolderClientDto current = parent.getPreviousVersionFolder();
        while(current != null){
            if(current.getDocuments() != null && current.getDocuments().size() != 0) {
                final List<DocumentClientDto> previous_childs = current.getDocuments();
                for (final DocumentClientDto previous_child : previous_childs) {
                    list.add(previous_child);
                }
            }
            current = current.getPreviousVersionFolder();
        }

        return list;
    }

    /**
     * The current document and its previous versions are filtered differently. The current
     * document's children are kept only when their relationship is non-null and lacks "signs".
     * Children of previous versions are all added, including signatures and those with a null
     * relationship.
     */
    public static List<DocumentClientDto> resolveDocumentChilds(final DocumentClientDto parent){

        List<DocumentClientDto> list = new ArrayList<DocumentClientDto>();

        if(parent == null){
            return list;
        }

        // non-signature child documents of the current document
        if(parent.getChildDocuments() != null && parent.getChildDocuments().size() != 0) {
            final List<DocumentClientDto> childs = parent.getChildDocuments();
            for (final DocumentClientDto child : childs) {
                // The match is a substring test, so any relationship text containing "signs" is
                // treated as a signature and skipped.
                if(child.getParentDocumentRelationShip() != null && !child.getParentDocumentRelationShip().contains("signs")) {
                    list.add(child);
                }
            }
        }

        // all child documents of previous versions
        DocumentClientDto current = parent.getPreviousVersionDocument();
        while(current != null){
            if(current.getChildDocuments() != null && current.getChildDocuments().size() != 0) {
                final List<DocumentClientDto> previous_childs = current.getChildDocuments();
                for (final DocumentClientDto previous_child : previous_childs) {
                    list.add(previous_child);
                }
            }
            current = current.getPreviousVersionDocument();
        }

        return list;
    }

    /**
     * This is true when any child comes back, so a document whose only children sit on earlier
     * versions still counts.
     */
    public static boolean hasChildDocuments(final DocumentClientDto parent){
        return resolveDocumentChilds(parent).size() != 0;
    }

    /**
     * Only direct children of this document are checked, not previous versions, and the method
     * returns on the first match.
     */
    public static boolean hasSignature(final DocumentClientDto parent){

        if(parent == null){
            return false;
        }

        // check if document has a signature
        if(parent.getChildDocuments() != null && parent.getChildDocuments().size() != 0) {
            final List<DocumentClientDto> childs = parent.getChildDocuments();
            for (final DocumentClientDto child : childs) {
                if(child.getParentDocumentRelationShip() != null && child.getParentDocumentRelationShip().contains("signs")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same test as hasSignature but collects every match in list order. For any input,
     * hasSignature(p) equals !getSignature(p).isEmpty().
     */
    public static List<DocumentClientDto> getSignature(final DocumentClientDto parent){

        List<DocumentClientDto> list = new ArrayList<DocumentClientDto>();

        if(parent == null){
            return list;
        }

        // collect the signature documents
        if(parent.getChildDocuments() != null && parent.getChildDocuments().size() != 0) {
            final List<DocumentClientDto> childs = parent.getChildDocuments();
            for (final DocumentClientDto child : childs) {
                if(child.getParentDocumentRelationShip() != null && child.getParentDocumentRelationShip().contains("signs")) {
                    list.add(child);
                }
            }
        }
        return list;
    }
}
