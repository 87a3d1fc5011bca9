package com.brilavel.smartknorns.commonutil;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

/** 服务端：在固定端口提供静态文件下载功能 */
public class SocketServer {

    /**
     * Serves exactly one connection per call: blocks until a client connects, reads one request
     * line, then streams a file under external storage /norvoro/bin/. The socket parameter is never
     * used; only server is.
     */
    public void start(Socket socket,ServerSocket server,String fileName){

        Socket socketp = null;
        DataInputStream inbuf = null;
        try {
            socketp = server.accept();

            /* Socket 通信 */
            System.out.println("-----建立socket链接");
            BufferedReader serverBuff = new BufferedReader(new InputStreamReader(socketp.getInputStream()));
            DataOutputStream file = new DataOutputStream(socketp.getOutputStream());
            String str = serverBuff.readLine();
            System.out.println("-----Client say:"+str);

            //如果没指定文件，根据客户端请求选择 user1.bin 或 user2.bin
            if(fileName == null || "".equals(fileName)){
                // If the client closes before sending a line, str is null and this throws; the
                // catch below only logs it.
                if(str.contains("user1.bin")){
                    fileName = "user1.bin";
                }else{
                    fileName = "user2.bin";
                }
            }
            // fileName is appended as given, so a non-empty caller value may hold subfolders
            // relative to /norvoro/bin/.
            String File_Path_Name = Environment.getExternalStorageDirectory().getPath() + "/norvoro/bin/"+fileName;
            File fs = new File(File_Path_Name);
            /* 取得文件的大小，用字节表示 */
            System.out.println("-----File Name："+ fs.getName()+";\tFile Size()："+(int) fs.length() + "bytes");
			/* 传输文件到客户端浏览器 */
            /* 使用 dis 提供高 效 的数据读取，使得从 硬 盘 读 取 到 服 务 器 端 */
            // 端这一个过程较快，而内存到客户端浏览器这一过程取决于网
            // 络状况
            inbuf = new DataInputStream(new BufferedInputStream(new FileInputStream(File_Path_Name)));
			/* 向客户端浏览器传输头信息 */
            String head = "HTTP/1.1 200 OK\n" +
                    "Date: Wed, 19 Aug 2015 01:14:38 GMT\n" +
                    "Server: Apache/2.4.2 (Win32) PHP/5.4.4\n" +
                    "Last-Modified: Thu, 16 Jul 2015 01:11:43 GMT\n" +
                    "ETag: \"4bd94-51af3c127dbc1\"\n" +
                    "Accept-Ranges: bytes\n" +
                    "Content-Length: " + fs.length() + "\n" +
                    "Keep-Alive: timeout=5, max=100\n" +
                    "Connection: Keep-Alive\n" +
                    "Content-Type: application/octet-stream\r\n\r\n";
            // Headers go out before the body; Content-Length uses fs.length(), so a file that
            // changes size between here and the copy loop gives a body that disagrees with the
            // header.
            file.write(head.getBytes());
            file.flush();

			/* 将文件以字节的方式传输到客户端 浏览器 */
            int b = 0;
            // 一次传输 512 个字节
            byte[] buf = new byte[512];
            // Counts bytes actually sent, so the log can be compared with the Content-Length
            // above.
            int N0 = 0;
            while (true) {
                // 读取的字节保存到 buf 里面去
                b = inbuf.read(buf);
                // read returns -1 only at end of file; a return of 0 just loops again.
                if (b == -1) {
                    break;
                }
                // 将 buf 的内容写入到 IO 流，传输到客户浏览器
                file.write(buf,0,b);
                // 传送字节数
                N0 += b;
            }
            // socketp and its streams are closed in the finally block below.
            file.flush();
			/* 文件传输完毕，关闭文件流 */
            inbuf.close();
            System.out.println("-----文件传输完成\n-----长度为："+N0);
        } catch (Exception e) {
            // Every failure, including a missing file (FileInputStream throws), is only printed;
            // the caller gets no signal.
            e.printStackTrace();
        } finally {
            if (inbuf != null) {
                try { inbuf.close(); } catch (IOException ignored) { }
            }
            if (socketp != null) {
                try { socketp.close(); } catch (IOException ignored) { }
            }
        }
    }
}
