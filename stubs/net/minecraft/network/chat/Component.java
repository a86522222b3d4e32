// Stand-in for Minecraft's Component: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.network.chat;

/** Plain text only. */
public final class Component {
	private final String text;

	private Component(String text) {
		this.text = text;
	}

	public static Component literal(String text) {
		return new Component(text);
	}

	public String getString() {
		return this.text;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Component other && this.text.equals(other.text);
	}

	@Override
	public int hashCode() {
		return this.text.hashCode();
	}

	@Override
	public String toString() {
		return this.text;
	}
}
