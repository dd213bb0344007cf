/*
 * Turns a JDOM configuration document into an ordered list of Insert, Update and Delete
 * operations, each optionally guarded by a condition tree. parse handles the root's children in
 * document order, parseConditionUnit recurses through nested ConditionUnit elements, and it passes
 * leaf Condition elements to parseCondition. Incomplete or unrecognised elements produce null and
 * are skipped without error, so the list may be shorter than the child count.
 */
package com.lanbelor.hl7v2.manipulator;

import com.lanbelor.hl7v2.manipulator.operation.ConditionOperator;
import com.lanbelor.hl7v2.manipulator.operation.ConditionUnit;
import com.lanbelor.hl7v2.manipulator.operation.Delete;
import com.lanbelor.hl7v2.manipulator.operation.ElementaryCondition;
import com.lanbelor.hl7v2.manipulator.operation.Insert;
import com.lanbelor.hl7v2.manipulator.operation.Operation;
import com.lanbelor.hl7v2.manipulator.operation.Update;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class ConfigurationParser {

	public static List<Operation> parse(Document configuration) {
		List<Operation> operations = new ArrayList<Operation>();
		// A null document or root yields an empty list, never null.
		if(configuration != null && configuration.getRootElement() != null) {
			List<Element> operationElts = configuration.getRootElement().getChildren();
			for(Element elt : operationElts) {
				Operation op = null;
				// Element names match case-insensitively, so insert and INSERT both work; any
				// other name leaves op null and the element is skipped.
				if("Insert".equalsIgnoreCase(elt.getName())) {
					if(elt.getAttribute("location") != null && elt.getAttribute("value") != null) {
						op = new Insert();
						op.setLocation(elt.getAttributeValue("location"));
						op.setValue(elt.getAttributeValue("value"));
					}
				} else if("Update".equalsIgnoreCase(elt.getName())) {
					if(elt.getAttribute("location") != null && elt.getAttribute("value") != null) {
						op = new Update();
						op.setLocation(elt.getAttributeValue("location"));
						op.setValue(elt.getAttributeValue("value"));
					}
				} else if("Delete".equalsIgnoreCase(elt.getName())) {
					if(elt.getAttribute("location") != null) {
						op = new Delete();
						op.setLocation(elt.getAttributeValue("location"));
						// value is optional here: JDOM returns null for an absent attribute, and
						// Delete clears the location without using it.
						op.setValue(elt.getAttributeValue("value"));
					}
				}
				if(op != null) {
					// Only the first ConditionUnit child is read; a null result leaves the
					// operation without a condition, so it runs unconditionally.
					Element conditionUnit = elt.getChild("ConditionUnit");
					if(conditionUnit != null) {
						op.setCondition(parseConditionUnit(conditionUnit));
					}
					operations.add(op);
				}
			}
		}
		return operations;
	}

	private static ConditionUnit parseConditionUnit(Element elt) {
		ConditionUnit res = null;
		if(elt != null && elt.getAttribute("operator") != null) {
			ConditionOperator conditionOperator = ConditionOperator.valueOf(elt.getAttributeValue("operator"));
			if(conditionOperator != null) {
				List<Element> nestedConditions = elt.getChildren("ConditionUnit");
				List<Element> elementaryConditions = elt.getChildren("Condition");
				// A unit with neither ConditionUnit nor Condition children yields null. Nested
				// units are added first, so one nested unit plus two Conditions are evaluated in
				// the order nested, c1, c2.
				if((nestedConditions != null && nestedConditions.size() > 0) || (elementaryConditions != null && elementaryConditions.size() > 0)) {
					res = new ConditionUnit();
					res.setOperator(conditionOperator);
					for(Element cdtElt : nestedConditions) {
						ConditionUnit conditionUnit = parseConditionUnit(cdtElt);
						if(conditionUnit != null) {
							res.getNestedConditions().add(conditionUnit);
						}
					}
					for(Element emtElt : elementaryConditions) {
						ElementaryCondition elementaryCondition = parseCondition(emtElt);
						if(elementaryCondition != null) {
							res.getElementaryConditions().add(elementaryCondition);
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * All three attributes are required, and the constructor takes location, value and operator in
	 * that order.
	 */
	private static ElementaryCondition parseCondition(Element elt) {
		ElementaryCondition res = null;
		if(elt != null && elt.getAttribute("value") != null && elt.getAttribute("operator") != null && elt.getAttribute("location") != null) {
			res = new ElementaryCondition(elt.getAttributeValue("location"), elt.getAttributeValue("value"), elt.getAttributeValue("operator"));
		}
		return res;
	}
}
