/*
 * Helpers for the Storage Commitment workflow and for dataset conversions. Sent instances, given
 * as datasets or files, become a map of commitment items keyed by SOP Instance UID. createSCMDS
 * turns that map into a request with a fresh Transaction UID, and saveStgCmt persists map and
 * request under StgCmtSave in the working directory, named after that UID. When the result
 * arrives, the map is reloaded by UID, updateScmData marks each item, and removeStgCmtData deletes
 * both files.
 */
package com.lanbelor.dicom.service.util;

import com.lanbelor.dicom.service.scu.stgcmt.StgCmtItem;
import com.lanbelor.dicom.service.util.reader.DatasetReader;
import com.lanbelor.util.base.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.dict.Status;
import org.dcm4che.net.DcmServiceException;

/**
 * DcmUtilities a class that provides helpers to create StgCmt datasets, tags,
 * load/save them, convert dataset objects, ...
 */
public class DcmUtilities {
	
        private static final DcmObjectFactory dcmOfact = DcmObjectFactory.getInstance();
        
        /**
         * One Referenced SOP Sequence (0008,1199) item is added per map entry, holding Referenced
         * SOP Class UID (0008,1150) and Referenced SOP Instance UID (0008,1155), then Transaction
         * UID (0008,1195) is set from Utilities.generateGUID. An empty map throws before any
         * dataset is built, and item order follows HashMap iteration.
         */
        public static Dataset createSCMDS(MapStgCmtItems listSopUIds) throws Exception{
            if(listSopUIds.size()==0)
                throw new Exception("No Data for StorageCommitment found (1. send some files)!");
            Dataset ds = dcmOfact.newDataset();
            // tagsValueOf(0x0008,0x1199) packs group and element into 0x00081199; the element
            // created here is the sequence the items are added to.
            DcmElement dcmel = ds.putXX(tagsValueOf(0x0008,0x1199));
            Iterator it = listSopUIds.keySet().iterator();
            while(it.hasNext()){
                String key = (String)it.next();
                StgCmtItem data = ( StgCmtItem)listSopUIds.get(key);
                Dataset item = dcmel.addNewItem();
                        
                        item.putXX(tagsValueOf(0x0008,0x1150),data.getSopclass());
                       
                        item.putXX(tagsValueOf(0x0008,0x1155),data.getSopuid());
                        
            }
            ds.putXX(tagsValueOf(0x0008,0x1195),Utilities.generateGUID(new Object()));
            return ds;
        }
        
        /**
         * Each dataset is keyed by its SOP Instance UID (0008,0018), with its instance and SOP
         * Class (0008,0016) UIDs in a StgCmtItem; a later dataset with the same instance UID
         * replaces the earlier entry.
         */
        public static MapStgCmtItems datasetListToScmMap(ArrayList list){
                MapStgCmtItems map = new MapStgCmtItems();
                for(int i =0;i<list.size();i++){
                    Dataset ds = (Dataset)list.get(i);
                    map.put(ds.getString(tagsValueOf(0x08, 0x18)),new StgCmtItem(ds.getString(tagsValueOf(0x08, 0x18)),ds.getString(tagsValueOf(0x08, 0x16))));
                }
                return map;
        }

        /**
         * Same mapping as datasetListToScmMap, but each element must be a File that is parsed
         * first, and the first unreadable file aborts the whole call.
         */
        public static MapStgCmtItems fileListToScmMap(ArrayList list) throws Exception{
                MapStgCmtItems map = new MapStgCmtItems();
                DatasetReader dsReader = new DatasetReader();
                for(int i =0;i<list.size();i++){
                    Dataset ds = dsReader.readDataSet( (File)list.get(i),false);
                    
                    map.put(ds.getString(tagsValueOf(0x08, 0x18)),new StgCmtItem(ds.getString(tagsValueOf(0x08, 0x18)),ds.getString(tagsValueOf(0x08, 0x16))));
                }
                return map;
        }
       
