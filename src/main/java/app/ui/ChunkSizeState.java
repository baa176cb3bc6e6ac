package app.ui;

import org.apache.http.util.CharArrayBuffer;

/**
 * The state of awaiting the chunk size for an HTTP/1.1 chunk
 */
public final class ChunkSizeState extends LineParser {
    private int chunkSize = -1;

    public ChunkSizeState(LineParser parent) {
        super(parent);
    }

    @Override
    public final LineParser nextState() {
        int size = chunkSize;
        // Clear the buffer so we can write in the next state
        if (chunkSize == 0) {
            // A chunk size of 0 marks the last chunk in HTTP/1.1 chunked encoding, so no chunk
            // data follows.
            return new BlankLineState(this);
        } else {
            buffer.clear();
            // The parsed size is passed on to the next state.
            return new LineEndingState(this, chunkSize);
        }
    }

    @Override
    public final LineParser overflowState() {
        return ParserStates.END;
    }

    @Override
    public final boolean handleLine(CharArrayBuffer line) {
        // indexOf gives -1 without a ';', and chunk extensions after ';' are ignored. Example:
        // "1a;x=y" parses "1a" as hex, giving 26.
        int colonIndex = line.indexOf(';');
        int endIndex = colonIndex > 0 ? colonIndex : line.length(); // if the semicolon does not exist, we just use the length of the string instead

        try {
            chunkSize = Integer.parseInt(line.substringTrimmed(0, endIndex), 16);
            return true;
        } catch (NumberFormatException e) {
            // False marks a malformed size line. chunkSize keeps its previous value.
            return false;
        }
    }

    @Override
    protected final int getMaxLength() {
        return 16;
    }

    @Override
    protected final int computeBufferSize() {
        return 256;
    }

    @Override
    public final void endParsing() {
        parserContext.setCharCount(getCharCount());
        parserContext.setState(ParserStates.END);
    }
}
