/*
 * Chooses how a response body is read, based on the request method, the status code and the length
 * information held by BodyState.
 */
package app.ui;

/**
 * State for reading an HTTP message body
 */

public final class ResponseBodyState extends BodyState {

    private int statusCode;

    public ResponseBodyState(LineParser child, int statusCode) {
        super(child);
        this.statusCode = statusCode;
    }

    @Override
    protected final LineParser resolveBodyState() {
        LineParser nextState;

        // The no-body check comes first. HEAD responses and statuses 100-199, 204 and 304 end the
        // message at the current count, even if chunked or a length was set.
        if ((parserContext.getRequestMethod().equals("HEAD") ||
                (statusCode >= 100 && statusCode <= 199) || statusCode == 204 ||
                statusCode == 304)
        ) {
            parserContext.setContentLength(getCharCount());
            nextState = parserContext.getNextState();
        } else if (chunked) {
            nextState = new ChunkSizeState(this);
        } else if (lengthKnown) {
            if (contentLength > 0) {
                nextState = new LengthLimitedStream(this, contentLength);
            } else {
                parserContext.setContentLength(getCharCount());
                nextState = parserContext.getNextState();
            }
        } else if (parserContext.getRequestMethod().equals("CONNECT")) {
            parserContext.setContentLength(getCharCount());
            nextState = parserContext.getNextState();
        } else {
            // With no chunking, no known length and no CONNECT, the body runs until the connection
            // closes, for example a 200 without a length.
            nextState = new UntilCloseState(this);
        }

        return nextState;
    }
}
