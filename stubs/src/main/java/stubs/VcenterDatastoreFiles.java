package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the datastore file service of vCenter, https://vCenter/folder/path?dcPath=datacenter&dsName=datastore,
 * through which the vSphere provider reads a VM's configuration file (GET) and writes files to a datastore (PUT), signed
 * in with its vCenter session's cookie. The provider's addresses name no port, so it listens on the https port 443 of the
 * vCenter stand-in's address (one server for the stand-ins of one process; a request goes to the one whose session its
 * cookie is), with a certificate made at its start by the JDK's keytool.
 */
final class VcenterDatastoreFiles {

	private static final List<VcenterServerLauncher> VCENTERS = new CopyOnWriteArrayList<VcenterServerLauncher>();
	private static HttpsServer server;

	private VcenterDatastoreFiles() {
	}

	static synchronized void serve(VcenterServerLauncher vcenter, String host) {
		VCENTERS.add(vcenter);
		if (server != null) {
			return;
		}
		try {
			server = HttpsServer.create(new InetSocketAddress(host, 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(context(host)));
			server.createContext("/folder", VcenterDatastoreFiles::handle);
			server.start();
		} catch (Exception e) {
			server = null;
			System.out.println("Datastore files are not served at " + host + ":443: " + e);
		}
	}

	static synchronized void leave(VcenterServerLauncher vcenter) {
		VCENTERS.remove(vcenter);
		if (VCENTERS.isEmpty() && server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** A key pair for the address, with the address as the certificate's subject alternative name. */
	private static SSLContext context(String host) throws Exception {
		File store = File.createTempFile("vcenter", ".p12");
		store.delete();
		String ip = host.matches("[0-9.]+") ? "ip:" : "dns:";
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keystore",
				store.getPath(), "-storetype", "PKCS12", "-storepass", "vcenter", "-keyalg", "RSA", "-alias", "vcenter", "-dname", "CN=" + host,
				"-ext", "san=" + ip + host, "-validity", "3650").redirectErrorStream(true).start();
		keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
		keytool.waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, "vcenter".toCharArray());
		}
		store.delete();
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, "vcenter".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(managers.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String datastore = null;
		for (String parameter : exchange.getRequestURI().getRawQuery().split("&")) {
			if (parameter.startsWith("dsName=")) {
				// Encoded twice for a vCenter before 6.7, as the provider sends it to this one.
				datastore = URLDecoder.decode(URLDecoder.decode(parameter.substring(7), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
			}
		}
		String path = "[" + datastore + "] " + exchange.getRequestURI().getPath().substring("/folder/".length());
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		byte[] body = exchange.getRequestMethod().equals("PUT") ? exchange.getRequestBody().readAllBytes() : null;
		int status = 401;
		byte[] answer = new byte[0];
		for (VcenterServerLauncher vcenter : VCENTERS) {
			if (vcenter.signedIn(cookie)) {
				if (body != null) {
					vcenter.storeFile(path, body);
					status = 201;
				} else {
					answer = vcenter.datastoreFile(path);
					status = answer == null ? 404 : 200;
				}
				break;
			}
		}
		exchange.sendResponseHeaders(status, answer == null || answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (answer != null) {
				out.write(answer);
			}
		}
	}
}
