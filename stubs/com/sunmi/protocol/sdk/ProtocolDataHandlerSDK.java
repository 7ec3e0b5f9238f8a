// Stand-in for the Sunmi protocol framing SDK (com.sunmi.protocol.sdk, not served): called members only.
package com.sunmi.protocol.sdk;

import com.sunmi.protocol.sdk.constant.StateCode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.command.CommandMessage;
import app.reader.ReadDataCallback;
import teldario.protocol.ProtocolCommand;

/**
 * Frames packages for a byte link and parses them back. A package (type, id, package id, text) goes
 * out as one or more frames: 0x02, type, id, package id (2 bytes), sequence, last flag, payload length
 * (2 bytes), payload (UTF-8, at most 1024 bytes), XOR of all bytes before it, 0x03. Frames may arrive
 * split or joined in any way; a whole package is handed to the read callback as DATA_COMPLETE, a
 * damaged frame or a gap in the sequence as DATA_MISSING.
 */
public final class ProtocolDataHandlerSDK {
    private static final ProtocolDataHandlerSDK INSTANCE = new ProtocolDataHandlerSDK();
    private static final int MAX_PAYLOAD = 1024;
    private static final int HEAD = 9;

    private volatile ReadDataCallback callback;
    private byte[] buffer = new byte[0];
    private final Map<Integer, ByteArrayOutputStream> pending = new HashMap<>();
    private final Map<Integer, Integer> nextSeq = new HashMap<>();

    public static ProtocolDataHandlerSDK getInstance() {
        return INSTANCE;
    }

    public void setReadPacketCallback(ReadDataCallback callback) {
        this.callback = callback;
    }

    public List<ProtocolCommand> assembleCommandList(int commandType, int commandId, int packageId, String data) {
        byte[] bytes = data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
        List<ProtocolCommand> commands = new ArrayList<>();
        int seq = 0;
        int offset = 0;
        do {
            int len = Math.min(MAX_PAYLOAD, bytes.length - offset);
            boolean last = offset + len >= bytes.length;
            byte[] frame = new byte[HEAD + len + 2];
            frame[0] = 0x02;
            frame[1] = (byte) commandType;
            frame[2] = (byte) commandId;
            frame[3] = (byte) (packageId >> 8);
            frame[4] = (byte) packageId;
            frame[5] = (byte) seq;
            frame[6] = (byte) (last ? 1 : 0);
            frame[7] = (byte) (len >> 8);
            frame[8] = (byte) len;
            System.arraycopy(bytes, offset, frame, HEAD, len);
            frame[HEAD + len] = xor(frame, HEAD + len);
            frame[HEAD + len + 1] = 0x03;
            commands.add(new ProtocolCommand(frame, "type " + commandType + ", id " + commandId + ", package "
                    + packageId + ", frame " + seq + (last ? " (last)" : "")));
            offset += len;
            seq++;
        } while (offset < bytes.length);
        return commands;
    }

    public synchronized void dealDataSteam(byte[] data) {
        byte[] joined = new byte[buffer.length + data.length];
        System.arraycopy(buffer, 0, joined, 0, buffer.length);
        System.arraycopy(data, 0, joined, buffer.length, data.length);
        int pos = 0;
        while (true) {
            while (pos < joined.length && joined[pos] != 0x02) {
                pos++;
            }
            if (joined.length - pos < HEAD + 2) {
                break;
            }
            int len = (joined[pos + 7] & 0xFF) << 8 | (joined[pos + 8] & 0xFF);
            if (len > MAX_PAYLOAD) {
                pos++;
                continue;
            }
            int end = pos + HEAD + len + 2;
            if (joined.length < end) {
                break;
            }
            int type = joined[pos + 1] & 0xFF;
            int id = joined[pos + 2] & 0xFF;
            int packageId = (joined[pos + 3] & 0xFF) << 8 | (joined[pos + 4] & 0xFF);
            byte[] frame = new byte[HEAD + len];
            System.arraycopy(joined, pos, frame, 0, frame.length);
            if (joined[end - 2] != xor(frame, frame.length) || joined[end - 1] != 0x03) {
                // A damaged frame: skip its start byte and look for the next frame in what follows.
                missing(type, id, packageId, "frame check failed");
                pos++;
                continue;
            }
            pos = end;
            onFrame(type, id, packageId, frame[5] & 0xFF, frame[6] != 0, frame);
        }
        buffer = new byte[joined.length - pos];
        System.arraycopy(joined, pos, buffer, 0, buffer.length);
    }

    private void onFrame(int type, int id, int packageId, int seq, boolean last, byte[] frame) {
        ByteArrayOutputStream parts = pending.get(packageId);
        if (seq == 0) {
            parts = new ByteArrayOutputStream();
            pending.put(packageId, parts);
        } else if (parts == null || nextSeq.get(packageId) != seq) {
            pending.remove(packageId);
            missing(type, id, packageId, "frame " + seq + " out of sequence");
            return;
        }
        parts.write(frame, HEAD, frame.length - HEAD);
        nextSeq.put(packageId, seq + 1);
        if (last) {
            pending.remove(packageId);
            deliver(StateCode.DATA_COMPLETE.stateCode, "success",
                    new CommandMessage(packageId, type, id, new String(parts.toByteArray(), StandardCharsets.UTF_8)));
        }
    }

    private void missing(int type, int id, int packageId, String msg) {
        deliver(StateCode.DATA_MISSING.stateCode, msg, new CommandMessage(packageId, type, id, null));
    }

    private void deliver(int code, String msg, CommandMessage message) {
        ReadDataCallback callback = this.callback;
        if (callback != null) {
            callback.onReadData(code, msg, message);
        }
    }

    private static byte xor(byte[] bytes, int count) {
        byte x = 0;
        for (int i = 0; i < count; i++) {
            x ^= bytes[i];
        }
        return x;
    }
}
