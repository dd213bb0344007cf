/*
 * Sets up OpenSAML's global XML object configuration so that audit-message elements can be turned
 * from DOM into typed objects and back, then offers static helpers for that round trip and for
 * rendering XML as text. init bootstraps OpenSAML and registers a builder, marshaller and
 * unmarshaller for every audit element name; fromElement and toElement look those providers up by
 * element name in the shared Configuration factories. init must therefore run once before either
 * conversion method, or the lookups will not find the audit types. toString works on the DOM
 * output of toElement.
 */
package com.lanbelor.audit;

import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.AuditSourceTypeCodeType;
import com.lanbelor.audit.transition.EventIDType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.EventOutcomeDescriptionType;
import com.lanbelor.audit.transition.EventTypeCodeType;
import com.lanbelor.audit.transition.MediaIdentifierType;
import com.lanbelor.audit.transition.MediaTypeType;
import com.lanbelor.audit.transition.ParticipantObjectDescriptionType;
import com.lanbelor.audit.transition.ParticipantObjectDetailType;
import com.lanbelor.audit.transition.ParticipantObjectIDTypeCodeType;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;
import com.lanbelor.audit.transition.ParticipantObjectNameType;
import com.lanbelor.audit.transition.ParticipantObjectQueryType;
import com.lanbelor.audit.transition.PurposeOfUseType;
import com.lanbelor.audit.transition.RoleIdCodeType;
import com.lanbelor.audit.transition.builders.ActiveParticipantTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditMessageTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditSourceIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditSourceTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.EventIDTypeBuilder;
import com.lanbelor.audit.transition.builders.EventIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.EventOutcomeDescriptionTypeBuilder;
import com.lanbelor.audit.transition.builders.EventTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.MediaIdentifierTypeBuilder;
import com.lanbelor.audit.transition.builders.MediaTypeTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectDescriptionTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectDetailTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectIDTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectNameTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectQueryTypeBuilder;
import com.lanbelor.audit.transition.builders.PurposeOfUseBuilder;
import com.lanbelor.audit.transition.builders.RoleIdCodeTypeBuilder;
import com.lanbelor.audit.transition.marshaller.ActiveParticipantTypeMarshaller;
import com.lanbelor.audit.transition.marshaller.AuditMessageTypeMarshaller;
import com.lanbelor.audit.transition.marshaller.AuditSourceIdentificationTypeMarshaller;
import com.lanbelor.audit.transition.marshaller.AuditSourceTypeCodeTypeMarshaller;
import com.lanbelor.audit.transition.marshaller.EventIDTypeMarshaller;
import com.lanbelor.audit.transition.marshaller.EventIdentificationTypeMarshaller;
import com.lanbelor.audit.transition.marshaller.EventOutcomeDescriptionMarshaller;
import com.lanbelor.audit.transition.marshaller.EventTypeCodeTypeMarshaller;
import com.lanbelor.audit.transition.marshaller.MediaIdentifierMarshaller;
import com.lanbelor.audit.transition.marshaller.MediaTypeTypeMarshaller;
import com.lanbelor.audit.transition.marshaller.ParticipantObjectDescriptionTypeMarshaller;
import com.lanbelor.audit.transition.marshaller.ParticipantObjectDetailTypeMarshaller;
import com.lanbelor.audit.transition.marshaller.ParticipantObjectIDTypeCodeTypeMarshaller;
import com.lanbelor.audit.transition.marshaller.ParticipantObjectIdentificationTypeMarshaller;
import com.lanbelor.audit.transition.marshaller.ParticipantObjectNameTypeMarshaller;
import com.lanbelor.audit.transition.marshaller.ParticipantObjectQueryTypeMarshaller;
import com.lanbelor.audit.transition.marshaller.PurposeOfUseMarshaller;
import com.lanbelor.audit.transition.marshaller.RoleIdCodeTypeMarshaller;
import com.lanbelor.audit.transition.unmarshaller.ActiveParticipantTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.AuditMessageTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.AuditSourceIdentificationTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.AuditSourceTypeCodeTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.EventIDTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.EventIdentificationTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.EventOutcomeDescriptionUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.EventTypeCodeTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.MediaIdentifierUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.MediaTypeTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.ParticipantObjectDescriptionTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.ParticipantObjectDetailTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.ParticipantObjectIDTypeCodeTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.ParticipantObjectIdentificationTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.ParticipantObjectNameTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.ParticipantObjectQueryTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.PurposeOfUseUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.RoleIdCodeTypeUnmarshaller;
import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;

