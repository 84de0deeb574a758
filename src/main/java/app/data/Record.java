/*
 * Serializable holder of text fields plus a timestamp. note starts as null and timestamp starts at
 * zero until assigned.
 */
package app.data;

import java.io.Serializable;

public class Record implements Serializable {

	public String title;
	public String note = null;
	public String description;
	public String label;
	public String code;
	public String status;
	public long timestamp = 0;
	public String extra;
	public String reference;
	public String category;

}
