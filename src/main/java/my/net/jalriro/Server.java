/*
 * Entry point that creates the PushServer, registers the login processor and serves it over a
 * Netty 3 NIO TCP server on the configured port. start must run before stop, because start sets
 * both fields. stop first shuts down the PushServer's ping scheduler, then the bootstrap's
 * resources.
 */
package my.net.jalriro;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Executors;

import my.dao.pool.DBManager;
import my.dao.utils.DBHelperWithConnection;
import my.net.jalriro.service.Login;
import my.net.jalriro.service.PushServer;
import my.util.PushServerConfig;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Server {
	private static Logger logger = LoggerFactory.getLogger(Server.class);
	private final int port;
	PushServer pushServer;
	ServerBootstrap bootstrap;

	public Server(int port) {
		this.port = port;
	}

	public void start(PushServer pushServer) {
		this.pushServer = pushServer;
		// There are two cached thread pools: the first accepts connections and the second runs the
		// I/O workers.
		bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(),
				Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new ServerPipelineFactory(pushServer));
		// The child. prefix applies these options to each accepted connection rather than to the
		// listening socket.
		bootstrap.setOption("child.tcpNoDelay", true);
		bootstrap.setOption("child.keepAlive", true);
		bootstrap.bind(new InetSocketAddress(port));
	}

	public void stop() {
		pushServer.stop();
		bootstrap.shutdown();
	}
	
	private static void dopush() {
		Connection con = null;
		try {
			DBManager dbm = DBManager.getDefaultPool();
			con = dbm.getUserManagerConnection();
			new DBHelperWithConnection(con);
			con.close();
			// Nulling the connection after a successful close keeps the finally block from closing
			// it a second time.
			con = null;
		} catch (Exception e) {
			logger.error("error", e);
		}finally{
			if(con != null){
				try {
					con.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	public static void main(String[] args) {
		PushServer ps = new PushServer();

		ps.register(new Login(ps));
		new Server(PushServerConfig.getPort()).start(ps);

	}
}