import java.io.IOException;

import org.opensaml.DefaultBootstrap;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallerFactory;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stateless static facade; all state it depends on lives in OpenSAML's process-wide Configuration,
 * so registrations made here are visible to every caller in the JVM.
 */
public class AuditLib {

	/**
	 * Registers providers keyed by each type's DEFAULT_ELEMENT_NAME qualified name, so a DOM
	 * element or object whose name matches is handled by the matching audit class. Any failure in
	 * OpenSAML's bootstrap propagates as ConfigurationException, and no audit registrations are
	 * made in that case.
	 */
	public static void init() throws ConfigurationException {

        // Bootstrap the OpenSAML library
	    DefaultBootstrap.bootstrap();

        // Register builder, marshaller and unmarshaller for each audit element name
        XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
       
        // Each element name gets two calls: a direct builder registration, then
        // registerObjectProvider, which binds a fresh builder, marshaller and unmarshaller
        // instance to that same name in the global factories.
        bf.registerBuilder(AuditMessageType.DEFAULT_ELEMENT_NAME, new AuditMessageTypeBuilder());
        // The root AuditMessage provider is what fromElement finds for a document whose root is an
        // audit message; its unmarshaller then resolves each child element's unmarshaller from the
        // same factory at parse time.
        Configuration.registerObjectProvider(AuditMessageType.DEFAULT_ELEMENT_NAME, new AuditMessageTypeBuilder(),
                new AuditMessageTypeMarshaller(), new AuditMessageTypeUnmarshaller());
        
        // The order among these registrations carries no dependency, since child providers are
        // looked up only during marshalling or unmarshalling, not when a parent is registered;
        // what matters is that all of them finish before the first conversion call.
        bf.registerBuilder(EventIDType.DEFAULT_ELEMENT_NAME, new EventIDTypeBuilder());
        Configuration.registerObjectProvider(EventIDType.DEFAULT_ELEMENT_NAME, new EventIDTypeBuilder(),
                new EventIDTypeMarshaller(), new EventIDTypeUnmarshaller());
        
        bf.registerBuilder(EventOutcomeDescriptionType.DEFAULT_ELEMENT_NAME, new EventOutcomeDescriptionTypeBuilder());
        Configuration.registerObjectProvider(EventOutcomeDescriptionType.DEFAULT_ELEMENT_NAME, new EventOutcomeDescriptionTypeBuilder(),
                new EventOutcomeDescriptionMarshaller(), new EventOutcomeDescriptionUnmarshaller());
                
        // The builder, marshaller and unmarshaller classes here are named PurposeOfUse rather than
        // PurposeOfUseType, but the key is still PurposeOfUseType.DEFAULT_ELEMENT_NAME, the name
        // the DOM lookups use.
        bf.registerBuilder(PurposeOfUseType.DEFAULT_ELEMENT_NAME, new PurposeOfUseBuilder());
        Configuration.registerObjectProvider(PurposeOfUseType.DEFAULT_ELEMENT_NAME, new PurposeOfUseBuilder(),
        		new PurposeOfUseMarshaller(), new PurposeOfUseUnmarshaller());
        
        bf.registerBuilder(EventTypeCodeType.DEFAULT_ELEMENT_NAME, new EventTypeCodeTypeBuilder());
        Configuration.registerObjectProvider(EventTypeCodeType.DEFAULT_ELEMENT_NAME, new EventTypeCodeTypeBuilder(),
        		new EventTypeCodeTypeMarshaller(), new EventTypeCodeTypeUnmarshaller());

        bf.registerBuilder(EventIdentificationType.DEFAULT_ELEMENT_NAME, new EventIdentificationTypeBuilder());
        Configuration.registerObjectProvider(EventIdentificationType.DEFAULT_ELEMENT_NAME, new EventIdentificationTypeBuilder(),
        		new EventIdentificationTypeMarshaller(), new EventIdentificationTypeUnmarshaller());
        
        bf.registerBuilder(RoleIdCodeType.DEFAULT_ELEMENT_NAME, new RoleIdCodeTypeBuilder());
        Configuration.registerObjectProvider(RoleIdCodeType.DEFAULT_ELEMENT_NAME, new RoleIdCodeTypeBuilder(),
        		new RoleIdCodeTypeMarshaller(), new RoleIdCodeTypeUnmarshaller());
        
        bf.registerBuilder(MediaTypeType.DEFAULT_ELEMENT_NAME, new MediaTypeTypeBuilder());
        Configuration.registerObjectProvider(MediaTypeType.DEFAULT_ELEMENT_NAME, new MediaTypeTypeBuilder(),
        		new MediaTypeTypeMarshaller(), new MediaTypeTypeUnmarshaller());
        
        bf.registerBuilder(MediaIdentifierType.DEFAULT_ELEMENT_NAME, new MediaIdentifierTypeBuilder());
        Configuration.registerObjectProvider(MediaIdentifierType.DEFAULT_ELEMENT_NAME, new MediaIdentifierTypeBuilder(),
        		new MediaIdentifierMarshaller(), new MediaIdentifierUnmarshaller());
        
        // Active participant entries are registered alongside their nested code types, RoleIdCode
        // and MediaType above, so a participant element and its children can all be unmarshalled
        // through the same factory.
        bf.registerBuilder(ActiveParticipantType.DEFAULT_ELEMENT_NAME, new ActiveParticipantTypeBuilder());
        Configuration.registerObjectProvider(ActiveParticipantType.DEFAULT_ELEMENT_NAME, new ActiveParticipantTypeBuilder(),
        		new ActiveParticipantTypeMarshaller(), new ActiveParticipantTypeUnmarshaller());
        
        bf.registerBuilder(AuditSourceTypeCodeType.DEFAULT_ELEMENT_NAME, new AuditSourceTypeCodeTypeBuilder());
        Configuration.registerObjectProvider(AuditSourceTypeCodeType.DEFAULT_ELEMENT_NAME, new AuditSourceTypeCodeTypeBuilder(),
        		new AuditSourceTypeCodeTypeMarshaller(), new AuditSourceTypeCodeTypeUnmarshaller());
        
        // Audit source identification and its nested source type code each have their own entry;
        // leaving out either name would leave that element without a registered provider.
        bf.registerBuilder(AuditSourceIdentificationType.DEFAULT_ELEMENT_NAME, new AuditSourceIdentificationTypeBuilder());
        Configuration.registerObjectProvider(AuditSourceIdentificationType.DEFAULT_ELEMENT_NAME, new AuditSourceIdentificationTypeBuilder(),
        		new AuditSourceIdentificationTypeMarshaller(), new AuditSourceIdentificationTypeUnmarshaller());
        
        bf.registerBuilder(ParticipantObjectIDTypeCodeType.DEFAULT_ELEMENT_NAME, new ParticipantObjectIDTypeCodeTypeBuilder());
        Configuration.registerObjectProvider(ParticipantObjectIDTypeCodeType.DEFAULT_ELEMENT_NAME, new ParticipantObjectIDTypeCodeTypeBuilder(),
        		new ParticipantObjectIDTypeCodeTypeMarshaller(), new ParticipantObjectIDTypeCodeTypeUnmarshaller());
        
        bf.registerBuilder(ParticipantObjectNameType.DEFAULT_ELEMENT_NAME, new ParticipantObjectNameTypeBuilder());
        Configuration.registerObjectProvider(ParticipantObjectNameType.DEFAULT_ELEMENT_NAME, new ParticipantObjectNameTypeBuilder(),
        		new ParticipantObjectNameTypeMarshaller(), new ParticipantObjectNameTypeUnmarshaller());
        
        bf.registerBuilder(ParticipantObjectQueryType.DEFAULT_ELEMENT_NAME, new ParticipantObjectQueryTypeBuilder());
        Configuration.registerObjectProvider(ParticipantObjectQueryType.DEFAULT_ELEMENT_NAME, new ParticipantObjectQueryTypeBuilder(),
        		new ParticipantObjectQueryTypeMarshaller(), new ParticipantObjectQueryTypeUnmarshaller());
                
        // Participant object detail, description, name, query and ID type code are the child
        // elements of a participant object identification, which is registered last below.
        bf.registerBuilder(ParticipantObjectDetailType.DEFAULT_ELEMENT_NAME, new ParticipantObjectDetailTypeBuilder());
        Configuration.registerObjectProvider(ParticipantObjectDetailType.DEFAULT_ELEMENT_NAME, new ParticipantObjectDetailTypeBuilder(),
        		new ParticipantObjectDetailTypeMarshaller(), new ParticipantObjectDetailTypeUnmarshaller());
        
        bf.registerBuilder(ParticipantObjectDescriptionType.DEFAULT_ELEMENT_NAME, new ParticipantObjectDescriptionTypeBuilder());
        Configuration.registerObjectProvider(ParticipantObjectDescriptionType.DEFAULT_ELEMENT_NAME, new ParticipantObjectDescriptionTypeBuilder(),
        		new ParticipantObjectDescriptionTypeMarshaller(), new ParticipantObjectDescriptionTypeUnmarshaller());
        
        // After this final pair, every audit element name handled by this library has a builder,
        // marshaller and unmarshaller in the global configuration.
        bf.registerBuilder(ParticipantObjectIdentificationType.DEFAULT_ELEMENT_NAME, new ParticipantObjectIdentificationTypeBuilder());
        Configuration.registerObjectProvider(ParticipantObjectIdentificationType.DEFAULT_ELEMENT_NAME, new ParticipantObjectIdentificationTypeBuilder(),
        		new ParticipantObjectIdentificationTypeMarshaller(), new ParticipantObjectIdentificationTypeUnmarshaller());
      
	}

