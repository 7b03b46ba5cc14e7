/*
 * Base controller with static helpers for Play actions. They cover choosing a response type from
 * the Accept header, reading query-string values as strings or integers with defaults, building
 * JSON results through Utils.toJson, and turning a BaseException into a JSON error body. The
 * helpers read or write the current request and response through Play's context, so they only work
 * while a request is being handled.
 */
package py.gov.dncp.ws.framework;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.net.MediaType;

import play.Logger;
import play.api.mvc.Codec;
import play.api.mvc.Results;
import play.core.j.JavaResults;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

import py.gov.dncp.ws.exception.BaseException;

public class ServiceController extends Controller {

	
	/**
	 * Charset used by the two-argument jsonResponse.
	 */
	static Codec utf8 = Codec.javaSupported("utf-8");
	
	protected static String processedAcceptedType(){
		String accepttedType = null;
		// XML wins over JSON when both are accepted, and application/xml wins over text/xml; e.g.
		// an Accept of text/xml, application/json yields text/xml.
		if (request().accepts("application/xml") || request().accepts("text/xml")) {
			Logger.debug("Cliente acepta xml. sirviendo...");
			if(request().accepts("application/xml")){
				accepttedType = "application/xml";
			}else{
				accepttedType = "text/xml";
			}
			
		} else if (request().accepts("application/json")){
			Logger.debug("Cliente acepta json. sirviendo...");
			accepttedType = "application/json";
		}
		
		//Si es nulo, se sirve json por defecto
		if(accepttedType==null){
			Logger.debug("No se recibio el content type. Se servira xml por defecto...");
			accepttedType = "application/json";
		}
		
		return accepttedType;
		
	}
	
	protected static String getQueryParamString(String paramName) {
		return request().getQueryString(paramName);
	}

	protected static String getQueryParamString(String paramName,
			String defaultValue) {
		// A missing parameter yields the default; a present but empty value is returned as is.
		if (request().getQueryString(paramName) == null)
			return defaultValue;
		return request().getQueryString(paramName);
	}

	protected static Integer getQueryParamInteger(String paramName) {
		String param = getQueryParamString(paramName);
		// Absent and non-numeric values both give null; e.g. ?page=abc returns null rather than
		// throwing.
		if (param == null)
			return null;
		try {
			return Integer.parseInt(param);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	protected static Integer getQueryParamInteger(String paramName,
			Integer defaultValue) {
		// Parses twice; a non-numeric value falls back to the default just like a missing one.
		if (getQueryParamInteger(paramName) == null)
			return defaultValue;
		return getQueryParamInteger(paramName);
	}

	protected static Result jsonResponse(Object data) {
		// Delegates to the two-argument form, so no CORS or content-type header is set on this
		// path.
		return jsonResponse(JavaResults.Ok(), Utils.toJson(data));
	}

	protected static Result jsonResponse(Results.Status status, Object data) {
		return new play.mvc.Results.Status(status, Utils.toJson(data), utf8);
	}

	protected static Result jsonResponse(Results.Status status, Object data,
			Codec charset) {
		// Allows reads from any origin and sets the JSON media type without a charset parameter;
		// the charset comes from the codec argument.
		response().setHeader("Access-Control-Allow-Origin", "*");
		response().setContentType(MediaType.JSON_UTF_8.withoutParameters().toString());
		return new play.mvc.Results.Status(status, Utils.toJson(data), charset);
	}

	public static <A> A getInstance(Class<A> clazz) {
		return BaseClass.getInstance(clazz);
	}

	public static String CONST(String nombreConstante) {
		return BaseClass.CONST(nombreConstante);
	}

	
	/**
	 * Builds a body of the form {"error": {"code": ..., "message": ...}} from the exception.
	 */
	protected static ObjectNode exceptionToJson(BaseException baseException) {
		ObjectNode exception = Json.newObject();
		ObjectNode errorNode = exception.putObject("error");
		errorNode.put("code", baseException.getCode());
		errorNode.put("message", baseException.getMessage());
		return exception;
	}
	
	
	}
