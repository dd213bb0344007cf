package com.lanbelor.ehr.base.plugin.pap.utilities;

import com.lanbelor.cda.base.CdaBaseContent;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.constant.EnumNullFlavor;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyGroup;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyPreset;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyTemplate;
import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;
import com.lanbelor.translation.Translation;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xml.inspection.XmlInspector;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// Klasse zum Erstellen eines XML-Dokuments mit der erteilten Patientenerklärung.
public class PatientConsent extends CdaBaseContent {
	// Variablen.
	private Document xmlPatientConsents = createDocument("PatientConsents");
	/**
	 * Captured once when the object is built, so every consent added to this instance carries the
	 * same creation time, however late it is added.
	 */
	private String strEffectiveTime = DateTimeUtilities.getDateTime(Calendar.getInstance().getTime());
	/**
	 * Overwritten by each addPatientConsent call. The public helpers setTelecom and setNullFlavor
	 * translate with whatever language the last call left here.
	 */
	private String strTranslationLanguage = "";
	private String strValidityPeriodInputOption;
	private int intValidityPeriodInDays;

	/**
	 * Konstruktor.<br>
	 *
	 * @param strValidityPeriodInputOption
	 *            Gibt an wie Gültigkeitsdaten eingetragen werden.
	 * @param intValidityPeriodInDays
	 *            Anzahl der Tage der Gültigkeit bei Eingabe als Gültigkeitsperioden.
	 * @throws Exception
	 *             Exception wird geworfen, wenn Probleme beim Erzeugen auftreten.
	 */
	public PatientConsent(String strValidityPeriodInputOption, int intValidityPeriodInDays) throws Exception {
		// Initialisieren.
		this.strValidityPeriodInputOption = strValidityPeriodInputOption;
		this.intValidityPeriodInDays = intValidityPeriodInDays;
	}

	/**
	 * Liefert die Patientenerklärungen.
	 *
	 * @return Patientenerklärungen als XML-Document
	 */
	public Document getPatientConsents() {
		// Return-Object zurückgeben.
		return xmlPatientConsents;
	}

	/**
	 * Fügt ein Telecom-Element hinzu.
	 *
	 * @param elemParent
	 *            übergeordnetes Element
	 * @param strValueType
	 *            Art der anzuhängenden Nummer (zB. "tel:", "mailto:")
	 * @param strValue
	 *            Telefonnummer
	 * @param strUse
	 *            Nutzung der Telefonnummer (zB. Privat, Berufliches)
	 * @return Angefügtes telecom-Element (null wenn kein Element angehängt wurde)
	 * @throws Exception
	 *             Exception wird geworfen, wenn Füllen des Documents fehlschlägt
	 */
	public Element setTelecom(Element elemParent, String strValueType, String strValue, String strUse) throws Exception {
		// Adresse angegeben?
		if (strValue != null && !strValue.equals("")) {
			// Element anfügen. => <telecom use="" value="" />
			Element elemTelecom = appendElement(elemParent, "telecom", "value", strValueType + strValue);

			// Nutzer übersetzen.
			strUse = Translation.translateLabel(strUse, strTranslationLanguage);
			// Nutzer hinzufügen.
			elemTelecom.setAttribute("use", strUse);

			// The use attribute holds the translated label of strUse, not necessarily the code
			// passed in, such as WP or HP.
			return elemTelecom;
		}
		// Null means nothing was appended. The callers in this class ignore the return value.
		return null;
	}

