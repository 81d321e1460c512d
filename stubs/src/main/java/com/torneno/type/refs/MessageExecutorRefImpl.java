// Stand-in for the host platform's reference type of message executor objects.
package com.torneno.type.refs;

public class MessageExecutorRefImpl {
}
