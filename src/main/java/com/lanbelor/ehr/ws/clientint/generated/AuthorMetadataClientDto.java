package com.lanbelor.ehr.ws.clientint.generated;

import com.melvitro.cldto.base.ClientDtoBase;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for authorMetadataClientDto complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "authorMetadataClientDto", namespace = "http://remoting.ws.ehr.lanbelor.com/", propOrder = {
    "institution", "person", "role", "specialty", "telecommunication"
})
public class AuthorMetadataClientDto extends ClientDtoBase {

  // Field access means JAXB reads and writes these fields directly, not the getters. propOrder
  // names these fields, so renaming one requires the same change there. nillable writes null list
  // entries as nil elements instead of dropping them.
  @XmlElement(nillable = true)
  protected List<String> institution;
  // Single optional value. A null person leaves the element out.
  protected String person;
  @XmlElement(nillable = true)
  protected List<String> role;
  @XmlElement(nillable = true)
  protected List<String> specialty;
  @XmlElement(nillable = true)
  protected List<String> telecommunication;

  /**
   * Gets the value of the institution property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the institution property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getInstitution().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link String }
   * 
   * 
   */
  public List<String> getInstitution() {
    // Created on first access, so this getter never returns null. A list that is still empty when
    // marshalled produces no institution elements.
    if (institution == null) {
      institution = new ArrayList<>();
    }
    return this.institution;
  }

  /**
   * Gets the value of the person property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getPerson() {
    return person;
  }

  /**
   * Sets the value of the person property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setPerson(String value) {
    this.person = value;
  }

  /**
   * Gets the value of the role property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the role property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getRole().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link String }
   * 
   * 
   */
  public List<String> getRole() {
    // Same lazy creation as institution: never null, and an empty list writes no role elements.
    if (role == null) {
      role = new ArrayList<>();
    }
    return this.role;
  }

  /**
   * Gets the value of the specialty property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the specialty property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getSpecialty().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link String }
   * 
   * 
   */
  public List<String> getSpecialty() {
    // Same lazy creation: never null, and an empty list writes no specialty elements.
    if (specialty == null) {
      specialty = new ArrayList<>();
    }
    return this.specialty;
  }

  /**
   * Gets the value of the telecommunication property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the telecommunication property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getTelecommunication().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link String }
   * 
   * 
   */
  public List<String> getTelecommunication() {
    // Same lazy creation: never null, and an empty list writes no telecommunication elements.
    if (telecommunication == null) {
      telecommunication = new ArrayList<>();
    }
    return this.telecommunication;
  }

}
