package com.lanbelor.xml.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.xml.compare.XmlCompare;
import com.lanbelor.xml.reader.XmlReader;

import junit.framework.Assert;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * XML document comparison tests.
 *
 */
public class XmlCompareTest extends TestTools {

	private static XmlReader reader = new XmlReader();
	private static XmlCompare compare = new XmlCompare();
	
	/**
	 * Documents are parsed once for the class and shared read-only by all tests.
	 */
	private static Document doc = null;
	private static Document mixed1 = null;
	private static Document mixed2 = null;
	private static Document attribute_diff = null;
	private static Document child_diff = null;
	private static Document value_diff = null;
	private static Document attribute_mix = null;
	private static Document child_mix = null;
	
	/**
	 * Sets up XML documents for testing.
	 * 
	 * @throws Exception Exceptions thrown by called methods
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// The reference document that every diff and mix file is compared against.
		doc = reader.read(getInputStream("testData/compare.xml"));
		
		mixed1 = reader.read(getInputStream("testData/compare_mixed1.xml"));
		mixed2 = reader.read(getInputStream("testData/compare_mixed2.xml"));
		attribute_diff = reader.read(getInputStream("testData/compare_attribute_diff.xml"));
		child_diff = reader.read(getInputStream("testData/compare_child_diff.xml"));
		value_diff = reader.read(getInputStream("testData/compare_value_diff.xml"));
		attribute_mix = reader.read(getInputStream("testData/compare_attribute_mix.xml"));
		child_mix = reader.read(getInputStream("testData/compare_child_mix.xml"));
	}
	
	/**
	 * Tests exact comparison of a document with itself.
	 */
	@Test
	public void compareExact() {
		// A document must be exactly equal to itself.
		Assert.assertTrue(compare.isExactSame(doc, doc));
	}
	
	/**
	 * Tests exact comparison of documents with different attributes.
	 */
	@Test
	public void compareExactAttributeDifference() {
		Assert.assertFalse(compare.isExactSame(doc, attribute_diff));
	}
	
	/**
	 * Tests exact comparison of documents with different children.
	 */
	@Test
	public void compareExactChildDifference() {
		Assert.assertFalse(compare.isExactSame(doc, child_diff));
	}
	
	/**
	 * Tests exact comparison of documents with different values.
	 */
	@Test
	public void compareExactValueDifference() {
		Assert.assertFalse(compare.isExactSame(doc, value_diff));
	}
	
	/**
	 * Tests exact comparison of documents with reordered attributes.
	 */
	@Test
	public void compareExactAttributeMix() {
		// Exact comparison treats reordered attributes as a difference, while isSame in
		// compareSemanticAttributeMix accepts them.
		Assert.assertFalse(compare.isExactSame(doc, attribute_mix));
	}
	
	/**
	 * Tests exact comparison of documents with reordered children.
	 */
	@Test
	public void compareExactChildMix() {
		// Reordered children also break exact equality but not semantic equality.
		Assert.assertFalse(compare.isExactSame(doc, child_mix));
	}

	/**
	 * Tests semantical comparison of equivalent mixed documents.
	 */
	@Test
	public void compareSemantic() {
		// The two mixed files differ only in ordering, so semantic comparison must accept them.
		Assert.assertTrue(compare.isSame(mixed1, mixed2));
	}
	
	/**
	 * Tests semantical comparison of documents with different attributes.
	 */
	@Test
	public void compareSemanticAttributeDifference() {
		Assert.assertFalse(compare.isSame(doc, attribute_diff));
	}
	
	/**
	 * Tests semantical comparison of documents with different children.
	 */
	@Test
	public void compareSemanticChildDifference() {
		Assert.assertFalse(compare.isSame(doc, child_diff));
	}
	
	/**
	 * Tests semantical comparison of documents with different values.
	 */
	@Test
	public void compareSemanticValueDifference() {
		Assert.assertFalse(compare.isSame(doc, value_diff));
	}
	
	/**
	 * Tests semantical comparison of documents with reordered attributes.
	 */
	@Test
	public void compareSemanticAttributeMix() {
		// Semantic comparison ignores attribute order.
		Assert.assertTrue(compare.isSame(doc, attribute_mix));
	}
	
	/**
	 * Tests semantical comparison of documents with reordered children.
	 */
	@Test
	public void compareSemanticChildMix() {
		Assert.assertTrue(compare.isSame(doc, child_mix));
	}

}
