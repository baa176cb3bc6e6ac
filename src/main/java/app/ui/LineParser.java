/*
 * Base state of a byte-driven line parser whose states share one ParserContext. Each byte is read
 * as a char, and line text is gathered in a buffer until a newline. handleLine then chooses
 * nextState or END, and a full buffer switches to overflowState. feed lets this state consume
 * bytes up to its first state change, then hands the rest to whatever state the context now holds.
 * The running character count carries across states through the copy constructor.
 */
package app.ui;

import org.apache.http.util.CharArrayBuffer;

public abstract class LineParser
{
    protected int charCount;
    CharArrayBuffer buffer;
    ParserContext parserContext;
    private int maxLength;

    public void endParsing()
    {
        if (parserContext != null)
        {
            parserContext.setState(ParseStates.END);
        }
    }

    /**
     * Example: with j = 10 and a newline at offset 3, this parser consumes 4 bytes and the new
     * state gets offset i + 4 and length 6. The loop stops when a state returns 0 or less, or when
     * all j bytes are used.
     */
    public final void feed(byte abyte0[], int i, int j)
    {
        int step;
        // Hand the remaining bytes to whichever parser state is current until all are consumed
        for (int consumed = scanBytes(abyte0, i, j);
             consumed > 0 && consumed < j && (step = parserContext.getState().scanBytes(abyte0, i + consumed, j - consumed)) > 0;
             consumed += step)
        {
        }
    }

    public final int getCharCount()
    {
        return charCount;
    }

    public final void setCharCount(int i)
    {
        charCount = i;
    }

    @Override
    public final String toString()
    {
        return buffer.toString();
    }

    protected abstract int getMaxLength();

    /**
     * Returns how many bytes were read, counting the one that caused a state change. For "ab\ncd"
     * it returns 3. A length of -1 means end of stream and switches to END; null or empty input
     * returns -1 without changing state.
     */
    protected int scanBytes(byte abyte0[], int i, int j)
    {
        boolean flag;
        if (j == -1)
        {
            signalEnd();
            return -1;
        }
        if (abyte0 == null || j == 0)
        {
            return -1;
        }
        flag = false;
        int k = 0;
        do
        {
label0:
            {
                if (!flag)
                {
                    if (k < j)
                    {
                        break label0;
                    }
                }
                return k;
            }
            char c = (char)abyte0[i + k];
            boolean flag1 = onChar(c);
            flag = flag1;
            k++;
        } while (true);
    }

    /**
     * Returns true when the context moved to another state. Every char, newline included, raises
     * charCount, but the newline is never buffered. A -1 value ends parsing.
     */
    public boolean onChar(int i)
    {
        if (i == -1)
        {
            signalEnd();
            return true;
        }
        LineParser lineparser;
        charCount = charCount + 1;
        char c = (char)i;
        if (c == '\n')
        {
            if (handleLine(buffer))
            {
                lineparser = nextState();
            } else
            {
                lineparser = ParseStates.END;
            }
        } else
        if (buffer.length() < maxLength)
        {
            buffer.append(c);
            lineparser = this;
        } else
        {
            lineparser = overflowState();
        }
        if (lineparser != this)
        {
            parserContext.setState(lineparser);
        }
        return lineparser != this;
    }

    public LineParser(ParserContext parsercontext)
    {
        init(parsercontext, 0);
    }

    /**
     * Continues the shared context and the character count, so positions stay cumulative across
     * state changes.
     */
    public LineParser(LineParser lineparser)
    {
        init(lineparser.parserContext, lineparser.charCount);
    }

    private void init(ParserContext parsercontext, int i)
    {
        parserContext = parsercontext;
        maxLength = computeBufferSize();
        buffer = new CharArrayBuffer(getMaxLength());
        charCount = i;
    }

    private void signalEnd()
    {
        parserContext.setState(ParseStates.END);
    }

    public abstract boolean handleLine(CharArrayBuffer chararraybuffer);

    public abstract LineParser nextState();

    public abstract LineParser overflowState();

    protected abstract int computeBufferSize();
}
