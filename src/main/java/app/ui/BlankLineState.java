/*
 * Skips input lines until one is empty or all whitespace, then records the character count as the
 * content length and hands control to the session's next state. A line that is too long is drained
 * through LineEndState, which then returns here.
 */
package app.ui;

import org.apache.http.util.CharArrayBuffer;

/**
 * State that skips lines until it reads a blank one.
 */
public final class BlankLineState extends LineParser {

    private boolean blankLine = false;

    public BlankLineState(LineParser child) {
        super(child);
    }

    @Override
    public final LineParser nextState() {
        LineParser nextState;

        // The flag set by handleLine for the last line decides the next state. A non-blank line
        // has its text discarded, and parsing stays in this state.
        if (blankLine) {
            parserContext.setContentLength(getCharCount());
            nextState = parserContext.getNextState();
        } else {
            buffer.clear();
            nextState = this;
        }

        return nextState;
    }

    @Override
    public final LineParser overflowState() {
        buffer.clear();
        return new LineEndState(this);
    }

    @Override
    public final boolean handleLine(CharArrayBuffer line) {
        String trimmedBuffer = line.substringTrimmed(0, line.length());

        blankLine = trimmedBuffer.length() == 0;
        return true;
    }

    @Override
    protected final int getMaxLength() {
        return 8;
    }

    @Override
    protected final int computeBufferSize() {
        return 128;
    }
}
