// Stand-in for the host platform's configuration base class.
package com.torneno.common.config;

public abstract class AbstractConfiguration {
}
