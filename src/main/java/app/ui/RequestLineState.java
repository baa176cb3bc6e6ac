/*
 * First state for a request: it parses the request line, reports its method and URI to the
 * session, then moves on to header parsing. A line that is too long ends parsing.
 */
package app.ui;

import org.apache.http.ParseException;
import org.apache.http.RequestLine;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

public final class RequestLineState extends LineParser {

    public RequestLineState(ParserSession parserContext) {
        super(parserContext);
    }

    @Override
    public final LineParser nextState() {
        return new HeaderState(this);
    }

    @Override
    public final LineParser overflowState() {
        // Unlike BlankLineState, overflow here is not drained to the end of the line: parsing ends
        // at DoneState.DONE.
        return DoneState.DONE;
    }

    @Override
    public final boolean handleLine(CharArrayBuffer line) {
        boolean handled = true;
        ParserCursor cursor = new ParserCursor(0, line.length());
        // If BasicLineParser rejects the line, this returns false and reports nothing to the
        // session.
        try {
            RequestLine requestLine = BasicLineParser.DEFAULT.parseRequestLine(line, cursor);
            parserContext.onRequestLine(requestLine.getMethod(), requestLine.getUri());
        } catch (ParseException e) {
            // Not a request line
            handled = false;
        }

        return handled;
    }

    @Override
    protected final int getMaxLength() {
        return 64;
    }

    @Override
    protected final int computeBufferSize() {
        return 2048;
    }
}
