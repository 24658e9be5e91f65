/*
 * Checks the CheckAL and StopAL tools against a standin.TdiServer child process serving two
 * configurations, Cfg and Two, whose assembly lines are named on its command line. The server
 * starts once for the class and every test shares it, so a line stopped in one test stays stopped.
 * Tools run through ChildJvm with their exit codes and output checked, and CheckAL.status is also
 * called directly to compare against its status constants. A second free port with nothing
 * listening produces the connection-failure exits.
 */
package com.ibm.piri.tool.di;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.ChildJvm;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CheckAL and StopAL against the stand-in TDI server, started here on 127.0.0.1 and a free port. */
class AssemblyLineToolsTest {

	private static Process server;
	private static String port;
	/**
	 * Taken from freePort but never listened on, so any connection to it fails.
	 */
	private static String closedPort;

	@BeforeAll
	static void startServer() throws Exception {
		port = freePort();
		closedPort = freePort();
		// Arguments are the port, then one NAME=line,line list per configuration; Twin appears in
		// both, and Mid appears both on its own and under Old/.
		server = ChildJvm.start(null, List.of(), "standin.TdiServer", port, "Cfg=Run,Halt,MyOnly,Twin,Old/Mid", "Two=Twin,Late,Mid");
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Reading the ready line blocks until the server is listening, so no test connects too
		// early.
		assertEquals("TdiServer ready on 127.0.0.1:" + port, out.readLine());
	}

	@AfterAll
	static void stopServer() {
		server.destroy();
	}

	private static String freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return String.valueOf(socket.getLocalPort());
		}
	}

	private static ChildJvm run(String tool, String... args) throws Exception {
		return ChildJvm.run("com.ibm.piri.tool.di." + tool, args);
	}

	@Test
	void checkALExitsWithTheLineStatus() throws Exception {
		ChildJvm running = run("CheckAL", "Run", "localhost", port);
		// CheckAL exits 1 for a running line; an unknown line exits 254 and an unreachable server
		// 251.
		assertEquals(1, running.exitCode, running.err);
		assertTrue(running.out.contains("CheckAL: Cfg/Run is running."), running.out);
		assertEquals(254, run("CheckAL", "Nope", "localhost", port).exitCode);
		assertEquals(251, run("CheckAL", "Run", "localhost", closedPort).exitCode);
		ChildJvm usage = run("CheckAL");
		assertEquals(1, usage.exitCode);
		assertTrue(usage.out.startsWith("Usage: java com.ibm.piri.tool.di.CheckAL"), usage.out);
	}

	@Test
	void stopALStopsARunningLine() throws Exception {
		ChildJvm stop = run("StopAL", "Halt", "localhost", port);
		assertEquals(0, stop.exitCode, stop.err);
		assertTrue(stop.out.contains("StopAL: Stopping Cfg/Halt"), stop.out);
		// After a stop, CheckAL exits 0.
		assertEquals(0, run("CheckAL", "Halt", "localhost", port).exitCode);

		ChildJvm again = run("StopAL", "Halt", "localhost", port);
		// StopAL exits 0 even for a line that is already stopped or unknown, reporting that on
		// stdout or stderr; only an unreachable server gives 3.
		assertEquals(0, again.exitCode);
		assertTrue(again.out.contains("StopAL: Error: Cfg/Halt is not active"), again.out);
		ChildJvm unknown = run("StopAL", "Nope", "localhost", port);
		assertEquals(0, unknown.exitCode);
		assertTrue(unknown.err.contains("Assembly line Nope not found"), unknown.err);
		assertEquals(3, run("StopAL", "Halt", "localhost", closedPort).exitCode);
	}

	@Test
	void namesMatchAWholeLastSegmentInEveryConfiguration() throws Exception {
		// "Only" is merely the end of "MyOnly": neither tool takes it for that line.
		assertEquals(CheckAL.STATUS_ERROR_AL_DOES_NOT_EXIST, CheckAL.status("localhost", port, "Only"));
		assertTrue(run("StopAL", "Only", "localhost", port).err.contains("Assembly line Only not found"));
		assertEquals(CheckAL.STATUS_ACTIVE, CheckAL.status("localhost", port, "MyOnly"));
		// A line found only in a later configuration is still found.
		assertEquals(CheckAL.STATUS_ACTIVE, CheckAL.status("localhost", port, "Late"));
		// A running match in a later configuration wins over a stopped one in an earlier.
		run("StopAL", "Old/Mid", "localhost", port);
		assertEquals(CheckAL.STATUS_ACTIVE, CheckAL.status("localhost", port, "Mid"));
		// A name in several configurations is stopped in each.
		ChildJvm twin = run("StopAL", "Twin", "localhost", port);
		assertTrue(twin.out.contains("Stopping Cfg/Twin") && twin.out.contains("Stopping Two/Twin"), twin.out);
		assertEquals(CheckAL.STATUS_STOPPED, CheckAL.status("localhost", port, "Twin"));
	}
}
