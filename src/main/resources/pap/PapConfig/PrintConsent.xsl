<?xml version="1.0" encoding="UTF-8"?>
<!-- The printed consent: each PatientConsent on its own pages (XSL-FO, laid out by Apache FOP). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:template match="/">
		<fo:root>
			<fo:layout-master-set>
				<fo:simple-page-master master-name="A4" page-height="297mm" page-width="210mm" margin="20mm">
					<fo:region-body/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<xsl:for-each select="//PatientConsent">
				<fo:page-sequence master-reference="A4">
					<fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="10pt">
						<fo:block font-size="16pt" font-weight="bold" space-after="6mm"><xsl:value-of select="title"/></fo:block>
						<xsl:apply-templates select="*[not(self::title)]"/>
					</fo:flow>
				</fo:page-sequence>
			</xsl:for-each>
		</fo:root>
	</xsl:template>
	<xsl:template match="policyGroup">
		<fo:block font-weight="bold" space-before="4mm"><xsl:value-of select="@label"/></fo:block>
		<xsl:for-each select="policy">
			<fo:block margin-left="5mm">- <xsl:value-of select="@description"/></fo:block>
		</xsl:for-each>
	</xsl:template>
	<xsl:template match="*">
		<xsl:if test="@label"><fo:block font-weight="bold" space-before="2mm"><xsl:value-of select="@label"/></fo:block></xsl:if>
		<xsl:if test="normalize-space(text())"><fo:block space-after="2mm"><xsl:value-of select="normalize-space(text())"/></fo:block></xsl:if>
		<xsl:if test="not(normalize-space(text())) and (@displayName or @value)"><fo:block space-after="2mm"><xsl:value-of select="(@displayName|@value)[1]"/></fo:block></xsl:if>
		<xsl:apply-templates select="*"/>
	</xsl:template>
</xsl:stylesheet>
