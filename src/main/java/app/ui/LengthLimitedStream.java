/*
 * Counts input one char at a time through onChar or in chunks through scanBytes until limit is
 * reached, then reports the count to parserContext and switches to the context's next state; -1 in
 * either ends parsing with DONE. Line handling is inert: it has no buffer and no maximum length.
 */
package app.ui;

import org.apache.http.util.CharArrayBuffer;

/**
 * Parser state that consumes a fixed number of bytes, then hands over to the next parser state
 */
public final class LengthLimitedStream extends LineParser {
    private int readCount = 0;
    private int limit ;

    public LengthLimitedStream(LineParser parent, int size) {
        super(parent);
        limit = size;
    }

    @Override
    public final boolean onChar(int c) {
        if(c == -1)
        {
            parserContext.setState(ParserStates.DONE);
            return true;
        }
        readCount ++;
        charCount ++;
        // Returns true only when the state changed, either at the limit or at end of input.
        if(readCount == limit)
        {
            parserContext.reportCharCount(getCharCount());
            LineParser next = parserContext.getNextState();
            parserContext.setState(next);
            return true;
        }
        return false;
    }

    @Override
    public final int scanBytes(byte[] bytes, int offset, int count) {
        if(count == -1)
        {
            parserContext.setState(ParserStates.DONE);
            return -1;
        }
        // A chunk that stays below limit is consumed whole, and one that reaches it is cut; for
        // example, limit 10, readCount 7 and count 5 return 3, leaving 2 bytes unread by this
        // state.
        if(readCount + count < limit) {
            readCount += count;
            charCount += count;
            return count;
        }
        else
        {
            int read = limit - readCount;
            charCount += read;
            parserContext.reportCharCount(getCharCount());
            parserContext.setState(parserContext.getNextState());
            return read;
        }
    }

    @Override
    public final LineParser nextState() {
        return ParserStates.DONE;
    }

    @Override
    public final LineParser overflowState() {
        return ParserStates.DONE;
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

    @Override
    public final void endParsing() {
        parserContext.reportCharCount(getCharCount());
        parserContext.setState(ParserStates.DONE);
    }
}
