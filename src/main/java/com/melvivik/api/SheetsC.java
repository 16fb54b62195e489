package com.melvivik.api;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Updates ALM test fields from a Google Sheets tab. From the given row on, column A holds the ALM
 * test id, column B the field name and the given column the value (";" separates several values).
 */
public class SheetsC {

	public void updateComponent(String sheetId, String row, String col, String tabName, String uname, String pwd) throws Exception
	{
		// checkoutTC, updateTC and checkinTC rely on the session that almSignIn sets up.
		new StatusUpdateHelper().almSignIn(uname, pwd);

		String range = URLEncoder.encode(tabName+"!A"+row+":"+col, "UTF-8").replace("+", "%20");
		URL obj = new URL(System.getProperty("sheets.url", "https://sheets.googleapis.com")+"/v4/spreadsheets/"+sheetId+"/values/"+range+"?key="+System.getProperty("sheets.key", ""));
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		con.setRequestMethod("GET");
		con.setRequestProperty("Accept", "application/json");

		int responseCode = con.getResponseCode();
		if(responseCode!=200)
		{
			throw new Exception("Could not read sheet "+sheetId+" tab "+tabName+": response "+responseCode);
		}

		JSONArray rows = new JSONObject(StatusUpdateHelper.readInputStreamToString(con)).optJSONArray("values");
		int valueIndex = 0;
		for (char c : col.toUpperCase().toCharArray()) {
			valueIndex = valueIndex*26 + c-'A'+1;
		}
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONArray cells = rows.getJSONArray(i);
			String TCId = cells.getString(0);
			JSONArray fieldArray = StatusUpdateHelper.checkoutTC(TCId);
			StatusUpdateHelper.updateTC(TCId, cells.getString(1), cells.optString(valueIndex-1, ""), fieldArray);
			StatusUpdateHelper.checkinTC(TCId);
		}
	}
}
