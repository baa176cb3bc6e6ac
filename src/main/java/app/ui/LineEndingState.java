/*
 * Parser state that consumes a fixed run of characters and then hands control back to the
 * chunk-size state. onChar counts each character. When a line feed arrives after the limit, it
 * returns to source and passes on the running character count. It switches to END at end of input,
 * or when no line feed has come by character limit plus two.
 */
package app.ui;

import org.apache.http.util.CharArrayBuffer;

/**
 * Counts {@code limit} characters, then expects a line feed within the next two
 * characters before returning to the source state.
 */
public final class LineEndingState extends LineParser {
	private ChunkSizeState source;
	private int limit;
	private int count = 0;

	public LineEndingState(ChunkSizeState source,
	                       int limit) {
		super(source);
		this.source = source;
		this.limit = limit;
	}

	@Override
	protected final int computeBufferSize() {
		return 0;
	}

	@Override
	protected final int getMaxLength() {
		return 0;
	}

	@Override
	public final boolean handleLine(CharArrayBuffer src) {
		return true;
	}

	@Override
	public final boolean onChar(int value) {
		// Once count reaches limit plus two, this state is finished, and every later character is
		// refused with false.
		if (count >= limit + 2) {
			return false;
		}

		if (value == -1) {
			parserContext.setCharCount(getCharCount());
			parserContext.setState(ParseStates.END);
			return true;
		} else {
			charCount++;

			char ch = (char) value;
			count++;
			// For example, with limit 4, characters 1 to 4 are simply consumed. A '\n' at position
			// 5 or 6 returns to source, and any other character at position 6 ends parsing.
			if (count > limit) {
				if (ch == '\n') {
					source.setCharCount(getCharCount());
					parserContext.setState(source);
					return true;
				} else if (count == limit + 2) {
					if (ch != '\n') {
						parserContext.setState(ParseStates.END);
						return true;
					}
				}
			}
			return false;
		}
	}

	@Override
	public final LineParser overflowState() {
		return null;
	}

	@Override
	public final LineParser nextState() {
		return source;
	}

	@Override
	public final void endParsing() {
		parserContext.setCharCount(getCharCount());
		parserContext.setState(ParseStates.END);
	}
}
