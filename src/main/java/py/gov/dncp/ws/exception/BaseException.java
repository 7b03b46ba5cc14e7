/*
 * Checked exception that splits its message into a numeric code and a text. A message such as
 * "Query failed [42] Row missing" gives code "42" and message "Row missing", and the full text
 * stays in originalMessage. Each constructor that takes a message or cause compiles the same
 * pattern and then parses. Wrapping another BaseException copies its code and message instead of
 * parsing.
 */
package py.gov.dncp.ws.exception;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseException extends Exception {

	private static final long serialVersionUID = -6957405963878707343L;

	/**
	 * getMessage is overridden to return message, so the no-argument constructor leaves all three
	 * fields null.
	 */
	private String code, message, originalMessage;

	private final Pattern pattern;	
	
	public BaseException() {
		
		this.pattern = Pattern.compile(".*\\[(\\d+)\\]\\s+(.*)");

	};

	public BaseException(String newMessage, Throwable newCause) {
		super(newMessage, newCause);
		this.pattern = Pattern.compile(".*\\[(\\d+)\\]\\s+(.*)");
		this.parseMessage(newMessage);
	}

	public BaseException(String newMessage) {
		super(newMessage);
		this.pattern = Pattern.compile(".*\\[(\\d+)\\]\\s+(.*)");
		this.parseMessage(newMessage);
	}

	public BaseException(Throwable cause) {
		super(cause);
		this.pattern = Pattern.compile(".*\\[(\\d+)\\]\\s+(.*)");
		this.parseMessage(cause);
	}
	
	public final String getCode() { 

		return this.code; 

	}

	@Override
	public final String getMessage() { 

		return this.message; 

	}

	public final String getOriginalMessage() {

		return this.originalMessage;

	}

	private void parseMessage(final Throwable cause) {

		// Copying from a BaseException skips originalMessage, which then stays null.
		if (cause instanceof BaseException) {

			BaseException be = (BaseException)cause;
			this.code = be.getCode();
			this.message = be.getMessage();

		} else {

			this.parseMessage(cause.getMessage());

		}

	}

	private void parseMessage(final String newMessage) {

		this.originalMessage = newMessage;
		this.message = newMessage;

		if (newMessage != null) {

			Matcher matcher = this.pattern.matcher(newMessage);

			// The greedy leading .* makes find() take the last bracketed number followed by
			// whitespace, within the first line that has one; group 2 runs only to the end of that
			// line. With no match, code stays null and message is the whole text.
			if (matcher.find()) {

				this.code = matcher.group(1);
				this.message = matcher.group(2);

			}

		}

	}	

}