        /**
         * Writes the Java-serialized map to StgCmtSave/<TransactionUID> and the serialized request
         * to the same name plus .ds. Only the first file is tested for existence, so a duplicate
         * UID throws before anything is written, while a leftover .ds file alone is overwritten.
         */
        public static void saveStgCmt(MapStgCmtItems scmData,Dataset ds) throws Exception{
           File f = new File("StgCmtSave");
          f.mkdirs();
          File ff = new File(f,ds.getString(tagsValueOf(0x08,0x1195)));   
          File ffDs = new File(f,ds.getString(tagsValueOf(0x08,0x1195))+".ds");
           if(!isInStgCmtDir(f,ff) || !isInStgCmtDir(f,ffDs))
              throw new Exception("StgCmt TransactionUID not valid as file name >"+ds.getString(tagsValueOf(0x08,0x1195)));
           if(ff.exists())
              throw new Exception("StgCmt TransactionUID exists >"+ds.getString(tagsValueOf(0x08,0x1195)));
           System.out.println("StgCmtScu save results to >"+ff.getAbsolutePath());
          ObjectOutputStream objOut = new ObjectOutputStream(new FileOutputStream(ff) );
          objOut.writeObject(scmData);
          objOut.close();   
          
          objOut = new ObjectOutputStream(new FileOutputStream(ffDs)); 
          objOut.writeObject(ds);
          objOut.close();
        }
        
        public static Dataset saveStgCmt(MapStgCmtItems scmData) throws Exception{
         Dataset ds = createSCMDS(scmData);   
         saveStgCmt(scmData,ds);
         return ds;
        }
        
        
      
       /**
        * A UID that would resolve outside StgCmtSave is only logged; missing files pass silently
        * because the delete results are not checked.
        */
       public static void removeStgCmtData(String transactionUID)
       {
           File f = new File("StgCmtSave");
           File ff = new File(f,transactionUID);   
           if(!isInStgCmtDir(f,ff) || !isInStgCmtDir(f,new File(f,transactionUID+".ds"))){
               System.err.println("StgCmtScu removeStgCmtData TransactionUID not valid as file name >"+transactionUID);
               return;
           }
           System.out.println("StgCmtScu removeStgCmtData "+ff.getAbsolutePath());
           ff.delete();
           ff = new File(f,transactionUID+".ds");   
           System.out.println("StgCmtScu removeStgCmtData "+ff.getAbsolutePath());
           ff.delete();
       }

       /**
        * Canonical paths resolve .. segments and symbolic links first, and the appended separator
        * keeps a sibling such as StgCmtSave2/x from counting as inside. An IOException counts as
        * outside.
        */
       private static boolean isInStgCmtDir(File dir, File ff) {
           try {
               String base = dir.getCanonicalPath() + File.separator;
               return ff.getCanonicalPath().startsWith(base);
           } catch (IOException e) {
               return false;
           }
       }
        
       /**
        * The file must hold a Java-serialized MapStgCmtItems, as saveStgCmt writes it, or the cast
        * fails.
        */
       public static MapStgCmtItems getStoredScmData(String transactionUID)
       throws Exception{
          File f = new File("StgCmtSave");
          File ff = new File(f,transactionUID);   
          if(!isInStgCmtDir(f,ff))
              throw new Exception("TransactionUID not valid as file name >"+transactionUID);
          if(!ff.exists())
              throw new Exception("TransactionUID not found >"+ff.getAbsolutePath());
          ObjectInputStream objIn = new ObjectInputStream(new FileInputStream(ff) );
          try{
           return (MapStgCmtItems ) objIn.readObject();  
          }finally{
            if(objIn!=null)
                objIn.close();
          }
       }

       public static Dataset getStoredDs(String transactionUID)
       throws Exception{
          File f = new File("StgCmtSave");
          File ff = new File(f,transactionUID+".ds");   
          if(!isInStgCmtDir(f,ff))
              throw new Exception("TransactionUID not valid as file name >"+transactionUID);
          if(!ff.exists())
              throw new Exception("TransactionUID not found >"+ff.getAbsolutePath());
          ObjectInputStream objIn = new ObjectInputStream(new FileInputStream(ff) );
          try{
           return (Dataset ) objIn.readObject();  
          }finally{
            if(objIn!=null)
                objIn.close();
          }
       }

       
  