	/**
	 * Setzt dem übergebenen Element ein "nullFlavor"-Attribut mit dem zugehörigen Wert (Vorname/Nachname, Ortsangaben,
	 * Organisationsangaben, etc.), wenn nichts vom Element selbst oder dessen Child-Elementen vorhanden ist.
	 *
	 * @param elemElement
	 *            Element, dem das "nullFlavor"-Attribut hinzugefügt wird
	 * @param enumNullFlavor
	 *            nullFlavor-Wert des übergebenen Elements
	 * @throws Exception
	 *             Exception wird geworfen, wenn kein nullFlavor-Wert übergeben wurde
	 */
	public void setNullFlavor(Element elemElement, EnumNullFlavor enumNullFlavor) throws Exception {
		// Wenn der übergebene nullFlavor-Wert gleich null ist, dann muss abgebrochen werden, da als erforderliches Attribut,
		// der nullFlavor-Wert immer vorhanden sein muss.
		if (enumNullFlavor == null) {
			// A missing flavor is always an error, even when the element would not have needed
			// one.
			throw new Exception("setNullFlavor: No nullFlavor value for element '" + elemElement.getNodeName() + "' given.");
		}

		// Nullflavor-Attribut setzen, wenn das Element selbst noch keinen Textcontent oder Attribute besitzt.
		if (elemElement != null && !elemElement.hasAttributes() && elemElement.getTextContent().equals("")) {
			// Reached only when the element has no attributes and no text anywhere below it, since
			// getTextContent includes descendants. An element that already carries a label or any
			// other attribute never receives a nullFlavor.
			String strNullFlavor = Translation.translateLabel(enumNullFlavor.getCode(), strTranslationLanguage);

			// Attribut-Wert zuweisen.
			elemElement.setAttribute("nullFlavor", strNullFlavor);
		}
	}

	/**
	 * Erstellt und fügt eine Patientenerklärung an.
	 *
	 * @param strTranslationLanguage
	 *            Sprache für die zu übersetzenden Label
	 * @param objAuthor
	 *            Ersteller/Nutzer der Erstellung
	 * @param objPatient
	 *            Patient dessen Daten erstellt werden
	 * @param objPolicyGroupList
	 *            Patienten Policies für die erteilten Konsense
	 * @param xmlConsentLegalText
	 *            Juristische Hinweise
	 * @return Erstelltes PatientConsent-Element
	 * @throws Exception
	 *             Exception wird geworfen, wenn beim Erstellen ein Fehler auftritt
	 */
	public Element addPatientConsent(String strTranslationLanguage, SpiritUserClientDto objAuthor, EhrPatientClientDto objPatient, ArrayList<PolicyGroup> objPolicyGroupList, Document xmlConsentLegalText) throws Exception {
		// Initialisieren.
		this.strTranslationLanguage = strTranslationLanguage;
		// Collected once per consent and reused for all four positions, so the order of the calls
		// below decides where each text lands.
		ArrayList<Node> objLegalTextNodeList = new ArrayList<Node>();
		// Rechtliche Hinweise finden.
		XmlInspector.getSpecificElementsByName(objLegalTextNodeList, xmlConsentLegalText.getDocumentElement(), "LegalText");
		// Hauptelement nach Erstellung hinzufügen.
		Element elemPatientConsent = (Element) appendElement(xmlPatientConsents.getDocumentElement(), "PatientConsent");

		// Datum und Zeit der Erstellung.
		Node objEffectiveTime = appendElement(elemPatientConsent, "effectiveTime", "label", Translation.translateLabel("cda.TimeCreated", strTranslationLanguage));
		// Uses the time stored at construction, not the time of this call.
		objEffectiveTime.setTextContent(strEffectiveTime);

		// Titel.
		appendElement(elemPatientConsent, "title", Translation.translateLabel("consent.PatientConsent", strTranslationLanguage));

		// Autor (author) mit Organisation einfügen.
		appendAuthorInformation(elemPatientConsent, objAuthor, objAuthor.getLoginOrganisation());

		// Custodian einfügen.
		Element elemCustodian = (Element) appendElement(elemPatientConsent, "custodian");
		// The custodian is the same login organisation that is used for the author.
		addAttribute(elemCustodian, "label", Translation.translateLabel("cda.Custodian", strTranslationLanguage));
		// Atribute für Organisation einfügen.
		appendOrganizationInformation(elemCustodian, objAuthor.getLoginOrganisation());

		// Rechtlichen Hinweis 'vor Patient' anfügen.
		setConsentLegalText(elemPatientConsent, objLegalTextNodeList, "beforePatient", false);

		// Informationen über den Patienten.
		appendPatientInformation(elemPatientConsent, objPatient);

		// Rechtlichen Hinweis 'nach Patient' anfügen.
		setConsentLegalText(elemPatientConsent, objLegalTextNodeList, "afterPatient", true);

		// Die Konsense.
		appendConsent(elemPatientConsent, objPolicyGroupList);

		// Rechtlichen Hinweis 'vor Unterschrift' anfügen.
		setConsentLegalText(elemPatientConsent, objLegalTextNodeList, "beforeSignature", false);

		// Unterschriften einfügen.
		Element elemSignature = (Element) appendElement(elemPatientConsent, "signature");
		// The signature element holds only labels. The signatures themselves are not filled in
		// here.
		addAttribute(elemSignature, "labelClerk", Translation.translateLabel("consent.ClerkSignature", strTranslationLanguage));
		addAttribute(elemSignature, "labelGuardian", Translation.translateLabel("consent.GuardianSignature", strTranslationLanguage));

		// Rechtlichen Hinweis 'nach Unterschrift' anfügen.
		setConsentLegalText(elemPatientConsent, objLegalTextNodeList, "afterSignature", false);

		// The element is already attached to the consent document. Repeated calls add further
		// PatientConsent siblings that all share one effective time.
		return elemPatientConsent;
	}

