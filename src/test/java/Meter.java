import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The meter's stand-in, started through stubs/meter.sh on a link under target/, and what it logs. */
class Meter implements AutoCloseable {
	static final String LINK = "target/ttyMeter";
	private final Process process;
	/**
	 * The reader thread adds lines while the test thread reads them.
	 */
	private final List<String> log = new CopyOnWriteArrayList<>();

	Meter(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("bash", "stubs/meter.sh", LINK));
		command.addAll(List.of(args));
		// Standard error is merged, so lines the meter prints on either stream reach the log.
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				in.lines().forEach(log::add);
			} catch (Exception stopped) {
				// close() ends the stand-in and its output with it
			}
		});
		// A daemon thread, so a reader left blocked never keeps the JVM alive.
		reader.setDaemon(true);
		reader.start();
		Gui.waitFor(() -> logged("meter ready"), "the meter");
	}

	boolean logged(String line) {
		// Prefix match: "write 694 = " matches any written value.
		return log.stream().anyMatch(l -> l.startsWith(line));
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		process.waitFor();
	}
}
