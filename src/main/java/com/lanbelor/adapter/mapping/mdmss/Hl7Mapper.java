/*
 * Reads values out of a parsed HL7 v2 message as directed by a mapping configuration: a key is
 * looked up in the configuration, and the kind of tag object returned decides how the value is
 * produced. Plain tags find a segment (optionally inside a repeating group), read one component
 * with Terser, fall back through handleNull, and may be translated by a chain of mapping
 * resources. Default tags return a fixed value, info-list tags encode whole fields, and multi tags
 * join the values of other tags. getValue is the single dispatcher and is re-entered by handleNull
 * and getMultiTagValue, so tags that refer to other tags recurse through it. The scheme-set system
 * is created on first use and kept for the life of the instance.
 */
package com.lanbelor.adapter.mapping.mdmss;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.Type;
import ca.uhn.hl7v2.parser.EncodingCharacters;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.codes.mapping.CodeItem;
import com.lanbelor.xds.codes.mapping.CodeMapper;
import com.lanbelor.xds.codes.mapping.GlobalCodeMapper;
import com.melvitro.dto.base.DtoOutputListner;

import java.util.ArrayList;

/**
 * 
 * @description diese Klasse verwendet man um Values aus der Nachricht herauszulesen.
 * 
 * Standard Sammelinterface 
 * basierend auf MDMXDSMappingCfg - Objekten und dem Generic Zugriff auf HL7-Values 
 * 
 */
public class Hl7Mapper {	  

	private DtoOutputListner log;	
  private Message msg;
  private MdmToXdsMapCfg hl7MappingCfg;
  private CodeMapper codeMapper = GlobalCodeMapper.getCodeMapper();

  /**
   * Created by getCodeMappedValue on the first "cs#" mapping and reused by later lookups on this
   * instance.
   */
  private SchemeSetSystem ssGeneral = null;
  
  /**
   * The configuration is checked first, then the message; if either is null the constructor throws
   * and no instance is built.
   */
  public Hl7Mapper(DtoOutputListner dtoOutListner, Message msg, MdmToXdsMapCfg hl7MappingCfg) throws Exception {
    if (hl7MappingCfg == null)
      throw new Exception("Hl7Mapper hl7MappingCfg == null ");
    else if (msg == null)
    	throw new Exception("Hl7Mapper Hl7 Message == null ");
    else {
      this.log = dtoOutListner;
      this.msg = msg;
      this.hl7MappingCfg = hl7MappingCfg;
    }
  }
  
  
  /**
   * 
   * @param key MappingKey im Mapping KFG
   * @param errorIfTagCfgNotFound - bei true und wenn kein Mapping mit dem MappingKey gefunden wird Exception.
   */
  public Object getValueForKey(String key, boolean errorIfTagCfgNotFound) throws Exception {
    // With errorIfTagCfgNotFound false, an unknown key reaches getValue as null and yields null
    // instead of an exception.
    Object tagCfg = this.hl7MappingCfg.getMdmXdsMapTag(key);
    if (errorIfTagCfgNotFound && tagCfg==null) throw new Exception("Hl7Mapper - tag :"+key+" - not found in mapping CFG :"+this.hl7MappingCfg.getName());
    return getValue(tagCfg);
  }


  /**
   * Behaves like the two-argument form with false: an unknown key returns null.
   */
  public Object getValueForKey(String key) throws Exception {
	  return getValue(this.hl7MappingCfg.getMdmXdsMapTag(key));
  }
  
  private Object getValue(Object tagMapp) throws Exception{
    
    if (tagMapp == null) {
    	log.fine("[HL7Mapper] tagMapp == null -> return null");
      return null;
    }      
    else {
      // Only this branch applies mapping resources; both the raw value and the mapped value must
      // be non-null when resources are configured.
      if (tagMapp instanceof MdmXdsMapTag) {
        MdmXdsMapTag mdmXdsMapTag = (MdmXdsMapTag)tagMapp;
        log.fine("[HL7Mapper] TagMapping found >"+mdmXdsMapTag.getName());
        
        Object value = getMdmXdsTagValue(mdmXdsMapTag);
        
        if (mdmXdsMapTag.getMappingResources()!=null) {
        	log.fine("[HL7Mapper]MappingResources found ....");
          if (value==null) throw new Exception("MappingResource for tag "+mdmXdsMapTag+" found but value == null !!!");
          value = getCodeMappedValue(mdmXdsMapTag.getMappingResources(), value);
          if (value==null) throw new Exception("MappingResource for tag "+mdmXdsMapTag+" found but mappedValue == null !!!");
        }
        return value;
      }
      else if (tagMapp instanceof MdmXdsMapTagDefault) {
    	  return ((MdmXdsMapTagDefault)tagMapp).getDefValue();        
      }
      else if (tagMapp instanceof MdmXdsMapTagInfoList) {
        return getInfoListValues((MdmXdsMapTagInfoList)tagMapp);
      }
      else if (tagMapp instanceof MdmXdsMultiTag) {
        return getMultiTagValue((MdmXdsMultiTag)tagMapp);
      }
      else throw new Exception("unknown tagMapp instanceof :"+tagMapp);
    }    
  }
  
  
  
