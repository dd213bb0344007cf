package com.lanbelor.xds.util;

/**
 * This class provides methods to map normal strings to html compatible strings
 */
public class HtmlStringMapper
{
   /**
    * Will map a given string to html compatible strings.
    * 
    * The german &auml; &ouml; &uuml; &Auml; &Ouml; &Uuml; and the &szlig; will
    * also be converted.
    * 
    * 
    * @param normal_string
    *           The string to convert to a html compatible string.
    * 
    * @return The mapped html string.
    */
   public static String mapToHtml(String normal_string)
   {
      // Null passes through unchanged in both directions.
      if (normal_string == null)
      {
         return null;
      }

      // "&" must go first. Otherwise the "&" of entities added by later steps would be escaped
      // again, for example "<" would end up as "&amp;lt;".
      normal_string = normal_string.replaceAll("&", "&amp;");
      normal_string = normal_string.replaceAll("'", "&apos;");
      normal_string = normal_string.replaceAll("<", "&lt;");
      normal_string = normal_string.replaceAll(">", "&gt;");
      normal_string = normal_string.replaceAll("\"", "&quot;");

      // Only these umlauts and the sharp s get named entities. Other non-ASCII characters stay as
      // they are.
      normal_string = normal_string.replaceAll("\u00c4", "&Auml;");
      normal_string = normal_string.replaceAll("\u00d6", "&Ouml;");
      normal_string = normal_string.replaceAll("\u00dc", "&Uuml;");
      normal_string = normal_string.replaceAll("\u00e4", "&auml;");
      normal_string = normal_string.replaceAll("\u00f6", "&ouml;");
      normal_string = normal_string.replaceAll("\u00fc", "&uuml;");
      normal_string = normal_string.replaceAll("\u00df", "&szlig;");

      return normal_string;
   }

   /**
    * Will map a given string to normal strings.
    * 
    * The german &auml; &ouml; &uuml; &Auml; &Ouml; &Uuml; and the &szlig; will
    * also be converted.
    * 
    * @param html_string
    *           The html style string to convert to a normal string.
    * 
    * @return The mapped normal string.
    */
   public static String mapToString(String html_string)
   {
      if (html_string == null)
      {
         return null;
      }

      // Only the entities mapToHtml produces are decoded. With "&amp;" handled last, mapToString
      // undoes mapToHtml, so "&lt;" encodes to "&amp;lt;" and decodes back to "&lt;".
      html_string = html_string.replaceAll("&apos;", "'");
      html_string = html_string.replaceAll("&lt;", "<");
      html_string = html_string.replaceAll("&gt;", ">");
      html_string = html_string.replaceAll("&quot;", "\"");

      html_string = html_string.replaceAll("&Auml;", "\u00c4");
      html_string = html_string.replaceAll("&Ouml;", "\u00d6");
      html_string = html_string.replaceAll("&Uuml;", "\u00dc");
      html_string = html_string.replaceAll("&auml;", "\u00e4");
      html_string = html_string.replaceAll("&ouml;", "\u00f6");
      html_string = html_string.replaceAll("&uuml;", "\u00fc");
      html_string = html_string.replaceAll("&szlig;", "\u00df");

      // Ampersand last, so escaped entities like "&amp;lt;" are not decoded twice
      html_string = html_string.replaceAll("&amp;", "&");

      return html_string;
   }
}
