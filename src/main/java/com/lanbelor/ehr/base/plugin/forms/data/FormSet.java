/*
 * FormSet is a serializable value holder for one string form type and twelve boolean flags. The
 * flags are settings for buttons and sections. It has no logic beyond getters, setters and
 * toString, and every field can be changed after construction. The no-argument constructor gives a
 * null type with every flag false. The full constructor sets every field from positional
 * arguments.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

import java.io.Serializable;

public class FormSet implements Serializable {

	/**
	 * A fixed UID keeps earlier serialized instances readable after edits that keep the class
	 * compatible; changing it makes those instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 8849542406800913436L;

	/**
	 * The only non-boolean field; it may be null, and no code here checks its value.
	 */
	private String	formType;
	private boolean	enableFormArchiveButton;
	private boolean	enableAuthorSection;
	/**
	 * This field is separate from enableDataEntererSection and is set independently, so the two
	 * values can differ.
	 */
	private boolean	addDataEnterer;
	private boolean enableRecipientSection;
	private boolean enableLegalAuthenticatorSection;
	private boolean enableAuthenticatorSection;
	private boolean enableParticipantSection;
	private boolean enablePatientContactSection;
	private boolean enableDataEntererSection;
	private boolean enableInFulfillmentOfSection;
	private boolean enableDocumentationOfSection;
	private boolean enableEncounterSection;

	
	/* ******************************************
	 *	Constructor
	 * ******************************************* */
	public FormSet(){
		// Spells out the Java defaults so the starting state is visible: a null type and every
		// flag false.
		this.formType 							= null;
		this.enableFormArchiveButton 			= false;
		this.enableAuthorSection 				= false;
		this.addDataEnterer 					= false;
		this.enableRecipientSection 			= false;
		this.enableLegalAuthenticatorSection 	= false;
		this.enableAuthenticatorSection 		= false;
		this.enableParticipantSection 			= false;
		this.enablePatientContactSection 		= false;
		this.enableDataEntererSection 			= false;
		this.enableInFulfillmentOfSection 		= false;
		this.enableDocumentationOfSection 		= false;
		this.enableEncounterSection 			= false;
	}

	/**
	 * Twelve booleans in a row means swapped arguments still compile. addDataEnterer is the fourth
	 * argument and enableDataEntererSection the tenth, so check the order against the field list
	 * at each call site.
	 */
	public FormSet(String formType, 
			boolean enableFormArchiveButton,
			boolean enableAuthorSection, 
			boolean addDataEnterer, 
			boolean enableRecipientSection, 
			boolean enableLegalAuthenticatorSection, 
			boolean enableAuthenticatorSection, 
			boolean enableParticipantSection, 
			boolean enablePatientContactSection, 
			boolean enableDataEntererSection, 
			boolean enableInFulfillmentOfSection, 
			boolean enableDocumentationOfSection, 
			boolean enableEncounterSection){
		
		// Values are assigned in parameter order with no validation, so a null formType is
		// accepted.
		this.formType 							= formType;
		this.enableFormArchiveButton 			= enableFormArchiveButton;
		this.enableAuthorSection 				= enableAuthorSection;
		this.addDataEnterer 					= addDataEnterer;
		this.enableRecipientSection 			= enableRecipientSection;
		this.enableLegalAuthenticatorSection 	= enableLegalAuthenticatorSection;
		this.enableAuthenticatorSection 		= enableAuthenticatorSection;
		this.enableParticipantSection 			= enableParticipantSection;
		this.enablePatientContactSection 		= enablePatientContactSection;
		this.enableDataEntererSection 			= enableDataEntererSection;
		this.enableInFulfillmentOfSection 		= enableInFulfillmentOfSection;
		this.enableDocumentationOfSection 		= enableDocumentationOfSection;
		this.enableEncounterSection 			= enableEncounterSection;
	}

	
	/* ******************************************
	 *	Getter, Setter
	 * ******************************************* */
	public String getFormType() {
		return formType;
	}

	/**
	 * Setters overwrite a field directly, so a shared instance changes for every holder of the
	 * reference.
	 */
	public void setFormType(String formType) {
		this.formType = formType;
	}

	public boolean isEnableFormArchiveButton() {
		return enableFormArchiveButton;
	}

	public void setEnableFormArchiveButton(boolean enableFormArchiveButton) {
		this.enableFormArchiveButton = enableFormArchiveButton;
	}
	
	public boolean isEnableAuthorSection() {
		return enableAuthorSection;
	}

	public void setEnableAuthorSection(boolean enableAuthorSection) {
		this.enableAuthorSection = enableAuthorSection;
	}

	/**
	 * Reads the standalone addDataEnterer field, not enableDataEntererSection.
	 */
	public boolean isAddDataEnterer() {
		return addDataEnterer;
	}

	public void setAddDataEnterer(boolean addDataEnterer) {
		this.addDataEnterer = addDataEnterer;
	}

	public boolean isEnableRecipientSection() {
		return enableRecipientSection;
	}

	public void setEnableRecipientSection(boolean enableRecipientSection) {
		this.enableRecipientSection = enableRecipientSection;
	}

	public boolean isEnableLegalAuthenticatorSection() {
		return enableLegalAuthenticatorSection;
	}

	public void setEnableLegalAuthenticatorSection(boolean enableLegalAuthenticatorSection) {
		this.enableLegalAuthenticatorSection = enableLegalAuthenticatorSection;
	}

	public boolean isEnableAuthenticatorSection() {
		return enableAuthenticatorSection;
	}

	public void setEnableAuthenticatorSection(boolean enableAuthenticatorSection) {
		this.enableAuthenticatorSection = enableAuthenticatorSection;
	}

	public boolean isEnableParticipantSection() {
		return enableParticipantSection;
	}

	public void setEnableParticipantSection(boolean enableParticipantSection) {
		this.enableParticipantSection = enableParticipantSection;
	}

	public boolean isEnablePatientContactSection() {
		return enablePatientContactSection;
	}

	public void setEnablePatientContactSection(boolean enablePatientContactSection) {
		this.enablePatientContactSection = enablePatientContactSection;
	}

	public boolean isEnableDataEntererSection() {
		return enableDataEntererSection;
	}

	public void setEnableDataEntererSection(boolean enableDataEntererSection) {
		this.enableDataEntererSection = enableDataEntererSection;
	}

	public boolean isEnableInFulfillmentOfSection() {
		return enableInFulfillmentOfSection;
	}

	public void setEnableInFulfillmentOfSection(boolean enableInFulfillmentOfSection) {
		this.enableInFulfillmentOfSection = enableInFulfillmentOfSection;
	}

	public boolean isEnableDocumentationOfSection() {
		return enableDocumentationOfSection;
	}

	public void setEnableDocumentationOfSection(boolean enableDocumentationOfSection) {
		this.enableDocumentationOfSection = enableDocumentationOfSection;
	}

	public boolean isEnableEncounterSection() {
		return enableEncounterSection;
	}

	public void setEnableEncounterSection(boolean enableEncounterSection) {
		this.enableEncounterSection = enableEncounterSection;
	}


	/* ******************************************
	 *	Interface Methods
	 * ******************************************* */
	@Override
	public String toString() {
		// Builds a one-line summary of the type and the flags for logging, using each field's
		// current value.
		return "FormSet [" +
				"FormType=" + formType + 
				", EnableFormArchiveButton=" + enableFormArchiveButton + 
				", EnableAuthorSection=" + enableAuthorSection + 
				", AddDataEnterer=" + addDataEnterer + 
				", EnableRecipientSection=" + enableRecipientSection + 
				", EnableLegalAuthenticatorSection=" + enableLegalAuthenticatorSection + 
				", EnableParticipantSection=" + enableParticipantSection + 
				", EnablePatientContactSection=" + enablePatientContactSection + 
				", EnableDataEntererSection=" + enableDataEntererSection + 
				", EnableInFulfillmentOfSection=" + enableInFulfillmentOfSection + 
				", EnableDocumentationOfSection=" + enableDocumentationOfSection + 
				", EnableEncounterSection=" + enableEncounterSection + 
				"]";
	}
}
