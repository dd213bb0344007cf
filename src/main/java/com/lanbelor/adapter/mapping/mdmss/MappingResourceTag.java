/*
 * Holds one mapping-resource entry written as "type.returnValue". Hl7Mapper uses the type to pick
 * the lookup (a "cs#" scheme set or a code-mapper type) and the return value to pick which
 * attribute of the found code to return.
 */
package com.lanbelor.adapter.mapping.mdmss;

import com.lanbelor.xds.codes.mapping.CodeItem;

public class MappingResourceTag {
  
  private String mappingType;
  private String mappingReturnValue;
  
  /**
   * Splits at the first dot. "X.code" gives type "X" and return value "code", and any later dots
   * stay in the return value. Text without a dot makes substring throw.
   */
  public MappingResourceTag(String oneMappingResource) throws Exception {
    this.mappingType = oneMappingResource.substring(0, oneMappingResource.indexOf("."));
    this.mappingReturnValue = oneMappingResource.substring(oneMappingResource.indexOf(".")+1, oneMappingResource.length());
    checkMappingReturnValue();
  }

  public String getMappingReturnValue() {
    return mappingReturnValue;
  }
  public void setMappingReturnValue(String mappingReturnValue) {
    this.mappingReturnValue = mappingReturnValue;
  }
  public String getMappingType() {
    return mappingType;
  }
  public void setMappingType(String mappingType) {
    this.mappingType = mappingType;
  }
  @Override
  public String toString() {
    return mappingType+"."+mappingReturnValue;
  }

  /**
   * A null item yields null, which Hl7Mapper treats as the end of its mapping chain.
   */
  public String getMappedValue(CodeItem codeItem) throws Exception {
    if (codeItem==null)
      return null;
    if ("code".equalsIgnoreCase(mappingReturnValue))
      return codeItem.getCode();
    else if ("display".equalsIgnoreCase(mappingReturnValue))
      return codeItem.getDisplay();
    else if ("codingScheme".equalsIgnoreCase(mappingReturnValue))
      return codeItem.getCodingScheme();
    else if ("classCode".equalsIgnoreCase(mappingReturnValue))
      return codeItem.getClassCode();
    else
      throw new Exception("Unknown MappingResourceTag.mappingReturnValue :"+this.mappingReturnValue);    
  }
  
  /**
   * "cs#" entries are not checked, because their return value names a scheme-set attribute. All
   * other entries must use one of the four names, compared case-insensitively, and are rejected at
   * construction otherwise.
   */
  private void checkMappingReturnValue() throws Exception {
  	if (mappingType.startsWith("cs#")) return;  	
    if (!mappingReturnValue.equalsIgnoreCase("code")
        && !mappingReturnValue.equalsIgnoreCase("display")
        && !mappingReturnValue.equalsIgnoreCase("codingScheme")
        && !mappingReturnValue.equalsIgnoreCase("classCode")
        )
      throw new Exception("Unknown MappingResourceTag.mappingReturnValue :"+this.mappingReturnValue);    
  }
}
