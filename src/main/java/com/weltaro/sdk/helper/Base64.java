/*
 * Decodes standard Base64 text (A-Z, a-z, 0-9, '+', '/', with '=' padding) into bytes and returns
 * null for malformed input. The static block fills a 128-entry reverse table, where non-alphabet
 * characters map to -1, and a 64-entry forward table. decode first compacts whitespace out of the
 * char array in place. It then reads every group of four characters except the last, and finally
 * handles the last group, which may carry one or two pad characters.
 */
package com.weltaro.sdk.helper;

public final class Base64 {
	static private final char[] ENCODE_TABLE;
	static private final byte[] DECODE_TABLE;

	static {
		DECODE_TABLE = new byte[128];
		for (int i = 0; i < 128; i++) {
			DECODE_TABLE[i] = -1;
		}
		for (int i = 'Z'; i >= 'A'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for (int i = 'z'; i >= 'a'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}
		for (int i = '9'; i >= '0'; i--) {
			DECODE_TABLE[i] = (byte) (i - '0' + 26 * 2);
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
		
		ENCODE_TABLE = new char[64];
		for (int i = 0; i <= 25; i++) {
			ENCODE_TABLE[i] = (char) ('A' + i);
		}

		for (int i = 26, j = 0; i <= 51; i++, j++) {
			ENCODE_TABLE[i] = (char) ('a' + j);
		}

		for (int i = 52, j = 0; i <= 61; i++, j++) {
			ENCODE_TABLE[i] = (char) ('0' + j);
		}
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	static private boolean isWhiteSpace(char c) {
		return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
	}

	static private boolean isPad(char c) {
		return (c == '=');
	}

	static private boolean isData(char c) {
		// The c < 128 test keeps non-ASCII characters from indexing past the end of the table.
		return (c < 128 && DECODE_TABLE[c] != -1);
	}

	static public byte[] decode(String valueString) {
		if (valueString == null) {
			return null;
		}
		char[] data = valueString.toCharArray();

		int len = Base64.stripWhitespace(data);

		// After whitespace is removed, the length must be a multiple of 4; input that is empty or
		// all whitespace gives an empty array.
		if (len % 4 != 0) {
			return null;
		}

		int quantum_number = len / 4;
		if (quantum_number == 0) {
			return new byte[0];
		}

		// Sized for 3 bytes per group; the last group may trim the result to 1 or 2 bytes.
		byte[] decodedData = new byte[quantum_number * 3];
		int i, di;

		char d0, d1, d2, d3;
		byte b0, b1, b2, b3;

		i = 0;
		di = 0;
		for (i = 0; i < (quantum_number - 1); i++) {
			d0 = data[di++];
			if (!isData(d0)) {
				return null;
			}
			d1 = data[di++];
			if (!isData(d1)) {
				return null;
			}
			d2 = data[di++];
			if (!isData(d2)) {
				return null;
			}
			d3 = data[di++];
			if (!isData(d3)) {
				return null;
			}

			b0 = DECODE_TABLE[d0];
			b1 = DECODE_TABLE[d1];
			b2 = DECODE_TABLE[d2];
			b3 = DECODE_TABLE[d3];

			// Four 6-bit values are packed into three bytes. For example, "TWFu" gives the values
			// 19, 22, 5 and 46, which produce the bytes 77, 97 and 110.
			decodedData[i * 3] = (byte) ((b0 << 2) | (b1 >> 4));
			decodedData[i * 3 + 1] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
			decodedData[i * 3 + 2] = (byte) (b3 | (b2 << 6));
		}

		d0 = data[di++];
		if (!isData(d0)) {
			return null;
		}
		d1 = data[di++];
		if (!isData(d1)) {
			return null;
		}

		b0 = DECODE_TABLE[d0];
		b1 = DECODE_TABLE[d1];

		d2 = data[di++];
		d3 = data[di++];
		if (isData(d2) && isData(d3)) {
			b2 = DECODE_TABLE[d2];
			b3 = DECODE_TABLE[d3];
			decodedData[i * 3] = (byte) ((b0 << 2) | (b1 >> 4));
			decodedData[i * 3 + 1] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
			decodedData[i * 3 + 2] = (byte) (b3 | (b2 << 6));
				
			return decodedData;
		}
				
		// Two pads yield one byte, and the second character's low 4 bits must be zero. For
		// example, "TQ==" gives 19 and 16, and 16&15 = 0, so the result is the single byte 77.
		if (isPad(d2) && isPad(d3)) {
			if ((b1 & (byte) 0xf) != 0) { // last 4 bits should be zero
				return null;
			}

			byte[] tmp = new byte[i * 3 + 1];
			System.arraycopy(decodedData, 0, tmp, 0, i * 3);
			tmp[i * 3] = (byte) ((b0 << 2) | (b1 >> 4));
			return tmp;
		}
			
		// One pad yields two bytes, and the third character's low 2 bits must be zero. For
		// example, "TWE=" gives 19, 22 and 4, which produce the bytes 77 and 97.
		if (!isPad(d2) && isPad(d3)) {
			b2 = DECODE_TABLE[d2];
			if ((b2 & (byte) 0x3) != 0) { // last 2 bits should be zero

				return null;
			}

			byte[] tmp = new byte[i * 3 + 2];
			System.arraycopy(decodedData, 0, tmp, 0, i * 3);
			tmp[i * 3] = (byte) ((b0 << 2) | (b1 >> 4));
			tmp[i * 3 + 1] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
			return tmp;
		}

		// Any other mix, such as a pad followed by a data character, is rejected.
		return null;
	}
	
	/**
	 * Moves the non-whitespace characters to the front of the array and returns their count;
	 * characters beyond that count keep their old values.
	 */
	static private int stripWhitespace(char[] data) {
		if (data == null) {
			return 0;
		}

		int newSize = 0;
		int len = data.length;
		for (int i = 0; i < len; i++) {
			if (!isWhiteSpace(data[i])) {
				data[newSize++] = data[i];
			}
		}
		return newSize;
	}
}
