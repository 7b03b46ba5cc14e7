/*
 * Controller base that turns a list of SqlRow into a response in the format named by the accepted
 * type, serialized through Utils.
 */
package py.gov.dncp.ws.framework;

import com.avaje.ebean.SqlRow;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

import play.i18n.Messages;
import play.mvc.Result;

import py.gov.dncp.ws.exception.NoResultsetResultsException;

public class NativeServiceController extends ServiceController {

	protected static Result getResult(List<SqlRow> rows,
			String accepttedType, String xmlRootElement, String xmlElement)
					throws ParserConfigurationException, TransformerException, SAXException {

		String xml;
		JsonNode jsonNode;

		try {

			// Matched by substring, with xml tested first, so a type containing both words gets
			// XML. XML is sent even when the row list is empty.
			if (accepttedType.contains("xml")) {

				xml = Utils.aXML(rows, xmlRootElement, xmlElement);

				response().setContentType(accepttedType);
				return ok(xml);


			} else if (accepttedType.contains("json")) {

				jsonNode = Utils.aJson(rows);

				if (jsonNode.isArray()) {

					ArrayNode aNode = (ArrayNode)jsonNode;

					// An empty JSON array ends as a not-found result carrying the localized
					// err_not_found text.
					if (aNode.size() == 0) {

						throw new NoResultsetResultsException();

					}

					// A single row is sent as a bare object instead of a one-element array.
					if (aNode.size() == 1) {

						// Unwrap
						jsonNode = aNode.get(0);

					}					

				}

				response().setContentType(accepttedType);
				return ok(jsonNode);

			} else {

				// Any other type gets an empty ok result with no content type set.
				return ok();

			}			

		} catch (NoResultsetResultsException ex) {

			return notFound(Messages.get("err_not_found"));

		}

	}

}
