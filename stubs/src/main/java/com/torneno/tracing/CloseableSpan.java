// Stand-in for the host platform's tracing span, closed at the end of a try block.
package com.torneno.tracing;

public class CloseableSpan implements AutoCloseable {
    static final CloseableSpan NO_OP = new CloseableSpan();

    public boolean isNoOp() {
        return this == NO_OP;
    }

    @Override
    public void close() {
    }
}
