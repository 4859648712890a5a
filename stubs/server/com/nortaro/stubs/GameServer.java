// Stand-in for the game's server on this machine: Update.aspx (level updates), Statistic.aspx and
// StatisticF.aspx (statistics), and the promotion service (InternalPr.aspx and the promoted apps'
// images). It works from its folder: updates/<version>/LevelN.xml are the level files of each
// version, and promo/<appId>/<package>.png the apps promoted to appId, with their images. The
// requests it gets are decrypted and kept, in order, in received().
// Start: java -cp target/classes:target/test-classes com.nortaro.stubs.GameServer PORT FOLDER
package com.nortaro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GameServer implements HttpHandler {
	/** The key the game's Crypto shares with its server. */
	private static final String KEY = "NortaRo-Jewels14";
	private final File folder;
	private final HttpServer server;
	private final List<String> received = new CopyOnWriteArrayList<String>();

	public GameServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new GameServer(new File(args[1]), Integer.parseInt(args[0]));
	}

	public void stop() {
		server.stop(0);
	}

	/** Each request as "Page.aspx info", its info decrypted. */
	public List<String> received() {
		return received;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith("/promo/")) {
				body = Files.readAllBytes(new File(folder, path).toPath());
			} else if (path.equals("/InternalPr.aspx")) {
				body = promotion(exchange.getRequestHeaders().getFirst("Host"), param(query, "appId")).getBytes(StandardCharsets.UTF_8);
			} else {
				String info = decrypt(param(query, "info"));
				received.add(path.substring(1) + " " + info);
				body = (path.equals("/Update.aspx") ? update(info) : "OK").getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 404;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String param(String query, String name) {
		for (String pair : query.split("&"))
			if (pair.startsWith(name + "="))
				return pair.substring(name.length() + 1);
		throw new IllegalArgumentException("no " + name);
	}

	private static String decrypt(String info) throws Exception {
		byte[] data = Base64.getDecoder().decode(info);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(data, 0, 16));
		return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.US_ASCII);
	}

	/**
	 * info is "gameId||version". The answer is the newest version, then each level file of the newer
	 * versions as "###name@@@content", older versions first so that newer files win.
	 */
	private String update(String info) throws IOException {
		int version = Integer.parseInt(info.split("\\|\\|")[1]);
		TreeMap<Integer, File> versions = new TreeMap<Integer, File>();
		File[] dirs = new File(folder, "updates").listFiles();
		for (File dir : dirs == null ? new File[0] : dirs)
			if (Integer.parseInt(dir.getName()) > version)
				versions.put(Integer.parseInt(dir.getName()), dir);
		StringBuilder answer = new StringBuilder(String.valueOf(versions.isEmpty() ? version : versions.lastKey()));
		for (File dir : versions.values()) {
			File[] files = dir.listFiles();
			Arrays.sort(files);
			for (File file : files)
				answer.append("###").append(file.getName()).append("@@@").append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		return answer.toString();
	}

	/**
	 * Image URL and store link of each app promoted to appId, joined by "@__@".
	 */
	private String promotion(String host, String appId) {
		File[] images = new File(folder, "promo/" + appId).listFiles();
		if (images == null)
			return "";
		Arrays.sort(images);
		List<String> entries = new ArrayList<String>();
		for (File image : images) {
			entries.add("http://" + host + "/promo/" + appId + "/" + image.getName());
			entries.add("market://details?id=" + image.getName().replaceFirst("\\.png$", ""));
		}
		return String.join("@__@", entries);
	}
}
