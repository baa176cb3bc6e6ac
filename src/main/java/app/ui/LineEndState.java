/*
 * Discards characters up to and including the next newline, counting each one. It then passes the
 * count to the state it was built with and makes that state current again. End of input finishes
 * parsing.
 */
package app.ui;

import org.apache.http.util.CharArrayBuffer;

/**
 * State for reading until an end of line
 */
public final class LineEndState extends LineParser {

    private LineParser returnState;

    public LineEndState(LineParser returnState) {
        super(returnState);
        this.returnState = returnState;
    }

    @Override
    public final boolean onChar(int value) {
        boolean handled = false;

        // -1 marks end of input, so parsing stops at DoneState.DONE even if no newline arrived.
        if (value == -1) {
            parserContext.setState(DoneState.DONE);
            handled = true;
        } else {
            charCount += 1;
            char currentChar = (char) value;
            // For input "ab\n", charCount grows by 3. Only the '\n' returns true and switches
            // state; the other characters return false.
            if (currentChar == '\n') {
                returnState.setCharCount(getCharCount());
                parserContext.setState(returnState);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public final LineParser nextState() {
        return this;
    }

    @Override
    public final LineParser overflowState() {
        return this;
    }

    @Override
    public final boolean handleLine(CharArrayBuffer line) {
        return true;
    }

    @Override
    protected final int getMaxLength() {
        return 0;
    }

    @Override
    protected final int computeBufferSize() {
        return 0;
    }
}
