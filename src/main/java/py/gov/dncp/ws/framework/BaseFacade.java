/*
 * Base for facades, with a helper that builds the pagination block of a listing response from a
 * start offset, page size, ordering and total count.
 */
package py.gov.dncp.ws.framework;

import java.util.HashMap;
import java.util.Map;

public class BaseFacade extends BaseClass {

	protected final Map<String, Object> generatePaginationMap(
			final Integer start, final Integer show, final String order,
			final String dir, final Integer totalItems) {

		// Dividing by a Double avoids truncation: 45 items with show 20 gives ceil(2.25) = 3
		// pages.
		Integer totalPages = (int)Math.ceil(totalItems / new Double(show));
		Integer itemsPerPage = show;
		// Integer division: start 40 or 45 with show 20 gives page 3. A show of 0 throws
		// ArithmeticException here.
		Integer currentPage = (start / show) + 1;

		Map<String, Object> pagination = new HashMap<String, Object>();
		pagination.put("total_pages", totalPages);
		pagination.put("total_items", totalItems);
		pagination.put("items_per_page", itemsPerPage);
		pagination.put("current_page", currentPage);
		pagination.put("order", order);
		pagination.put("dir", dir);

		return pagination;

	}

}
