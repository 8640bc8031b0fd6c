/*
 * Writes XML text straight into a wrapped Appendable, with no setup or teardown step: each write
 * method appends its markup at once. Text and attribute values pass through writeText, which
 * escapes &, <, > and double quotes, while comments and fragments are appended unchanged. The SAX
 * callbacks drive the same methods through a stack of open elements. startElement leaves its start
 * tag open so attributes can follow; the next event inside that element, or its end, decides
 * between '>' plus a close tag and a self-closing "/>". Exceptions other than SAXException are
 * wrapped in SAXException by these callbacks.
 */
package com.velvevo.serializer.simple;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Une implémentation simple d'un writer de contenu xml et de contenu SAX. Son orientation simplicité permet de ne pas avoir besoin de méthode d'initialisation ou finalisation. Le principe : on écrit comme on lirait ou comme si
 * ajoutait son contentHandler. La conformité XML n'est pas assurée.
 */
public class XmlWriterAppendable implements IXmlWriter {

  /**
   * Every method appends here in call order; nothing is buffered inside this class.
   */
  protected Appendable fBuf = null;

  public XmlWriterAppendable(Appendable pBuf) {
    fBuf = pBuf;
  }

  /**
   * With null the declaration says utf-8; otherwise the given name is written as is, without
   * checking that the Appendable really encodes with it.
   */
  public void writeHeaderXml(String pEncoding) throws Exception {
    if (pEncoding == null) {
      fBuf.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
    } else {
      fBuf.append("<?xml version=\"1.0\" encoding=\"").append(pEncoding).append("\" ?>\n");
    }
  }

  @Override
  public void writeAttribute(String pAttName, String pContent) throws Exception {
    // A null name or value writes nothing, so optional attributes need no test by the caller.
    // Example: ("id", "a&b") appends ` id="a&amp;b"`. Valid only between writeStartTag and
    // writeEndOpenTag or writeEndEmptyTag.
    if ((pAttName != null) && (pContent != null)) {
      fBuf.append(' ').append(pAttName).append("=\"");
      writeText(pContent);
      fBuf.append('\"');
    }
  }

  @Override
  public void writeStartTag(String pNomTag) throws Exception {
    // The tag stays open: attributes may follow, and writeEndOpenTag or writeEndEmptyTag must end
    // it.
    fBuf.append('<').append(pNomTag);
  }

  @Override
  public void writeEndOpenTag() throws Exception {
    fBuf.append('>');
  }

  @Override
  public void writeEndEmptyTag() throws Exception {
    fBuf.append("/>");
  }

  @Override
  public void writeTag(String pNomTag, String pContenu) throws Exception {
    // A null content still gives a pair, e.g. ("a", null) yields <a></a>, not <a/>.
    fBuf.append('<').append(pNomTag).append('>');
    if (pContenu != null)
      writeText(pContenu);
    fBuf.append("</").append(pNomTag).append('>');
  }

  @Override
  public void writeEmptyTag(String pNomTag) throws Exception {
    fBuf.append('<').append(pNomTag).append("/>");
  }

  @Override
  public void writeCloseTag(String pNomTag) throws Exception {
    fBuf.append("</").append(pNomTag).append('>');
  }

  @Override
  public void writeOpenTag(String pNomTag) throws Exception {
    fBuf.append('<').append(pNomTag).append('>');
  }

  @Override
  public void writeText(CharSequence pText) throws Exception {
    if (pText == null)
      return;
    for (int i = 0; i < pText.length(); i++) {
      final char vCar = pText.charAt(i);
      // Apostrophes are not escaped, so attribute values are always quoted with double quotes.
      // Example: a<"b becomes a&lt;&quot;b.
      switch (vCar) {
      case '&':
        fBuf.append("&amp;");
        break;
      case '<':
        fBuf.append("&lt;");
        break;
      case '>':
        fBuf.append("&gt;");
        break;
      case '\"':
        fBuf.append("&quot;");
        break;
      default:
        fBuf.append(vCar);
      }
    }
  }

  @Override
  public void writeText(char[] pCh, int pStart, int pLength) throws Exception {
    // Ranges are clamped rather than rejected: with a 5-char array, start 3 and length 10, vEnd is
    // min(5, 13) = 5, so only indices 3 and 4 are written.
    if ((pCh == null) || (pLength <= 0) || (pStart >= pCh.length))
      return;
    final int vEnd = Math.min(pCh.length, pStart + pLength);
    for (int i = pStart; i < vEnd; i++) {
      final char vCar = pCh[i];
      switch (vCar) {
      case '&':
        fBuf.append("&amp;");
        break;
      case '<':
        fBuf.append("&lt;");
        break;
      case '>':
        fBuf.append("&gt;");
        break;
      case '\"':
        fBuf.append("&quot;");
        break;
      default:
        fBuf.append(vCar);
      }
    }
  }

  @Override
  public void writeComment(char[] pCh, int pStart, int pLength) throws Exception {
    // The text is copied unescaped, with the same range clamping as writeText; an empty or null
    // range still emits <!---->.
    fBuf.append("<!--");
    if ((pCh != null) && (pLength > 0) && (pStart < pCh.length)) {
      final int vEnd = Math.min(pCh.length, pStart + pLength);
      for (int i = pStart; i < vEnd; i++) {
        fBuf.append(pCh[i]);
      }
    }
    fBuf.append("-->");
  }