	/**
	 * Importiert eine Patientenerklärung.
	 *
	 * @param elemPatientConsent
	 *            Patientenerklärung
	 * @return Zum XML-Dokument hinzugefügte Patientenerklärung
	 * @throws Exception
	 *             Exception wird geworfen, wenn beim Importieren ein Fehler auftritt
	 */
	public Element importPatientConsent(Element elemPatientConsent) throws Exception {
		// Element vorhanden?
		if (elemPatientConsent != null) {
			// Element importieren und anfügen.
			Node objPatientConsentNode = xmlPatientConsents.importNode(elemPatientConsent, true);
			// The import is needed because the element belongs to another document, and the DOM
			// refuses to append a foreign node directly.
			objPatientConsentNode = xmlPatientConsents.getDocumentElement().appendChild(objPatientConsentNode);
			// The result is the imported copy, so later changes to the argument do not appear in
			// this document.
			return (Element) objPatientConsentNode;
		}
		// A null argument appends nothing.
		return null;
	}

	/**
	 * Setzt einen bestimmten rechtlichen Hinweis mit der angegebenen Position.<br>
	 * Ein rechtlicher Hinweis ohne Attribute wird nur bei isDefault an der angegebenen Position eingefügt.
	 *
	 * @param elemParent
	 *            übergeordnetes Element
	 * @param objLegalTextNodeList
	 *            Liste der Rechtlichen Hinweise
	 * @param strLegalTextPosition
	 *            Position des rechtlichen Hinweises
	 * @param isDefault
	 *            Wenn true, wird ein rechtlicher Hinweis ohne Attribute mit dieser Position versehen und eingefügt
	 * @throws Exception
	 *             Exception wird geworfen, wenn Füllen des Documents fehlschlägt
	 */
	private void setConsentLegalText(Element elemParent, ArrayList<Node> objLegalTextNodeList, String strLegalTextPosition, boolean isDefault) throws Exception {
		// Alle rechtlichen Hinweise überprüfen.
		for (Node objLegalTextNode : objLegalTextNodeList) {
			// Richtige Position ausgewählt?
			String strPosition = XmlInspector.getAttributeValue(objLegalTextNode, "position");

			// The first matching legal text wins and the method returns, so later texts for the
			// same position are ignored. An attribute-less text is used only when no text in the
			// list is explicitly marked for this position.
			if (strPosition != null && strLegalTextPosition.equals(strPosition)) {
				// Kopie des Rechtlichen Hinweises einfügen.
				Node objLegalTextNodeCopy = xmlPatientConsents.importNode(objLegalTextNode, true);
				objLegalTextNodeCopy = elemParent.appendChild(objLegalTextNodeCopy);
				// Text absätzen.
				addParagraph((Element) objLegalTextNodeCopy);
				// Erledigt.
				return;
			} else if (isDefault && !objLegalTextNode.hasAttributes() && !hasLegalTextPosition(objLegalTextNodeList, strLegalTextPosition)) {
				// Standard Rechtl. Hinweis. Position anfügen.
				addAttribute(((Element) objLegalTextNode), "position", strLegalTextPosition);
				// Kopie des Rechtlichen Hinweises einfügen.
				Node objLegalTextNodeCopy = xmlPatientConsents.importNode(objLegalTextNode, true);
				// The position attribute above is written onto the source node, so the caller's
				// legal-text document is changed. A later call asking for the same position will
				// then match it in the first branch.
				objLegalTextNodeCopy = elemParent.appendChild(objLegalTextNodeCopy);
				// Text absätzen.
				addParagraph((Element) objLegalTextNodeCopy);
				// Erledigt.
				return;
			}
		}
	}

