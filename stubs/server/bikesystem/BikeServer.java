// Stand-in for the bike system's server on localhost:8765: stops, sessions, login, cards, rides and news, from its own data.
package bikesystem;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BikeServer implements HttpHandler {

	public static final String PHONE = "0912345678";
	public static final String PASSWORD = "1234";
	static final String[][] STOPS = {
		{"1", "Main Station", "No. 3, Beiping W. Rd.", "25.0478", "121.5171", "12", "8"},
		{"2", "NTU Hospital", "No. 1, Changde St.", "25.0413", "121.5162", "5", "15"},
		{"3", "Ximen", "No. 32, Baoqing Rd.", "25.0421", "121.5081", "0", "20"},
		{"4", "Zhongshan", "No. 16, Nanjing W. Rd.", "25.0527", "121.5203", "9", "3"},
		{"5", "Shandao Temple", "No. 1, Zhongxiao E. Rd.", "25.0448", "121.5233", "7", "11"},
	};
	static final String CARDS = "[{\"cno\":\"1001-2002\",\"cid\":\"c1\",\"ctyp\":\"1\"},{\"cno\":\"3003-4004\",\"cid\":\"c2\",\"ctyp\":\"2\"}]";
	static final Map<String, String> RIDES = Map.of("c1", "["
			+ "{\"mtyp\":\"2\",\"rsna\":\"Main Station\",\"rdat\":\"20261201083000\",\"sna\":\"Ximen\",\"tdat\":\"20261201084500\",\"bno\":\"1a2b\",\"rsec\":\"900\",\"ramt\":\"10\"},"
			+ "{\"mtyp\":\"1\",\"rsna\":\"Ximen\",\"rdat\":\"20261201090000\",\"sna\":\"\",\"tdat\":\"\",\"bno\":\"0\",\"rsec\":\"0\",\"ramt\":\"500\"},"
			+ "{\"mtyp\":\"2\",\"rsna\":\"Ximen\",\"rdat\":\"20261202180000\",\"sna\":\"Zhongshan\",\"tdat\":\"20261202183000\",\"bno\":\"ff\",\"rsec\":\"1800\",\"ramt\":\"20\"}]");

	/** Session id to the phone logged in with it, "" before login. */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		server.createContext("/", new BikeServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String sid = form.get("sid");
		boolean member = sid != null && PHONE.equals(sessions.get(sid));
		String body;
		switch (exchange.getRequestURI().getPath()) {
			case "/stops":
				StringBuilder xml = new StringBuilder("<stops>");
				for (String[] s : STOPS)
					xml.append(String.format("<stop id=\"%s\" name=\"%s\" address=\"%s\" lat=\"%s\" lng=\"%s\" bikes=\"%s\" slots=\"%s\"/>", (Object[]) s));
				body = xml.append("</stops>").toString();
				break;
			case "/session":
				sid = UUID.randomUUID().toString();
				sessions.put(sid, "");
				body = "[{\"retCode\":1,\"retVal\":\"" + sid + "\"}]";
				break;
			case "/login":
				boolean ok = sid != null && sessions.containsKey(sid) && PHONE.equals(form.get("phone")) && PASSWORD.equals(form.get("passwd"));
				if (ok)
					sessions.put(sid, PHONE);
				body = ok ? "[{\"retCode\":1,\"retVal\":{\"cn\":\"Chen\"}}]" : "[{\"retCode\":0,\"retVal\":\"\"}]";
				break;
			case "/cards":
				body = member && PHONE.equals(form.get("phone")) ? "{\"retCode\":1,\"retVal\":" + CARDS + "}" : "{\"retCode\":0}";
				break;
			case "/rides":
				body = member && RIDES.containsKey(form.get("cid")) ? "{\"retCode\":1,\"retVal\":" + RIDES.get(form.get("cid")) + "}" : "{\"retCode\":0}";
				break;
			case "/news":
				body = "<html><body><h1>News</h1><ul><li>New stops near Ximen</li><li>Maintenance at Main Station</li></ul></body></html>";
				break;
			default:
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
