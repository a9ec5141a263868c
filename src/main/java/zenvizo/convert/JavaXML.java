package zenvizo.convert;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import zenvizo.scheduler.TriggerEntry;

/**
 * Writes a bean in the XML form that XMLJava reads. A nested bean whose class differs from its
 * property's type carries class="..." too; null values are left out.
 */
public class JavaXML {
	int indent = 0;

	/**
	 * Set one output option as name=value. Only indent=N changes the output; the other options
	 * ask for the only output this writer has.
	 */
	public void setFormat(String option) {
		if (option.startsWith("indent=")) {
			indent = Integer.parseInt(option.substring(7).trim());
		}
	}

	/**
	 * The XML of o, its root element named rootName, or the class's simple name when null.
	 */
	public String convert(Object o, String rootName) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement(rootName != null ? rootName : o.getClass().getSimpleName());
		root.setAttribute("class", o.getClass().getName());
		doc.appendChild(root);
		write(doc, root, o);
		Transformer t = TransformerFactory.newInstance().newTransformer();
		if (indent > 0) {
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "" + indent);
		}
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(doc), new StreamResult(sw));
		return sw.toString();
	}

	private void write(Document doc, Element e, Object bean) throws Exception {
		for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass(), Object.class)
				.getPropertyDescriptors()) {
			if (pd.getReadMethod() == null || pd.getWriteMethod() == null) {
				continue;
			}
			Object v = pd.getReadMethod().invoke(bean);
			if (v == null) {
				continue;
			}
			Class<?> type = pd.getPropertyType();
			if (type.isArray()) {
				for (int i = 0; i < Array.getLength(v); i++) {
					Object item = Array.get(v, i);
					if (item != null) {
						e.appendChild(element(doc, pd.getName(), type.getComponentType(), item));
					}
				}
			} else {
				e.appendChild(element(doc, pd.getName(), type, v));
			}
		}
	}

	private Element element(Document doc, String name, Class<?> type, Object v) throws Exception {
		Element e = doc.createElement(name);
		if (v instanceof Date) {
			e.setTextContent(new SimpleDateFormat(TriggerEntry.dateFormat).format((Date) v));
		} else if (v instanceof TimeZone) {
			e.setTextContent(((TimeZone) v).getID());
		} else if (v instanceof String || v instanceof Number || v instanceof Boolean
				|| v instanceof Character) {
			e.setTextContent(v.toString());
		} else {
			if (v.getClass() != type) {
				e.setAttribute("class", v.getClass().getName());
			}
			write(doc, e, v);
		}
		return e;
	}
}
