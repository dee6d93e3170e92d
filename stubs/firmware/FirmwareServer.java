/*
 * Stand-in for the firmware server that the app asks at http://firmware.example/checkfirmware.asp. It answers with the
 * newest firmware for the asking camera's model (the first three fields of its sysver) from stubs/firmware/firmware.txt,
 * and 404 for a model it doesn't list. It listens on 127.0.0.1; the JVM's http.proxyHost and http.proxyPort point the
 * app's fixed URL at it. On its own: java -cp target/classes firmware.FirmwareServer PORT
 */
package firmware;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class FirmwareServer {
	public final HttpServer server;
	public volatile int requests;
	private final Map<String, String[]> firmware = new HashMap<String, String[]>();

	public FirmwareServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/firmware/firmware.txt"))) {
			if (!line.startsWith("#")) {
				String[] fields = line.trim().split("\\s+");
				firmware.put(fields[0], fields);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/checkfirmware.asp", exchange -> {
			requests++;
			String sysver = "";
			for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
				if (param.startsWith("sysver=")) {
					sysver = param.substring(7);
				}
			}
			String[] f = firmware.get(sysver.substring(0, Math.max(0, sysver.lastIndexOf('.'))));
			byte[] body = f == null ? new byte[0]
					: ("<sys><ver>" + f[1] + "</ver><download_server>" + f[2] + "</download_server><download_file>" + f[3]
							+ "</download_file></sys><app><ver>" + f[4] + "</ver><download_file>" + f[5]
							+ "</download_file></app>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(f == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		FirmwareServer firmwareServer = new FirmwareServer(Integer.parseInt(args[0]));
		System.out.println("Firmware server on 127.0.0.1:" + firmwareServer.server.getAddress().getPort());
	}
}