  /**
   * With a group, groupRep selects one repetition: for 3 repetitions, groupRep 1 reads the second
   * group and groupRep 3 falls straight to handleNull. A groupRep of -1 searches all repetitions
   * in order.
   */
  private Object getMdmXdsTagValue(MdmXdsMapTag tagMapp) throws Exception{
	  log.fine("[HL7Mapper] getMdmXdsTagValue for tag .."+tagMapp.getName());
	  SegmentFinder finder = new SegmentFinder(msg);
	  
	  if (tagMapp.getGroup()!=null) {
		  log.fine("[HL7Mapper] found group mapping .."+tagMapp.getGroup());
		  //get all Groups from Type
		  Object[] obj = msg.getAll(tagMapp.getGroup());
		  log.fine("[HL7Mapper] found "+obj.length+" rep from group :"+tagMapp.getGroup());
		  if (tagMapp.getGroupRep()!=-1) {
			  log.info("[HL7Mapper] found groupRep "+tagMapp.getGroupRep()+" rep from group :"+tagMapp.getGroup());
			  //find segment in Group
	    	if (tagMapp.getGroupRep()>=obj.length) return handleNull(tagMapp);
	    	Group gr = (Group)obj[tagMapp.getGroupRep()];
	    	Segment seq = (Segment)gr.get(tagMapp.getSeg());
	    	return getLastValue(seq, tagMapp);
	    }
	    else {
	      log.fine("[HL7Mapper] groupRep is null ... try to search value in all Reps...");
	      // Uses handleSeq rather than getLastValue so the null fallback runs once, after every
	      // repetition has been tried, not once per repetition.
	      for (int i=0; i<obj.length; i++) {
	    	  Group gr = (Group)obj[i];
	    	  //find segment in current Group
	    	  Segment seq = (Segment)gr.get(tagMapp.getSeg());
	    	  Object ob = handleSeq(seq, tagMapp);
	    	  if (ob!=null){
	    		  log.info("[HL7Mapper] value != null found in rep "+i+" return :"+ob);
	    		  return ob;
	    	  }
	    	  else {
	    		  log.fine("[HL7Mapper] value == null try next rep ...");
	    	  }
	      }
	      //all reps tested value ==null -> handleNull
	      return handleNull(tagMapp);
	    }
	  } //if group not null
					
	  else {//normal value out from segment / no group mapping	
		  //find segment
		  Segment seq = null;
		  // Only the first occurrence of the segment is used. A lookup failure leaves seq null, so
		  // handleSeq returns null and handleNull supplies the fallback or the mandatory error.
		  try {
			  seq = finder.findSegment(tagMapp.getSeg(),0); 	  
		  }
		  catch (Exception e) {
			  log.info("[HL7Mapper] ignore ERROR :"+e.getMessage());
		  }
		  return getLastValue(seq, tagMapp);
	  }
		  
	} 

  
  private Object getLastValue(Segment seq, MdmXdsMapTag tagMapp) throws Exception {
	  Object val;
	  Object ob = handleSeq(seq, tagMapp);
	  if (ob==null){
		  val = handleNull(tagMapp);
	  }
	  else {
		  val = ob;
	  }
	  return val;	  
  }

