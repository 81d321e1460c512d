// Stand-in for the host platform's pending saves of a reaction.
package com.torneno.core.expr.reaction;

public class SaveRequest {
}