	/**
	 * Prüft, ob ein rechtlicher Hinweis explizit die angegebene Position besitzt.
	 */
	private boolean hasLegalTextPosition(ArrayList<Node> objLegalTextNodeList, String strLegalTextPosition) throws Exception {
		for (Node objNode : objLegalTextNodeList) {
			if (strLegalTextPosition.equals(XmlInspector.getAttributeValue(objNode, "position"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fügt einen Absatz (p) im rechtlichen Hinweis hinzu.
	 *
	 * @param elemLegalText
	 *            Rechtlicher Hinweis
	 * @throws Exception
	 *             Exception wird geworfen, wenn Anhängen in den XML-Knoten fehlschlägt
	 */
	private void addParagraph(Element elemLegalText) throws Exception {
		// Text-Contend?
		if (elemLegalText.hasChildNodes() && elemLegalText.getChildNodes().getLength() == 1 && elemLegalText.getFirstChild().getNodeType() == Node.TEXT_NODE) {
			// Only an element whose sole child is one text node is wrapped, turning text directly
			// inside LegalText into text inside a p child. Mixed content or existing markup is
			// left exactly as supplied.
			String strTextContent = elemLegalText.getTextContent();
			// Whitespace-only text is left unwrapped. Non-blank text moves into the p untrimmed.
			if (strTextContent != null && !strTextContent.trim().equals("")) {
				// Text löschen.
				elemLegalText.setTextContent("");
				// Text absätzen.
				appendElement(elemLegalText, "p", strTextContent);
			}
		}
	}

	/**
	 * Fügt die Informationen zum Autor mit seiner Organisation hinzu.
	 *
	 * @param elemParent
	 *            übergeordnetes Element
	 * @param objUser
	 *            Benutzer
	 * @param objOrg
	 *            Organisation der der Benutzer zugeordnet ist
	 * @throws Exception
	 *             Exception wird geworfen, wenn Anhängen in den XML-Knoten fehlschlägt
	 */
	private void appendAuthorInformation(Element elemParent, SpiritUserClientDto objUser, SpiritOrganisationClientDto objOrg) throws Exception {
		// Element author zum übergebenen Document anfügen. => <author ...>
		Element elemAuthor = (Element) appendElement(elemParent, "author");
		// Element authorPerson zum Element author anfügen. => <authorPerson ...>
		Element elemAuthorPerson = (Element) appendElement(elemAuthor, "authorPerson");
		// Label hinzufügen.
		addAttribute(elemAuthorPerson, "label", Translation.translateLabel("cda.Author", strTranslationLanguage));

		// UserUid besetzen, wenn vorhanden.
		String strUserUid = (objUser != null && objUser.getUid() != null && objUser.getUid().length > 0 ? objUser.getUid()[0] : "");
		// Identifikationsnummer aus OID der Organisation und UserUid. => <id ... />
		createIdentifier(elemAuthorPerson, "id", new Identifier(objOrg != null ? objOrg.getOid() : "", strUserUid), EnumNullFlavor.NoInformation);

		// User vorhanden?
		if (objUser != null) {
			// Adresse => <addr> ... </addr>
			Element elemAddr = createAddr(elemAuthorPerson, objUser);
			// Label hinzufügen.
			addAttribute(elemAddr, "label", Translation.translateLabel("cda.ContactInformation", strTranslationLanguage));

			// Kommunikationsinformation.
			if (objUser.getTelephoneNumber() != null) {
				// Each entry yields its own telecom element. Null or empty entries in the array
				// are skipped by setTelecom.
				for (String strValue : objUser.getTelephoneNumber()) {
					// Telefonnummern => <telecom value="tel:"> ... </addr>
					setTelecom(elemAuthorPerson, "tel:", strValue, "WP");
				}
			}
			if (objUser.getHomePhone() != null) {
				for (String strValue : objUser.getHomePhone()) {
					// Telefonnummern => <telecom value="tel:"> ... </addr>
					setTelecom(elemAuthorPerson, "tel:", strValue, "HP");
				}
			}
			if (objUser.getMobile() != null) {
				for (String strValue : objUser.getMobile()) {
					// Telefonnummern => <telecom value="tel:"> ... </addr>
					setTelecom(elemAuthorPerson, "tel:", strValue, "MC");
				}
			}
			// Mail addresses are always marked with the work use code, like work phones.
			if (objUser.getMail() != null) {
				for (String strValue : objUser.getMail()) {
					// Email-Adressen => <telecom value="mailto:"> ... </addr>
					setTelecom(elemAuthorPerson, "mailto:", strValue, "WP");
				}
			}
			if (objUser.getPager() != null) {
				for (String strValue : objUser.getPager()) {
					// Pager-Adressen => <telecom value="tel:"> ... </addr>
					setTelecom(elemAuthorPerson, "tel:", strValue, "PG");
				}
			}

			// Identifizierung mit Namen. => <name> ... </name>
			Element elemName = createName(elemAuthorPerson, objUser);
			// Label hinzufügen.
			addAttribute(elemName, "label", Translation.translateLabel("cda.Name", strTranslationLanguage));
		} else {
			// Wenn User nicht vorhanden, wird nullFlavor dem Element hinzugefügt.
			setNullFlavor(elemAuthorPerson, EnumNullFlavor.NoInformation);
		}

		// Element authorOrganization zum Element author anfügen. => <authorOrganization ...>
		Element elemAuthorOrg = (Element) appendElement(elemAuthor, "authorOrganization");
		// Label hinzufügen.
		addAttribute(elemAuthorOrg, "label", Translation.translateLabel("cda.Organisation", strTranslationLanguage));

		// Informationen übergeben.
		appendOrganizationInformation(elemAuthorOrg, objOrg);
	}

	/**
	 * Fügt die Informationen von einer Organisation hinzu.
	 *
	 * @param elemOrganization
	 *            übergeordnetes Element
	 * @param objOrg
	 *            Organisation
	 * @throws Exception
	 *             Exception wird geworfen, wenn Anhängen in den XML-Knoten fehlschlägt
	 */
	private void appendOrganizationInformation(Element elemOrganization, SpiritOrganisationClientDto objOrg) throws Exception {
		// Organisation vorhanden?
		if (objOrg != null) {
			// Identifikationsnummer. => <id ... />
			createIdentifier(elemOrganization, "id", new Identifier(objOrg != null ? objOrg.getOid() : ""), EnumNullFlavor.NoInformation);
			// Name. => <name> ... </name>
			Element elemName = appendRequiredElement(elemOrganization, "name", objOrg.getOrganisationName(), EnumNullFlavor.NoInformation);
			// Label hinzufügen.
			addAttribute(elemName, "label", Translation.translateLabel("cda.OrganisationName", strTranslationLanguage));

			// Kommunikationsinformation.
			if (objOrg.getTelephoneNumber() != null) {
				// Organisation phones are always marked as work numbers.
				for (String strValue : objOrg.getTelephoneNumber()) {
					// Telefonnummern => <telecom value="tel:"> ... </addr>
					setTelecom(elemOrganization, "tel:", strValue, "WP");
				}
			}

			// Adresse => <addr> ... </addr>
			Element elemAddr = createAddr(elemOrganization, objOrg);
			// Label hinzufügen.
			addAttribute(elemAddr, "label", Translation.translateLabel("cda.ContactInformation", strTranslationLanguage));
		}
	}

	/**
	 * Fügt die Informationen zum Patient hinzu.
	 *
	 * @param elemParent
	 *            übergeordnetes Element
	 * @param objPatient
	 *            Patient
	 * @throws Exception
	 *             Exception wird geworfen, wenn Anhängen in den XML-Knoten fehlschlägt
	 */
	private void appendPatientInformation(Element elemParent, EhrPatientClientDto objPatient) throws Exception {
		// Element patient einfügen => <patient ...>
		Element elemPatient = (Element) appendElement(elemParent, "patient");
		// Label hinzufügen.
		addAttribute(elemPatient, "label", Translation.translateLabel("cda.Patient", strTranslationLanguage));

		// Patient übergeben?
		if (objPatient != null) {
			// Patient Identifikationsnummern. => <id ... />
			EhrPIDClientDto objXDSPID = objPatient.getXDSPIDForSubmit();
			// The id is written only when both the authority and the patient ID are present.
			// Otherwise a given patient has no id element at all, whereas a null patient gets an
			// id with a nullFlavor.
			if (objXDSPID != null && objXDSPID.getDomain().getAuthUniversalID() != null && objXDSPID.getPatientID() != null) {
				Element elemPatientId = createIdentifier(elemPatient, "id", new Identifier(objXDSPID.getDomain().getAuthUniversalID(), objXDSPID.getPatientID()), EnumNullFlavor.NoInformation);
				// Label hinzufügen.
				addAttribute(elemPatientId, "label", Translation.translateLabel("cda.PatientIDs", strTranslationLanguage));
			}

			// Adresse => <addr ... />
			Element elemAddr = createAddr(elemPatient, objPatient, strTranslationLanguage);
			// Label hinzufügen.
			addAttribute(elemAddr, "label", Translation.translateLabel("cda.ContactInformation", strTranslationLanguage));

			// Kommunikationsinformation zum Patienten => <telecom value="tel:" use="HP" /> ...
			setTelecom(elemPatient, "tel:", objPatient.getHomePhone(), "HP");
			// Each of these is skipped when its value is null or empty, so a patient may end up
			// with no telecom elements.
			setTelecom(elemPatient, "tel:", objPatient.getBusinessPhone(), "WP");
			setTelecom(elemPatient, "mailto:", objPatient.getEmailHome(), "HP");
			setTelecom(elemPatient, "mailto:", objPatient.getEmailBusiness(), "WP");

			// Element name mit allen übergebenen Daten => <name> ... </name>
			Element elemName = (Element) appendElement(elemPatient, "name");

			Element elemGiven = appendRequiredElement(elemName, "given", objPatient.getGivenName(), EnumNullFlavor.NoInformation);
			addAttribute(elemGiven, "label", Translation.translateLabel("cda.GivenName", strTranslationLanguage));
			Element elemFamily = appendRequiredElement(elemName, "family", objPatient.getFamilyName(), EnumNullFlavor.NoInformation);
			addAttribute(elemFamily, "label", Translation.translateLabel("cda.FamilyName", strTranslationLanguage));
			appendRequiredElement(elemName, "suffix", objPatient.getNameSuffix(), EnumNullFlavor.NoInformation);
			// Prefix muss nicht immer angegeben werden.
			Element elemPrefix = appendRequiredElement(elemName, "prefix", objPatient.getNamePrefix(), EnumNullFlavor.NoInformation);
			addAttribute(elemPrefix, "label", Translation.translateLabel("cda.Prefix", strTranslationLanguage));

			// Geschlecht.
			Element elemGender = null;
			// A sex code whose translation differs from the code uses that translation as its
			// display. A code that comes back unchanged or empty is resolved through the Gender
			// value set instead.
			String strSexDisplay = Translation.translateLabel(objPatient.getSex(), strTranslationLanguage);
			if (strSexDisplay != null && !strSexDisplay.equals("") && !strSexDisplay.equals(objPatient.getSex())) {
				// Übersetzung vorhanden: Code mit übersetzter Anzeige verwenden.
				elemGender = createConceptDescriptor(elemPatient, "administrativeGenderCode", new ConceptDescriptor(objPatient.getSex(), strSexDisplay), EnumNullFlavor.NoInformation);
			} else {
				elemGender = createConceptDescriptor(elemPatient, "administrativeGenderCode", CodeSystemDef.PatientDemographics, SchemeSetDefinition.Gender, strTranslationLanguage, objPatient.getSex(), EnumNullFlavor.NoInformation);
			}
			// Label hinzufügen.
			addAttribute(elemGender, "label", Translation.translateLabel("cda.Gender", strTranslationLanguage));

			// Geburtstag. => <birthTime value="YYYYMMDD"> ... </birthTime>
			Element elemBirthTime = appendRequiredElement(elemPatient, "birthTime", "value", objPatient.getBirthdate(), EnumNullFlavor.NoInformation);
			addAttribute(elemBirthTime, "label", Translation.translateLabel("cda.DateOfBirth", strTranslationLanguage));
		} else {
			// Keine Identifikationsnummer angegeben.
			createIdentifier(elemPatient, "id", new Identifier(), EnumNullFlavor.NoInformation);
		}
	}

	/**
	 * Fügt die Patienten Konsense für Policies hinzu.
	 *
	 * @param elemParent
	 *            Übergeordnetes Element
	 * @param objPolicyGroupList
	 *            Patienten Policy Daten
	 * @throws Exception
	 *             Exception wird geworfen, wenn Anhängen in den XML-Knoten fehlschlägt
	 */
	private void appendConsent(Element elemParent, ArrayList<PolicyGroup> objPolicyGroupList) throws Exception {
		// Element consent mit allen übergebenen Daten => <consent ...>
		Element elemConsent = (Element) appendElement(elemParent, "consent");
		// Label hinzufügen.
		addAttribute(elemConsent, "labelPolicy", Translation.translateLabel("consent.Policy", strTranslationLanguage));
		// These labels are written even when the list is null or empty, so the consent element is
		// always present.
		addAttribute(elemConsent, "labelValidityFrom", Translation.translateLabel("cda.DateFrom", strTranslationLanguage));
		addAttribute(elemConsent, "labelValidityTo", Translation.translateLabel("cda.DateTo", strTranslationLanguage));

		// With a null list the consent element keeps only its labels.
		if (objPolicyGroupList != null) {
			// Alle übergebenen Policy Gruppen werden angehängt.
			for (PolicyGroup objGroup : objPolicyGroupList) {
				// Gruppe anfügen; ohne Kinder wird sie am Ende wieder entfernt.
				Element elemPolicyGroup = (Element) appendElement(elemConsent, "policyGroup");
				// Gruppennamen.
				addAttribute(elemPolicyGroup, "label", Translation.translateLabel(objGroup.getDisplay(), strTranslationLanguage));

				// Alle Policy Presets, welche vom Patienten akzeptiert werden.
				for (PolicyPreset objPolicyPreset : objGroup.getPolicyPresetList()) {
					// Unselected presets produce no policy element. The validity period is
					// adjusted before the dates are read, so validityFrom and validityTo reflect
					// the configured input option and day count.
					if (objPolicyPreset.isSelected()) {
						// Gültigkeiten anpassen.
						ConfigUtilities.setValidityPeriod(objPolicyPreset, strValidityPeriodInputOption, intValidityPeriodInDays);

						// Node anhängen.
						Element elemPolicy = (Element) appendElement(elemPolicyGroup, "policy");

						// PolicyID. => <policy id="" description="" validityFrom="" validityTo="" />
						addAttribute(elemPolicy, "id", objPolicyPreset.getPolicySetId());
						// Beschreibung anhängen.
						addAttribute(elemPolicy, "description", objPolicyPreset.getDescription());
						// Gültigkeitsdaten speichern.
						addAttribute(elemPolicy, "validityFrom", DateTimeUtilities.getDate(objPolicyPreset.getEffectiveDateFrom(), "yyyyMMdd"));
						// Both dates are written as eight digits, year, month and day, with no
						// time part.
						addAttribute(elemPolicy, "validityTo", DateTimeUtilities.getDate(objPolicyPreset.getEffectiveDateTo(), "yyyyMMdd"));
					}
				}

				// Alle Policy Instanzen.
				for (PolicyTemplate objTemplate : objGroup.getPolicyTemplateList()) {
					// Every created instance is listed, with no selection check and no validity
					// attributes, unlike the presets above.
					for (PolicySet objPolicySetInstance : objTemplate.getCreatedPolicySetList()) {
						// Node anhängen.
						Element elemPolicy = (Element) appendElement(elemPolicyGroup, "policy");

						// PolicyID. => <policy id="" description="" />
						addAttribute(elemPolicy, "id", objPolicySetInstance.getPolicySetId());
						// Beschreibung anhängen.
						addAttribute(elemPolicy, "description", objPolicySetInstance.getDescription().getFirstValue());
					}
				}

				// Wenn keine Policy vorhanden, wird die Gruppe nicht angefügt.
				if (!elemPolicyGroup.hasChildNodes()) {
					// Labels are attributes, not child nodes. hasChildNodes is therefore true only
					// when at least one policy was appended, so a group with nothing selected and
					// no created instances is dropped.
					elemConsent.removeChild(elemPolicyGroup);
				}
			}
		}
	}
}
