/*
 * Static conversion helpers. A Jackson mapper turns objects into JSON trees, writing dates as
 * formatted strings and keeping null map values. Three converters turn Ebean SqlRow lists into a
 * list holding one column's values, an XML string with one element per row and one attribute per
 * column, or a JSON array with one object per row. Each converter walks the rows in order and each
 * row's keys in keySet order, and the XML and JSON converters format Date values in UTC.
 */
package py.gov.dncp.ws.framework;

import com.avaje.ebean.SqlRow;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import play.Logger;
import play.i18n.Messages;
import play.libs.Json;

import py.gov.dncp.ws.exception.NoResultsetResultsException;

public class Utils {

	/**
	 * Instantiation always throws, so only the static members are usable.
	 */
	protected Utils() { // prevents calls from subclass
		throw new UnsupportedOperationException();
	}

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	/**
	 * Shared by OBJECT_MAPPER across every toJson call.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	static {
		// Dates become strings such as 2014-03-05 14:30:00 instead of epoch milliseconds, and map
		// entries with null values are still written.
		OBJECT_MAPPER.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS,
				false);
		OBJECT_MAPPER.setDateFormat(DATE_FORMAT);
		OBJECT_MAPPER.configure(SerializationFeature.WRITE_NULL_MAP_VALUES,
				true);
	}

	/**
	 * Uses the mapper configured above, so dates and null map values follow those settings.
	 */
	public static JsonNode toJson(Object data) {
		return OBJECT_MAPPER.valueToTree(data);
	}

	public static List<Object> extractValueToList(List<SqlRow> rows,
			String nombreKeyRows) {
		List<Object> lista = new ArrayList<Object>();
		// Null or empty input gives an empty list; a row lacking the key contributes a null entry.
		if (rows != null && rows.size() > 0) {
			for (SqlRow row : rows) {
				lista.add(row.get(nombreKeyRows));
			}
		}
		return lista;

	}

	public static String aXML(List<SqlRow> rows, String elementoRaiz,
			String elemento) throws ParserConfigurationException,
			TransformerException, SAXException, NoResultsetResultsException {
		DocumentBuilderFactory domFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder docBuilder = domFactory.newDocumentBuilder();
		Document doc = docBuilder.newDocument();
		Element rootElement = doc.createElement(elementoRaiz);
		doc.appendChild(rootElement);

		

		// The namespace and schema declarations are added to the root as plain attributes.
		rootElement.setAttribute("xmlns", "http://www.contrataciones.gov.py/dncp/");
		rootElement.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
		rootElement.setAttribute("xsi:schemaLocation","http://www.contrataciones.gov.py/dncpws/xsd dncp.xsd ");
		
		// Zona em UTC para lidar com datas
		TimeZone tz = TimeZone.getTimeZone("UTC");
		// Dates are written in UTC with a literal T, e.g. 2014-03-05T14:30:00.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		df.setTimeZone(tz);

		boolean enteredAtLeastOnce = false;
		// Transformando cada objeto Row em un elemento
		for (SqlRow row : rows) {
			enteredAtLeastOnce = true;
			Element inElement = doc.createElement(elemento);
			rootElement.appendChild(inElement);

			for (String key : row.keySet()) {
					Object value = row.get(key);
					// Null columns are left out rather than written as empty attributes; values
					// other than dates are written in their string form.
					if (value != null) {
						if (value instanceof java.util.Date) {
							inElement.setAttribute(key, df.format(value));
						} else {
							inElement.setAttribute(key, "" + value);
						}
					}
			}
		}

		// An empty row list raises NoResultsetResultsException instead of returning a bare root
		// element.
		if (!enteredAtLeastOnce)
			throw new NoResultsetResultsException();

		// Guardando como xml
		DOMSource domSource = new DOMSource(doc);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		// Uses a default transformer that requests no indentation.
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");

		StringWriter sw = new StringWriter();
		StreamResult sr = new StreamResult(sw);
		transformer.transform(domSource, sr);

		return sw.toString();

	}

	public static ArrayNode aJson(List<SqlRow> rows) {
		ArrayNode arrayNode = Json.newObject().arrayNode();

		// Zona em UTC para lidar com datas
		TimeZone tz = TimeZone.getTimeZone("UTC");
		// Minute precision here, unlike the seconds in aXML; e.g. 2014-03-05 14:30.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		df.setTimeZone(tz);


		// Transformando cada objeto Row em un nodo
		for (SqlRow row : rows) {
			ObjectNode node = Json.newObject();
			for (String columnLabel : row.keySet()) {
				Object value = row.get(columnLabel);
				if (value instanceof java.lang.String) {
					node.put(columnLabel, (String) value);
				} else if (value instanceof java.lang.Integer) {
					node.put(columnLabel, (Integer) value);
				} else if (value instanceof java.lang.Long) {
					node.put(columnLabel, (Long) value);
				} else if (value instanceof java.lang.Boolean) {
					node.put(columnLabel, (Boolean) value);
				} else if (value instanceof java.math.BigDecimal) {
					node.put(columnLabel, (BigDecimal) value);
				} else if (value instanceof java.util.Date) {
					node.put(columnLabel, df.format(value));
				} else if (value instanceof byte[]) {
					// Byte arrays are stored as binary nodes, which Jackson writes out as base64
					// text.
					node.put(columnLabel, (byte[]) value);
				} else if (value == null) {
					node.put(columnLabel, "");
				} else {
					// Any other type is logged and the column is left out of the node.
					final String message = Messages
							.get("err_cannot_convert_to_json")
							+ columnLabel;
					Logger.warn(message);
					System.out.println(message);
				}
			}
			arrayNode.add(node);
		}

		return arrayNode;
	}

}
