/*
 * Declares a writer of XML markup that can be driven either by direct calls that build tags piece
 * by piece, or by a SAX parser, since it extends both ContentHandler and LexicalHandler.
 */
package com.velvevo.serializer.simple;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * Un writer de contenu xml, utilisable par appels directs ou comme contentHandler et lexicalHandler SAX.
 */
public interface IXmlWriter extends ContentHandler, LexicalHandler {

  void writeAttribute(String pAttName, String pContent) throws Exception;

  /**
   * In XmlWriterAppendable, a start tag stays open for writeAttribute calls until writeEndOpenTag
   * or writeEndEmptyTag ends it, as the tests exercise.
   */
  void writeStartTag(String pNomTag) throws Exception;

  void writeEndOpenTag() throws Exception;

  void writeEndEmptyTag() throws Exception;

  void writeTag(String pNomTag, String pContenu) throws Exception;

  void writeEmptyTag(String pNomTag) throws Exception;

  void writeCloseTag(String pNomTag) throws Exception;

  void writeOpenTag(String pNomTag) throws Exception;

  void writeText(CharSequence pText) throws Exception;

  void writeText(char[] pCh, int pStart, int pLength) throws Exception;

  void writeComment(char[] pCh, int pStart, int pLength) throws Exception;

  void writeComment(CharSequence pComment) throws Exception;

  void writeXmlFragment(CharSequence pFragment) throws Exception;

  void characters(CharSequence pText) throws SAXException;

  void comment(CharSequence pText) throws SAXException;

}
