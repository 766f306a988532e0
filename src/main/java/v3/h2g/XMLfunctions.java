package v3.h2g;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses the XML replies of the web services, and escapes text for their requests. Callers read children by position, so white space
 * between elements counts as nodes.
 */
public class XMLfunctions {

	/**
	 * Returns the parsed document, or null when the text does not parse.
	 */
	public static Document XMLfromString(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The text for an element of a params= request: XML-escaped, then percent-encoded, so that
	 * "&", "#" or "+" in a typed name is searched as typed.
	 */
	public static String paramText(String text) throws UnsupportedEncodingException {
		return URLEncoder.encode(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"), "UTF-8");
	}
}
