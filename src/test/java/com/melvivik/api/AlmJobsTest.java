/*
 * Starts one AlmStandIn on a loopback port and points the alm.url and sheets.url system properties
 * at it. The tests then drive StatusUpdateHelper, ALMResultUpdater.main and
 * SheetsC.updateComponent, and read the results back through the AlmStandIn accessors. The
 * AlmStandIn data is static and shared, and JUnit sets no order between tests, so each test works
 * on its own test sets: 3085, 4101/4104, 4102, 4103/4105 and 29423.
 */
package com.melvivik.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.AlmStandIn;

/**
 * Runs each job of the program against the ALM and Sheets stand-in, as the window and the command
 * line call it.
 */
class AlmJobsTest {

	static final String USER = "alm_user";
	static final String PWD = "<ALM_PASSWORD>";
	static AlmStandIn alm;
	StatusUpdateHelper helper = new StatusUpdateHelper();

	@BeforeAll
	static void startStandIn() throws Exception {
		// Port 0 lets the system pick a free port, and port() reports the port it chose.
		alm = new AlmStandIn(0);
		Thread server = new Thread(alm);
		// As a daemon thread, the accept loop in run() does not keep the JVM alive after the last
		// test.
		server.setDaemon(true);
		server.start();
		System.setProperty("alm.url", "http://127.0.0.1:" + alm.port() + "/qcbin");
		// SheetsC reads sheets.url on each call, so all of its requests go to this same port.
		System.setProperty("sheets.url", "http://127.0.0.1:" + alm.port());
	}

	/**
	 * stepStatuses walks every run of the instance, so this also checks a test that was run twice.
	 */
	void assertUpdated(String set, String test, String status) {
		assertEquals(status, alm.status(set, test), test);
		for (String step : alm.stepStatuses(set, test)) {
			assertEquals(status, step, test + " step");
		}
	}

	@Test
	void signInLowercasesTheUserAndRefusesAWrongPassword() {
		assertFalse(helper.almSignIn(USER, "wrong"));
		assertTrue(helper.almSignIn("ALM_User", PWD));
	}

	@Test
	void updateWithAWrongPasswordChangesNothing() {
		// All three update paths must sign in first, and each returns false when sign-in fails.
		assertFalse(helper.updateUsingTestsetAndTestcaseid(USER, "wrong", "3085", new String[] { "7023" }, "Failed"));
		assertFalse(helper.updateUsingTestSetId(USER, "wrong", "3085", "Failed"));
		assertFalse(helper.updateUsingTestSetIdWithoutTestCase(USER, "wrong", "3085", new String[] { "1" }, "Failed"));
		// The instance and both steps of its run keep their loaded status, so nothing was written.
		assertEquals("Passed", alm.status("3085", "7023"));
		assertEquals(List.of("Passed", "Passed"), alm.stepStatuses("3085", "7023"));
	}

	@Test
	void updateByTestSetSetsEveryInstanceAndEachStepOfItsRun() {
		assertEquals(3, helper.getTotalTestcases(USER, PWD, "4101"));
		assertTrue(helper.updateUsingTestSetId(USER, PWD, "4101", "Passed"));
		// 7101's run has one step, the others several
		for (String test : new String[] { "7101", "7102", "7103" }) {
			assertUpdated("4101", test, "Passed");
		}
		// a set of one instance, whose test was run twice
		assertTrue(helper.updateUsingTestSetId(USER, PWD, "4104", "Passed"));
		assertUpdated("4104", "7101", "Passed");
	}

	@Test
	void updateByListedTestCaseIdsChangesOnlyThose() {
		// The split gives "7101" and " 7103 ", with spaces around the second id, yet both must be
		// matched.
		assertTrue(helper.updateUsingTestsetAndTestcaseid(USER, PWD, "4102", "7101, 7103 ".split(","), "Failed"));
		assertUpdated("4102", "7101", "Failed");
		assertUpdated("4102", "7103", "Failed");
		assertUpdated("4102", "7102", "No Run");
		// 7999 is not in the set: its update fails though the last one succeeds
		assertFalse(helper.updateUsingTestsetAndTestcaseid(USER, PWD, "4102", new String[] { "7999", "7102" }, "Failed"));
	}

	@Test
	void updateExcludingIdsChangesAllButThose() {
		assertTrue(helper.updateUsingTestSetIdWithoutTestCase(USER, PWD, "4103", new String[] { "7102" }, "Not Completed"));
		assertUpdated("4103", "7101", "Not Completed");
		assertUpdated("4103", "7103", "Not Completed");
		assertUpdated("4103", "7102", "No Run");
		assertTrue(helper.updateUsingTestSetIdWithoutTestCase(USER, PWD, "4105", new String[] { "7103" }, "Not Completed"));
		assertUpdated("4105", "7102", "Not Completed");
	}

	@Test
	void commandLineFailsTestSet29423() {
		// With no arguments, main marks set 29423 as Failed.
		ALMResultUpdater.main(new String[0]);
		for (String test : new String[] { "210582", "210583", "210584" }) {
			assertUpdated("29423", test, "Failed");
		}
	}

	@Test
	void updateComponentWritesTheSheetRowsToTestFields() throws Exception {
		// Reads Sheet2!A3:C; with col "C" the value index works out to 3, so each value comes from
		// cells index 2.
		new SheetsC().updateComponent("10mcMOOMwqaU5gZC6alDTq6oVhau_LZFWRqKG8sn3vqk", "3", "C", "Sheet2", USER, PWD);
		assertEquals(List.of("Basket"), alm.fieldValues("7101", "user-01"));
		// A value of "Payment;Checkout" in the sheet becomes two field values.
		assertEquals(List.of("Payment", "Checkout"), alm.fieldValues("7102", "user-01"));
		assertEquals(List.of("qa_lead"), alm.fieldValues("7023", "owner"));
		// Each test is checked in again after its update.
		assertFalse(alm.isCheckedOut("7101") || alm.isCheckedOut("7102") || alm.isCheckedOut("7023"));
	}

	@Test
	void updateComponentFromAnUnknownSheetThrows() {
		Exception e = assertThrows(Exception.class,
				() -> new SheetsC().updateComponent("no-such-sheet", "3", "C", "Sheet2", USER, PWD));
		// For a missing sheet the server answers 404, and SheetsC puts both the sheet id and the
		// response code into the exception message.
		assertTrue(e.getMessage().contains("no-such-sheet") && e.getMessage().contains("404"), e.getMessage());
	}
}
