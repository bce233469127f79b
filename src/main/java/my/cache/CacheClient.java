/*
 * Keeps a TCP link to the cache server and relays cache_delete messages in both directions.
 * cacheDelete sends one key eviction out, and a background reader applies incoming ones to the
 * local level-1 cache through the CacheTcpChannel singleton. Only the reader thread opens the
 * socket, so start must run before write can send anything. The run flag and the shared socket
 * field connect that thread with write and stop.
 */
package my.cache;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import my.net.bean.Message;
import my.net.client.TSocket;

public class CacheClient {

    private String host = "localhost";

    private int port = 7070;
    TSocket socket;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Volatile so the reader thread sees stop() clear it and leaves its loop at the next check.
     */
    volatile boolean run = false;

    public void start() {
        run = true;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (run) {
                    try {
                        // A fresh TSocket is opened whenever the previous one is missing or
                        // closed; any failure is printed and the loop tries again.
                        if (socket == null) {
                            socket = new TSocket(host, port);
                            socket.open();
                        }
                        if (!socket.isOpen()) {
                            socket = new TSocket(host, port);
                            socket.open();
                        }
                        onMessage(socket.read());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        t.setDaemon(true);
        t.start();
    }

    public void write(Message msg) {

        // Up to three attempts: each one either writes to an open socket or waits one second for
        // the reader to open it. After three misses the message is not sent and no exception
        // reaches the caller.
        for (int i =0 ;i<3;i++) {
            if (socket != null && socket.isOpen()) {
                try {
                    socket.write(msg);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void onMessage(Message read) {
        System.out.println(JSON.toJSONString(read));
        // Only cache_delete is acted on: its data is read as a CacheMsg, and that region and key
        // are dropped from level 1 on this node.
        if("cache_delete".equals(read.getCmd())){
            CacheServer.CacheMsg msg = read.getData(CacheServer.CacheMsg.class);
            CacheTcpChannel.getInstance().onDeleteCacheKey(msg.region, msg.key);
        } else {
            System.out.println(read.toJson());
        }

    }

    public void cacheDelete(String region, String key) {
        Message msg = new Message();
        msg.setCmd("cache_delete");
        CacheServer.CacheMsg m = new CacheServer.CacheMsg();
        m.key = key;
        m.region = region;
        msg.setData(m);
        write(msg);
    }

    public void stop() {
        run = false;
        if (socket != null) {
            socket.close();
        }

    }

}
