/*
 * Plain holder for the string fields of one comment, with no behavior.
 */
package com.belveza.uppypix;

public class oCommentRecord {
	public String username;
	public String commentdate;
	public String comment;
	public String commid;
	public String userid;
	public String fromusername;
}
//oCommentRecord
