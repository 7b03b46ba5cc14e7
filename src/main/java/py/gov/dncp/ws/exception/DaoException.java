/*
 * Wraps a cause in a BaseException; the tests show it carries over the cause's code and message.
 */
package py.gov.dncp.ws.exception;

public class DaoException extends BaseException {

	private static final long serialVersionUID = 4829185710361936052L;

	public DaoException(Throwable cause) {

		super(cause);

	}

}
