/*
 * Signs in with the fixed credentials held in the static fields, then passes set id 29423 and
 * status Failed to the shared helper's updateUsingTestSetId.
 */
package com.melvivik.api;

public class ALMResultUpdater {

	static String uname = "alm_user";
	static String pwd = "<ALM_PASSWORD>";

	static StatusUpdateHelper statusUpdateHelper = new	StatusUpdateHelper();

	public static void main(String[] args) {

		statusUpdateHelper.almSignIn(uname, pwd);
		
		statusUpdateHelper.updateUsingTestSetId(uname, pwd, "29423","Failed");
	}

}