  @Override
  public void writeComment(CharSequence pComment) throws Exception {
    // Appendable.append writes the four characters "null" for a null comment, unlike the array
    // variant which writes nothing between the markers.
    fBuf.append("<!--").append(pComment).append("-->");
  }

  @Override
  public void writeXmlFragment(CharSequence pFragment) throws Exception {
    // Appended verbatim, so the caller must supply well-formed markup.
    fBuf.append(pFragment);
  }

  public void close() throws IOException {
    // Only a Closeable target is closed; a StringBuilder, for instance, stays usable.
    if (fBuf instanceof Closeable)
      ((Closeable) fBuf).close();
  }

  /** Pile des éléments SAX ouverts : FALSE tant que la balise ouvrante n'est pas encore fermée par '>'. */
  protected List<Boolean> fSaxTagsOpened = null;

  @Override
  public void characters(char[] pCh, int pStart, int pLength) throws SAXException {
    try {
      // Content first closes the pending start tag of its parent, so <p followed by text becomes
      // <p>text.
      xSaxCheckEndOpenTag();
      writeText(pCh, pStart, pLength);
    } catch (final SAXException e) {
      throw e;
    } catch (final Exception e) {
      throw new SAXException(e);
    }
  }

  @Override
  public void characters(CharSequence pText) throws SAXException {
    try {
      xSaxCheckEndOpenTag();
      writeText(pText);
    } catch (final SAXException e) {
      throw e;
    } catch (final Exception e) {
      throw new SAXException(e);
    }
  }

  @Override
  public void comment(CharSequence pText) throws SAXException {
    try {
      xSaxCheckEndOpenTag();
      writeComment(pText);
    } catch (final SAXException e) {
      throw e;
    } catch (final Exception e) {
      throw new SAXException(e);
    }
  }

  @Override
  public void comment(char[] pCh, int pStart, int pLength) throws SAXException {
    try {
      xSaxCheckEndOpenTag();
      writeComment(pCh, pStart, pLength);
    } catch (final SAXException e) {
      throw e;
    } catch (final Exception e) {
      throw new SAXException(e);
    }
  }

  @Override
  public void endDocument() throws SAXException {
  }

  @Override
  public void endElement(String pUri, String pLocalName, String pName) throws SAXException {
    try {
      // The top entry belongs to the element being ended. Still FALSE means nothing arrived since
      // startElement, so it ends as "/>" and pName is unused; otherwise the close tag uses pName.
      // Example: startElement b then endElement gives <b/>; with characters "x" between them,
      // <b>x</b>.
      final int vLastIdx = fSaxTagsOpened.size() - 1;
      if (fSaxTagsOpened.get(vLastIdx) == Boolean.FALSE) {
        writeEndEmptyTag();
      } else {
        writeCloseTag(pName);
      }
      // Popping makes the parent the top again, so its own state decides how it ends.
      fSaxTagsOpened.remove(vLastIdx);
    } catch (final SAXException e) {
      throw e;
    } catch (final Exception e) {
      throw new SAXException(e);
    }
  }

  @Override
  public void endPrefixMapping(String pPrefix) throws SAXException {
  }

  @Override
  public void ignorableWhitespace(char[] pCh, int pStart, int pLength) throws SAXException {
    // Whitespace is written like ordinary text and so also closes the parent's pending start tag.
    characters(pCh, pStart, pLength);
  }

  @Override
  public void processingInstruction(String pTarget, String pData) throws SAXException {
  }

  @Override
  public void setDocumentLocator(Locator pLocator) {
  }

  @Override
  public void skippedEntity(String pName) throws SAXException {
  }

  @Override
  public void startDocument() throws SAXException {
  }

  @Override
  public void startElement(String pUri, String pLocalName, String pName, Attributes pAtts) throws SAXException {
    try {
      // Must run before the push: it marks the parent TRUE and writes its '>', and on the first
      // event it creates the stack that add then uses.
      xSaxCheckEndOpenTag();
      fSaxTagsOpened.add(Boolean.FALSE);
      writeStartTag(pName);
      for (int i = 0; i < pAtts.getLength(); i++) {
        // Qualified names are used; attributes whose value is null are dropped by writeAttribute.
        writeAttribute(pAtts.getQName(i), pAtts.getValue(i));
      }
    } catch (final SAXException e) {
      throw e;
    } catch (final Exception e) {
      throw new SAXException(e);
    }
  }

  /** Ferme par '>' la balise ouvrante de l'élément parent si elle est encore en attente. */
  protected void xSaxCheckEndOpenTag() throws Exception {
    if (fSaxTagsOpened == null) {
      fSaxTagsOpened = new ArrayList<>(24);
    }
    final int vLastIdx = fSaxTagsOpened.size() - 1;
    if ((vLastIdx >= 0) && (fSaxTagsOpened.get(vLastIdx) == Boolean.FALSE)) {
      fSaxTagsOpened.set(vLastIdx, Boolean.TRUE);
      writeEndOpenTag();
    }
  }

  @Override
  public void startPrefixMapping(String pPrefix, String pUri) throws SAXException {
  }

  @Override
  public void endCDATA() throws SAXException {
  }

  @Override
  public void endDTD() throws SAXException {
  }

  @Override
  public void endEntity(String pName) throws SAXException {
  }

  /**
   * CDATA boundaries are ignored; their content still arrives through characters and is escaped
   * like other text.
   */
  @Override
  public void startCDATA() throws SAXException {
  }

  @Override
  public void startDTD(String pName, String pPublicId, String pSystemId) throws SAXException {
  }

  @Override
  public void startEntity(String pName) throws SAXException {
  }

}
