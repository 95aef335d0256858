/*
 * Frames byte arrays between 0x7e flags, escaping 0x7e and 0x7d with 0x7d, and splits a received
 * stream back into frames. decode keeps the partial frame and the parser state in the instance
 * between calls, so the chunks of one stream must pass through the same instance in order.
 */
package com.lannevel.pripheral;

import java.util.ArrayList;

public class PppCoder {

	private static final int ST_START   = 0;
	private static final int ST_DATA    = 1;
	private static final int ST_ESCAPE  = 2;

	public static byte [] encode(byte [] input, int len)
	{
		// The size is two flags plus one byte per input byte, or two for an escaped 0x7e or 0x7d;
		// {0x01, 0x7e} becomes 7e 01 7d 5e 7e, five bytes.
		int pack_sz = 2;

		for (int i = 0; i < len; i++)
		{
			byte b = input[i];
			if (b == 0x7e
			|| b == 0x7d) {
				pack_sz += 2;
			} else {
				pack_sz++;
			}
		}

		byte [] pack = new byte[pack_sz];

		pack[0] = 0x7e;
		int pos = 1;

		for (int i = 0; i < len; i++) {
			byte b = input[i];
			switch (b) {
			case 0x7d:
				pack[pos++] = (byte) 0x7d;
				pack[pos++] = (byte) 0x5d;
				break;
			case 0x7e:
				pack[pos++] = (byte) 0x7d;
				pack[pos++] = (byte) 0x5e;
				break;
			default:
				pack[pos++] = input[i];
				break;
			}
		}

		pack[pos] = (byte) 0x7e;
		return pack;
	}

	private byte [] cache = new byte[1024];
	private int cache_len = 0;

	private int state = ST_START;

	public ArrayList<byte []> decode(byte [] data, int len)
	{
		ArrayList<byte []> ret_list = new ArrayList<byte []>();
		for (int i = 0; i < len; i++) {
			// A frame that outgrows the cache, as when its closing flag is lost, is dropped like
			// one with a bad escape.
			if (cache_len == cache.length) {
				cache_len = 0;
				state = ST_START;
			}
			switch (state) {
			case ST_START:
				if (data[i] == 0x7e) {
					state = ST_DATA;
				}
				break;

			case ST_DATA:
				switch (data[i]) {
				case 0x7d:
					state = ST_ESCAPE;
					break;
				case 0x7e:
					// A closing flag returns to ST_START, so the next frame needs its own opening
					// flag; empty frames are not reported.
					state = ST_START;

					if (cache_len > 0) {
						byte [] ret = new byte[cache_len];

						System.arraycopy(cache, 0, ret, 0, cache_len);
						ret_list.add(ret);

						cache_len = 0;
					}
					break;
				default:
					cache[cache_len++] = data[i];
					break;
				}
				break;
			case ST_ESCAPE:
				switch (data[i]) {
				case 0x5e:
					cache[cache_len++] = 0x7e;
					state = ST_DATA;
					break;
				case 0x5d:
					cache[cache_len++] = 0x7d;
					state = ST_DATA;
					break;
				default:
					cache_len = 0;
					state = ST_START;
					break;
				}

				break;
			}
		}

		return ret_list;
	}
}
