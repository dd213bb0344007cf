/*
 * Collects, for each SOP Class UID, the set of transfer syntax UIDs seen, from a configuration
 * string, DICOM files or datasets. Every entry point ends in addClassTsx, which fills a map from
 * class UID to an inner map whose keys serve as a set of transfer syntaxes. Callers read the
 * result through the live map returned by getMapClassUids.
 */
package com.lanbelor.dicom.service.util;

import com.lanbelor.dicom.service.util.reader.DatasetReader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmDecodeParam;
import org.dcm4che.data.FileMetaInfo;
import org.dcm4che.dict.Tags;

/**
 * GroupedTsxInfo contains a list of AbstractSyntax and TransferSyntax uids
 */
public class GroupedTsxInfo  implements Serializable{

        private static final long serialVersionUID = -8600308441965963813L;
        /**
         * Class UID to a HashMap of transfer syntax UID to null; only the inner keys matter, and a
         * repeated pair is stored once.
         */
        private HashMap mapClassUids = new HashMap();
        
        public GroupedTsxInfo(){
                	
	}
        
        /**
         * Comma-separated entries hold class and transfer syntax UIDs joined by ||, and
         * StringTokenizer treats each | as a delimiter, so tokens are consumed in pairs.
         * "1.2.3||1.2.840.10008.1.2,1.2.4||1.2.840.10008.1.2.1" yields two pairs; an odd token
         * count in an entry throws NoSuchElementException.
         */
        public GroupedTsxInfo(String tsxInfo) throws Exception{
                StringTokenizer strtk = new StringTokenizer(tsxInfo,",");
                while(strtk.hasMoreElements()){
                String fullInfo = strtk.nextElement().toString();
                StringTokenizer strt = new StringTokenizer(fullInfo,"||");
                while(strt.hasMoreElements()){
                        addClassTsx(strt.nextElement().toString(),strt.nextElement().toString(),null);
                }
                }
        }

        
        /**
         * A null transfer syntax is accepted only with a decoder for non-encapsulated data, which
         * registers both Implicit VR Little Endian (1.2.840.10008.1.2) and Explicit VR Little
         * Endian (1.2.840.10008.1.2.1); an encapsulated or missing decoder throws.
         */
        public void addClassTsx(String classUid, String tsx, DcmDecodeParam dcmDecoder) throws Exception { 
                if(tsx==null){
                        if(dcmDecoder!=null && !dcmDecoder.encapsulated){
                                addClassTsx(classUid,"1.2.840.10008.1.2",null);
                        addClassTsx(classUid,"1.2.840.10008.1.2.1",null);
                        return;
                        }
 else if(dcmDecoder!=null && dcmDecoder.encapsulated){
                        throw new Exception("GroupedTsxInfo TransferSyntaxUID == null and dcmDecoder.encapsulated = true");
        }
                        throw new Exception("GroupedTsxInfo TransferSyntaxUID == null and dcmDecoder == null");
                }
                if(!mapClassUids.containsKey(classUid)){
                        HashMap m = new HashMap();
                        m.put(tsx,null);
                        mapClassUids.put(classUid,m);
                }else{
                        HashMap m = (HashMap)mapClassUids.get(classUid);
                        if(!m.containsKey(tsx)){
                                m.put(tsx,null);
                        }
                }
        }

        /**
         * The transfer syntax comes from the file meta information, and without it the parser's
         * decode parameters decide; a file with no SOP Class UID throws.
         */
        public void addFile(DatasetReader dsReader,File f) throws Exception{
                Dataset ds = dsReader.readDataSet(f, false);
                FileMetaInfo fm = ds.getFileMetaInfo();
                String sopClass = ds.getString(Tags.SOPClassUID);// SOP Class UID (0008,0016)
                if(sopClass!=null)
                        addClassTsx(sopClass,
                                fm==null?null:fm.getTransferSyntaxUID(),
                                dsReader.getParser().getDcmDecodeParam()); 
                else
                        throw new Exception("sopClass for file >"+f.getAbsolutePath()+" is NULL");
        }
        
        /**
         * One reader is shared for all files; unlike addFile, a missing SOP Class UID is only
         * reported and the file skipped, while a read error still aborts.
         */
        public void addFileList(ArrayList listFile) throws Exception{
                DatasetReader dsReader = new DatasetReader();
        for(int i =0;i<listFile.size();i++){
        Dataset ds = dsReader.readDataSet( (File)listFile.get(i),false);
        FileMetaInfo fm = ds.getFileMetaInfo();
        String sopClass = ds.getString(Tags.SOPClassUID);// SOP Class UID (0008,0016)
        if(sopClass!=null)
                addClassTsx(sopClass,
                                fm==null?null:fm.getTransferSyntaxUID(),
                                dsReader.getParser().getDcmDecodeParam());
        else
                System.err.println("sopClass for file >"+((File)listFile.get(i)).getAbsolutePath()+" is NULL");
        }
        }
        
        /**
         * No decoder is passed, so a dataset without file meta information throws from addClassTsx
         * and stops the loop.
         */
        public void addDatasetList(ArrayList listDs) throws Exception{
                for(int i =0;i<listDs.size();i++){
                        Dataset ds = ( Dataset)listDs.get(i);
                        FileMetaInfo fm = ds.getFileMetaInfo();
                        addClassTsx(ds.getString(Tags.SOPClassUID),
                        		fm==null?null:fm.getTransferSyntaxUID(), null); // SOP Class UID (0008,0016)
                  }
         }

	public HashMap getMapClassUids() {
		return mapClassUids;
	}

}
