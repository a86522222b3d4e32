// Stand-in for Minecraft's FriendlyByteBuf: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;

public class FriendlyByteBuf extends WrappedByteBuf {
	public FriendlyByteBuf(ByteBuf source) {
		super(source);
	}

	public FriendlyByteBuf writeUtf(String value) {
		ByteBufCodecs.STRING_UTF8.encode(this, value);
		return this;
	}

	public String readUtf() {
		return ByteBufCodecs.STRING_UTF8.decode(this);
	}

	public FriendlyByteBuf writeVarInt(int value) {
		ByteBufCodecs.VAR_INT.encode(this, value);
		return this;
	}

	public int readVarInt() {
		return ByteBufCodecs.VAR_INT.decode(this);
	}
}