  /**
   * The repetition count comes from the field given by getField(), while each value is read at
   * position getA(), repetition rep, component getB(), subcomponent getC(). Without an onlyIf tag
   * the first non-null repetition wins. With one, a repetition is returned if its own value equals
   * OnlyIfValue, or if the onlyIf component read from the same repetition equals it. A null
   * segment gives zero repetitions and a null result.
   */
  private Object handleSeq(Segment seq, MdmXdsMapTag tagMapp) throws Exception {
    int repCount=0;
    if (seq!=null) {
      repCount = seq.getField(tagMapp.getField()).length;
    }
    for (int rep=0; rep<repCount; rep++) {
      String val = Terser.get(seq, tagMapp.getA(), rep, tagMapp.getB(), tagMapp.getC());
      if (val!=null && tagMapp.getOnlyIfTag()==null) {
      	log.fine("[HL7Mapper] val!=null && getOnlyIfTag()==null return first value ..."+val);
        return val;
      }
      else if (val !=null && tagMapp.getOnlyIfValue().equals(val)) {
      	log.fine("[HL7Mapper] valOnlyIf!=null && OnlyIfValue.equals(value) ..."+val);
        return val;
      }      
      else {
        if (val !=null && tagMapp.getOnlyIfTag()!=null) {
        	log.fine("read :"+tagMapp);
          log.fine("read via terser :"+tagMapp.getAOnlyIf()+", " +
          		tagMapp.getBOnlyIf()+", "+ tagMapp.getCOnlyIf());
          String valOnlyIf = Terser.get(seq, tagMapp.getAOnlyIf()
              , rep, tagMapp.getBOnlyIf(), tagMapp.getCOnlyIf());
          log.fine("[HL7Mapper] val!=null && getOnlyIfTag()!=null ... valOnlyIf = "+valOnlyIf);
          if (valOnlyIf!=null && tagMapp.getOnlyIfValue().equals(valOnlyIf)) {
          	log.fine("[HL7Mapper] valOnlyIf!=null && valOnlyIf.tag.equals(value) ..."+val);
            return val;
          }
        }   
      }              
    }
    return null;
  }
  
  /**
   * Fallback order is ifNullTag (resolved through getValue, so it may itself fall back further),
   * then the fixed ifNullValue. Only when both give null does a mandatory tag throw.
   */
  private Object handleNull(MdmXdsMapTag tagMapp) throws Exception {
	  Object val = null;
	  if (tagMapp.getIfNullTag()!=null) {
		  log.fine("[HL7Mapper] ifNullTag found >"+tagMapp.getIfNullTag());
		  Object tagMappIfNull = this.hl7MappingCfg.getMdmXdsMapTag(tagMapp.getIfNullTag());
		  if (tagMappIfNull==null) throw new Exception("IfNullTag configured but not found >"+tagMapp.getIfNullTag());
		  val = getValue(tagMappIfNull);
		  log.fine("[HL7Mapper] ifNullvalue = "+val);
	  }	    
	  if (val==null) {
		  val = tagMapp.getIfNullValue();
		  log.fine("[HL7Mapper] val==null ... getIfNullValue ..."+val);
	  }
	  if (val==null && tagMapp.isMandatory()) throw new Exception("value for tag >"+tagMapp.getName()+" is null !!! isMandatory == true !!");
	  return val;
  }


  
  /**
   * Produces one entry per field repetition, formatted "SEG-n|encoded". For example, PID field 3
   * with two repetitions yields two "PID-3|…" entries. Each segment's first occurrence is used.
   */
  private String[] getInfoListValues(MdmXdsMapTagInfoList infoList) throws HL7Exception {
    
    ArrayList list = new ArrayList();
    
    log.fine("[HL7Mapper] getInfoListValues ..."+infoList.getKey());
    
    SegmentFinder finder = new SegmentFinder(msg);
    Segment msh = finder.findSegment("MSH",0);
    //get EncodingChars from MSH
    EncodingCharacters  enC = new EncodingCharacters(Terser.get(msh,1,0,1,1).toCharArray()[0],
        Terser.get(msh,2,0,1,1));        
    
    for (int i=0; i<infoList.getListInfoTags().size(); i++) {
      MdmXdsInfoTag infoTag = infoList.getListInfoTags().get(i);
      log.fine("[HL7Mapper] try to findSegment >"+infoTag.getSeg());
      // The lookup uses the trimmed segment name, but the entry prefix at 243 uses the name as
      // configured.
      Segment segment = finder.findSegment(infoTag.getSeg().trim(),0);
      int[] fields = infoTag.getFields();
      for (int i2=0; i2<fields.length; i2++) {
        Type[] types = segment.getField(fields[i2]);
        for (int ai=0; ai<types.length; ai++) {
          String infoTagVal = infoTag.getSeg()+"-"+fields[i2]+"|"+PipeParser.encode(types[ai], enC);
          log.info("[HL7Mapper] addInfoTagValue >"+infoTagVal);
          list.add(infoTagVal);
        }
      }
    }
    return (String[])list.toArray(new String[list.size()]);    
  }  
  
      
  /**
   * Each referenced tag is resolved through getValue, with null replaced by "", and a delimiter is
   * appended after every value. For example, values "A", null, "B" with "^" give "A^^B^", then
   * "A^^B". Null is returned if every value is blank.
   */
  private Object getMultiTagValue(MdmXdsMultiTag tagCfg) throws Exception {
    log.fine("[HL7Mapper] getMultiTagValue for "+tagCfg.getName());
    String value = "";
    boolean allEmpty = true;
    for (int i=0; i<tagCfg.getListTagRefs().size(); i++) {
      Object forValue = getValue(tagCfg.getListTagRefs().get(i));
      if (forValue==null) {
      	log.fine("[HL7Mapper] getMultiTagValue.value==null set to ''");
        forValue="";
      }
      if ((forValue+"").toString().trim().length()>0) allEmpty = false;
      log.fine("[HL7Mapper] getMultiTagValue.tagRefValue >"+forValue);
      value = value + forValue + tagCfg.getDelim();
    }    
    if (value.length()>0 && tagCfg.getDelim().length()>0) {
      // Removes exactly one trailing character, the last delimiter when it is a single character,
      // then trims the result.
      value = value.substring(0,value.length()-1).trim();
    }    
    log.info("[HL7Mapper] getMultiTagValue.fullValue for "+tagCfg.getName()+" = "+value);
    if (allEmpty) {
    	log.info("[HL7Mapper] getMultiTagValue.fullValue - all values empty - return null");
      return null;
    }
    else return value;
  }  
  
