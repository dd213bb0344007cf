/*
 * Abstract supplier of label/value pairs, one two-element row per choice.
 */
package com.lanbelor.ehr.base.config;

/**
 * Gives the values a configuration entry may take, each as a pair of display label and value.
 */
public abstract class EhrBaseTemplateValuesLoader
{
	public abstract String[][] getLabeledMultiValues();
}
