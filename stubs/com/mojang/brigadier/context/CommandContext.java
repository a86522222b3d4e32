// Stand-in for Brigadier's CommandContext: a plain stand-in of the host so this project's code can run, written from its callers.
package com.mojang.brigadier.context;

public class CommandContext<S> {
	private final S source;

	public CommandContext(S source) {
		this.source = source;
	}

	public S getSource() {
		return this.source;
	}
}
