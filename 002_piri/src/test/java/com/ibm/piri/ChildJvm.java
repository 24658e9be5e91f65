package com.ibm.piri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program's main in a child JVM with the test's class path and the security override,
 * as its users start it.
 */
public final class ChildJvm {

	/**
	 * Read once and passed on to every child so both JVMs use the same security settings; if
	 * unset, the child gets the text "null".
	 */
	public static final String SECURITY = System.getProperty("java.security.properties");

	public final int exitCode;
	public final String out;
	public final String err;

	private ChildJvm(int exitCode, String out, String err) {
		this.exitCode = exitCode;
		this.out = out;
		this.err = err;
	}

	/** Runs className with args in the current directory, with no input. */
	public static ChildJvm run(String className, String... args) throws Exception {
		return run(null, "", List.of(), className, args);
	}

	/** Runs className with args in dir (null: the current one), feeding stdin; jvmOptions go before the class. */
	public static ChildJvm run(File dir, String stdin, List<String> jvmOptions, String className, String... args)
			throws Exception {
		Process p = start(dir, jvmOptions, className, args);
		// Closing stdin after writing gives the child end of input, so a program waiting for input
		// still ends.
		try (OutputStream in = p.getOutputStream()) {
			in.write(stdin.getBytes(StandardCharsets.UTF_8));
		} catch (IOException ignored) {
			// the program ended before reading its input
		}
		// Both streams are drained on other threads so a child that fills one pipe cannot block
		// while this thread waits.
		CompletableFuture<String> out = read(p.getInputStream());
		CompletableFuture<String> err = read(p.getErrorStream());
		// After 120 seconds the child is killed, and whatever output arrived so far goes into the
		// error.
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new IllegalStateException(className + " did not end; output: " + out.getNow(""));
		}
		return new ChildJvm(p.exitValue(), out.get(), err.get());
	}

	/** Starts className with args in dir (null: the current one); the caller reads and ends it. */
	public static Process start(File dir, List<String> jvmOptions, String className, String... args)
			throws IOException {
		List<String> command = new ArrayList<>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-Djava.security.properties=" + SECURITY);
		command.addAll(jvmOptions);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(className);
		command.addAll(Arrays.asList(args));
		// directory(null) keeps the current working directory.
		return new ProcessBuilder(command).directory(dir).start();
	}

	private static CompletableFuture<String> read(InputStream stream) {
		return CompletableFuture.supplyAsync(() -> {
			try {
				return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				return "";
			}
		});
	}
}
