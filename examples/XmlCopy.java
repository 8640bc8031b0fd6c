import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import com.velvevo.serializer.simple.XmlWriterAppendable;

/**
 * Exemple : relit un fichier xml avec le parseur SAX du JDK et le réécrit sur la sortie standard.
 */
public class XmlCopy {

  public static void main(String[] pArgs) throws Exception {
    final XmlWriterAppendable vWriter = new XmlWriterAppendable(System.out);
    vWriter.writeHeaderXml(null);
    final SAXParser vParser = SAXParserFactory.newInstance().newSAXParser();
    vParser.setProperty("http://xml.org/sax/properties/lexical-handler", vWriter);
    vParser.getXMLReader().setContentHandler(vWriter);
    vParser.getXMLReader().parse(new File(pArgs[0]).toURI().toString());
    vWriter.close();
  }

}
