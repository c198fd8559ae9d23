/*
 * STAND-IN for the management server that commands the players. It is not that server: it
 * listens on 127.0.0.1 only and answers the player's own calls from a content folder, records
 * every request (stdout and <dir>/requests.log), and hands the commands an operator appends to
 * <dir>/commands (one line each: code and arguments) to the player's heartbeat.
 *
 * Content folder: playlist/ (slist and .lst files), insert/ (the insert playbill), eplaylist/
 * (the e-notice list), source/ (media), web/ (pages and data for u= URLs), all served under
 * /mbs/files/. The file lists are built from it: "name size url" lines, playbill and e-notice
 * lists as "playlist/<f> -1 <url>" and "eplaylist/<f> -1 <url>".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManagementServerStandIn {

	private final HttpServer server;
	private final File content;
	private final File dir;
	private final String address;
	/** bytes of <dir>/commands already handed to the heartbeat */
	private long commandsRead = 0;
	/** bytes a second at which files are sent; 0 sends at once */
	private volatile int pace = 0;
	/** whether files are sent whole, whatever Range asks for */
	private volatile boolean rangeIgnored = false;

	public ManagementServerStandIn(int port, File content, File dir) throws IOException {
		this.content = content;
		this.dir = dir;
		dir.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		address = "http://127.0.0.1:" + server.getAddress().getPort();
		File commands = new File(dir, "commands");
		commandsRead = commands.length();
		record("listening on " + address + ", content " + content + ", commands " + commands);
	}

	public void stop() {
		server.stop(0);
	}

	/** sends files at the given bytes a second (0: at once), so that a download takes a while */
	public void setPace(int bytesPerSecond) {
		pace = bytesPerSecond;
	}

	/** sends every file whole (200), as a server that does not support Range does */
	public void setRangeIgnored(boolean ignored) {
		rangeIgnored = ignored;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String range = ex.getRequestHeaders().getFirst("Range");
			record(ex.getRequestMethod() + " " + ex.getRequestURI() + (range == null ? "" : " Range: " + range)
					+ (body.length == 0 || path.equals("/mbs/player.do") && "upload".equals(param(query, "do"))
							? "" : "\n  " + new String(body, StandardCharsets.UTF_8).trim().replace("\n", "\n  ")));
			if (path.startsWith("/mbs/files/")) {
				serveFile(ex, new File(content, path.substring("/mbs/files/".length())), range);
			} else if (path.equals("/mbs/player.do")) {
				String what = param(query, "do");
				if ("fileList".equals(what)) {
					reply(ex, 200, fileList("playlist", "playlist") + mediaList());
				} else if ("fileInsert".equals(what)) {
					reply(ex, 200, fileList("insert", "playlist") + mediaList());
				} else if ("efiledb".equals(what)) {
					reply(ex, 200, fileList("eplaylist", "eplaylist") + noticeImages());
				} else if ("heartbeat".equals(what)) {
					reply(ex, 200, newCommands());
				} else if ("upload".equals(what)) {
					saveUpload(ex, body);
				} else {
					reply(ex, 200, "");
				}
			} else if (path.equals("/mbs/register.do")) {
				reply(ex, 200, "");
			} else {
				reply(ex, 404, "");
			}
		} catch (Exception e) {
			record("error " + e);
			reply(ex, 500, "");
		}
	}

	private static String param(String query, String name) {
		if (query == null) {
			return null;
		}
		for (String p : query.split("&")) {
			if (p.startsWith(name + "=")) {
				return p.substring(name.length() + 1);
			}
		}
		return null;
	}

	/** "prefix/<f> -1 <url>" for each file of the content folder's sub-folder */
	private String fileList(String folder, String prefix) {
		StringBuilder sb = new StringBuilder();
		for (File f : files(new File(content, folder))) {
			sb.append(prefix).append('/').append(f.getName()).append(" -1 ").append(url(folder, f)).append('\n');
		}
		return sb.toString();
	}

	private String mediaList() {
		StringBuilder sb = new StringBuilder();
		for (File f : files(new File(content, "source"))) {
			sb.append(f.getName()).append(' ').append(f.length()).append(' ').append(url("source", f)).append('\n');
		}
		return sb.toString();
	}

	/**
	 * each notice (f=) that the e-notice lists name, with the size of its .png picture, which the
	 * player fetches in its place
	 */
	private String noticeImages() throws IOException {
		StringBuilder sb = new StringBuilder();
		Matcher m = Pattern.compile("(?:^|\\s)f=((\\S+)\\.\\w+)").matcher("");
		for (File list : files(new File(content, "eplaylist"))) {
			m.reset(new String(Files.readAllBytes(list.toPath()), StandardCharsets.ISO_8859_1));
			while (m.find()) {
				File png = new File(content, "source/" + m.group(2) + ".png");
				sb.append(m.group(1)).append(' ').append(png.length()).append(' ')
						.append(url("source", new File(m.group(1)))).append('\n');
			}
		}
		return sb.toString();
	}

	private static File[] files(File folder) {
		File[] files = folder.listFiles(File::isFile);
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	private String url(String folder, File f) {
		return address + "/mbs/files/" + folder + "/" + f.getName();
	}

	/** the lines appended to <dir>/commands since the last heartbeat */
	private synchronized String newCommands() throws IOException {
		File commands = new File(dir, "commands");
		if (commands.length() <= commandsRead) {
			return "";
		}
		try (RandomAccessFile in = new RandomAccessFile(commands, "r")) {
			in.seek(commandsRead);
			byte[] b = new byte[(int) (commands.length() - commandsRead)];
			in.readFully(b);
			String text = new String(b, StandardCharsets.UTF_8);
			int end = text.lastIndexOf('\n') + 1;
			commandsRead += text.substring(0, end).getBytes(StandardCharsets.UTF_8).length;
			if (end > 0) {
				record("heartbeat hands over: " + text.substring(0, end).trim().replace("\n", " | "));
			}
			return text.substring(0, end);
		}
	}

	private void serveFile(HttpExchange ex, File f, String range) throws IOException {
		if (!f.getCanonicalPath().startsWith(content.getCanonicalPath() + File.separator) || !f.isFile()) {
			reply(ex, 404, "");
			return;
		}
		byte[] data = Files.readAllBytes(f.toPath());
		Matcher m = range == null || rangeIgnored ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (m == null || !m.matches()) {
			sendFile(ex, 200, data);
			return;
		}
		int from = (int) Math.min(Long.parseLong(m.group(1)), data.length);
		int to = m.group(2).isEmpty() ? data.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), data.length - 1);
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		sendFile(ex, 206, Arrays.copyOfRange(data, from, Math.max(from, to + 1)));
	}

	/** a file's bytes, at the pace if one is set */
	private void sendFile(HttpExchange ex, int status, byte[] data) throws IOException {
		int step = pace / 10;
		if (step <= 0) {
			reply(ex, status, data);
			return;
		}
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			for (int i = 0; i < data.length; i += step) {
				out.write(data, i, Math.min(step, data.length - i));
				out.flush();
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** keeps the file part of a multipart upload in <dir>/uploads/ */
	private void saveUpload(HttpExchange ex, byte[] body) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Matcher name = Pattern.compile("filename=\"([^\"/\\\\]+)\"").matcher(text);
		int start = text.indexOf("\r\n\r\n") + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		if (!name.find() || start < 4 || end < 0) {
			reply(ex, 400, "");
			return;
		}
		File uploads = new File(dir, "uploads");
		uploads.mkdirs();
		File saved = new File(uploads, name.group(1));
		Files.write(saved.toPath(), Arrays.copyOfRange(body, start, end));
		record("upload saved " + saved + " (" + saved.length() + " bytes)");
		reply(ex, 200, "");
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		reply(ex, status, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, byte[] data) throws IOException {
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private synchronized void record(String line) {
		System.out.println("[server stand-in] " + line);
		try {
			Files.write(new File(dir, "requests.log").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
					java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.out.println("[server stand-in] cannot record: " + e);
		}
	}
}
