/*
 * First state for a response: it parses the status line, stores the code and reports it to the
 * session. It then hands the code to ResponseBodyState, which picks a body reader.
 */
package app.ui;

import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

public final class StatusLineState extends LineParser {

    /**
     * Stays -1 if the line fails to parse. ResponseBodyState then treats it like any status
     * outside 1xx, 204 and 304.
     */
    private int statusCode = -1;
    public StatusLineState(ParserSession parserContext) {
        super(parserContext);
    }

    @Override
    public final LineParser nextState() {
        return new ResponseBodyState(this, statusCode);
    }

    @Override
    public final LineParser overflowState() {
        return DoneState.DONE;
    }

    @Override
    public final boolean handleLine(CharArrayBuffer line) {
        boolean handled =true;
        ParserCursor cursor = new ParserCursor(0, line.length());
        try {
            // A ParseException from BasicLineParser makes handleLine return false with nothing
            // reported.
            StatusLine statusLine = BasicLineParser.DEFAULT.parseStatusLine(line, cursor);
            statusCode = statusLine.getStatusCode();
            parserContext.onStatusCode(statusLine.getStatusCode());
        } catch (ParseException e) {
            handled = false;
        }
        return handled;
    }

    @Override
    protected final int getMaxLength() {
        return 20;
    }

    @Override
    protected final int computeBufferSize() {
        return 64;
    }
}
