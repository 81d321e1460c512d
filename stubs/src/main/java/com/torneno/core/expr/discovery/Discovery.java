// Stand-in for the host platform's expression inspection: finds the variables of a domain that expression texts read, using JEXL's variable listing.
package com.torneno.core.expr.discovery;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;

public final class Discovery {
    private static final JexlEngine JEXL = new JexlBuilder().cache(512).create();

    private Discovery() {
    }

    /** For msg.body.x in an expression, the MSG domain gives the variable msg.body. */
    public static Set<Id> getAllVariables(Domain domain, Collection<String> expressions) {
        Set<Id> variables = new LinkedHashSet<>();
        for (String expression : expressions) {
            for (List<String> path : JEXL.createScript(expression).getVariables()) {
                if (path.size() > 1 && path.get(0).equals(domain.getName())) {
                    variables.add(new Id(domain, path.get(1)));
                }
            }
        }
        return variables;
    }
}
