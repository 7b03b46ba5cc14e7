/*
 * Checked exception with no message, signalling that a query returned no rows.
 */
package py.gov.dncp.ws.exception;

public class NoResultsetResultsException extends Exception {

	private static final long serialVersionUID = 1576277329578067040L;

	public NoResultsetResultsException() {

	}

}
