/*
 * Plain holder for the string fields of one gallery feed item, with no behavior or checks.
 */
package com.belveza.uppypix;

//oFeedRecord object for galleries
public class oFeedRecord {
	public String pixid;
	public String caption;
	public String duploaded;
	public String url;
	public String piximage;
	public String advertisement;
}
//oFeedRecord
