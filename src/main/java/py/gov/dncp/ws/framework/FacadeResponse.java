/*
 * Result holder for facades: the payload plus an optional bundle map of extra values, which is
 * null when the one-argument constructor is used.
 */
package py.gov.dncp.ws.framework;

import java.util.Collection;
import java.util.HashMap;

public class FacadeResponse {

	private Object data;
	private HashMap<String, Object> bundle;

	public FacadeResponse(Object newData) {
		
		super();
		
		this.data = newData;
		
	}

	public FacadeResponse(Object newData, HashMap<String, Object> newBundle) {
		
		super();
		
		this.data = newData;
		this.bundle = newBundle;
		
	}

	public final Object getData() { 
		
		return this.data; 
		
	}

	public final HashMap<String, Object> getBundle() { 
		
		return this.bundle; 
		
	}

	public final void setBundle(HashMap<String, Object> newBundle) { 
		
		this.bundle = newBundle; 
		
	}
	
	public final boolean hasData() {
		
		if (this.data == null) {
			
			return false;
			
		} else {
			
			// Only an empty Collection counts as having no data; an empty Map, array or string
			// still returns true.
			if (this.data instanceof Collection) {
				
				if (((Collection<?>)this.data).size() <= 0) {
					
					return false;
					
				}
				
			}
			
		}
		
		return true;
		
	}
	

}
