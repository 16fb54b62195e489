/*
 * Pushes test-result statuses and test field edits to the REST API under almUrl. almSignIn
 * installs a JVM-wide cookie handler, so every later HttpURLConnection in the class carries its
 * session; the test-set methods call it first. The test-set methods read the set's test instances
 * as XML, turn it into JSON with org.json and collect the test-id fields. They hand each id to
 * almResultUpdate, which sets the instance status and then, through updatestep, the status of
 * every step of the matching runs. checkoutTC returns the test's Fields array, which updateTC
 * needs to find the field it rewrites.
 */
package com.melvivik.api;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * This helper sends REST calls to qcbin project URLs under almUrl, all relying on the cookie session set
 * up by almSignIn. Failures are printed and reported through return values rather than thrown.
 */
public class StatusUpdateHelper {

	// Base of every ALM URL; the system property alm.url points it at another server.
	static final String almUrl = System.getProperty("alm.url", "https://alm.example/qcbin");

	public boolean almSignIn(String uname, String pwd)
	{
		boolean flag = false;
		try
		{
			// Each call installs a fresh in-memory CookieManager as the default, which drops
			// cookies from earlier calls. ACCEPT_ALL lets the sign-in response's cookies be stored
			// and sent on later requests.
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
			uname = uname.toLowerCase();
			// getBytes uses the platform default charset, so non-ASCII credentials can encode
			// differently across machines. For user "Bob" and password "pw", the header is "Basic
			// " plus the Base64 of "bob:pw".
			byte[] credBytes = (uname+":"+pwd).getBytes();
			String credEncodedString = "Basic " + Base64.encodeBase64String(credBytes);        


			// A GET with fixed ids checks whether the current cookies already grant access. Only a
			// non-200 answer leads to the sign-in POST.
			URL checkLoginURL = new URL (almUrl+"/rest/domains/PRODUCTION/projects/Product/test-instances?query={cycle-id[3085];test-id[7023]}");
			HttpURLConnection checkLoginURLCon = (HttpURLConnection) checkLoginURL.openConnection();  
			checkLoginURLCon.setRequestMethod("GET");  
			checkLoginURLCon.setRequestProperty("Accept", "application/xml");

			// When the check returns 200, no sign-in is made and flag stays false. The result is
			// therefore true only after a POST answered with 200; the callers here ignore it.
			if(checkLoginURLCon.getResponseCode()!=200)
			{
				System.out.println("ALM Singing in...");			
				String url = almUrl+"/api/authentication/sign-in";

				URL obj = new URL(url);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();

				con.setRequestMethod("POST");
				con.setRequestProperty("Authorization",credEncodedString);

				
				// getResponseCode sends the POST. It has no body; the credentials travel only in
				// the Authorization header.
				int responseCode = con.getResponseCode();
				
				
				System.out.println("Response"+responseCode);
				if(responseCode==200)
				{
					flag = true;
					System.out.println("SignIn Success");
				}
				else
				{
					System.out.println("SignIn Failed");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		} 
		return flag;
	}

	/**
	 * Returns the TotalResults attribute of the set's Entities element, which is the count of
	 * instances with that cycle-id. Any exception, such as a missing Entities key, leaves the
	 * result at 0.
	 */
	public int getTotalTestcases(String uname, String pwd, String testSetID) {

		int count = 0;
		try {
			almSignIn(uname, pwd);

			URL obj4 = new URL(almUrl+"/rest/domains/PRODUCTION/projects/Product/test-instances?query={cycle-id["+testSetID+"]}");
			HttpURLConnection con4 = (HttpURLConnection) obj4.openConnection();
			con4.setRequestMethod("GET");  
			con4.setRequestProperty("Accept", "application/xml");

			int responseCode4 = con4.getResponseCode();
			// The status is only printed; the body is parsed whatever the status was.
			System.out.println(responseCode4);

			


			String response4 = readInputStreamToString(con4);


			JSONObject xmlJSONObj = XML.toJSONObject(response4);
			String jsonPrettyPrintString = xmlJSONObj.toString(4);
			JSONObject responseJSON=new JSONObject(jsonPrettyPrintString);

			String entities = responseJSON.get("Entities").toString();
			JSONObject entitiesJSON = new JSONObject(entities);

			count = entitiesJSON.getInt("TotalResults");

		}

		catch(Exception e)
		{
			e.printStackTrace(); 
		}
		return count;
	}

	/**
	 * Sets the status on the given test ids within the test set, trimming each id. The result is
	 * true only when the array is non-empty and every almResultUpdate call returned true.
	 */
	public boolean updateUsingTestsetAndTestcaseid(String uname, String pwd, String testSetID,String[] parts, String status)
	{
		boolean flag = parts.length > 0;

		try 
		{	
			almSignIn(uname, pwd);
			// almResultUpdate sits left of &&, so it still runs for every id after an earlier
			// failure.
			for (int i = 0; i < parts.length; i++) 
			{

				System.out.println(parts[i]);
				// Any id whose update fails clears the flag. An empty parts array returns false.
				flag = almResultUpdate(testSetID, parts[i].trim(), status, uname) && flag; //test case id, status
			}
			if(flag)
			{
				System.out.println("Results Updated in ALM");
			}
		} 

		catch(Exception e)
		{
			// almSignIn and almResultUpdate catch their own exceptions, so a null element of parts
			// is what ends up here. flag then keeps the value built from the ids before it.
			e.printStackTrace(); 
		}

		return flag;
	}
	/**
	 * Sets the status on each instance of the set whose test id is not in testCaseIds; the listed
	 * ids are the ones skipped.
	 */
	public boolean updateUsingTestSetIdWithoutTestCase(String uname, String pwd, String testSetID, String[] testCaseIds,String status) {

		// This starts true and is cleared by any failed update or exception. An empty test set
		// returns true.
		boolean f = true;
		try {

			almSignIn(uname, pwd);
			// page-size=5000 caps the listing; instances beyond it are neither listed nor updated.
			URL obj4 = new URL(almUrl+"/rest/domains/PRODUCTION/projects/Product/test-instances?query={cycle-id["+testSetID+"]}&page-size=5000");
			HttpURLConnection con4 = (HttpURLConnection) obj4.openConnection(); 

			con4.setRequestMethod("GET");  
			con4.setRequestProperty("Accept", "application/xml"); 

			boolean flag = false;

			String response4 = readInputStreamToString(con4);


			JSONObject xmlJSONObj = XML.toJSONObject(response4);
			String jsonPrettyPrintString = xmlJSONObj.toString(4);
			List<Object> testIds = new ArrayList<>();

			JSONObject responseJSON=new JSONObject(jsonPrettyPrintString);
			String entities = responseJSON.get("Entities").toString();
			JSONObject entitiesJSON = new JSONObject(entities);

			JSONArray jsonarray = entityList(entitiesJSON);
			
			
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject entity = new JSONObject(jsonarray.get(i).toString());

				JSONObject entityFields = entity.getJSONObject("Fields");

				// getJSONArray throws when an entity has exactly one Field, since org.json then
				// makes an object. The catch returns false before any update is sent.
				JSONArray entityField = entityFields.getJSONArray("Field");
				
				for (int j = 0; j < entityField.length(); j++) {
					JSONObject field = new JSONObject(entityField.get(j).toString());

					String name = field.getString("Name");
					if("test-id".equals(name)){
						// org.json may turn numeric element text into a number. toString makes
						// every id a String, which contains below compares with the given ids.
						String value = field.get("Value").toString();
						System.out.println(value);
						testIds.add(value);
					}
				}
			}
			for (int i = 0; i < testIds.size(); i++) {
				// Matching is exact string equality, and the given ids are not trimmed. So " 12"
				// does not match 12, and that instance is updated.
				if(!Arrays.asList(testCaseIds).contains(testIds.get(i)))
				{
					System.out.println(testIds.get(i));
			 		flag = almResultUpdate(testSetID, testIds.get(i).toString(), status, uname);
					if(flag!=true)
					{
						f = false;
					}
				}
			}

			if(f)
			{
				System.out.println("Results Updated on ALM");
			}


		}

		catch(Exception e)
		{
			e.printStackTrace(); 
			f = false;
		}
		return f;
	}

	/**
	 * Lists the set as updateUsingTestSetIdWithoutTestCase does, but updates every instance.
	 * Returns true for an empty set or when every update returned true, and false after any
	 * exception.
	 */
	public boolean updateUsingTestSetId(String uname, String pwd, String testSetID,String status) {

		boolean f = true;
		try {

			almSignIn(uname, pwd);

			URL obj4 = new URL(almUrl+"/rest/domains/PRODUCTION/projects/Product/test-instances?query={cycle-id["+testSetID+"]}&page-size=5000");
			HttpURLConnection con4 = (HttpURLConnection) obj4.openConnection(); 

			con4.setRequestMethod("GET");  
			con4.setRequestProperty("Accept", "application/xml"); 

			boolean flag = false;

			String response4 = readInputStreamToString(con4);

			System.out.println(response4);

			List<Object> testIds = new ArrayList<>();
			JSONObject xmlJSONObj = XML.toJSONObject(response4);
			String jsonPrettyPrintString = xmlJSONObj.toString(4);

			JSONObject responseJSON=new JSONObject(jsonPrettyPrintString);


			String entities = responseJSON.get("Entities").toString();
			
			JSONObject entitiesJSON = new JSONObject(entities);
			

			JSONArray jsonarray = entityList(entitiesJSON);
			System.out.println("jsonarray length:"+jsonarray.length());
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject entity = new JSONObject(jsonarray.get(i).toString());

				JSONObject entityFields = entity.getJSONObject("Fields");

				JSONArray entityField = entityFields.getJSONArray("Field");
				
				for (int j = 0; j < entityField.length(); j++) {
					JSONObject field = new JSONObject(entityField.get(j).toString());

					String name = field.getString("Name");
					if("test-id".equals(name)){
						String value = field.get("Value").toString();
						testIds.add(value);
					}
				}
			}
			System.out.println("testIds.size: "+testIds.size());
			for (int i = 0; i < testIds.size(); i++) {

				System.out.println("i:"+(testIds.get(i)));
				flag = almResultUpdate(testSetID, testIds.get(i).toString(), status, uname);
				if(flag!=true)
				{
					f = false;
				}
			}

			if(f)
			{
				System.out.println("Results Updated on ALM");
			}
		}



		catch(Exception e)
		{
			e.printStackTrace();
			f = false;
		}
		return f;

	}

