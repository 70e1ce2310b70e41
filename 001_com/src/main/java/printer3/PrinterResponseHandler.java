/*
 * Turns printer connection traffic into notifications for uiHandler, each normally tagged with
 * link.printerId. handleMessage routes by message.what: it forwards connection events, uses one
 * event to start a model-name query, and splits received data into an optional four-byte status
 * prefix and a payload. The payload goes to processResponse, a state machine keyed on state, which
 * setState changes while also emptying the shared buffer. Most states collect bytes in buffer
 * until a complete reply pattern appears, then report it, clear buffer and set state back to 0.
 * Some states send further writes through link, so a single query can span several replies.
 */
package printer3;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import escpos.EscPosCodes;
import msr.DecoderContext;
import printer2.PrinterCommands;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public final class PrinterResponseHandler extends Handler {
	/**
	 * Sets the starting value of lastStatus, so a first status prefix that equals this pattern
	 * produces no notification.
	 */
	public final byte[] MAGIC_BIXOLON = { 16, 0, 0, 15 };

	/**
	 * Holds the last four-byte status prefix that was reported; handleMessage compares against it
	 * so that only changes are posted.
	 */
	public byte[] lastStatus = new byte[4];
	public final ServiceCore link;
	public final Context context;
	public final Handler uiHandler;

	/**
	 * state selects how processResponse reads the next reply; availableStatus collects flag bits
	 * over states 3 and 4 and is reset to 0 once they are reported.
	 */
	public int state, availableStatus;
	
	public final DecoderContext decoder;

	/**
	 * Gathers reply bytes across calls until a complete reply is matched; position() is the byte
	 * count so far, and absolute get(i) reads from index 0.
	 */
	public final ByteBuffer buffer;

	/**
	 * Filled in state 27 and inserted into the command built in state 28, so state 28 depends on
	 * state 27 having run first.
	 */
	public byte[] serialNumber;

	/**
	 * Clearing here makes sure the reply to the next request is parsed from index 0, without bytes
	 * left over from an earlier state.
	 */
	public final void setState(int state) {
		this.state = state;
		buffer.clear();
	}

	/**
	 * Both constructors do the same setup; this one binds the handler to the calling thread's
	 * looper, the other to the looper it is given.
	 */
	public PrinterResponseHandler(ServiceCore link, Context context,
			Handler printHandler) {
		this.link = link;
		this.context = context;
		this.uiHandler = printHandler;
		state = 0;
		decoder = new DecoderContext(11, false);
		for (int i = 0; i < lastStatus.length; i++) {
			lastStatus[i] = MAGIC_BIXOLON[i];
		}
		buffer = ByteBuffer.allocate(1024);
	}

	public PrinterResponseHandler(ServiceCore link, Context context,
			Handler printHandler, Looper looper) {
		super(looper);
		this.link = link;
		this.context = context;
		this.uiHandler = printHandler;
		state = 0;
		decoder = new DecoderContext(11, false);
		for (int i = 0; i < lastStatus.length; i++) {
			lastStatus[i] = MAGIC_BIXOLON[i];
		}
		buffer = ByteBuffer.allocate(1024);
	}

	/**
	 * Runs on this handler's looper thread, so the 100 ms sleep in the case 1 branch blocks every
	 * other message queued on that looper.
	 */
	@Override
	public final void handleMessage(Message message) {
		int what = message.what;
		switch (what) {

		case 1: {
			int arg1 = message.arg1;
			// With arg1 == 2, waits 100 ms and then asks the printer for its model name; the state
			// is set to 22 before the write, so the reply meets an empty buffer in the right
			// state.
			if (arg1 == 2) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				byte[] request = EscPosCodes.MODEL_NAME_REQUEST;
				link.responseHandler.setState(22);
				link.connection.write(request);
				return;
			}
			// Any other value of arg1 is passed through with its arguments unchanged and the
			// printer id as obj.
			uiHandler.obtainMessage(what, arg1, message.arg2,
					link.printerId).sendToTarget();
			return;
		}

		// arg1 is the count of valid bytes in obj; a count of zero or less is ignored.
		case 2: {
			int availableBytes = message.arg1;
			if (availableBytes <= 0) {
				break;
			}

			byte[] tmp = (byte[]) message.obj;

			// Data shorter than 4 bytes, or whose second byte is not 0 or fourth byte is not 15,
			// carries no status prefix and is passed whole to processResponse.
			if (availableBytes < 4 || tmp[1] != 0 || tmp[3] != 15) {
				processResponse(EscPosCodes.copyRange(tmp, 0, availableBytes));
				break;
			}

			// Преобразуем в массив только первые 4 байта, получим статус
			byte[] statusBinary = EscPosCodes.copyRange(tmp, 0, 4);
			// A status equal to the last one is dropped, so repeated identical prefixes never
			// reach uiHandler.
			if (!Arrays.equals(statusBinary, lastStatus)) {
				lastStatus = statusBinary;
				int status = 0;

				// Rebuilds the status from selected bits: bits 8, 32 and 64 of byte 0 keep their
				// values, while bits 32 and 64 of byte 1 become 2 and 4. Example: byte0 0x28 gives
				// 40, byte1 0x20 makes it 42, and byte2 0x0C adds 12, giving 46.
				if ((statusBinary[0] & 8) == 8) {
					status = 8;
				}
				if ((statusBinary[0] & 32) == 32) {
					status = status | 32;
				}
				if ((statusBinary[0] & 64) == 64) {
					status = status | 64;
				}

				if ((statusBinary[1] & 32) == 32) {
					status = status | 2;
				}
				if ((statusBinary[1] & 64) == 64) {
					status = status | 4;
				}

				// The flag 12 is added only when both bits 4 and 8 of byte 2 are set; a single one
				// of them adds nothing.
				uiHandler.obtainMessage(
						2,
						6, (statusBinary[2] & 12) == 12 ? status | 12 : status,
						link.printerId).sendToTarget();
			}

			// Bytes after the prefix in the same packet are still parsed as a reply.
			if (availableBytes > 4) {
				processResponse(EscPosCodes.copyRange(tmp, 4, availableBytes));
			}
			break;
		}

		// This event is reported only while state is 21; state is reset first, so a second such
		// event is ignored.
		case 3: {
			if (state == 21) {
				state = 0;
				uiHandler.obtainMessage(
						3,
						21, -1,
						link.printerId).sendToTarget();
				return;
			}
			break;
		}

		// Builds a new bundle holding only device_name; the message comes from this handler, but
		// sendMessage on uiHandler makes uiHandler its target.
		case 4: {
			Bundle data = message.getData();
			String deviceName = data.getString("device_name");
			Message dnMsg = obtainMessage(4, link.printerId);
			Bundle dnBundle = new Bundle();
			dnBundle.putString("device_name", deviceName);
			dnMsg.setData(dnBundle);
			uiHandler.sendMessage(dnMsg);
			return;
		}

		case 5: {
			Bundle data = message.getData();
			String toast = data.getString("toast");
			Message toastMsg = obtainMessage(5, link.printerId);
			Bundle bundle = new Bundle();
			bundle.putString("toast", toast);
			toastMsg.setData(bundle);
			uiHandler.sendMessage(toastMsg);
			return;
		}

		// These events are passed to uiHandler with their what and obj unchanged; arg1 and arg2
		// are not forwarded.
		case 7:
		case 10:
		case 11:
		case 12:
			uiHandler.obtainMessage(message.what, message.obj).sendToTarget();
			break;

		default:
			break;
		}
	}

	/**
	 * Called with one reply chunk; the result comes from either this chunk or everything buffered
	 * so far, depending on state.
	 */
	public final void processResponse(byte[] tmp) {
		// Single-byte replies and direct I/O are handled from the received bytes, not the buffer
		if (state != 3 && state != 4 && state != 7 && state != 8
				&& state != 25 && state != 9 && state != 19 && state != 20) {
			try {
				buffer.put(tmp);
			} catch (BufferOverflowException e) {
				// On overflow the earlier bytes are discarded and the buffer restarts with this
				// chunk.
				buffer.clear();
				buffer.put(tmp);
			}
		}

		switch (state) {
		// Idle state: checks whether the buffer holds a complete card-reader frame, and otherwise
		// discards it once the vendor marker text appears.
		case 0: {
			byte[] data = EscPosCodes.copyRange(buffer.array(), 0, buffer.position());

			// MSR frame: STX, track selector 'A'..'F', "11", FS, ..., ETX CR LF
			boolean validFrame = data.length > 8 && data[0] == 2
					&& data[1] >= 65 && data[1] <= 70
					&& data[2] == 49 && data[3] == 49 && data[4] == 28
					&& data[data.length - 3] == 3
					&& data[data.length - 2] == 13
					&& data[data.length - 1] == 10;
			// When the strict frame check fails, looks for the first three-byte terminator
			// sequence; a terminator at index 0 does not count as captured data.
			int terminatorIndex = -1;
			if (!validFrame && data.length != 0 && data.length >= 3) {
				byte[] terminator = { 3, 13, 10 };
				for (int i = 0; i < data.length; i++) {
					if (terminator[0] == data[i]) {
						int matched;
						for (matched = 0; matched < 3
								&& i + matched < data.length
								&& terminator[matched] == data[i + matched]; matched++) {
						}
						if (matched == 3) {
							terminatorIndex = i;
							break;
						}
					}
				}
			}
			boolean capturedMSRData = validFrame || terminatorIndex > 0;
			if (capturedMSRData) {
				// The second byte chooses the tracks to decode: single-track selectors start
				// reading at offset 5, while combined ones start at 6 and pass each readTrack
				// result on as the start offset for the next track.
				switch (data[1]) {
				case 65: {
					byte[] track1 = new byte[76];
					decoder.track1 = track1;
					decoder.track2 = null;
					decoder.track3 = null;
					DecoderContext.readTrack(track1, data, 5, false);
					break;
				}
				case 66: {
					decoder.track1 = null;
					byte[] track2 = new byte[37];
					decoder.track2 = track2;
					decoder.track3 = null;
					DecoderContext.readTrack(track2, data, 5, false);
					break;
				}
				case 68: {
					decoder.track1 = null;
					decoder.track2 = null;
					byte[] track3 = new byte[104];
					decoder.track3 = track3;
					DecoderContext.readTrack(track3, data, 5, false);
					break;
				}
				case 67: {
					byte[] track1 = new byte[76];
					decoder.track1 = track1;
					decoder.track2 = new byte[37];
					decoder.track3 = null;
					int next = DecoderContext.readTrack(track1, data, 6, true);
					DecoderContext.readTrack((byte[]) decoder.track2, data, next, false);
					break;
				}
				case 69: {
					decoder.track1 = null;
					byte[] track2 = new byte[37];
					decoder.track2 = track2;
					decoder.track3 = new byte[104];
					int next = DecoderContext.readTrack(track2, data, 6, true);
					DecoderContext.readTrack((byte[]) decoder.track3, data, next, false);
					break;
				}
				case 70: {
					byte[] track1 = new byte[76];
					decoder.track1 = track1;
					decoder.track2 = new byte[37];
					decoder.track3 = new byte[104];
					int next = DecoderContext.readTrack(track1, data, 6, true);
					int last = DecoderContext.readTrack((byte[]) decoder.track2, data, next, true);
					DecoderContext.readTrack((byte[]) decoder.track3, data, last, false);
					break;
				}
				default:
					break;
				}

				// Tracks that were not read are put into the bundle as null; the buffer is cleared
				// so the next frame starts at index 0.
				Message msr_data = obtainMessage(2, 23, -1, this.link.printerId);
				Bundle bundle = new Bundle();
				byte[][] msr_pack = { (byte[]) decoder.track1,
						(byte[]) decoder.track2, (byte[]) decoder.track3 };
				bundle.putByteArray("msr_track1", msr_pack[0]);
				bundle.putByteArray("msr_track2", msr_pack[1]);
				bundle.putByteArray("msr_track3", msr_pack[2]);
				msr_data.setData(bundle);
				uiHandler.sendMessage(msr_data);
				buffer.clear();
				return;
			}

			// Data that is neither a frame nor marker text stays in the buffer, so the next chunk
			// can complete it.
			String id = new String(buffer.array(), 0, buffer.position()).trim();
			if (id.indexOf("_BIXOLON") >= 0) {
				buffer.clear();
			}
			break;
		}
		// Waits until the buffered text contains the vendor marker, then posts what 8 and returns
		// to idle.
		case 1: {
			String id = new String(buffer.array(), 0, buffer.position()).trim();

			if (id.indexOf("_BIXOLON") >= 0) {
				state = 0;
				uiHandler.obtainMessage(8, link.printerId).sendToTarget();
				buffer.clear();
				return;
			}
			break;
		}
		// Needs a single unbuffered byte. Bits 4, 8, 32 and 64 are merged into availableStatus,
		// and then the state moves to 4 and link.setMode(4, 0) is called.
		case 3: {
			if (tmp.length == 1) {
				if ((tmp[0] & 4) == 4) {
					availableStatus |= 4;
				}
				if ((tmp[0] & 8) == 8) {
					availableStatus |= 8;
				}
				if ((tmp[0] & 32) == 32) {
					availableStatus |= 32;
				}
				if ((tmp[0] & 64) == 64) {
					availableStatus |= 64;
				}
				state = 4;
				link.setMode(4, 0);
				return;
			}
			break;
		}

		// Bit value 96 is added only when both of its bits are set; for example 0x60 adds 96, but
		// 0x40 adds nothing.
		case 4: {
			if (tmp.length == 1) {
				if ((tmp[0] & 96) == 96) {
					availableStatus |= 96;
				}
				state = 0;
				uiHandler.obtainMessage(
						2,
						2,
						availableStatus, link.printerId).sendToTarget();
				// Resetting here stops the next query from carrying old flags forward.
				availableStatus = 0;
				return;
			}
			break;
		}

		// Needs a buffered frame that starts with 0x5f and ends with a zero byte; the bytes
		// between them, up to the first zero, become the printer id text.
		case 5: {
			if (buffer.get(0) == 0x5f
					&& buffer.get(buffer.position() - 1) == '\0') {
				state = 0;
				int endIndex = buffer.position() - 1;
				byte printerIdArray[] = new byte[endIndex];
				// The array is one byte longer than the text, so its unused tail stays zero;
				// trim() removes those zeros along with spaces.
				for (int i = 1; buffer.get(i) != 0; ++i) {
					if (i < buffer.position()) {
						printerIdArray[i - 1] = buffer.get(i);
					} else {
						break;
					}
				}
				String printer_id = (new String(printerIdArray)).trim();
				Message msg = uiHandler.obtainMessage(
						2,
						5, -1,
						link.printerId);
				Bundle bundle = new Bundle();
				bundle.putString("printer_id", printer_id);
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
				buffer.clear();
				return;
			}
			break;
		}

		// Single-byte replies: state 7 reports bit 4, state 8 reports bit 64, and each reports 0
		// when the bit is clear.
		case 7: {
			if (tmp.length == 1) {
				int drawerKick = (tmp[0] & 4) != 4 ? 0 : 4;
				state = 0;
				uiHandler.obtainMessage(2, 7, drawerKick,
						link.printerId).sendToTarget();
				return;
			}
			break;
		}

		case 8: {
			if (tmp.length == 1) {
				int coverStatus = (tmp[0] & 64) == 64 ? 64 : 0;
				state = 0;
				uiHandler.obtainMessage(2, 8, coverStatus,
						link.printerId).sendToTarget();
				return;
			}
			break;
		}

		// Passes whatever bytes arrive on to uiHandler, unbuffered, as the direct_io payload, and
		// the state is reset at once.
		case 9: {
			state = 0;
			Message msg = uiHandler.obtainMessage(2, 9, -1, link.printerId);
			Bundle bundle = new Bundle();
			bundle.putByteArray("direct_io", tmp);
			msg.setData(bundle);
			uiHandler.sendMessage(msg);
			return;
		}

		// On the three-byte acknowledgement, sends the code page command, then the font file
		// chosen by model and code page, and then moves on to state 13.
		case 11: {
			if (buffer.get(0) == 0x37 && buffer.get(1) == 0x20
					&& buffer.get(2) == 0) {
				ByteBuffer command = ByteBuffer.allocate(42);
				command.put(EscPosCodes.COMMAND_PREFIX);
				command.put(EscPosCodes.CODE_PAGE_HEADER);
				command.put(EscPosCodes.COMMAND_PREFIX);
				command.put(PrinterCommands.pageCommand(link.codePage, true));
				command.put(EscPosCodes.CODE_PAGE_TRAILER);
				command.put(EscPosCodes.COMMAND_SUFFIX);
				link.send(command.array(), false);

				// Font folder for the detected model
				String fontFolder;
				// The asset folder depends on link.modelId; the file inside it depends on
				// link.codePage, and code pages outside 124–127 send no font file.
				switch (link.modelId) {
				case 330:
				case 1032:
				case 3502:
				case 350432:
				case 352432:
					fontFolder = "nec";
					break;
				case 1002:
				case 35025:
					fontFolder = "rx";
					break;
				case 70310:
				case 70312:
					fontFolder = "st";
					break;
				default:
					fontFolder = null;
					break;
				}

				switch (link.codePage) {
				case 124:
					link.send(EscPosCodes.readAll(EscPosCodes.openAsset(context,
							String.valueOf(fontFolder).concat("/ks5601.bin"))), false);
					break;
				case 125:
					link.send(EscPosCodes.readAll(EscPosCodes.openAsset(context,
							String.valueOf(fontFolder).concat("/big5.bin"))), false);
					break;
				case 126:
					link.send(EscPosCodes.readAll(EscPosCodes.openAsset(context,
							String.valueOf(fontFolder).concat("/gb2312.bin"))), false);
					break;
				case 127:
					link.send(EscPosCodes.readAll(EscPosCodes.openAsset(context,
							String.valueOf(fontFolder).concat("/shift_jis.bin"))), false);
					break;
				default:
					break;
				}
				state = 13;
				// state is set before link.setMode, so a reply to whatever setMode triggers is
				// read by the state 13 branch.
				link.setMode(13, 0);
				buffer.clear();
				return;
			}
			break;
		}

		// Finishes the code page setup once a frame starting with 0x5f and ending with zero
		// arrives, and reports what 3 with arg1 11.
		case 13: {
			if (buffer.get(0) == 0x5f && buffer.get(buffer.position() - 1) == '\0') {
				state = 0;
				uiHandler.obtainMessage(
						3,
						11, -1,
						link.printerId).sendToTarget();
				buffer.clear();
				return;
			}
			break;
		}

		// Each 11-byte setting reply carries its value in bytes 2 through 9; state 14 reports that
		// value through parseStatusIndex.
		case 14: {
			if (buffer.position() >= 11 && buffer.get(0) == 0x37 && buffer.get(1) == 0x21
					&& buffer.get(10) == 0) {
				ByteBuffer setting = ByteBuffer.allocate(8);
				setting.put(buffer.array(), 2, 8);
				uiHandler.obtainMessage(2, 14,
						PrinterCommands.parseStatusIndex(setting.array()),
						link.printerId).sendToTarget();
				state = 0;
				buffer.clear();
				return;
			}
			break;
		}

		// Two phases. First a setting reply is stored in link.secondSwitchSetting and
		// SETTING_REQUEST is sent again; then the three-byte acknowledgement makes it send the
		// status command built from both stored settings and return to idle.
		case 15: {
			if (buffer.position() >= 11 && buffer.get(0) == 0x37 && buffer.get(1) == 0x21
					&& buffer.get(10) == 0) {
				ByteBuffer setting = ByteBuffer.allocate(8);
				setting.put(buffer.array(), 2, 8);
				link.secondSwitchSetting = PrinterCommands.parsePageIndex(setting.array());
				link.send(EscPosCodes.SETTING_REQUEST, false);
				buffer.clear();
				return;
			}
			if (buffer.position() == 3 && buffer.get(0) == 0x37
					&& buffer.get(1) == 0x20 && buffer.get(2) == 0) {
				ByteBuffer command = ByteBuffer.allocate(24);
				command.put(EscPosCodes.COMMAND_PREFIX);
				command.put(PrinterCommands.buildStatusCommand(link.firstSwitchSetting,
						link.secondSwitchSetting));
				command.put(EscPosCodes.COMMAND_SUFFIX);
				link.send(command.array(), false);
				state = 0;
				buffer.clear();
				return;
			}
			break;
		}

		// Same frame as state 14, but the value is decoded with parsePageIndex and reported with
		// arg1 16.
		case 16: {
			if (buffer.position() >= 11 && buffer.get(0) == 0x37 && buffer.get(1) == 0x21
					&& buffer.get(10) == 0) {
				state = 0;
				ByteBuffer setting = ByteBuffer.allocate(8);
				setting.put(buffer.array(), 2, 8);
				uiHandler.obtainMessage(2, 16,
						PrinterCommands.parsePageIndex(setting.array()),
						link.printerId).sendToTarget();
				buffer.clear();
				return;
			}
			break;
		}

		// Mirrors state 15 but stores link.firstSwitchSetting; the later command uses the second
		// setting that is already held in link.
		case 17: {
			if (buffer.position() >= 11 && buffer.get(0) == 0x37 && buffer.get(1) == 0x21
					&& buffer.get(10) == 0) {
				ByteBuffer setting = ByteBuffer.allocate(8);
				setting.put(buffer.array(), 2, 8);
				link.firstSwitchSetting = PrinterCommands.parseStatusIndex(setting.array());
				link.send(EscPosCodes.SETTING_REQUEST, false);
				buffer.clear();
				return;
			}
			if (buffer.get(0) == 0x37 && buffer.get(1) == 0x20
					&& buffer.get(2) == 0) {
				ByteBuffer command = ByteBuffer.allocate(24);
				command.put(EscPosCodes.COMMAND_PREFIX);
				command.put(PrinterCommands.buildStatusCommand(link.firstSwitchSetting,
						link.secondSwitchSetting));
				command.put(EscPosCodes.COMMAND_SUFFIX);
				link.send(command.array(), false);
				state = 0;
				buffer.clear();
				return;
			}
			break;
		}

		// Needs a frame of at least 4 bytes that starts with 0x37 0x72 0x40 and ends with zero; an
		// acknowledgement byte is sent back before the frame is parsed.
		case 18: {
			int size = buffer.position();
			if (size >= 4
					&& buffer.get(0) == 0x37
					&& buffer.get(1) == 0x72
					&& buffer.get(2) == 0x40
					&& buffer.get(size - 1) == 0) {
				state = 0;
				link.send(new byte[] {6}, false); //ASCII Code for ACK - acknowledge
				ArrayList<Integer> key_codes = new ArrayList<Integer>();
				int limit = size - 1;
				// Every two ASCII digits from index 3 on form one key code, until a zero byte; for
				// example '0','5','1','2' gives 5 and 12.
				for (int i = 3; i < limit && buffer.get(i) != 0x0; i += 2) {
				    int tens_digit = buffer.get(i) - '0';
				    int units_digit = buffer.get(i + 1) - '0';
				    int key_code = tens_digit * 10 + units_digit;
			        key_codes.add(key_code);
				}
				Message message = uiHandler.obtainMessage(
						2,
						18,
						-1,
						link.printerId
						);
				if (key_codes.size() > 0) {
    				int[] int_key_codes = new int[key_codes.size()];
    				for (int i = 0; i < int_key_codes.length; ++i) {
    				    int_key_codes[i] = key_codes.get(i);
    				}
    				// The codes are sorted in ascending order; when none are found, the message is
    				// sent with no bundle.
    				Arrays.sort(int_key_codes);
    				Bundle data = new Bundle();
    				data.putIntArray("nv_image_key_codes", int_key_codes);
    				message.setData(data);
				}
				uiHandler.sendMessage(message);
                buffer.clear();
                return;
			}
			break;
		}

		// Any reply at all completes states 19 and 20; no bytes are buffered or checked, and the
		// state value is sent as arg1 of what 3.
		case 19: {
			state = 0;
			uiHandler.obtainMessage(
					3,
					19,
					-1,
					link.printerId).sendToTarget();
			return;
		}

		case 20: {
			state = 0;
			uiHandler.obtainMessage(
					3,
					20,
					-1,
					link.printerId).sendToTarget();
			return;
		}

		// The model-name reply is accepted when it is framed by 0x5f and a zero byte, or when its
		// text contains "300"; otherwise more bytes are awaited.
		case 22: {

			String id = new String(buffer.array(), 0, buffer.position()).trim();

			if ((buffer.get(0) != 0x5f || buffer.get(buffer.position() - 1) != '\0')
					&& id.indexOf("300") < 0) {
				break;
			}

			int productId;

			// The first substring that matches wins, so a longer name is tested before any shorter
			// name that it contains. Length checks on the trimmed reply choose between two ids for
			// the same name.
			if (id.indexOf("SPP-R200II") >= 0) {
				if (id.length() >= 12) {
					productId = 2003;
				} else {
					productId = 2002;
				}
			} else if (id.indexOf("SPP-R300") >= 0) {
				productId = 300;
			} else if (id.indexOf("SPP-R310") >= 0) {
				productId = 310;
			} else if (id.indexOf("SPP-R318") >= 0) {
				productId = 318;
			} else if (id.indexOf("SPP-R400") >= 0) {
				productId = 400;
			} else if (id.indexOf("SPP-R410") >= 0) {
				productId = 410;
			} else if (id.indexOf("SPP-R210") >= 0) {
				productId = 210;
			} else if (id.indexOf("SPP-R220") >= 0) {
				productId = 220;
			} else if (id.indexOf("SRP-350IIOBE") >= 0) {
				productId = 35025;
			} else if (id.indexOf("SRP-350II") >= 0) {
				if (id.length() >= 11) {
					productId = 3503;
				} else {
					productId = 3502;
				}
			} else if (id.indexOf("SRP-352II") >= 0) {
				if (id.length() >= 11) {
					productId = 3523;
				} else {
					productId = 3522;
				}
			} else if (id.indexOf("SRP-350plusII") >= 0) {
				if (id.length() >= 15) {
					productId = 350433;
				} else {
					productId = 350432;
				}
			} else if (id.indexOf("SRP-352plusII") >= 0) {
				if (id.length() >= 15) {
					productId = 352433;
				} else {
					productId = 352432;
				}
			} else if (id.indexOf("SRP-F310") >= 0) {
				productId = 703102;
			} else if (id.indexOf("SRP-F312") >= 0) {
				if (id.length() >= 10) {
					productId = 703122;
				} else {
					productId = 70312;
				}
			} else if (id.indexOf("SRP-F313II") >= 0) {
				productId = 703132;
			} else if (id.indexOf("SRP-330") >= 0) {
				if (id.length() >= 9) {
					productId = 3302;
				} else {
					productId = 330;
				}
			} else if (id.indexOf("SRP-332II") >= 0) {
				productId = 3322;
			} else if (id.indexOf("SRP-340II") >= 0) {
				productId = 3402;
			} else if (id.indexOf("SRP-342II") >= 0) {
				productId = 3422;
			} else if (id.indexOf("SPP-100II") >= 0) {
				productId = 1002;
			} else if (id.indexOf("SRP-275") >= 0) {
				productId = 275;
			} else if (id.indexOf("SRP-150") >= 0) {
				productId = 150;
			} else if (id.indexOf("STP-103II") >= 0) {
				productId = 1032;
			} else if (id.indexOf("SRP-380") >= 0) {
				productId = 380;
			} else if (id.indexOf("SRP-382") >= 0) {
				productId = 382;
			} else if (id.indexOf("SRP-S300") >= 0) {
				productId = 83300;
			} else if (id.indexOf("SRP-Q300") >= 0) {
				productId = 81300;
			} else if (id.indexOf("SRP-Q302") >= 0) {
				// An unrecognised name calls link.reset() and returns to idle without setting
				// modelId.
				productId = 81302;
			} else {
				link.reset();
				state = 0;
				buffer.clear();
				return;
			}

			// A recognised model is stored in link and reported to uiHandler as what 1 with arg1
			// 2.
			link.modelId = productId;
			uiHandler.obtainMessage(
					1,
					2, -1, link.printerId)
					.sendToTarget();
			state = 0;
			buffer.clear();
			return;
		}

		// Needs a reply that starts with 0x5f and has zero at index 3; the value is byte 2 read
		// unsigned, but only when byte 1 is 1, and it is 0 otherwise.
		case 24: {
			if (buffer.get(0) == 0x5f && buffer.get(3) == 0) {
				state = 0;
				int data = 0;
				if (buffer.get(1) == 1) {
					data = buffer.get(2) & 0xff;
				}
				uiHandler
						.obtainMessage(
								2,
								24,
								data, link.printerId).sendToTarget();
				buffer.clear();
				return;
			}
			break;
		}

		// Single-byte reply reporting bit 32 as 32, or as 0 when the bit is clear.
		case 25: {
			if (tmp.length == 1) {
				int drawerKick;
				if ((tmp[0] & 32) == 32) {
					drawerKick = 32;
				} else {
					drawerKick = 0;
				}
				state = 0;
				uiHandler
						.obtainMessage(
								2,
								25,
								drawerKick, link.printerId).sendToTarget();
				return;
			}
			break;
		}

		// Matches the eight bytes at indexes 2 to 9 against the 33 entries of pageCodeBits; when
		// no entry matches, code_page is sent as null.
		case 26: {
			int start_index = 2;
			int end_index = 10;
			if (buffer.get(0) == 0x37 && buffer.get(1) == 0x21
					&& buffer.get(end_index) == '\0') {
				state = 0;
				byte[] code_page_id_bytes = EscPosCodes.copyRange(buffer.array(),
						start_index, end_index);
				String code_page_name = null;
				for (int i = 0; i < 33; ++i) {
					if (Arrays.equals(code_page_id_bytes, PrinterCommands.pageCodeBits[i])) {
						code_page_name = PrinterCommands.pageNames[i];
						break;
					}
				}

				Message msg = uiHandler.obtainMessage(
						2,
						26, -1,
						link.printerId);
				Bundle data = new Bundle();
				data.putString("code_page", code_page_name);
				msg.setData(data);
				uiHandler.sendMessage(msg);
				buffer.clear();
				return;
			}
			break;
		}

		// Saves the eight value bytes as serialNumber and moves to state 28; states 27 and 28 then
		// alternate as each reply is received.
		case 27: {
			if (buffer.position() >= 11 && buffer.get(0) == 0x37 && buffer.get(1) == 0x21
					&& buffer.get(10) == 0) {
				serialNumber = EscPosCodes.copyRange(buffer.array(), 2, 10);
				state = 28;
				link.setMode(28, 0);
				buffer.clear();
				return;
			}
			break;
		}

		case 28: {
			if (buffer.get(0) == 0x37 && buffer.get(1) == 0x20
					&& buffer.get(2) == 0) {
				byte[] codePageCommand = PrinterCommands.pageCommand(link.codePage, false);
				byte[] codePageBytes = EscPosCodes.copyRange(codePageCommand, 1,
						codePageCommand.length);
				// The buffer size leaves six bytes each for the update prefix and suffix, between
				// which go the code page command without its first byte and the serial bytes.
				ByteBuffer command = ByteBuffer.allocate(6 + codePageBytes.length
						+ serialNumber.length + 6);
				command.put(EscPosCodes.CODE_PAGE_UPDATE_PREFIX);
				command.put(codePageBytes);
				command.put(serialNumber);
				command.put(EscPosCodes.CODE_PAGE_UPDATE_SUFFIX);
				// Going back to state 27 means the reply to this update command is parsed as
				// another serial-number frame.
				state = 27;
				link.send(command.array(), false);
				buffer.clear();
				return;
			}
			break;
		}

		// Needs exactly four bytes; byte 2 is sign-extended when it is passed as arg2, so 0xFF
		// arrives as -1.
		case 29: {
			if (buffer.position() == 4 && buffer.get(0) == 0x37
					&& buffer.get(1) == 0x45 && buffer.get(3) == 0) {
				byte unit = buffer.get(2);
				state = 0;
				uiHandler
						.obtainMessage(
								2,
								29,
								unit, link.printerId)
						.sendToTarget();
				buffer.clear();
				return;
			}
			break;
		}

		// Same sign extension as state 29: byte 2 becomes an int arg2, so 0x80 reads as -128.
		case 30: {
			if (buffer.get(0) == 0x37 && (buffer.get(1) & 0xff) == 0x80
					&& buffer.get(3) == 0) {
				state = 0;
				uiHandler
						.obtainMessage(
								2,
								30,
								(int) buffer.get(2), link.printerId)
						.sendToTarget();
				buffer.clear();
				return;
			}
			break;
		}

		// Two bytes read as an unsigned little-endian value; for example 0x34 then 0x12 gives
		// 0x1234, which is 4660.
		case 31: {
			if (buffer.position() == 2) {
				int value = (buffer.get(0) & 0xff) | (buffer.get(1) & 0xff) << 8;
				state = 0;
				uiHandler.obtainMessage(2, 31, value, link.printerId)
						.sendToTarget();
				buffer.clear();
				return;
			}
			break;
		}

		// States 33–38 share one frame layout: byte 0 is 2, byte 1 is 0x80 and the last byte is
		// 0xFF. The current state is sent as arg1 and the payload as obj, not the printer id.
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38: {
			if ((buffer.get(0) == 2)
					&& (buffer.get(1) == -128)
					&& (buffer.get(buffer.position() - 1) == -1)) {
				// Byte 2 read unsigned gives N; when N > 1, bytes 4 up to 3+N (exclusive) become
				// the payload, so N = 5 copies bytes 4–7, and when N ≤ 1 the payload is null.
				int status = buffer.get(2) & 0xff;
				byte[] ff_data = null;
				if (status > 1) {
				  ff_data = Arrays.copyOfRange(buffer.array(), 4, 3 + status);
				}
				int minimized_hash = buffer.get(3) & 0xff;
				uiHandler.obtainMessage(
						2,
						state,
						minimized_hash,
						ff_data).sendToTarget();
				// State is reset only after the message is built, because arg1 must carry the
				// state that matched.
				state = 0;
				buffer.clear();
			}
			break;
		}

		default:
			break;
		}
	}
}
