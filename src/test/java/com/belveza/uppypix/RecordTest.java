package com.belveza.uppypix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordTest {

	@Test
	public void recordsAndFieldsAreReadAndMissingTagsGiveNothing() {
		String xml = "~SUCCESS~" + iRecord.CreateTotalRecordsString(11) + iRecord.CreateRecord(1, iRecord.CreateField("username", "ann"))
				+ iRecord.CreateRecord(11, iRecord.CreateField("username", "bob"));
		assertTrue(iRecord.IsSuccess(xml));
		assertEquals(11, iRecord.GetTotalRecords(xml));
		assertEquals("ann", iRecord.GetField("username", iRecord.GetRecord(1, xml)));
		assertEquals("bob", iRecord.GetField("username", iRecord.GetRecord(11, xml)));
		assertEquals("", iRecord.GetRecord(2, xml));
		assertEquals("", iRecord.GetField("userpass", iRecord.GetRecord(1, xml)));
		assertEquals("", iRecord.GetStringBetween("</b>x<b>", "<b>", "</b>"));
		assertEquals(0, iRecord.GetTotalRecords("~SUCCESS~"));
		assertEquals(0, iRecord.GetTotalRecords(" "));
		assertFalse(iRecord.IsSuccess(null));
		assertFalse(iRecord.IsSuccess("~ERROR~"));
		assertEquals("<a><b>", Globals.FixHTML("&lt;a&gt;&lt;b&gt;"));
	}
}
