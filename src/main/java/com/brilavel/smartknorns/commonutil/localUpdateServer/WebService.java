/*
 * Runs a minimal HTTP file server as a started service. onStartCommand opens a listening socket on
 * PORT once and hands it to a background thread. On that thread, serve accepts connections one at
 * a time, and answer replies to each with a file from the norvoro/bin folder of external storage,
 * or with a 404. onDestroy closes the socket, which makes the blocked accept throw and ends the
 * loop.
 */
package com.brilavel.smartknorns.commonutil.localUpdateServer;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The phone's own small web server for a local firmware update: while it runs, a device on the
 * LAN can GET http://phone-ip:51383/<name> for the files downloaded to norvoro/bin.
 */
public class WebService extends Service {

	public static final int PORT = 51383;

	private ServerSocket serverSocket;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start finds the socket already open and leaves the running thread alone.
		if (serverSocket == null) {
			try {
				serverSocket = new ServerSocket(PORT);
			} catch (IOException e) {
				e.printStackTrace();
				return START_NOT_STICKY;
			}
			new Thread() {
				@Override
				public void run() {
					serve(serverSocket);
				}
			}.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			serverSocket = null;
		}
	}

	private static void serve(ServerSocket server) {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/norvoro/bin/");
		while (!server.isClosed()) {
			try {
				// Connections are handled one after another; an IOException from a single client
				// lands in the catch below and the loop goes on while the socket is open.
				Socket socket = server.accept();
				answer(socket, dir);
			} catch (IOException e) {
				// closed by onDestroy
			}
		}
	}

	// Answers one "GET /name" with the file of that name, or 404.
	private static void answer(Socket socket, File dir) throws IOException {
		try {
			InputStream in = socket.getInputStream();
			StringBuilder line = new StringBuilder();
			int c;
			while ((c = in.read()) != -1 && c != '\n') {
				line.append((char) c);
			}
			// For "GET /fw.bin HTTP/1.0" the parts are GET, /fw.bin and HTTP/1.0.
			String[] parts = line.toString().trim().split(" ");
			OutputStream out = socket.getOutputStream();
			// getName keeps only the last path segment, so "/a/b/fw.bin" looks up fw.bin directly
			// inside dir.
			File file = parts.length > 1 ? new File(dir, new File(parts[1]).getName()) : null;
			if (file == null || !file.isFile()) {
				out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
			} else {
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
						+ file.length() + "\r\n\r\n").getBytes());
				FileInputStream fis = new FileInputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				try {
					while ((len = fis.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					fis.close();
				}
			}
			out.flush();
		} finally {
			socket.close();
		}
	}
}