  /**
   * Applies the resources as a chain: each step maps the previous step's output. For "A.code" then
   * "B.display", value x becomes the code for x in A, then the display for that code in B. If a
   * step yields null, the chain stops and the last non-null value is returned, which may be the
   * unmapped input. The value must be a String because of the cast.
   */
  private Object getCodeMappedValue(MappingResourceTag[] mappingResources, Object value) throws Exception {
    String lastValue = (String)value;
    
    log.fine("[HL7Mapper] start to get CodeMappedValue ..........");
    
    for (int i=0; i<mappingResources.length; i++) {
      MappingResourceTag mappingTag = mappingResources[i];
      
      log.fine("[HL7Mapper] MappingResourceTag found "+mappingTag);
      
      String val = null;
      
      // "cs#<schemeSet>" -> Mapping ueber SchemeSet statt codeMapper
      if (mappingTag.getMappingType().startsWith("cs#")) {
        // For "cs#<set>", the text after the prefix names the scheme set, and mappingReturnValue
        // names the code attribute to return.
        String schemeSet = mappingTag.getMappingType().substring(3);        
        log.info("SUSI.CS value to map found :"+lastValue);
        if (ssGeneral==null) {
        	log.fine("SchemeSetAccess/general is null - initialize");
          SchemeSetAccess csa = new SchemeSetAccess(new CodeSystemDef("general", "com.lanbelor.valueset.model.impl.SchemeSetSystemImpl"), null);
          ssGeneral = csa.cs();
        }
        Code code = ssGeneral.codeNN(schemeSet, lastValue);
        val = code.getAttrValNotNull(mappingTag.getMappingReturnValue());
        log.info("SUSI.CS mapped value found '"+val+"' for :"+lastValue);
      }
      else {        
        // Other types go through the global code mapper. getMappedValue returns null when no item
        // is found, which ends the chain at 311.
        CodeItem codeItem = codeMapper.getCodeItem(mappingTag.getMappingType(), lastValue);
        val = mappingTag.getMappedValue(codeItem);
        log.info("mapped value found '"+val+"' for :"+lastValue);
      }
      
      if (val==null) {
        log.warn("[HL7Mapper] getCodeMappedValue break !!!! mapped value == null ... return lastValue >"+lastValue);
        break;
      }
      else {       
        lastValue = val;
      }
    }
    return lastValue;
  }
  
  /**
   * Liefert den gemappten Wert des Tags spirit.DomainId.
   */
  public String getDomainIdMapped() throws Exception {
  	// Uses the one-argument lookup, so a missing key returns null rather than throwing.
  	return (String)getValueForKey("spirit.DomainId");
  }

  public String getParentDocId(String mdmMsgType) throws Exception {
  	return (String)getValueForKey("spirit.parentDocId_"+mdmMsgType);
  }
  
  /**
   * The key is built from the message type; for example, getDocId("T02") looks up
   * "spirit.uniqueID_T02".
   */
  public String getDocId(String mdmMsgType) throws Exception {
  	return (String)getValueForKey("spirit.uniqueID_"+mdmMsgType);
  }
  
}
