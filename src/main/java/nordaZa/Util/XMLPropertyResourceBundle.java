/*
 * Loads a map of key/value pairs from an XML classpath resource and serves lookups from it.
 * getBundle builds a resource name from the base name and locale, and findStream resolves it with
 * fallback. XMLPropertyResourceBundleLoader parses the stream into the map read by getObject,
 * getString and the key accessors.
 */
package nordaZa.Util;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**Initialize XMLPropertyResourceBundle ressources*/
public class XMLPropertyResourceBundle  {

  private Locale locale=null;
  private Map resources=null;  
                                 
  public XMLPropertyResourceBundle(InputStream is,Locale l) throws Exception {
    XMLPropertyResourceBundleLoader loader=new XMLPropertyResourceBundleLoader();
    locale=l;
    resources=loader.parse(is);
  }

  public XMLPropertyResourceBundle(InputStream is) throws Exception {
    this(is,null);  
  }

  public XMLPropertyResourceBundle() {}

  public static XMLPropertyResourceBundle getBundle(String basename) throws MissingResourceException {
    return getBundle(basename, null);
  }

  public static XMLPropertyResourceBundle getBundle(String basename, Locale locale)
			throws MissingResourceException {
    return getBundle(basename, locale, defaultClassLoader());
  }

  
  public static XMLPropertyResourceBundle getBundle(String basename, Locale locale,
      ClassLoader loader) throws MissingResourceException {
	  
    XMLPropertyResourceBundle b=null;
    InputStream is=null;

    if (locale!=null) {
      // Example: base "msg" with language "fr", country "FR" and an empty variant gives
      // "msg_fr_FR_". findStream then tries "msg_fr_FR_.xml", "msg_fr_FR.xml", "msg_fr.xml" and
      // finally "msg.xml".
      is=findStream(basename+"_"+locale.getLanguage()+"_"+locale.getCountry()+"_"+locale.getVariant(),loader);
    }
    else {
      is=findStream(basename,loader);
    } 
    
    try {
      b=new XMLPropertyResourceBundle(is,locale);
    }
    catch (Exception e) {
      // Any parse failure is rethrown as MissingResourceException with the base name as key.
      throw new MissingResourceException(e.getMessage(),"XMLPropertyResourceBundle",basename);
    }
    return b;    
  }

  // Falls back to shorter names by stripping the last "_suffix" until a resource is found
  private static InputStream findStream(String basename, ClassLoader loader) throws MissingResourceException {
    
    InputStream is=null; 

    is=loader.getResourceAsStream(basename+".xml");
    
    
    if (is==null) {
      // Underscores inside the base name are stripped too, so "my_msg" can end up loading
      // "my.xml".
      int i = basename.lastIndexOf('_');

			// With no underscore left, the search is over and the missing name is reported with
			// its ".xml" suffix.
			if (i < 0) {
        throw new MissingResourceException("Could not find resource "+basename+".xml",
        "XMLPropertyResourceBundle",basename+".xml");
			} 
      is=findStream(basename.substring(0,i),loader);
    }
    
    return is;
    
  }

  private static ClassLoader defaultClassLoader() {
    return XMLPropertyResourceBundle.class.getClassLoader();
  }
 
  public Locale getLocale() {
    return locale;
  }

  public Object getObject(String key) throws MissingResourceException {
    if (key == null) {
      throw new NullPointerException();
    }
    Object obj = resources.get(key);
    // An element with a name but no value is stored with a null value, so asking for it throws
    // here just as for an absent key.
    if (obj == null) {
      throw new MissingResourceException("Could not find Object with key "+key,
                                         "XMLPropertyResourceBundle",key);
    }
    return obj;
  }
  
  public String getString(String key) throws MissingResourceException {
    // Every value from XMLPropertyResourceBundleLoader is a String or null, so this cast holds for
    // parsed bundles.
    return (String) getObject(key);
  }

  public Iterator getKeys() {
    return resources.keySet().iterator();
  }

  public Object[] getKeysAsArray() {
    return resources.keySet().toArray();
  }
  
  /**
   * Unlike getObject, this returns null for a missing key instead of throwing.
   */
  public Object handleGetObject(String key) {
    return resources.get(key);
  }

}
