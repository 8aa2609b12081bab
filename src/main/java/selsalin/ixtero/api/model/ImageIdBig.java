/*
 * Holds one image id and a file name, both starting as empty strings.
 */
package selsalin.ixtero.api.model;

public class ImageIdBig {
	public String IMGEID = "";
	public String FILENAME = "";
}
