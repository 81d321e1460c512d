// Stand-in for the host platform's signal that a save in a reaction finished the evaluation.
package com.torneno.core.expr;

public class SaveCompleted extends RuntimeException {
}
