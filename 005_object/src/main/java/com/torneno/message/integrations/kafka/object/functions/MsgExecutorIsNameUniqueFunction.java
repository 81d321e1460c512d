/*
 * Lets expressions ask whether a message executor name is unique. eval reads a name and a UUID and
 * returns the boolean answer from MessageExecutorDataService.isNameUnique.
 */
package com.torneno.message.integrations.kafka.object.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;

public class MsgExecutorIsNameUniqueFunction extends Function {

    private static final long serialVersionUID = 1L;
    public static final String FN_NAME = "msg_executor_isnameunique_appian_internal";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private final transient MessageExecutorDataService messageExecutorDataService;

    public MsgExecutorIsNameUniqueFunction(MessageExecutorDataService messageExecutorDataService) {
        this.messageExecutorDataService = messageExecutorDataService;
        // Keyword names let callers pass arguments by name; their order matches the positions read
        // in eval, name first and UUID second.
        setKeywords(new String[] { "name", "uuid" });
    }

    @Override
    public Value eval(EvalPath path, Value[] args, AppianScriptContext context) throws ScriptException {
        this.check(args, 2, 2); // Makes sure that this function is called with 2 arguments
        // Both arguments are cast to text storage from their runtime values with the expression
        // context.
        String name = (String) Type.STRING.castStorage(args[0].getRuntimeValue(), context);
        String uuid = (String) Type.STRING.castStorage(args[1].getRuntimeValue(), context);
        // The UUID is passed along with the name; how it affects the check is decided inside
        // MessageExecutorDataService.
        boolean isUnique = messageExecutorDataService.isNameUnique(name, uuid);

        return Type.getBooleanValue(isUnique);
    }
}
