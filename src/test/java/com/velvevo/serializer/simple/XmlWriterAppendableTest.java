/*
 * Checks XmlWriterAppendable by comparing the exact text it appends to a StringBuilder or file
 * with expected strings. Output comes from direct write calls or from SAX events, either fed by
 * the JDK parser or called by hand. The cases cover escaping, null and out-of-range input, tag
 * sequencing, closing the output and wrapping I/O errors.
 */
package com.velvevo.serializer.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.nio.file.Files;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public class XmlWriterAppendableTest {

  /**
   * JUnit gives each test a fresh folder and deletes it afterwards.
   */
  @Rule
  public TemporaryFolder fFolder = new TemporaryFolder();

  @Test
  public void writesXmlByDirectCalls() throws Exception {
    final StringBuilder vBuf = new StringBuilder();
    final XmlWriterAppendable vWriter = new XmlWriterAppendable(vBuf);
    vWriter.writeHeaderXml(null);
    vWriter.writeStartTag("a");
    vWriter.writeAttribute("x", "1");
    vWriter.writeEndOpenTag();
    vWriter.writeOpenTag("b");
    vWriter.writeText("t<");
    vWriter.writeText("u&v".toCharArray(), 0, 3);
    vWriter.writeCloseTag("b");
    vWriter.writeTag("c", "d");
    vWriter.writeEmptyTag("e");
    vWriter.writeStartTag("f");
    vWriter.writeEndEmptyTag();
    // Comment text is not escaped, so "k<" stays raw inside the markers, unlike element text.
    vWriter.writeComment("k<");
    vWriter.writeComment("ab".toCharArray(), 0, 2);
    // A fragment is copied verbatim, so its &amp; is not escaped a second time.
    vWriter.writeXmlFragment("<g>&amp;</g>");
    vWriter.writeCloseTag("a");
    // A header is appended wherever it is called; the earlier null gave utf-8, while an explicit
    // encoding name is copied in.
    vWriter.writeHeaderXml("ISO-8859-1");
    assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n"
        + "<a x=\"1\"><b>t&lt;u&amp;v</b><c>d</c><e/><f/><!--k<--><!--ab--><g>&amp;</g></a>"
        + "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n", vBuf.toString());
  }

  @Test
  public void writesBackSaxEventsFromParser() throws Exception {
    final StringBuilder vBuf = new StringBuilder();
    final XmlWriterAppendable vWriter = new XmlWriterAppendable(vBuf);
    final XMLReader vReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    vReader.setContentHandler(vWriter);
    vReader.setProperty("http://xml.org/sax/properties/lexical-handler", vWriter);
    vReader.parse(new InputSource(new StringReader(
        "<r a=\"1 &amp; 2\"><!-- c --><e/><t>x &lt; y</t><n></n></r>")));
    // The empty pair <n></n> comes back as <n/>, and the comment survives only because the writer
    // is also registered as lexical handler.
    assertEquals("<r a=\"1 &amp; 2\"><!-- c --><e/><t>x &lt; y</t><n/></r>", vBuf.toString());
  }

  @Test
  public void closeClosesCloseableOutputOnly() throws Exception {
    final File vFile = fFolder.newFile("out.xml");
    final XmlWriterAppendable vWriter = new XmlWriterAppendable(new FileWriter(vFile));
    vWriter.writeTag("a", "b");
    vWriter.close();
    // The file is read only after close, which has to flush the FileWriter for <a>b</a> to be
    // there.
    assertEquals("<a>b</a>", new String(Files.readAllBytes(vFile.toPath()), "UTF-8"));
    final StringBuilder vBuf = new StringBuilder();
    final XmlWriterAppendable vOther = new XmlWriterAppendable(vBuf);
    // Closing a writer over a StringBuilder leaves it usable: the later writeEmptyTag still
    // appends <z/>.
    vOther.close();
    vOther.writeEmptyTag("z");
    assertEquals("<z/>", vBuf.toString());
  }

  @Test
  public void dropsAttributeWithNullNameOrValueAndKeepsTagPairForNullContent() throws Exception {
    final StringBuilder vBuf = new StringBuilder();
    final XmlWriterAppendable vWriter = new XmlWriterAppendable(vBuf);
    vWriter.writeStartTag("a");
    // An attribute with a null name or a null value is dropped, so <a/> ends up with no
    // attributes.
    vWriter.writeAttribute(null, "v");
    vWriter.writeAttribute("n", null);
    vWriter.writeEndEmptyTag();
    // Null content still yields both tags, <b></b>, not the empty-element form.
    vWriter.writeTag("b", null);
    assertEquals("<a/><b></b>", vBuf.toString());
  }

  @Test
  public void escapesAmpLtGtQuoteButNotApostropheInBothTextForms() throws Exception {
    final StringBuilder vBuf = new StringBuilder();
    final XmlWriterAppendable vWriter = new XmlWriterAppendable(vBuf);
    // Only &, <, > and the double quote are replaced; the apostrophe and é pass through.
    vWriter.writeText("&<>\"'é");
    vWriter.writeText("&<>\"'é".toCharArray(), 0, 6);
    vWriter.writeText((CharSequence) null);
    assertEquals("&amp;&lt;&gt;&quot;'é&amp;&lt;&gt;&quot;'é", vBuf.toString());
  }

  @Test
  public void clampsCharRangeToArrayAndIgnoresOutOfRangeStart() throws Exception {
    final StringBuilder vBuf = new StringBuilder();
    final XmlWriterAppendable vWriter = new XmlWriterAppendable(vBuf);
    final char[] vChars = "abcde".toCharArray();
    // Start 3 with length 10 on a 5-char array is clamped to the 2 remaining chars, writing "de".
    vWriter.writeText(vChars, 3, 10);
    // Start 5 equals the array length, so nothing is written, as with length 0 or a null array.
    vWriter.writeText(vChars, 5, 1);
    vWriter.writeText(vChars, 0, 0);
    vWriter.writeText(null, 0, 1);
    // Comments clamp the same way, but an empty range or null array still emits the markers
    // <!---->.
    vWriter.writeComment(vChars, 3, 10);
    vWriter.writeComment(vChars, 5, 1);
    vWriter.writeComment(null, 0, 1);
    assertEquals("de<!--de--><!----><!---->", vBuf.toString());
  }

  @Test
  public void nestedSaxElementClosesParentStartTagFirst() throws Exception {
    final StringBuilder vBuf = new StringBuilder();
    final XmlWriterAppendable vWriter = new XmlWriterAppendable(vBuf);
    final AttributesImpl vAtts = new AttributesImpl();
    vAtts.addAttribute("", "x", "x", "CDATA", "1");
    vWriter.startElement("", "p", "p", vAtts);
    // Starting the child first ends the parent's pending start tag with >.
    vWriter.startElement("", "c", "c", vAtts);
    vWriter.characters("<");
    vWriter.endElement("", "c", "c");
    vWriter.comment("k");
    vWriter.endElement("", "p", "p");
    assertEquals("<p x=\"1\"><c x=\"1\">&lt;</c><!--k--></p>", vBuf.toString());
  }

  @Test
  public void saxCallWrapsIOExceptionFromOutput() {
    final IOException vError = new IOException("disk full");
    // An output whose write always fails; flush and close do nothing.
    final XmlWriterAppendable vWriter = new XmlWriterAppendable(new Writer() {
      @Override
      public void write(char[] pBuf, int pOff, int pLen) throws IOException {
        throw vError;
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    });
    try {
      vWriter.startElement("", "a", "a", new AttributesImpl());
      fail("SAXException expected");
    } catch (final SAXException e) {
      // SAX callbacks may only throw SAXException, so the IOException is wrapped and kept as the
      // same instance.
      assertSame(vError, e.getException());
    }
  }

}
