/*
 * SAX content handler that turns a resources document into a HashMap. Each element entry holds a
 * name and a value child, and their text becomes one key and its value. Flags set in startElement
 * and cleared in endElement tell characters which text buffer to extend. Tags are matched on the
 * qualified name, ignoring case. External entities and external DTD loading are turned off before
 * parsing.
 */
package nordaZa.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**Loading resource bundle for a XMLPropertyResourceBundle.*/
public class XMLPropertyResourceBundleLoader extends DefaultHandler {

  private HashMap elements=null;
  
  private static String resourcesTag="resources";
  private static String elementTag="element";
  private static String nameTag="name";
  private static String valueTag="value";
  
  private boolean inResources=false;
  private boolean inElement=false;
  private boolean inName=false;
  private boolean inValue=false;

  private String key=null;
  private String value=null;

  
  public Map parse(InputStream is) throws IOException, SAXException {
    // parsing the document by using Xerces SAX Parser
    XMLReader reader = new SAXParser();
    // no external entities or DTDs
    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

    reader.setContentHandler(this);
    InputSource ips=new InputSource(is);
    reader.parse(ips);
    
    // Returns null if the document has no resources tag, since the map is created only when that
    // tag opens.
    return elements;
  }  
  
  public void startElement(String uri,String local,String name,Attributes attributes) {
    if (name.equalsIgnoreCase(resourcesTag)) {
        inResources=true; 
        inElement=false;
        inName=false;
        inValue=false;
        // Each resources start creates a new map, discarding pairs from any earlier one.
        elements=new HashMap();
      } 
      else if (name.equalsIgnoreCase(elementTag))
      {
        inElement=true;
        // Clearing both strings stops a previous entry's text from joining this one's.
        key=null;value=null;
      } 
      else if (name.equalsIgnoreCase(nameTag))
      {
        inName=true;
      } 
      else if (name.equalsIgnoreCase(valueTag))
      {
        inValue=true;
      } 
    }
   
    public void characters (char[] ch,int start,int length) {
      // Text outside a name or value tag, such as whitespace between tags, is ignored; text inside
      // them is kept with its surrounding whitespace.
      String element=new String(ch,start,length);
      if (inName)
      {
        // The parser may deliver the text of one element in several chunks, so they are joined.
        key=(key==null) ? element : key+element;
      } 
      else if (inValue)
      {
        value=(value==null) ? element : value+element;
      } 
    }
    
    public void endElement (String uri,String local,String name) {
      if (name.equalsIgnoreCase(resourcesTag))
      {
        inResources=false; 
      } 
      else if (name.equalsIgnoreCase(elementTag))
      {
        inElement=false; 
        // An entry without a name is skipped. A repeated name replaces the earlier value, because
        // HashMap.put keeps the last one.
        if (key!=null) {
          elements.put(key,value);
        }
      } 
      else if (name.equalsIgnoreCase(nameTag))
      {
        inName=false;
      } 
      else if (name.equalsIgnoreCase(valueTag))
      {
        inValue=false; 
      } 
    }

}
