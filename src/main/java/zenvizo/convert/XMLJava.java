package zenvizo.convert;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import zenvizo.scheduler.TriggerEntry;

/**
 * Reads the XML form of a bean that JavaXML writes: the root element carries class="...", each
 * bean property is a child element of its name, an array repeats its element once per item, a
 * nested bean nests, and strings, primitives, their wrappers, dates (TriggerEntry.dateFormat)
 * and time zones (their ID) are text.
 */
public class XMLJava {

	/**
	 * Fill root from the XML and return it; with root null, an instance of the class named by
	 * the root element is created.
	 */
	public Object convert(byte[] xml, Object root) throws Exception {
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml)).getDocumentElement();
		if (root == null) {
			root = Class.forName(e.getAttribute("class")).getDeclaredConstructor().newInstance();
		}
		fill(root, e);
		return root;
	}

	private void fill(Object bean, Element e) throws Exception {
		Map<String, PropertyDescriptor> props = new LinkedHashMap<String, PropertyDescriptor>();
		for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass(), Object.class)
				.getPropertyDescriptors()) {
			if (pd.getWriteMethod() != null) {
				props.put(pd.getName(), pd);
			}
		}
		// the child elements grouped by name, in document order
		Map<String, List<Element>> children = new LinkedHashMap<String, List<Element>>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				children.computeIfAbsent(n.getNodeName(), k -> new ArrayList<Element>()).add((Element) n);
			}
		}
		for (Map.Entry<String, List<Element>> c : children.entrySet()) {
			PropertyDescriptor pd = props.get(c.getKey());
			if (pd == null) {
				continue;
			}
			Class<?> type = pd.getPropertyType();
			List<Element> l = c.getValue();
			Object value;
			if (type.isArray()) {
				value = Array.newInstance(type.getComponentType(), l.size());
				for (int i = 0; i < l.size(); i++) {
					Array.set(value, i, value(type.getComponentType(), l.get(i)));
				}
			} else {
				value = value(type, l.get(l.size() - 1));
			}
			pd.getWriteMethod().invoke(bean, value);
		}
	}

	private Object value(Class<?> type, Element e) throws Exception {
		if (e.hasAttribute("class")) {
			type = Class.forName(e.getAttribute("class"));
		}
		String s = e.getTextContent();
		if (type == String.class || type == Object.class) {
			return s;
		}
		if (type == Date.class) {
			return new SimpleDateFormat(TriggerEntry.dateFormat).parse(s.trim());
		}
		if (type == TimeZone.class) {
			return TimeZone.getTimeZone(s.trim());
		}
		if (type == char.class || type == Character.class) {
			return Character.valueOf(s.charAt(0));
		}
		if (type.isPrimitive()) {
			type = Array.get(Array.newInstance(type, 1), 0).getClass();
		}
		if (Number.class.isAssignableFrom(type) || type == Boolean.class) {
			return type.getMethod("valueOf", String.class).invoke(null, s.trim());
		}
		Object bean = type.getDeclaredConstructor().newInstance();
		fill(bean, e);
		return bean;
	}
}
