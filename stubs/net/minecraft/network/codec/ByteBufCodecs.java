// Stand-in for Minecraft's ByteBufCodecs: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.nio.charset.StandardCharsets;

public interface ByteBufCodecs {
	StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
	StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
	StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);

	/** 7 bits per byte, low bits first; the high bit says another byte follows. */
	StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
		(buf, value) -> {
			int rest = value;
			while ((rest & ~0x7F) != 0) {
				buf.writeByte((rest & 0x7F) | 0x80);
				rest >>>= 7;
			}
			buf.writeByte(rest);
		},
		buf -> {
			int result = 0;
			for (int shift = 0; shift < 35; shift += 7) {
				byte b = buf.readByte();
				result |= (b & 0x7F) << shift;
				if ((b & 0x80) == 0) return result;
			}
			throw new DecoderException("VarInt too big");
		}
	);

	/** The UTF-8 byte count as a VarInt, then the bytes. */
	StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
		(buf, value) -> {
			byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
			VAR_INT.encode(buf, bytes.length);
			buf.writeBytes(bytes);
		},
		buf -> {
			int length = VAR_INT.decode(buf);
			if (length < 0 || length > buf.readableBytes()) {
				throw new DecoderException("String of " + length + " bytes, only " + buf.readableBytes() + " readable");
			}
			String value = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
			buf.skipBytes(length);
			return value;
		}
	);
}
