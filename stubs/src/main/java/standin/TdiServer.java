// Stand-in for the maker's directory integration server: binds "SessionFactory" in an RMI registry on
// 127.0.0.1:PORT and serves the configurations CONFIG=AL[,AL...], each line, named CONFIG/AL, running until stopped.
package standin;

import com.ibm.di.api.remote.AssemblyLine;
import com.ibm.di.api.remote.ConfigInstance;
import com.ibm.di.api.remote.Session;
import com.ibm.di.api.remote.SessionFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

public class TdiServer implements SessionFactory, Session {

	private final ConfigInstance[] configs;

	private TdiServer(ConfigInstance[] configs) {
		this.configs = configs;
	}

	public Session createSession() {
		return this;
	}

	public ConfigInstance[] getConfigInstances() {
		return configs;
	}

	private static class Config implements ConfigInstance {
		private final String id;
		private final AssemblyLine[] lines;

		Config(String id, AssemblyLine[] lines) {
			this.id = id;
			this.lines = lines;
		}

		public String getConfigId() {
			return id;
		}

		public AssemblyLine[] getAssemblyLines() {
			return lines;
		}
	}

	private static class Line implements AssemblyLine {
		private final String name;
		private volatile boolean active = true;

		Line(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean isActive() {
			return active;
		}

		public void stop() {
			// Stopping only clears the flag in this stub, since no assembly line ever runs here;
			// the real server halts the running line.
			active = false;
		}
	}

	/** Usage: standin.TdiServer PORT CONFIG=AL[,AL...] ...; runs until killed. */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		RMIServerSocketFactory loopback = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		ConfigInstance[] configs = new ConfigInstance[args.length - 1];
		for (int c = 1; c < args.length; c++) {
			String[] config = args[c].split("=", 2);
			String[] names = config[1].split(",");
			AssemblyLine[] lines = new AssemblyLine[names.length];
			for (int i = 0; i < names.length; i++) {
				lines[i] = new Line(config[0] + '/' + names[i]);
				UnicastRemoteObject.exportObject(lines[i], 0, null, loopback);
			}
			configs[c - 1] = new Config(config[0], lines);
			UnicastRemoteObject.exportObject(configs[c - 1], 0, null, loopback);
		}
		TdiServer server = new TdiServer(configs);
		UnicastRemoteObject.exportObject(server, 0, null, loopback);
		LocateRegistry.createRegistry(Integer.parseInt(args[0]), null, loopback).bind("SessionFactory", server);
		System.out.println("TdiServer ready on 127.0.0.1:" + args[0]);
	}
}
