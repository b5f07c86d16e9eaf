/*
 * Builds and parses a plain tag text format: fields as <name>value</name>, records as
 * <irecordN>…</irecordN> numbered from 1, and a count as <iTOTALRECORDS>N</iTOTALRECORDS>. All
 * parsing goes through GetStringBetween, which finds the first occurrence of each tag by plain
 * string search with no nesting. The builders join strings without escaping, so values are stored
 * exactly as given.
 */
package com.belveza.uppypix;

//XML FORMATTING HANDLER USED FOR MULTI RECORDS
//xml is using iRecord format
public class iRecord {

							
	/**
	 * IsSuccess looks for this marker anywhere in a reply.
	 */
	public static final String RESPONSE_SUCCESS = "~SUCCESS~"; // RETURN CODE WHEN TASK WAS COMPLETED SUCCESSFULLY
	public static final String RESPONSE_ERROR = "~ERROR~"; // RETURN CODE WHEN CALL FAILED
	public static final String RESPONSE_REQUIRED = "~REQUIRED~"; // RETURN CODE WHEN A REQUIRED VALUE WAS OMMITTED
	public static final String RESPONSE_NODATA = "~NODATA~"; // RETURN CODE WHEN API CALL RETURNED NO DATA
	
	public static final String HTMLTAG_TOTALRECORDS = "iTOTALRECORDS";
	public static final String HTMLTAG_TOTALRECORDS_START = "<iTOTALRECORDS>";
	public static final String HTMLTAG_TOTALRECORDS_END = "</iTOTALRECORDS>";	
	public static final String HTMLTAG_TOTALRECORDS_END_DETAIL = "</iTOTALRECORDSDETAIL>";
	public static final String HTMLTAG_TOTALRECORDS_START_DETAIL = "<iTOTALRECORDSDETAIL>";
	public static final String HTMLTAG_TOTALRECORDS_DETAIL = "iTOTALRECORDSDETAIL";
	
	// VALIDATION UTILITY
	public static boolean IsSuccess(String sdata) {
		boolean bret = false;

		// Null or empty input counts as failure; a marker anywhere counts as success, so
		// "x~SUCCESS~y" returns true.
		if (!IsNullOrEmpty(sdata))
			if (sdata.indexOf(RESPONSE_SUCCESS) >= 0)
				bret = true;

		return bret;
	}
	//IsSuccess
	
	//ISNULLOREMPTY
   public static boolean IsNullOrEmpty(String stringVar) {
	      return stringVar == null || stringVar.length() == 0;
	   }
   //ISNULLOREMPTY
	                                                                                                                          
	//CREATE FIELD (creates xml using tags)
	public static String CreateField(String fld, String data) {

		String sdata = "<" + fld + ">";
		// Null or empty data gives an empty element, so CreateField("a", null) returns "<a></a>".
		sdata += IsNullOrEmpty(data) ? "" : data;
		sdata += "</" + fld + ">";
		return sdata;

	}
	//CreateIField
	
	// GET FIELD (Used to extract data between defined xml tags)
	public static String GetField(String fld, String sdata) {

		String irecstart = "<" + fld + ">";
		String irecend = "</" + fld + ">";

		return GetStringBetween(sdata, irecstart, irecend);
				
	}
	//GetIField
	
	// GET STRING BETWEEN TAGS --MUST INCLUDE TAGS
	// returns "" when either tag is missing or tag2 does not follow tag1
	public static String GetStringBetween(String data, String tag1, String tag2) {

		String s = "";

		if (IsNullOrEmpty(data))
			return s;

		// Each tag is searched separately from the start of data, taking its first occurrence.
		int start = data.indexOf(tag1);
		if (start == -1)
			return "";
		
		int end = data.indexOf(tag2);
		if (end == -1)
			return "";
		
		// Cuts from the start of tag1 up to tag2, then strips every copy of both tags. For
		// "<a>hi</a>", start is 0 and end is 5; the cut "<a>hi" becomes "hi". If tag2 comes first,
		// the method returns "".
		int nNewLen = end - start;

		if (nNewLen <= 0)
			return s;

		s = data.substring(start, end);
		s = s.replace(tag1, "");
		s = s.replace(tag2, "");

		return s;

	}
	//GetStringBetween
	
	// R E C O R D S --USED TO HANDLE WHOLE RECORDS (XML RECORDS)
	public static int GetTotalRecords( String sdata) {

		if (sdata == null)
			return 0;

		if (sdata.trim().length() == 0)
			return 0;

		String t = GetStringBetween(sdata, HTMLTAG_TOTALRECORDS_START, HTMLTAG_TOTALRECORDS_END);
		
		if (t == null)
			return 0;

		if (t.length() == 0)
			return 0;

		// A count that is not a number throws NumberFormatException to the caller.
		return Integer.parseInt(t);

	}
	//GetTotalRecords

	// GET RECORD
	public static String GetRecord(int nRecord, String sdata) {

		// The closing '>' keeps "<irecord1>" from matching "<irecord10>", so numbers of ten or
		// more resolve correctly.
		String irecstart = "<irecord" + String.valueOf(nRecord) + ">";
		String irecend = "</irecord" + String.valueOf(nRecord) + ">";

	
			return GetStringBetween(sdata, irecstart, irecend);

	}
	//GetIRecord

	// CREATE RECORD
	public static String CreateRecord(int nRec, String sRec) {

		if (sRec == null)
			sRec = "";
		// Whitespace-only content becomes an empty record.
		if (sRec.trim().length() == 0)
			sRec = "";

		return "<irecord" + String.valueOf(nRec) + ">" + sRec + "</irecord" + String.valueOf(nRec) + ">";
	}
	//CreateIRecord
	
	// R E C O R D S
	public static String CreateTotalRecordsString( int nRecords) {	
		return HTMLTAG_TOTALRECORDS_START + String.valueOf(nRecords) + HTMLTAG_TOTALRECORDS_END;
	}
	//CreateTotalRecordsString
}
//iRecord
