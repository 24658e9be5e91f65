<?xml version="1.0"?>
<!-- Lists the modules of a Maven pom, one a line. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:p="http://maven.apache.org/POM/4.0.0">
  <xsl:output method="text"/>
  <xsl:template match="/">
    <xsl:for-each select="p:project/p:modules/p:module"><xsl:value-of select="."/><xsl:text>&#10;</xsl:text></xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
