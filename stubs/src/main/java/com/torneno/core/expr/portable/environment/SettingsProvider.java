// Stand-in for the host platform's settings provider, handed on to the object transformers and link builders.
package com.torneno.core.expr.portable.environment;

public class SettingsProvider {
}