        /**
         * Each Failed SOP Sequence (0008,1198) item marks its instance failed with its Failure
         * Reason (0008,1197), and each Referenced SOP Sequence (0008,1199) item marks it
         * successful. An absent sequence is skipped, and an item whose UID is not in the map is
         * printed and skipped without stopping the loop. The passed map is updated and returned.
         */
        public static MapStgCmtItems updateScmData(Dataset ds,MapStgCmtItems mapScmData) throws DcmServiceException {
            try{
                        DcmElement el = ds.get(tagsValueOf(0x08,0x1198));
                        for(int i =0;el!=null && i<el.vm();i++) {
                         try{
                            Dataset item = el.getItem(i);
                            String sopid = item.getString(tagsValueOf(0x08,0x1155));
                            StgCmtItem data = ( StgCmtItem)mapScmData.get(sopid);
                            if(data==null)
                                throw new Exception("sopid >"+sopid+" not found in TransactionUID list !!");
                            String sopclass = item.getString(tagsValueOf(0x08,0x1150));
                            String reason   = item.getString(tagsValueOf(0x08,0x1197));
                            data.setFailed(reason);
                            System.err.println("Failed:"+reason+" ID:"+sopid+" class:"+sopclass);
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                        }
                        
                        el = ds.get(tagsValueOf(0x08,0x1199));
                        for(int i =0;el!=null && i<el.vm();i++){
                         try{
                           Dataset item = el.getItem(i);
                            String sopid = item.getString(tagsValueOf(0x08,0x1155));
                            String sopclass = item.getString(tagsValueOf(0x08,0x1150));
                            StgCmtItem data = ( StgCmtItem)mapScmData.get(sopid);
                            if(data==null)
                                throw new Exception("sopid >"+sopid+" not found in TransactionUID list !!");
                            data.setSuccess();
                            System.out.println("Success  ID:"+sopid+" class:"+sopclass);
                        }catch(Exception e){
                              e.printStackTrace();
                          }
                        }
                return mapScmData;
            }catch (Exception e) {
                // Anything escaping the loops is reported as a DIMSE Processing Failure status.
                throw new DcmServiceException(Status.ProcessingFailure,""+e.getMessage());
            }
        }
        
        /**
         * Upper 16 bits by unsigned shift: 0x00081199 gives 0x0008, and a tag with the top bit set
         * still yields a positive group.
         */
        public static final int groupOf(int tag) {
        return tag >>> 16;
    }
    public static final int elementOf(int tag) {
        return tag & 0xffff;
    }

    /**
     * The mask drops the sign extension of a negative short, so (short)0xFFFE becomes 0x0000FFFE
     * before the OR; the group needs no mask because the shift discards its upper bits.
     */
    public static final int tagsValueOf(short grTag, short elTag) {
        return (grTag << 16) | (elTag & 0xffff);
    }
    /**
     * Example: (0x0008,0x1195) gives 0x00081195; only the element is masked, so a group above
     * 0xFFFF loses its high bits to the shift.
     */
    public static final int tagsValueOf(int grTag, int elTag) {
    return (grTag << 16) | (elTag & 0xffff);
}

/**
 * The transfer syntax UID selects the encoding passed to writeFile; closing an in-memory stream
 * has no effect.
 */
public static byte[] datesetToByteA(Dataset ds,String transferSyntaxUID)
 throws Exception {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
           
            ds.writeFile(out,DcmEncodeParam.valueOf(transferSyntaxUID));
            out.close();
          return out.toByteArray();
}

    public static Dataset byteAToDataset(byte[] b) throws Exception{
        DatasetReader dSReader = new DatasetReader();
        return dSReader.readDataSet(new ByteArrayInputStream(b), -1);
    }

    
}
