/*
 * Standalone relay for cache invalidation. A Server listens on the cacheserver.port parameter
 * (default 7070) and dispatches each incoming message to the processors registered on a
 * PushServer. The cache_delete processor passes each message to sendOtherChannel together with the
 * sender's channel.
 */
package my.cache;

import my.net.bean.Message;
import my.net.jalriro.Server;
import my.net.jalriro.service.BaseProcessor;
import my.net.jalriro.service.Login;
import my.net.jalriro.service.PushServer;
import my.util.SysParam;

import org.jboss.netty.channel.Channel;

public class CacheServer {

    private PushServer pushServer = new PushServer();
    private Server server = null;

    public CacheServer(){
        // Integer.valueOf throws NumberFormatException for a non-numeric parameter, so
        // construction fails before any thread starts.
        server= new Server(Integer.valueOf(SysParam.getSysParam("cacheserver.port", "7070")));
    }

    public void start() {
        pushServer.register(new Login(pushServer));
        pushServer.register(new CacheMsgProcessor(pushServer));

        // Processors are registered before the server thread starts, so the first message finds
        // them. This thread is not a daemon.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start(pushServer);
            }
        });
        t.start();

    }
    public static void main(String[] args) {
        new CacheServer().start();
    }

    /**
     * Payload of a cache_delete message; CacheClient fills and reads these public fields.
     */
    public static class CacheMsg {
        public String region;
        public String key;
    }

    public static class CacheMsgProcessor extends BaseProcessor {
        private PushServer pushServer;

        public CacheMsgProcessor(PushServer pushServer) {
            this.pushServer = pushServer;
        }
        @Override
        public String name() {
            return "cache_delete";
        }

        @Override
        public Message doProcess(Message msg, Channel channel) {
            pushServer.sendOtherChannel(msg, channel);
            return new Message().setOk(true);
        }
    }
}
