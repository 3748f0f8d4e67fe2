/*
 * One page of results. isComplete is true once position reaches or passes total.
 */
package app.model;

public class PagedResult<T> {
	public int total = 0;
	public int statusCode;
	public int position = 0;
	public T data;

	public boolean isComplete() {
		return position >= total;
	}
}
