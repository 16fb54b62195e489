/*
 * Stand-in for the ALM server's REST API (qcbin) and the Google Sheets API v4 values endpoint,
 * for runs and tests on this machine. It is not the real server: it answers only the calls that
 * StatusUpdateHelper and SheetsC make, from in-memory state loaded from stubs/alm-data.txt and
 * from the sheets under stubs/sheets/<spreadsheet id>/<tab>.csv.
 * Run alone: java stubs/AlmStandIn.java <port>
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlmStandIn implements Runnable {

	static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
	static final Pattern PROJECT_PATH = Pattern.compile("/qcbin/rest/domains/[^/]+/projects/[^/]+/(.*)");
	static final Pattern QUERY_TERM = Pattern.compile("([\\w-]+)\\[([^\\]]*)\\]");
	static final Pattern BODY_FIELD = Pattern.compile("<Field Name=\"([^\"]+)\">(.*?)</Field>");
	static final Pattern BODY_VALUE = Pattern.compile("<Value>(.*?)</Value>");
	static final Pattern RANGE = Pattern.compile("(.+)!([A-Z]+)(\\d*):([A-Z]+)(\\d*)");

	final ServerSocket server;
	final Map<String, String> users = new HashMap<>();
	final Set<String> sessions = new HashSet<>();
	/** Test instances: id, cycle-id, test-id, status, run ids comma-separated. */
	final List<String[]> instances = new ArrayList<>();
	/** Run id to its steps: step id, status. */
	final Map<String, List<String[]>> runSteps = new HashMap<>();
	/** Test id to its fields, each with its values. */
	final Map<String, Map<String, List<String>>> tests = new LinkedHashMap<>();
	final Set<String> checkedOut = new HashSet<>();

	public AlmStandIn(int port) throws IOException {
		for (String line : Files.readAllLines(Path.of("stubs", "alm-data.txt"))) {
			String[] w = line.trim().split("\\s+", 4);
			if (w[0].equals("user")) {
				users.put(w[1], w[2]);
			} else if (w[0].equals("instance")) {
				String[] rest = w[3].split("\\s+", 4);
				instances.add(new String[] { w[1], w[2], rest[0], rest[3], rest[1] });
				runSteps.put(rest[1], steps(rest[2], rest[3]));
			} else if (w[0].equals("run")) {
				String[] rest = w[3].split("\\s+");
				String[] i = find(w[1], w[2]);
				i[4] += "," + rest[0];
				runSteps.put(rest[0], steps(rest[1], i[3]));
			} else if (w[0].equals("field")) {
				tests.computeIfAbsent(w[1], k -> new LinkedHashMap<>()).put(w[2], new ArrayList<>(List.of(w[3].split(";"))));
			}
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		AlmStandIn standIn = new AlmStandIn(Integer.parseInt(args[0]));
		System.out.println("ALM and Sheets stand-in on http://127.0.0.1:" + standIn.port());
		standIn.run();
	}

	public int port() {
		return server.getLocalPort();
	}

	public synchronized String status(String cycleId, String testId) {
		return find(cycleId, testId)[3];
	}

	public synchronized List<String> stepStatuses(String cycleId, String testId) {
		List<String> statuses = new ArrayList<>();
		for (String run : find(cycleId, testId)[4].split(",")) {
			for (String[] step : runSteps.get(run)) {
				statuses.add(step[1]);
			}
		}
		return statuses;
	}

	public synchronized List<String> fieldValues(String testId, String field) {
		return tests.get(testId).get(field);
	}

	public synchronized boolean isCheckedOut(String testId) {
		return checkedOut.contains(testId);
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				handle(socket);
			} catch (Exception e) {
				System.out.println("stand-in: " + e);
			}
		}
	}

	/** Reads one HTTP/1.1 request, answers it and closes the connection. */
	void handle(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		String[] requestLine = in.readLine().split(" ");
		Map<String, String> headers = new HashMap<>();
		for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
			int colon = h.indexOf(':');
			headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
		}
		char[] body = new char[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
		for (int read = 0; read < body.length;) {
			read += in.read(body, read, body.length - read);
		}
		String text = new String(new String(body).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		String target = requestLine[1];
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		String query = q < 0 ? "" : URLDecoder.decode(target.substring(q + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
		Response response;
		synchronized (this) {
			response = path.startsWith("/v4/spreadsheets/") ? sheets(path)
					: alm(requestLine[0], path, query, headers, text);
		}
		System.out.println(requestLine[0] + " " + target + " -> " + response.code);
		byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + response.code + (response.code < 300 ? " OK" : " Error") + "\r\nContent-Type: "
				+ (response.body.startsWith("{") ? "application/json" : "application/xml") + "; charset=UTF-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n"
				+ response.headers + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	Response alm(String method, String path, String query, Map<String, String> headers, String body) {
		if (path.equals("/qcbin/api/authentication/sign-in") && method.equals("POST")) {
			String auth = headers.getOrDefault("authorization", "");
			String[] cred = auth.startsWith("Basic ")
					? new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2)
					: new String[0];
			if (cred.length < 2 || !cred[1].equals(users.get(cred[0]))) {
				return new Response(401, "");
			}
			String session = UUID.randomUUID().toString();
			sessions.add(session);
			Response signedIn = new Response(200, "");
			signedIn.headers = "Set-Cookie: QCSession=" + session + "; Path=/qcbin\r\n";
			return signedIn;
		}
		Matcher m = PROJECT_PATH.matcher(path);
		if (!m.matches()) {
			return new Response(404, "");
		}
		boolean signedIn = false;
		for (String cookie : headers.getOrDefault("cookie", "").split(";")) {
			signedIn |= cookie.trim().startsWith("QCSession=") && sessions.contains(cookie.trim().substring(10));
		}
		if (!signedIn) {
			return new Response(401, "");
		}
		String[] resource = m.group(1).split("/");
		Map<String, String> terms = new HashMap<>();
		for (Matcher t = QUERY_TERM.matcher(query); t.find();) {
			terms.put(t.group(1), t.group(2));
		}
		String key = method + " " + resource[0] + " " + resource.length;
		switch (key) {
		case "GET test-instances 1": {
			List<String> found = new ArrayList<>();
			for (String[] i : instances) {
				if (i[1].equals(terms.get("cycle-id")) && (!terms.containsKey("test-id") || i[2].equals(terms.get("test-id")))) {
					found.add(entity("test-instance", "id", i[0], "cycle-id", i[1], "test-id", i[2], "status", i[3]));
				}
			}
			return new Response(200, entities(found));
		}
		case "PUT test-instances 1": {
			String[] i = find(terms.get("cycle-id"), terms.get("test-id"));
			if (i == null) {
				return new Response(404, "");
			}
			i[3] = values(body).get("status").get(0);
			return new Response(200, XML_HEAD + entity("test-instance", "id", i[0], "cycle-id", i[1], "test-id", i[2], "status", i[3]));
		}
		case "GET runs 1": {
			String[] i = find(terms.get("cycle-id"), terms.get("test-id"));
			List<String> found = new ArrayList<>();
			for (String run : i == null ? new String[0] : i[4].split(",")) {
				found.add(entity("run", "id", run, "cycle-id", i[1], "test-id", i[2], "status", i[3]));
			}
			return new Response(200, entities(found));
		}
		case "GET runs 3": {
			List<String[]> steps = runSteps.get(resource[1]);
			if (steps == null) {
				return new Response(404, "");
			}
			List<String> found = new ArrayList<>();
			for (String[] s : steps) {
				found.add(entity("run-step", "id", s[0], "component-data", "", "status", s[1]));
			}
			return new Response(200, entities(found));
		}
		case "PUT runs 4": {
			for (String[] s : runSteps.getOrDefault(resource[1], List.of())) {
				if (s[0].equals(resource[3])) {
					s[1] = values(body).get("status").get(0);
					return new Response(200, XML_HEAD + entity("run-step", "id", s[0], "component-data", "", "status", s[1]));
				}
			}
			return new Response(404, "");
		}
		}
		Map<String, List<String>> test = tests.get(resource.length > 1 ? resource[1] : "");
		if (!resource[0].equals("tests") || test == null) {
			return new Response(404, "");
		}
		switch (key) {
		case "GET tests 2": {
			List<String> fields = new ArrayList<>();
			for (Map.Entry<String, List<String>> f : test.entrySet()) {
				List<String> vals = new ArrayList<>();
				for (String v : f.getValue()) {
					vals.add("{\"value\":" + json(v) + "}");
				}
				fields.add("{\"Name\":" + json(f.getKey()) + ",\"values\":[" + String.join(",", vals) + "]}");
			}
			return new Response(200, "{\"Fields\":[" + String.join(",", fields) + "],\"Type\":\"test\"}");
		}
		case "PUT tests 2":
			if (!checkedOut.contains(resource[1])) {
				return new Response(403, "");
			}
			test.putAll(values(body));
			return new Response(200, "");
		case "POST tests 4":
			if (resource[3].equals("check-out")) {
				checkedOut.add(resource[1]);
			} else {
				checkedOut.remove(resource[1]);
			}
			return new Response(201, "");
		}
		return new Response(404, "");
	}

	/** Reads the asked range of stubs/sheets/<id>/<tab>.csv, leaving out trailing empty cells. */
	Response sheets(String path) throws IOException {
		String[] parts = path.split("/");
		Matcher r = parts.length == 6 && parts[4].equals("values")
				? RANGE.matcher(URLDecoder.decode(parts[5], StandardCharsets.UTF_8)) : null;
		// Only the path reaches this method and the key query parameter is dropped, so any key, or
		// none, is accepted here, unlike the Sheets API, which refuses a request without a valid
		// key or token.
		Path csv = r != null && r.matches() ? Path.of("stubs", "sheets", parts[3], r.group(1) + ".csv") : null;
		if (csv == null || !Files.isRegularFile(csv)) {
			return new Response(404, "{\"error\":{\"code\":404,\"message\":\"Requested entity was not found.\"}}");
		}
		int firstCol = column(r.group(2)) - 1;
		int lastCol = column(r.group(4));
		int firstRow = r.group(3).isEmpty() ? 1 : Integer.parseInt(r.group(3));
		int lastRow = r.group(5).isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(r.group(5));
		List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
		List<String> rows = new ArrayList<>();
		// Every row up to the end of the file is returned, an empty one as [], while the Sheets
		// API leaves out trailing empty rows.
		for (int n = firstRow; n <= Math.min(lastRow, lines.size()); n++) {
			String[] cells = lines.get(n - 1).split(",", -1);
			int end = Math.min(lastCol, cells.length);
			while (end > firstCol && cells[end - 1].isEmpty()) {
				end--;
			}
			List<String> row = new ArrayList<>();
			for (int c = firstCol; c < end; c++) {
				row.add(json(cells[c]));
			}
			rows.add("[" + String.join(",", row) + "]");
		}
		return new Response(200, "{\"range\":" + json(r.group()) + ",\"majorDimension\":\"ROWS\",\"values\":["
				+ String.join(",", rows) + "]}");
	}

	String[] find(String cycleId, String testId) {
		for (String[] i : instances) {
			if (i[1].equals(cycleId) && i[2].equals(testId)) {
				return i;
			}
		}
		return null;
	}

	static List<String[]> steps(String ids, String status) {
		List<String[]> steps = new ArrayList<>();
		for (String step : ids.split(",")) {
			steps.add(new String[] { step, status });
		}
		return steps;
	}

	/** Column letters to their number: A is 1, Z is 26, AA is 27. */
	static int column(String letters) {
		int n = 0;
		for (char c : letters.toCharArray()) {
			n = n * 26 + c - 'A' + 1;
		}
		return n;
	}

	static Map<String, List<String>> values(String body) {
		Map<String, List<String>> fields = new HashMap<>();
		for (Matcher f = BODY_FIELD.matcher(body); f.find();) {
			List<String> vals = new ArrayList<>();
			for (Matcher v = BODY_VALUE.matcher(f.group(2)); v.find();) {
				vals.add(v.group(1));
			}
			fields.put(f.group(1), vals);
		}
		return fields;
	}

	static String entities(List<String> list) {
		return XML_HEAD + "<Entities TotalResults=\"" + list.size() + "\">" + String.join("", list) + "</Entities>";
	}

	static String entity(String type, String... nameValues) {
		StringBuilder sb = new StringBuilder("<Entity Type=\"" + type + "\"><Fields>");
		for (int i = 0; i < nameValues.length; i += 2) {
			sb.append("<Field Name=\"").append(nameValues[i]).append("\"><Value>")
					.append(nameValues[i + 1].replace("&", "&amp;").replace("<", "&lt;")).append("</Value></Field>");
		}
		return sb.append("</Fields></Entity>").toString();
	}

	static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static class Response {
		final int code;
		final String body;
		String headers = "";

		Response(int code, String body) {
			this.code = code;
			this.body = body;
		}
	}
}
