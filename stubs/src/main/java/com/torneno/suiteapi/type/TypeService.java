// Stand-in for the host platform's type service: handed to object types, which resolve data types through it.
package com.torneno.suiteapi.type;

public class TypeService {
}