	/**
	 * Unmarshals the document's root element into an XMLObject; the concrete class returned
	 * depends on which provider is registered for the root's qualified name. Both this method and
	 * toElement are static synchronized, so they share the AuditLib class lock and at most one
	 * conversion runs at a time across the two. A null document fails with a NullPointerException
	 * before any lookup.
	 */
	public synchronized static XMLObject fromElement(Document document) throws UnmarshallingException {
        UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
        // The unmarshaller is chosen from the root element itself, so passing a document whose
        // root is an audit message selects the AuditMessage unmarshaller registered in init.
        Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
        return unm.unmarshall(document.getDocumentElement());
	}
	
	/**
	 * Marshals an XMLObject tree into a DOM Element using the marshaller registered for that
	 * object; the result is an element attached to a DOM Document, which toString later serializes
	 * as a whole.
	 */
	public synchronized static Element toElement(XMLObject obj) throws MarshallingException {
		MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
		// The marshaller is resolved from the object's own element or type name, so objects built
		// through the builders registered in init find their matching marshaller here.
		Marshaller marshaller = marshallerFactory.getMarshaller(obj);
		return marshaller.marshall(obj);
	}
	
	/**
	 * Renders the XML as text using the project's XmlSerializer. Unlike the two conversion methods
	 * it is not synchronized.
	 */
	public static String toString(Element el) throws IOException {
		XmlSerializer serializer = new XmlSerializer();
		OutputFormat of = new OutputFormat();
		of.setIndenting(false);
		// The element's owner document is what gets serialized, not the element alone, so for an
		// element nested inside a larger document the whole document appears in the returned
		// string.
		return serializer.serialize(el.getOwnerDocument());
	}
}