	/**
	 * PUTs the status to the instance selected by the cycle-id and test-id query and returns true
	 * only on HTTP 200. Whatever the result, it then calls updatestep to set the same status on
	 * that instance's run steps.
	 */
	public static boolean almResultUpdate(String testSetID, String testID,
			String status,String uname) {
		boolean flag = false;


		try 
		{
			URL object = new URL(almUrl+"/rest/domains/PRODUCTION/projects/Product/test-instances?query={cycle-id["+testSetID+"];test-id["+testID+"]}");
			System.out.println(object);
			HttpURLConnection connection = (HttpURLConnection) object.openConnection();
			connection.setRequestMethod("PUT");
			connection.addRequestProperty("Content-Type", "application/xml");
			connection.addRequestProperty("Accept", "application/xml");
			// setDoOutput and getOutputStream must come before any read of the response. close
			// ends the request body.
			connection.setDoOutput(true);
			// The status is inserted into the XML unescaped, so it must already be valid element text.
			String connectionBody = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Entity Type=\"test-instance\"><Fields><Field Name=\"status\"><Value>"+status+"</Value></Field></Fields></Entity>";
			OutputStreamWriter write = new OutputStreamWriter(connection.getOutputStream());
			write.write(connectionBody);
			write.flush();
			write.close();

			// The body is read and dropped; on error statuses this returns null without throwing.
			// getResponseCode below still reports the status.
			readInputStreamToString(connection);

			if(connection.getResponseCode()!=200)
			{
				System.out.println("Could not update the result to ALM.");
			}
			else
			{
				System.out.println("Result updated in ALM.");
				flag = true;
			}
			updatestep(testSetID, testID, status);

		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return flag;

	}

	/**
	 * Finds every run of the test in the set, lists each run's steps and PUTs the status on each
	 * step. Failures are only printed, so the caller cannot tell whether any step changed.
	 */
	public static void updatestep(String testSetID, String testID, String status) {

		boolean flag = false;

		List<Object> runID = new ArrayList<Object>();
		try 
		{
			URL obj3 = new URL(almUrl+"/rest/domains/PRODUCTION/projects/Product/runs?query={cycle-id["+testSetID+"];test-id["+testID+"]}");
			HttpURLConnection con3 = (HttpURLConnection) obj3.openConnection();
			con3.setRequestMethod("GET");  
			con3.addRequestProperty("Content-Type", "application/xml");
			con3.addRequestProperty("Accept", "application/xml"); 
			String response3 = readInputStreamToString(con3);
			JSONObject xmlJSONObj = XML.toJSONObject(response3);
			String entities = xmlJSONObj.get("Entities").toString();
			JSONObject entitiesJSON = new JSONObject(entities);
			// A test instance run more than once has several runs; the ids of all are collected.
			JSONArray runs = entityList(entitiesJSON);
			for (int r = 0; r < runs.length(); r++) {
				JSONObject entity2 = runs.getJSONObject(r);
				
				JSONObject entityFields2 = entity2.getJSONObject("Fields");
				
				JSONArray entityField2 = entityFields2.getJSONArray("Field");
				
				for (int j = 0; j < entityField2.length(); j++) {
					JSONObject field = new JSONObject(entityField2.get(j).toString());

					String name = field.getString("Name");
					if("id".equals(name)){
						String value = field.get("Value").toString();
						System.out.println(value);
						runID.add(value);
					}
				}
			}
			List<Object> runstepsid = new ArrayList<Object>();
			for(Object runids : runID)
			{
				
				// runids is a String from toString and goes into the path unencoded.
				URL obj8 = new URL(almUrl+"/rest/domains/PRODUCTION/projects/Product/runs/"+runids+"/run-steps/");
				HttpURLConnection con8 = (HttpURLConnection) obj8.openConnection();  
				con8.setRequestMethod("GET");  
				con8.setRequestProperty("Accept", "application/xml");
				int responseCode8 = con8.getResponseCode();
				System.out.println(responseCode8);
				String response8 = readInputStreamToString(con8);
				System.out.println(response8);
				
				
				// 24 is the length of the opening markup of the id field
				int runstepvalue = Integer.parseInt(response8.substring(((response8.indexOf("<Field Name=\"id\"><Value>")+24)), response8.indexOf("</Value></Field><Field Name=\"component-data\">")));
				System.out.println("runstep:  "+runstepvalue);
				
				
				// Step count is read from a fixed position in the response header
				String count = response8.substring(79, 84);
				String[] no = count.split(">");
				
				// The slice is cut at the first '>', and every copy of the piece's last character
				// is removed before parsing. For example, the piece 12" loses its quote and parses
				// to 12; replace removes every occurrence of that character, not only the final
				// one.
				int number = Integer.parseInt(no[0].replace(no[0].substring(no[0].length()-1), ""));
				System.out.println("no of steps :"+number);

				JSONObject xmlJSONObj1 = XML.toJSONObject(response8);
				String jsonPrettyPrintString1 = xmlJSONObj1.toString(4);

				JSONObject responseJSON1=new JSONObject(jsonPrettyPrintString1);

				JSONArray jsonarray1;
				String entities1 = responseJSON1.get("Entities").toString();
				JSONObject entitiesJSON1 = new JSONObject(entities1);
				if (entitiesJSON1.has("Entities")) {
					System.out.println("True------***********************");
				}

				// number picks the shape: with one step org.json holds Entity as an object, with
				// more as an array. A value of zero or less collects no ids, and no PUT is made.
				if (number == 1) {
					JSONObject entity1 = responseJSON1.getJSONObject("Entities");
					JSONObject entityF1 = entity1.getJSONObject("Entity");

					JSONObject entityFields1 = entityF1.getJSONObject("Fields");
					JSONArray entityField1 = entityFields1.getJSONArray("Field");
					for (int j = 0; j < entityField1.length(); j++) {
						JSONObject field1 = new JSONObject(entityField1.get(j).toString());

						String name1 = field1.getString("Name");
						if ("id".equals(name1)) {
							String value1 = field1.get("Value").toString();
							System.out.println(value1);
							runstepsid.add(value1);
						}
					}
					}
					else if(number > 1)
					{
				// This throws if number says more than one step but the response holds a single
				// Entity.
				jsonarray1 = entitiesJSON1.getJSONArray("Entity");
				System.out.println("Run-Steps:  ");
				for (int i = 0; i < jsonarray1.length(); i++) {
					JSONObject entity = new JSONObject(jsonarray1.get(i).toString());
			
					JSONObject entityFields = entity.getJSONObject("Fields");
			
					JSONArray entityField = entityFields.getJSONArray("Field");
					
					for (int j = 0; j < entityField.length(); j++) {
						JSONObject field = new JSONObject(entityField.get(j).toString());
			
						String name = field.getString("Name");
						if("id".equals(name)){
							String value = field.get("Value").toString();
							System.out.println(value);
							runstepsid.add(value);
						}
					}
				}
					}
				// The URL pairs each collected step id with the current run id.
				for(Object runstep : runstepsid)
				{
					System.out.println(runstep);
					URL obj9 = new URL(almUrl+"/rest/domains/PRODUCTION/projects/Product/runs/"+runids+"/run-steps/"+runstep);
					HttpURLConnection con9 = (HttpURLConnection) obj9.openConnection();
					System.out.println(obj9);
					con9.setRequestMethod("PUT");
					con9.addRequestProperty("Content-Type", "application/xml");
					con9.addRequestProperty("Accept", "application/xml"); 
					con9.setDoOutput(true);
					String con9reqbody = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Entity Type=\"run-step\"><Fields><Field Name=\"status\"><Value>"+status+"</Value></Field></Fields></Entity>";
					System.out.println("con9reqbody"+con9reqbody);
					OutputStreamWriter wr9 = new OutputStreamWriter(con9.getOutputStream());
					wr9.write(con9reqbody);
					wr9.flush();
					wr9.close();
					int response9 = con9.getResponseCode();
					if(response9!=200)
					{
						System.out.println("Could not update the result to ALM.");
					}
					else
					{
						System.out.println("Result updated in ALM.");
						flag = true;
					}
				}
				// Clearing here keeps step ids of one run from being PUT again under the next
				// run's URL.
				runstepsid.clear();

				}
			
		} 

		catch(Exception e)
		{

			e.printStackTrace();
		}

	}

	/**
	 * org.json makes an array of "Entity" only when the XML element repeats. This gives one entity,
	 * several or none as an array.
	 */
	static JSONArray entityList(JSONObject entitiesJSON) {
		Object entity = entitiesJSON.opt("Entity");
		return entity instanceof JSONArray ? (JSONArray) entity : new JSONArray(entity == null ? List.of() : List.of(entity));
	}

	/**
	 * Returns the value of the first name=value pair: "SID=abc; Path=/" splits at ';' to "SID=abc"
	 * and at '=' to "abc". A value holding '=' is cut there ("k=a=b" gives "a"), and a pair
	 * without a value throws ArrayIndexOutOfBoundsException.
	 */
	public static String getExactCookie(String ip) {
		String op = "";

		String[] splitArrayOne = ip.split(";");
		String splitStringOne = splitArrayOne[0];
		String[] splitArrayTwo = splitStringOne.split("=");
		op = splitArrayTwo[1];
		return op;
	}

	/**
	 * Reads the whole body with the platform default charset and joins lines with no separator, so
	 * line breaks are lost. Any exception, such as the IOException that getInputStream raises for
	 * HTTP error statuses, yields null.
	 */
	static String readInputStreamToString(HttpURLConnection connection) {

		String result = null;

		StringBuffer sb = new StringBuffer();

		InputStream is = null;



		try {

			is = new BufferedInputStream(connection.getInputStream());

			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			String inputLine = "";

			while ((inputLine = br.readLine()) != null) {

				sb.append(inputLine);

			}

			result = sb.toString();

		} catch (Exception e) {

			result = null;

		} finally {

			if (is != null) {

				try {

					// Closing the buffered stream also closes the connection's stream. A failure
					// to close is ignored because the result is already set.
					is.close();

				} catch (IOException e) {

				}

			}

		}



		return result;

	}

	/**
	 * Fetches the test as JSON and keeps its Fields array for updateTC, then POSTs a check-out,
	 * treating 201 as success. The array is returned even when check-out fails; it is null only if
	 * fetching or parsing the test throws.
	 */
	public static JSONArray checkoutTC(String TCId)
	{
		JSONArray fieldArray = null;
		try
		{

			URL obj3 = new URL(almUrl+"/rest/domains/PRODUCTION/projects/Product/tests/"+TCId);
			HttpURLConnection con3 = (HttpURLConnection) obj3.openConnection();
			con3.setRequestMethod("GET");  
			con3.setRequestProperty("Accept", "application/json");

			String response3 = readInputStreamToString(con3);

			JSONObject tcResponse = new JSONObject(response3);
			fieldArray = tcResponse.getJSONArray("Fields");

			URL obj1 = new URL(almUrl+"/rest/domains/PRODUCTION/projects/Product/tests/"+TCId+"/versions/check-out");
			HttpURLConnection con1 = (HttpURLConnection) obj1.openConnection();
			con1.setRequestMethod("POST");

			int response1 = con1.getResponseCode();



			if(response1==201)
			{
				System.out.println("Checked Out Success");
			}
			else
			{
				System.out.println("Checked Out Failed");
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return fieldArray;
	}
	/**
	 * POSTs a check-in for the test and counts 201 as success. The outcome is only printed.
	 */
	public static void checkinTC(String TCId)
	{
		try
		{
			URL obj2 = new URL(almUrl+"/rest/domains/PRODUCTION/projects/Product/tests/"+TCId+"/versions/check-in");
			HttpURLConnection con2 = (HttpURLConnection) obj2.openConnection();
			con2.setRequestMethod("POST");
			int response2 = con2.getResponseCode();
			if(response2==201)
			{
				System.out.println("Checked In Success");
			}
			else
			{
				System.out.println("Checked In Failed");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces one field of the test by a PUT. The field is chosen by a case-insensitive match of
	 * key against the Name entries of the fieldArray from checkoutTC.
	 */
	public static void updateTC(String TCId, String key, String value,JSONArray fieldArray)
	{
		try
		{
			String opStr = null;

				for (int i = 0; i < fieldArray.length(); i++) {
					JSONObject jo = (JSONObject) fieldArray.get(i);

							if(jo.getString("Name").equalsIgnoreCase(key)) {
						// The XML uses key as the caller spelled it, not the stored Name. formStr
						// may yield several Value elements for a multi-value field.
						opStr = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Entity Type=\"test\"><ChildrenCount><Value>0</Value></ChildrenCount><Fields><Field Name=\""+key+"\">"+StatusUpdateHelper.formStr(value)+"</Field></Fields><RelatedEntities/></Entity>";
						break;
					}
				}

				URL obj4 = new URL(almUrl+"/rest/domains/PRODUCTION/projects/Product/tests/"+TCId);
				HttpURLConnection con4 = (HttpURLConnection) obj4.openConnection(); 
				con4.setRequestMethod("PUT");
				con4.setRequestProperty("Content-Type", "application/xml");
				con4.setDoOutput(true);

				OutputStreamWriter wr = new OutputStreamWriter(con4.getOutputStream());
				// If no Name matched, opStr is still null and write throws a NullPointerException.
				// The catch prints it, and no update result is printed.
				wr.write(opStr);
				wr.flush();
				wr.close();
				int response4 = con4.getResponseCode();
				if(response4==200)
				{
					System.out.println(TCId+": Update Success");
				}
				else
				{
					System.out.println(TCId+": Update Failed");
				}
			}
			catch(Exception e)
			{
			e.printStackTrace();
		}
	}

	/**
	 * Turns a value into Value elements, one per ';'-separated piece: "a;b" gives
	 * <Value>a</Value><Value>b</Value>. The text is inserted without XML escaping.
	 */
	public static String formStr(String inp)
	{
		String retStr = "";
		if (inp.indexOf(";") != -1) {
			// The input is trimmed only as a whole and only when it has a ';', so " a; b" gives
			// the pieces "a" and " b". split drops trailing empties, so "a;" gives one Value,
			// while ";a" keeps a leading empty one.
			inp = inp.trim();
			String[] splitArr = inp.split(";");
			for (String s1 : splitArr) {
				retStr += "<Value>" + s1 + "</Value>";
			}

		} else {
			retStr = "<Value>" + inp + "</Value>";
		}
		return retStr;
	}



}
