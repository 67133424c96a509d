/*
 * Stand-in for the electricity meter (device type 36 "STD" or 37 "PLUS"), not the device itself:
 * a Modbus RTU slave on standard input and output, so that socat can put it behind a
 * pseudo-terminal (see stubs/meter.sh) and the program's own Modbus code runs through jssc.
 *
 *     java stubs/ModbusMeter.java [TYPE] [REG=VALUE ...]
 *
 * Holding registers 0..799 live in memory, all 0 but 0 = device type (TYPE, default 37),
 * 1 = hardware 1 * 256 + firmware 123, 2 = Modbus address 1, 3 = delay 1, 4 = baud index 3,
 * 5 = parity 0; each REG=VALUE argument presets one register (decimal). It serves read holding
 * registers (0x03), write single register (0x06) and write multiple registers (0x10); a request
 * past register 799 gets the exception reply "illegal data address" (code 2), and a frame
 * with a bad CRC or another address gets no answer. A new address written to register 2 takes
 * effect when the reset command 49568 is written to register 243. One line per served request
 * goes to standard error.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ModbusMeter {

	static final int[] regs = new int[800];
	static int address;

	public static void main(String[] args) throws IOException {
		regs[0] = 37;
		regs[1] = 1 * 256 + 123;
		regs[2] = 1;
		regs[3] = 1;
		regs[4] = 3;
		regs[5] = 0;
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq < 0) {
				regs[0] = Integer.parseInt(arg);
			} else {
				regs[Integer.parseInt(arg.substring(0, eq))] = Integer.parseInt(arg.substring(eq + 1));
			}
		}
		address = regs[2];
		DataInputStream in = new DataInputStream(new BufferedInputStream(System.in));
		OutputStream out = System.out;
		System.err.println("meter ready: type " + regs[0] + ", address " + address);
		while (true) {
			byte[] frame = readFrame(in);
			if (frame == null || !crcOk(frame) || (frame[0] & 0xff) != address) {
				continue;
			}
			byte[] reply = serve(frame);
			out.write(reply);
			out.flush();
			// the reset command restarts the meter with the address held in register 2
			if ((frame[1] & 0xff) == 0x06 && word(frame, 2) == 243 && word(frame, 4) == 49568) {
				address = regs[2];
			}
		}
	}

	/** Reads one request; its length follows from the function code. Null for an unknown code. */
	static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] head = new byte[7];
		in.readFully(head, 0, 2);
		int fc = head[1] & 0xff;
		if (fc == 0x03 || fc == 0x06) {
			byte[] frame = new byte[8];
			System.arraycopy(head, 0, frame, 0, 2);
			in.readFully(frame, 2, 6);
			return frame;
		}
		if (fc == 0x10) {
			in.readFully(head, 2, 5);
			byte[] frame = new byte[7 + (head[6] & 0xff) + 2];
			System.arraycopy(head, 0, frame, 0, 7);
			in.readFully(frame, 7, frame.length - 7);
			return frame;
		}
		return null;
	}

	static byte[] serve(byte[] req) {
		int fc = req[1] & 0xff;
		int reg = word(req, 2);
		int n = fc == 0x06 ? 1 : word(req, 4);
		if (reg + n > regs.length) {
			System.err.println("refused " + reg + " x " + n);
			return withCrc(new byte[] { req[0], (byte) (fc | 0x80), 2, 0, 0 });
		}
		if (fc == 0x03) {
			byte[] rsp = new byte[5 + 2 * n];
			rsp[0] = req[0];
			rsp[1] = 0x03;
			rsp[2] = (byte) (2 * n);
			for (int i = 0; i < n; i++) {
				rsp[3 + 2 * i] = (byte) (regs[reg + i] >> 8);
				rsp[4 + 2 * i] = (byte) regs[reg + i];
			}
			System.err.println("read " + reg + " x " + n);
			return withCrc(rsp);
		}
		if (fc == 0x06) {
			regs[reg] = word(req, 4);
			System.err.println("write " + reg + " = " + regs[reg]);
			return req;
		}
		StringBuilder line = new StringBuilder("write " + reg + " =");
		for (int i = 0; i < n; i++) {
			regs[reg + i] = word(req, 7 + 2 * i);
			line.append(' ').append(regs[reg + i]);
		}
		System.err.println(line);
		byte[] rsp = new byte[8];
		System.arraycopy(req, 0, rsp, 0, 6);
		return withCrc(rsp);
	}

	static int word(byte[] b, int pos) {
		return (b[pos] & 0xff) << 8 | (b[pos + 1] & 0xff);
	}

	/** CRC-16/Modbus of all bytes but the last two. */
	static int crc(byte[] b) {
		int crc = 0xFFFF;
		for (int i = 0; i < b.length - 2; i++) {
			crc ^= b[i] & 0xff;
			for (int j = 0; j < 8; j++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
		}
		return crc;
	}

	static boolean crcOk(byte[] b) {
		int crc = crc(b);
		return (b[b.length - 2] & 0xff) == (crc & 0xff) && (b[b.length - 1] & 0xff) == crc >> 8;
	}

	/** Fills the last two bytes with the CRC, low byte first. */
	static byte[] withCrc(byte[] b) {
		int crc = crc(b);
		b[b.length - 2] = (byte) crc;
		b[b.length - 1] = (byte) (crc >> 8);
		return b;
	}
}
